/*
 * Draws the kiosk pairing screen: a title, a subtitle, six boxes showing the digits typed so far,
 * an optional status line, an on-screen number pad, a submit button and an optional back button.
 * The typed code lives in one remembered string state. appendDigit, deleteDigit and clearCode edit
 * that state, and submitCode hands it to onSubmit. PairingScreen rebuilds the layout from its
 * arguments and that state on each pass, and registers restartPairingScreen so the screen can be
 * drawn again with the same arguments. While isLoading is true, both the submit and the back
 * button are disabled.
 */
package com.quarolio.kiosk.ui.pairing;

import androidx.compose.foundation.layout.FillElement;
import androidx.compose.foundation.layout.b;
import androidx.compose.ui.node.LayoutNode;

import com.quarolio.kiosk.ui.components.CustomKeyboardKt;

import unnamed.Action;
import unnamed.Arrangements;
import unnamed.BoxLayout;
import unnamed.BoxPolicy;
import unnamed.ClipModifiers;
import unnamed.ColorPalette;
import unnamed.Colors;
import unnamed.ColumnLayout;
import unnamed.ColumnPolicy;
import unnamed.ComposeNodes;
import unnamed.ComposeUiNodes;
import unnamed.ComposeUtil;
import unnamed.ComposeWidgets;
import unnamed.ComposerHandle;
import unnamed.ComposerValues;
import unnamed.CoroutineHelpers;
import unnamed.CoroutineLogger;
import unnamed.CoroutineSingletons;
import unnamed.DispatcherProvider;
import unnamed.EmptyMarker;
import unnamed.Handler2;
import unnamed.HorizontalAlign;
import unnamed.LabelLambda;
import unnamed.LayoutConstants;
import unnamed.LocalKey;
import unnamed.LocalMap;
import unnamed.MessageBuilder;
import unnamed.ModifierRoot;
import unnamed.NodeFactory;
import unnamed.NodeSetter;
import unnamed.PaddingModifiers;
import unnamed.PairedCaptureLambda;
import unnamed.ProgressIndicators;
import unnamed.RectConverter;
import unnamed.RestartScope;
import unnamed.ResultHelpers;
import unnamed.RoundedShape;
import unnamed.RowContentScope;
import unnamed.RowLayout;
import unnamed.RowPolicy;
import unnamed.ShapeValue;
import unnamed.Shapes;
import unnamed.SpacedArrangement;
import unnamed.StateActionLambda;
import unnamed.StateCharLambda;
import unnamed.StringHelpers;
import unnamed.TextAlignValue;
import unnamed.TextComponents;
import unnamed.TextWeight;
import unnamed.ThemeLocals;
import unnamed.UiComposer;
import unnamed.UiModifier;
import unnamed.ValueHolder;

