package androidx.compose.foundation;

import android.view.KeyEvent;

import unnamed.ComposedModifierKt;
import unnamed.Function0;
import unnamed.Key;
import unnamed.KeyEventKt;
import unnamed.Modifier;
import unnamed.MutableInteractionSource;
import unnamed.NoInspectorInfo;
import unnamed.ProvidableCompositionLocal;
import unnamed.Role;

public abstract class b {

    /**
     * Adds a click element to the modifier. Bit 4 of the mask selects the default for
     * enabled (true), bit 0x10 the default for role (null).
     */
    public static Modifier a(
            Modifier modifier,
            MutableInteractionSource interactionSource,
            androidx.compose.material3.c indication,
            boolean enabled,
            Role role,
            Function0 onClick,
            int mask) {

        // The mask bits pick defaults, not the arguments. For example, mask 0x14 gives enabled
        // true and role null whatever was passed. Mask 0 keeps both arguments.
        boolean enabledValue = (mask & 4) != 0 ? true : enabled;
        Role roleValue = (mask & 0x10) != 0 ? null : role;
        Modifier clickable;
        // A non-null indication goes straight into the click element together with the caller's
        // source, which may be null.
        if (indication != null) {
            clickable = new ClickableElement(interactionSource, indication, false, enabledValue, null, roleValue, onClick);
        } else if (indication == null) {
            // Without an indication the element carries only the source, with null in the
            // indication slot.
            clickable = new ClickableElement(interactionSource, null, false, enabledValue, null, roleValue, onClick);
        } else if (interactionSource != null) {
            ProvidableCompositionLocal localIndication = c.a;
            clickable = new d(interactionSource, indication)
                    .then(new ClickableElement(interactionSource, null, false, enabledValue, null, roleValue, onClick));
        } else {
            a composedFactory = new a(indication, enabledValue, roleValue, onClick);
            clickable = ComposedModifierKt.composed(NoInspectorInfo.g, composedFactory);
        }
        return modifier.then(clickable);
    }

    /**
     * Adds a click element with a label. Bit 1 of the mask selects the default for
     * enabled (true), bit 2 the default for the label (null).
     */
    public static Modifier b(
            Modifier modifier,
            boolean enabled,
            String onClickLabel,
            Function0 onClick,
            int mask) {

        // For example, mask 3 yields enabled true and a null label. Mask 2 keeps the enabled
        // argument but drops the label.
        boolean enabledValue = (mask & 1) != 0 ? true : enabled;
        String label = (mask & 2) != 0 ? null : onClickLabel;
        // Unlike a, this passes no interaction source, indication or role, and sets the third flag
        // to true.
        return modifier.then(new ClickableElement(null, null, true, enabledValue, label, null, onClick));
    }

    // True when the event's key is one of the keys treated as a click.
    public static final boolean c(KeyEvent keyEvent) {
        long key = KeyEventKt.getKey(keyEvent);
        int keyStable = Key.O;
        // Keys are compared through Key.a against four constants. Any other key, including an
        // unmapped one, returns false.
        return Key.a(key, Key.h) ||
                Key.a(key, Key.r) ||
                Key.a(key, Key.E) ||
                Key.a(key, Key.q);
    }
}
