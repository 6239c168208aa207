/*
 * Holds one composition local, built once in the static initializer from a default factory. Also
 * wraps an interaction source and an indication into a d element.
 */
package androidx.compose.foundation;

import unnamed.CompositionLocalDefault;
import androidx.compose.foundation.Indication;
import unnamed.Modifier;
import unnamed.MutableInteractionSource;
import unnamed.ProvidableCompositionLocal;

public abstract class c {
    public static final ProvidableCompositionLocal a;

    static {
        CompositionLocalDefault defaultFactory = new CompositionLocalDefault((byte) 29);
        a = new ProvidableCompositionLocal(defaultFactory, (byte) 0);
    }

    /**
     * Returns a new element on each call; d compares equal by its fields.
     */
    public static final Modifier a(MutableInteractionSource interactionSource, Indication indication) {
        return new d(interactionSource, indication);
    }
}