public final class PairingScreenKt {
    /**
     * $default bits 8, 16, 32 and 64 mark title, subtitle, buttonLabel and onBack as omitted; they
     * then take "Pair this kiosk", the six-digit hint, "Pair" and null. onSubmit is required: its
     * getClass call throws on null before anything is drawn.
     */
    public static final void PairingScreen(boolean isLoading, String status, Handler2 onSubmit, String title, String subtitle, String buttonLabel, Action onBack, ComposerHandle $composer, int $changed, int $default) {
        NodeSetter setModifier = LayoutConstants.setModifier;
        NodeSetter setCompositeKeyHash = LayoutConstants.setCompositeKeyHash;
        NodeSetter setLocalMap = LayoutConstants.setLocalMap;
        NodeSetter setMeasurePolicy = LayoutConstants.setMeasurePolicy;
        ShapeValue rectangle = RectConverter.rectangle;
        onSubmit.getClass();
        UiComposer $composer2 = (UiComposer) $composer;
        $composer2.startRestartGroup(1998937989);
        // Caller bits in $changed are kept when present. Otherwise the composer is asked whether
        // the value changed, which sets the higher bit when it did and the lower bit when it did
        // not. For isLoading these are 4 and 2.
        int $dirty = (($changed & 6) != 0 ? 0 : $composer2.changedBoolean(isLoading) ? 4 : 2) | $changed;
        if (($changed & 48) == 0) {
            $dirty |= $composer2.changed(status) ? 32 : 16;
        }
        if (($changed & 384) == 0) {
            $dirty |= $composer2.changedInstance(onSubmit) ? 256 : 128;
        }
        int titleDefault = $default & 8;
        String title2 = title;
        if (titleDefault != 0) {
            // An omitted title is flagged with its full mask 3072, so no changed() check is made
            // for it. Its default string is filled in only inside the executing branch.
            $dirty |= 3072;
        } else if (($changed & 3072) == 0) {
            $dirty |= $composer2.changed(title) ? 2048 : 1024;
        }
        int subtitleDefault = $default & 16;
        if (subtitleDefault != 0) {
            $dirty |= 24576;
        } else if (($changed & 24576) == 0) {
            $dirty |= $composer2.changed(subtitle) ? 16384 : 8192;
        }
        int buttonLabelDefault = $default & 32;
        if (buttonLabelDefault != 0) {
            $dirty |= 196608;
        } else if ((196608 & $changed) == 0) {
            $dirty |= $composer2.changed(buttonLabel) ? 131072 : 65536;
        }
        int onBackDefault = $default & 64;
        Action onBack2 = onBack;
        if (onBackDefault != 0) {
            $dirty |= 1572864;
        } else if ((1572864 & $changed) == 0) {
            $dirty |= $composer2.changedInstance(onBack) ? 1048576 : 524288;
        }
        String subtitle2;
        String buttonLabel2;
        // The body runs only when shouldExecute accepts the dirty flags. Otherwise the else branch
        // skips to the group end, and the raw arguments are kept for the restart block.
        if ($composer2.shouldExecute($dirty & 1, ($dirty & 599187) != 599186)) {
            if (titleDefault != 0) {
                title2 = "Pair this kiosk";
            }
            subtitle2 = subtitleDefault != 0 ? "Enter the 6-digit code from the portal" : subtitle;
            String buttonLabel4 = buttonLabelDefault != 0 ? "Pair" : buttonLabel;
            if (onBackDefault != 0) {
                onBack2 = null;
            }
            // The code state is created only when rememberedValue returns the EMPTY marker, and it
            // is then stored with updateRememberedValue. Later passes get the same holder back, so
            // typed digits survive each redraw.
            Object it$iv = $composer2.rememberedValue();
            EmptyMarker none$iv = ComposerValues.EMPTY;
            if (it$iv == none$iv) {
                it$iv = ComposeUtil.mutableState("");
                $composer2.updateRememberedValue(it$iv);
            }
            ValueHolder code$delegate = (ValueHolder) it$iv;
            FillElement fill = b.b;
            LocalKey localColors = ThemeLocals.localColors;
            // The column modifier starts from b.b, adds the theme's backgroundColor over
            // rectangle, then padding of 32.
            UiModifier columnModifier = PaddingModifiers.padding(CoroutineHelpers.background(fill, ((ColorPalette) $composer2.consume(localColors)).backgroundColor, rectangle), 32.0f);
            HorizontalAlign centerHorizontally = LayoutConstants.centerHorizontally;
            ColumnPolicy measurePolicy$iv = ColumnLayout.columnMeasurePolicy(Arrangements.columnArrangement, centerHorizontally, $composer2, 54);
            int compositeKeyHashCode$iv$iv = Long.hashCode($composer2.compoundKeyHash);
            LocalMap localMap$iv$iv = $composer2.currentLocalMap();
            UiModifier modifier$iv$iv = ComposeWidgets.materializeModifier($composer2, columnModifier);
            ComposeUiNodes.COMPANION.getClass();
            // The column, the row and each digit box follow one fixed order. Start a reusable
            // node, create it when inserting or reuse it otherwise, then set the measure policy,
            // local map, key hash and modifier. Each node is closed by end(true) after its
            // children.
            $composer2.startReusableNode();
            NodeFactory factory = LayoutNode.X;
            if ($composer2.inserting) {
                $composer2.createNode(factory);
            } else {
                $composer2.useNode();
            }
            ComposeNodes.update($composer2, setMeasurePolicy, measurePolicy$iv);
            ComposeNodes.update($composer2, setLocalMap, localMap$iv$iv);
            MessageBuilder.applyKeyHash(compositeKeyHashCode$iv$iv, $composer2, setCompositeKeyHash, $composer2);
            ComposeNodes.update($composer2, setModifier, modifier$iv$iv);
            long j = ComposeUtil.sp(32);
            TextWeight bold = TextWeight.bold;
            // The title's flags come from $dirty shifted right by 9, which brings the title bits
            // down to the low positions. For example, 2048 >> 9 gives 4.
            TextComponents.text(title2, null, ((ColorPalette) $composer2.consume(localColors)).textColor, j, bold, null, 0L, null, 0L, 0, false, 0, 0, null, $composer2, ($dirty >> 9) & 14 | 1597440, 0, 262058);
            ModifierRoot companion = ModifierRoot.EMPTY;
            ComposeNodes.spacer($composer2, b.c(companion, 8.0f));
            long j3 = ComposeUtil.sp(18);
            long j4 = Colors.withAlpha(0.65f, ((ColorPalette) $composer2.consume(localColors)).textColor);
            // The subtitle uses textColor at 65% alpha. Its flags are ($dirty >> 12) & 14, so
            // 16384 becomes 4.
            TextComponents.text(subtitle2, null, j4, j3, null, null, 0L, new TextAlignValue(3), 0L, 0, false, 0, 0, null, $composer2, ($dirty >> 12) & 14 | 24576, 0, 261098);
            ComposeNodes.spacer($composer2, b.c(companion, 28.0f));
            SpacedArrangement p0 = new SpacedArrangement(10.0f, new CoroutineLogger((byte) 3));
            RowPolicy rowMeasurePolicy$iv$iv = RowLayout.rowMeasurePolicy(p0, LayoutConstants.rowAlignment, $composer2, 6);
            int compositeKeyHashCode$iv$iv2 = Long.hashCode($composer2.compoundKeyHash);
            LocalMap localMap$iv$iv2 = $composer2.currentLocalMap();
            UiModifier modifier$iv$iv2 = ComposeWidgets.materializeModifier($composer2, companion);
            $composer2.startReusableNode();
            if ($composer2.inserting) {
                $composer2.createNode(factory);
            } else {
                $composer2.useNode();
            }
            ComposeNodes.update($composer2, setMeasurePolicy, rowMeasurePolicy$iv$iv);
            ComposeNodes.update($composer2, setLocalMap, localMap$iv$iv2);
            MessageBuilder.applyKeyHash(compositeKeyHashCode$iv$iv2, $composer2, setCompositeKeyHash, $composer2);
            ComposeNodes.update($composer2, setModifier, modifier$iv$iv2);
            // The digit loop sits in its own replace group. end(false) closes it after the six
            // boxes, and end(true) then closes the row.
            $composer2.startReplaceGroup(1814669135);
            // One box per code digit, empty while the digit is not entered yet
            for (int index = 0; index < 6; index++) {
                String character = readCode$lambda$3$0(code$delegate);
                character.getClass();
                // An index past the typed length yields null and then "". With code "12", boxes 0
                // and 1 show 1 and 2, and boxes 2 to 5 stay blank.
                Character character2 = index >= 0 && index < character.length() ? Character.valueOf(character.charAt(index)) : null;
                String currentCode = character2 != null ? String.valueOf(character2.charValue()) : null;
                if (currentCode == null) {
                    currentCode = "";
                }
                // Each box modifier clips to Shapes.rounded(14) and sets a Colors.highlight
                // background.
                UiModifier k = CoroutineHelpers.background(ClipModifiers.clip(b.h(companion, 56.0f, 68.0f), Shapes.rounded(14.0f)), Colors.highlight, rectangle);
                BoxPolicy boxMeasurePolicy$iv$iv = BoxLayout.boxMeasurePolicy(LayoutConstants.boxAlignment, false);
                int compositeKeyHashCode$iv$iv3 = Long.hashCode($composer2.compoundKeyHash);
                LocalMap localMap$iv$iv3 = $composer2.currentLocalMap();
                UiModifier modifier$iv$iv3 = ComposeWidgets.materializeModifier($composer2, k);
                ComposeUiNodes.COMPANION.getClass();
                $composer2.startReusableNode();
                if ($composer2.inserting) {
                    $composer2.createNode(factory);
                } else {
                    $composer2.useNode();
                }
                ComposeNodes.update($composer2, setMeasurePolicy, boxMeasurePolicy$iv$iv);
                ComposeNodes.update($composer2, setLocalMap, localMap$iv$iv3);
                MessageBuilder.applyKeyHash(compositeKeyHashCode$iv$iv3, $composer2, setCompositeKeyHash, $composer2);
                ComposeNodes.update($composer2, setModifier, modifier$iv$iv3);
                // An empty currentCode still emits the text call, so every box is drawn even when
                // blank.
                TextComponents.text(currentCode, null, 0L, ComposeUtil.sp(28), TextWeight.bold, null, 0L, null, 0L, 0, false, 0, 0, null, $composer2, 1597440, 0, 262062);
                $composer2.end(true);
            }
            $composer2.end(false);
            $composer2.end(true);
            // When the status is null or blank, the else branch opens and closes an empty group
            // under its own key, so both outcomes emit exactly one group.
            if (status != null && !StringHelpers.isBlank(status)) {
                $composer2.startReplaceGroup(1811812900);
                ComposeNodes.spacer($composer2, b.c(companion, 16.0f));
                ColorPalette $this$derivedStateOf$iv$iv5 = (ColorPalette) $composer2.consume(ThemeLocals.localColors);
                // The status text uses the theme's statusColor at 16sp. Its flags are ($dirty >>
                // 3) & 14, so 32 becomes 4.
                TextComponents.text(status, null, $this$derivedStateOf$iv$iv5.statusColor, ComposeUtil.sp(16), null, null, 0L, new TextAlignValue(3), 0L, 0, false, 0, 0, null, $composer2, ($dirty >> 3) & 14 | 24576, 0, 261098);
                $composer2.end(false);
            } else {
                $composer2.startReplaceGroup(1812073331);
                $composer2.end(false);
            }
            ComposeNodes.spacer($composer2, b.c(companion, 20.0f));
            // The three keypad handlers are built around code$delegate and remembered once, with
            // no change check. This works because the holder they capture is itself remembered and
            // stays the same.
            Object it3 = $composer2.rememberedValue();
            if (it3 == none$iv) {
                it3 = new StateCharLambda(code$delegate, (byte) 2);
                $composer2.updateRememberedValue(it3);
            }
            Handler2 onDigit = (Handler2) it3;
            Object it4 = $composer2.rememberedValue();
            if (it4 == none$iv) {
                it4 = new StateActionLambda(code$delegate, (byte) 7);
                $composer2.updateRememberedValue(it4);
            }
            Action onDelete = (Action) it4;
            Object it5 = $composer2.rememberedValue();
            if (it5 == none$iv) {
                it5 = new StateActionLambda(code$delegate, (byte) 8);
                $composer2.updateRememberedValue(it5);
            }
            Action onClear = (Action) it5;
            // NumberPad receives the remembered handlers, so its presses reach objects built
            // around the same state the digit boxes read.
            CustomKeyboardKt.NumberPad(onDigit, onDelete, onClear, b.j(b.b(companion, 0.45f), 360.0f), $composer2, 3510, 0);
            ComposeNodes.spacer($composer2, b.c(companion, 16.0f));
            // Submitting needs a full six-digit code and no pairing in progress
            boolean enabled = readCode$lambda$3$0(code$delegate).length() == 6 && !isLoading;
            UiModifier modifier$iv2 = b.b(b.c(companion, 64.0f), 0.45f);
            RoundedShape shape = Shapes.rounded(20.0f);
            // Bits 896 carry the onSubmit flags. A value of 256 means changedInstance saw a new
            // onSubmit, so the click action is rebuilt to capture it instead of keeping the old
            // one.
            boolean dirty$iv$iv = ($dirty & 896) == 256;
            Object value$iv$iv = $composer2.rememberedValue();
            if (dirty$iv$iv || value$iv$iv == none$iv) {
                Action onPairClick = new PairedCaptureLambda(onSubmit, code$delegate, (byte) 1);
                $composer2.updateRememberedValue(onPairClick);
                value$iv$iv = onPairClick;
            }
            Action action$iv = (Action) value$iv$iv;
            // The button content is remembered under key -621972513 and built from isLoading and
            // the resolved label.
            ComposeWidgets.button(action$iv, modifier$iv2, enabled, shape, null, null, null, null, ResultHelpers.rememberLambda(-621972513, new LabelLambda(isLoading, buttonLabel4, (byte) 0), $composer2), $composer2, 805306416, 496);
            // The back button appears only when onBack was given. It uses the shared back-label
            // content and is disabled while loading. Otherwise an empty group keeps the group
            // count equal.
            if (onBack2 != null) {
                $composer2.startReplaceGroup(1813378803);
                ComposeNodes.spacer($composer2, b.c(companion, 8.0f));
                boolean z = !isLoading;
                ComposeWidgets.textButton(onBack2, null, z, null, null, null, ComposableSingletons$PairingScreenKt.INSTANCE.getBackLabelLambda(), $composer2, ($dirty >> 18) & 14 | 805306368, 506);
                $composer2.end(false);
            } else {
                $composer2.startReplaceGroup(1813563315);
                $composer2.end(false);
            }
            // Closes the column node opened before the title.
            $composer2.end(true);
            buttonLabel2 = buttonLabel4;
        } else {
            $composer2.skipToGroupEnd();
            subtitle2 = subtitle;
            buttonLabel2 = buttonLabel;
        }
        // When a restart scope is returned, its block replays the call with the resolved title,
        // subtitle, label and onBack. The original $default goes along too, so omitted arguments
        // are replaced again on the replay.
        RestartScope s = $composer2.endRestartGroup();
        if (s != null) {
            String title3 = title2;
            String subtitle4 = subtitle2;
            String buttonLabel5 = buttonLabel2;
            Action onBack3 = onBack2;
            s.block = (composer, changed) -> restartPairingScreen(isLoading, status, onSubmit, title3, subtitle4, buttonLabel5, onBack3, $changed, $default, (ComposerHandle) composer, (Integer) changed);
        }
    }

