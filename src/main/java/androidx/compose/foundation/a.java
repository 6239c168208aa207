/*
 * Builds a modifier, during composition, that joins an indication element with a click element.
 * Both elements share one interaction source that is remembered across recompositions. The
 * constructor's indication, enabled flag, role and click callback are stored in fields. invoke
 * reads those fields when the composer calls it, and returns the combined element chain.
 */
package androidx.compose.foundation;

import unnamed.Composer;
import unnamed.ComposerCompanion;
import unnamed.ComposerImpl;
import unnamed.FutureListener;
import unnamed.Function0;
import androidx.compose.foundation.Indication;
import unnamed.Modifier;
import unnamed.MutableInteractionSource;
import unnamed.ProvidableCompositionLocal;
import unnamed.Role;

/**
 * Composed factory that remembers an interaction source and combines an indication
 * element with a click element.
 */
public final class a implements FutureListener {
    public final Indication g;
    public final boolean h;
    public final Role i;
    public final Function0 j;

    public a(Indication indication, boolean enabled, Role role, Function0 onClick) {
        this.g = indication;
        this.h = enabled;
        this.i = role;
        this.j = onClick;
    }

    @Override
    public final Object invoke(Object modifierArg, Object composerArg, Object changedArg) {
        Modifier modifier = (Modifier) modifierArg;
        Composer composer = (Composer) composerArg;
        ((Number) changedArg).intValue();
        ComposerImpl composerImpl = (ComposerImpl) composer;
        // The group opened here is closed by endReplaceableGroup before returning. The remembered
        // slot read inside it belongs to this group, so the two calls must stay paired.
        composerImpl.startReplaceableGroup(-1525724089);
        Object remembered = composerImpl.rememberedValue();
        // On first composition the slot holds the Empty sentinel, so a new source is created and
        // stored. Later recompositions get that same instance back, which keeps the indication and
        // click elements reacting to the same interactions.
        if (remembered == ComposerCompanion.Empty) {
            remembered = new MutableInteractionSource();
            composerImpl.updateRememberedValue(remembered);
        }
        MutableInteractionSource interactionSource = (MutableInteractionSource) remembered;
        ProvidableCompositionLocal localIndication = c.a;
        Indication indication = this.g;
        Modifier indicationModifier = new d(interactionSource, indication);
        Role role = this.i;
        Function0 onClick = this.j;
        boolean enabled = this.h;
        // The click element gets the same source but a null indication, because the d element
        // placed ahead of it in the chain already attaches the indication.
        Modifier result = indicationModifier.then(new ClickableElement(interactionSource, null, false, enabled,
                null, role, onClick));
        composerImpl.endReplaceableGroup(false);
        return result;
    }
}
