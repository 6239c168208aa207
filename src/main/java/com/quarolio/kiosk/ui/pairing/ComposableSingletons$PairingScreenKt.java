/*
 * Holds one shared content lambda for a text button label. A static initializer stores it once,
 * getBackLabelLambda hands it to PairingScreen's back button, and backLabel draws the label text.
 */
package com.quarolio.kiosk.ui.pairing;

import unnamed.KeyedLambda;
import unnamed.RowContentScope;
import unnamed.ComposeUtil;
import unnamed.IndexedLambda;
import unnamed.FutureListener;
import unnamed.UiComposer;
import unnamed.CoroutineSingletons;
import unnamed.ComposerHandle;
import unnamed.TextComponents;

public final class ComposableSingletons$PairingScreenKt {
    public static final ComposableSingletons$PairingScreenKt INSTANCE = new ComposableSingletons$PairingScreenKt();
    /**
     * Set once in the static initializer and returned unchanged by every getBackLabelLambda call,
     * so all callers share one instance.
     */
    private static FutureListener backLabelLambda;

    public static CoroutineSingletons backLabel(RowContentScope scope, ComposerHandle composer, int changed) {
        return backLabelLambda$lambda$2$lambda$1(scope, composer, changed);
    }

    /**
     * Draws "Back" at 18sp when shouldExecute allows this pass; otherwise skipToGroupEnd keeps
     * what was drawn before.
     */
    private static final CoroutineSingletons backLabelLambda$lambda$2$lambda$1(RowContentScope $this$TextButton, ComposerHandle $composer, int $changed) {
        $this$TextButton.getClass();
        boolean shouldRender = ($changed & 17) != 16;
        UiComposer $composer2 = (UiComposer) $composer;
        if ($composer2.shouldExecute($changed & 1, shouldRender)) {
            TextComponents.text("Back", null, 0L, ComposeUtil.sp(18), null, null, 0L, null, 0L, 0, false, 0, 0, null, $composer2, 24582, 0, 262126);
        } else {
            $composer2.skipToGroupEnd();
        }
        return CoroutineSingletons.INSTANCE;
    }

    static {
        IndexedLambda it = new IndexedLambda((byte) 8);
        backLabelLambda = new KeyedLambda(26743712, false, it);
    }

    public final FutureListener getBackLabelLambda() {
        return backLabelLambda;
    }
}