    /**
     * Every read and write of the typed code goes through this pair of helpers.
     */
    private static final String readCode$lambda$3$0(ValueHolder code$delegate) {
        return (String) code$delegate.getValue();
    }

    private static final void writeCode$lambda$3$1(ValueHolder code$delegate, String v) {
        code$delegate.setValue(v);
    }

    /**
     * Appends only when the code has fewer than 6 characters and digit is a digit. For example,
     * "12345" plus '7' gives "123456", after which '8' is ignored; a letter is always ignored.
     */
    private static final CoroutineSingletons appendDigit$lambda$6$0(ValueHolder code$delegate, char digit) {
        boolean hasRoom = readCode$lambda$3$0(code$delegate).length() < 6;
        if (hasRoom && Character.isDigit(digit)) {
            writeCode$lambda$3$1(code$delegate, readCode$lambda$3$0(code$delegate) + digit);
        }
        return CoroutineSingletons.INSTANCE;
    }

    /**
     * Does nothing on an empty code. Otherwise it drops one trailing character, so "123" becomes
     * "12".
     */
    private static final CoroutineSingletons removeLastDigit(ValueHolder code$delegate) {
        if (readCode$lambda$3$0(code$delegate).length() > 0) {
            writeCode$lambda$3$1(code$delegate, StringHelpers.dropLastChar(readCode$lambda$3$0(code$delegate)));
        }
        return CoroutineSingletons.INSTANCE;
    }

