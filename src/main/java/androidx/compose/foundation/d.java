/*
 * A modifier element that ties an indication to an interaction source. e creates a node and
 * attaches an instance obtained from the indication for that source. f refreshes an existing node
 * by swapping in a newly obtained instance. equals and hashCode both use the source and the
 * indication.
 */
package androidx.compose.foundation;

import androidx.compose.foundation.Indication;
import unnamed.IndicationInstance;
import unnamed.IndicationInstanceNode;
import unnamed.ModifierNode;
import unnamed.ModifierNodeElement;
import unnamed.MutableInteractionSource;
import unnamed.ValueComparator;

final class d extends ModifierNodeElement {
    public final MutableInteractionSource g;
    public final Indication h;

    public d(MutableInteractionSource interactionSource, Indication indication) {
        this.g = interactionSource;
        this.h = indication;
    }

    @Override
    public final ModifierNode e() {
        IndicationInstance instance = this.h.rememberUpdatedInstance(this.g);
        IndicationInstanceNode indicationNode = new IndicationInstanceNode();
        indicationNode.indicationInstance = instance;
        indicationNode.attachIndication(instance);
        return indicationNode;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof d)) {
            return false;
        }
        d other = (d) obj;
        MutableInteractionSource otherSource = other.g;
        return ValueComparator.areEqual(this.g, otherSource) && this.h.equals(other.h);
    }

    @Override
    public final void f(ModifierNode node) {
        IndicationInstanceNode indicationNode = (IndicationInstanceNode) node;
        IndicationInstance instance = this.h.rememberUpdatedInstance(this.g);
        // The old instance must be detached before its reference is overwritten on the next line,
        // or nothing could detach it afterward.
        indicationNode.detachIndication(indicationNode.indicationInstance);
        indicationNode.indicationInstance = instance;
        indicationNode.attachIndication(instance);
    }

    @Override
    public final int hashCode() {
        // Combines the two hashes as source * 31 + indication. For example, hashes 7 and 5 give 7
        // * 31 + 5 = 222.
        int hashCode = this.g.hashCode() * 31;
        Indication indication = this.h;
        return indication.hashCode() + hashCode;
    }
}