    private static final CoroutineSingletons resetCode(ValueHolder code$delegate) {
        writeCode$lambda$3$1(code$delegate, "");
        return CoroutineSingletons.INSTANCE;
    }

    /**
     * Passes the current code as it is, with no length check here; the six-digit rule is enforced
     * only by the button's enabled flag.
     */
    private static final CoroutineSingletons submitCurrentCode(Handler2 onSubmit, ValueHolder code$delegate) {
        onSubmit.invoke(readCode$lambda$3$0(code$delegate));
        return CoroutineSingletons.INSTANCE;
    }

    /**
     * While isLoading is true, draws a circular indicator in Colors.highlight and a spacer before
     * the text. Otherwise an empty replace group keeps both outcomes to one group.
     */
    private static final CoroutineSingletons pairingStatus$lambda$7(boolean isLoading, String status, RowContentScope $this$AnimatedContent, ComposerHandle $composer, int $changed) {
        $this$AnimatedContent.getClass();
        boolean shouldRender = ($changed & 17) != 16;
        UiComposer $composer2 = (UiComposer) $composer;
        if ($composer2.shouldExecute($changed & 1, shouldRender)) {
            if (isLoading) {
                $composer2.startReplaceGroup(-694182792);
                ModifierRoot it = ModifierRoot.EMPTY;
                ProgressIndicators.circular(b.g(it, 24.0f), Colors.highlight, 2.0f, 0L, 0, 0.0f, $composer2, 438, 56);
                ComposeNodes.spacer($composer2, b.j(it, 12.0f));
                $composer2.end(false);
            } else {
                $composer2.startReplaceGroup(-693926205);
                $composer2.end(false);
            }
            // While loading, the text is "Pairing…" whatever status holds.
            String str = isLoading ? "Pairing\u2026" : status;
            long j = ComposeUtil.sp(20);
            TextComponents.text(str, null, 0L, j, TextWeight.semiBold, null, 0L, null, 0L, 0, false, 0, 0, null, $composer2, 1597440, 0, 262062);
        } else {
            $composer2.skipToGroupEnd();
        }
        return CoroutineSingletons.INSTANCE;
    }

    /**
     * Target of the restart block. It calls PairingScreen again with $changed | 1 passed through
     * updateChangedFlags, and with the same $default.
     */
    private static final CoroutineSingletons recomposeScreen(boolean isLoading, String status, Handler2 onSubmit, String title, String subtitle, String buttonLabel, Action onBack, int $changed, int $default, ComposerHandle $composer, int it) {
        PairingScreen(isLoading, status, onSubmit, title, subtitle, buttonLabel, onBack, $composer, DispatcherProvider.updateChangedFlags($changed | 1), $default);
        return CoroutineSingletons.INSTANCE;
    }

    /**
     * These public methods forward their arguments unchanged to the private implementations, so
     * code outside this class can reach them.
     */
    public static CoroutineSingletons appendDigit(ValueHolder code$delegate, char digit) {
        return appendDigit$lambda$6$0(code$delegate, digit);
    }

    public static CoroutineSingletons pairingStatus(boolean isLoading, String status, RowContentScope scope, ComposerHandle composer, int changed) {
        return pairingStatus$lambda$7(isLoading, status, scope, composer, changed);
    }

    public static CoroutineSingletons deleteDigit(ValueHolder code$delegate) {
        return removeLastDigit(code$delegate);
    }

    public static CoroutineSingletons submitCode(Handler2 onSubmit, ValueHolder code$delegate) {
        return submitCurrentCode(onSubmit, code$delegate);
    }

    public static CoroutineSingletons clearCode(ValueHolder code$delegate) {
        return resetCode(code$delegate);
    }

    public static CoroutineSingletons restartPairingScreen(boolean isLoading, String status, Handler2 onSubmit, String title, String subtitle, String buttonLabel, Action onBack, int $changed, int $default,
            ComposerHandle $composer, int it) {
        return recomposeScreen(isLoading, status, onSubmit, title, subtitle, buttonLabel, onBack, $changed, $default, $composer, it);
    }
}
