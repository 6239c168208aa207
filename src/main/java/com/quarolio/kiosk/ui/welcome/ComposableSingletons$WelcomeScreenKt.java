/*
 * Builds four shared content bodies whose label strings are "Reconnect", "Sign In", "Sign Out" and
 * "Staff: who's on site". The static initializer wraps each body in an a70 with its own integer
 * key, and the getters hand those objects out through INSTANCE. The public static methods only
 * forward to the private bodies. Each body tests $changed through composerImpl.O and then either
 * passes an icon and label on to vf1.a, c23.a and zi3.b or calls R, and it returns up3.a in both
 * cases. Two bodies build their ph1 icon on first use and keep it in a static field of another
 * class.
 */
package com.quarolio.kiosk.ui.welcome;

import androidx.compose.foundation.layout.b;

import unnamed.a70;
import unnamed.ac1;
import unnamed.ax2;
import unnamed.c23;
import unnamed.f22;
import unnamed.f83;
import unnamed.g51;
import unnamed.l2;
import unnamed.l71;
import unnamed.n81;
import unnamed.na2;
import unnamed.oh1;
import unnamed.ph1;
import unnamed.r40;
import unnamed.s83;
import unnamed.tz;
import unnamed.up3;
import unnamed.uz;
import unnamed.vf1;
import unnamed.x70;
import unnamed.ys3;
import unnamed.zi3;

public final class ComposableSingletons$WelcomeScreenKt {
    /**
     * This is the single shared instance through which the getLambda getters are reached. The
     * lambda fields themselves are static, so every caller sees the same four objects.
     */
    public static final ComposableSingletons$WelcomeScreenKt INSTANCE = new ComposableSingletons$WelcomeScreenKt();
    /**
     * These four fields are set once by the static initializer and are read afterwards only
     * through the matching getter.
     */
    private static l71 reconnectLambda;
    private static l71 signInLambda;
    private static l71 signOutLambda;
    private static l71 staffLambda;

    static {
        // Each body gets an l2 built from its own byte, 16 through 19 in field order. It also gets
        // an a70 keyed by a negative number that reappears in its getter's name.
        l2 reconnectBody = new l2((byte) 16);
        reconnectLambda = new a70(-349526286, false, reconnectBody);
        l2 signInBody = new l2((byte) 17);
        signInLambda = new a70(-777305387, false, signInBody);
        l2 signOutBody = new l2((byte) 18);
        signOutLambda = new a70(-414912365, false, signOutBody);
        l2 staffBody = new l2((byte) 19);
        staffLambda = new a70(-451416587, false, staffBody);
    }

    /**
     * The four public static methods have no logic of their own. Each passes its three arguments
     * unchanged to the private body with the same label and returns that body's up3.
     */
    public static up3 staffContent(ax2 $this$Button, x70 $composer, int $changed) {
        return staffContent$lambda$4($this$Button, $composer, $changed);
    }

    public static up3 signOutContent(ax2 $this$Button, x70 $composer, int $changed) {
        return signOutContent$lambda$3($this$Button, $composer, $changed);
    }

    public static up3 reconnectContent(ax2 $this$Button, x70 $composer, int $changed) {
        return reconnectContent$lambda$2($this$Button, $composer, $changed);
    }

    public static up3 signInContent(ax2 $this$Button, x70 $composer, int $changed) {
        return signInContent$lambda$1($this$Button, $composer, $changed);
    }

    private static final up3 reconnectContent$lambda$2(ax2 $this$Button, x70 $composer, int $changed) {
        // getClass() is called only so that a null receiver throws NullPointerException at once.
        // The result is discarded, and the same pattern opens every body.
        $this$Button.getClass();
        n81 composerImpl = (n81) $composer;
        // The first argument is the low bit of $changed. The second is false only when bits 1 and
        // 16 together equal 16. For example, $changed = 16 gives O(0, false), 17 gives O(1, true)
        // and 0 gives O(0, true). When O returns false, the body calls R and nothing else.
        if (composerImpl.O($changed & 1, ($changed & 17) != 16)) {
            // Only the label and f83.c(15) are set here. The rest are null, zero or false, passed
            // along with the flag values 24582 and 262126.
            zi3.b("Reconnect", null, 0L, f83.c(15), null, null, 0L, null, 0L, 0, false, 0, 0, null, composerImpl, 24582, 0, 262126);
        } else {
            composerImpl.R();
        }

        return up3.a;
    }

    private static final up3 signOutContent$lambda$3(ax2 $this$Button, x70 $composer, int $changed) {
        $this$Button.getClass();
        n81 composerImpl = (n81) $composer;
        if (composerImpl.O($changed & 1, ($changed & 17) != 16)) {
            // uz.w() supplies the icon directly, so unlike Sign In and Staff, this body keeps no
            // cache of its own.
            ph1 icon = uz.w();
            f22 modifier = f22.g;
            // Sign Out and Sign In use identical values: 28 for vf1.a, 12 for c23.a, f83.c(22),
            // g51.k and the flags 1597446 and 262062. The two stay in step only if both are edited
            // together.
            vf1.a(icon, null, b.g(modifier, 28.0F), 0L, composerImpl, 432, 8);
            c23.a(composerImpl, b.g(modifier, 12.0F));
            zi3.b("Sign Out", null, 0L, f83.c(22), g51.k, null, 0L, null, 0L, 0, false, 0, 0, null, composerImpl, 1597446, 0, 262062);
        } else {
            composerImpl.R();
        }

        return up3.a;
    }

    private static final up3 staffContent$lambda$4(ax2 $this$Button, x70 $composer, int $changed) {
        $this$Button.getClass();
        n81 composerImpl = (n81) $composer;
        if (composerImpl.O($changed & 1, ($changed & 17) != 16)) {
            ph1 icon = na2.v;
            // The icon vector is built on first use and cached.
            if (icon == null) {
                oh1 builder = new oh1("Filled.Badge", 24.0F, 24.0F, 24.0F, 24.0F, 0L, 0, false, 96);
                int defaultFillType = ys3.a;
                s83 fill = new s83(r40.b);
                // The ac1 calls below depend on their order, so they must not be reordered. Six
                // groups each end with e(), after which path.a goes to oh1.a with the fill and
                // builder.b() yields the ph1 stored in na2.v.
                ac1 path = new ac1((byte) 1);
                path.l(20.0F, 7.0F);
                path.i(-5.0F);
                path.q(4.0F);
                path.g(0.0F, -1.1F, -0.9F, -2.0F, -2.0F, -2.0F);
                path.i(-2.0F);
                path.f(9.9F, 2.0F, 9.0F, 2.9F, 9.0F, 4.0F);
                path.r(3.0F);
                path.h(4.0F);
                path.f(2.9F, 7.0F, 2.0F, 7.9F, 2.0F, 9.0F);
                path.r(11.0F);
                path.g(0.0F, 1.1F, 0.9F, 2.0F, 2.0F, 2.0F);
                path.i(16.0F);
                path.g(1.1F, 0.0F, 2.0F, -0.9F, 2.0F, -2.0F);
                path.q(9.0F);
                path.f(22.0F, 7.9F, 21.1F, 7.0F, 20.0F, 7.0F);
                path.e();
                path.l(9.0F, 12.0F);
                path.g(0.83F, 0.0F, 1.5F, 0.67F, 1.5F, 1.5F);
                path.m(9.83F, 15.0F, 9.0F, 15.0F);
                path.n(-1.5F, -0.67F, -1.5F, -1.5F);
                path.m(8.17F, 12.0F, 9.0F, 12.0F);
                path.e();
                path.l(12.0F, 18.0F);
                path.h(6.0F);
                path.r(-0.75F);
                path.g(0.0F, -1.0F, 2.0F, -1.5F, 3.0F, -1.5F);
                path.n(3.0F, 0.5F, 3.0F, 1.5F);
                path.q(18.0F);
                path.e();
                path.l(13.0F, 9.0F);
                path.i(-2.0F);
                path.q(4.0F);
                path.i(2.0F);
                path.q(9.0F);
                path.e();
                path.l(18.0F, 16.5F);
                path.i(-4.0F);
                path.q(15.0F);
                path.i(4.0F);
                path.q(16.5F);
                path.e();
                path.l(18.0F, 13.5F);
                path.i(-4.0F);
                path.q(12.0F);
                path.i(4.0F);
                path.q(13.5F);
                path.e();
                oh1.a(builder, path.a, fill);
                icon = builder.b();
                na2.v = icon;
            }
            f22 modifier = f22.g;
            // Staff uses smaller values than the sign buttons: 20 for vf1.a, 8 for c23.a and
            // f83.c(16). It shares the 24582 and 262126 flags with Reconnect and passes null where
            // the others pass g51.k.
            vf1.a(icon, null, b.g(modifier, 20.0F), 0L, composerImpl, 432, 8);
            c23.a(composerImpl, b.g(modifier, 8.0F));
            zi3.b("Staff: who's on site", null, 0L, f83.c(16), null, null, 0L, null, 0L, 0, false, 0, 0, null, composerImpl, 24582, 0, 262126);
        } else {
            composerImpl.R();
        }

        return up3.a;
    }

    private static final up3 signInContent$lambda$1(ax2 $this$Button, x70 $composer, int $changed) {
        $this$Button.getClass();
        n81 composerImpl = (n81) $composer;
        if (composerImpl.O($changed & 1, ($changed & 17) != 16)) {
            ph1 icon = tz.w;
            // The icon vector is built on first use and cached.
            if (icon == null) {
                oh1 builder = new oh1("Filled.PersonAdd", 24.0F, 24.0F, 24.0F, 24.0F, 0L, 0, false, 96);
                int defaultFillType = ys3.a;
                s83 fill = new s83(r40.b);
                // Three groups of ac1 commands, each ended by e(), feed oh1.a here. The result is
                // cached in tz.w in the same way that the Staff icon is cached in na2.v.
                ac1 path = new ac1((byte) 1);
                path.l(15.0F, 12.0F);
                path.g(2.21F, 0.0F, 4.0F, -1.79F, 4.0F, -4.0F);
                path.n(-1.79F, -4.0F, -4.0F, -4.0F);
                path.n(-4.0F, 1.79F, -4.0F, 4.0F);
                path.n(1.79F, 4.0F, 4.0F, 4.0F);
                path.e();
                path.l(6.0F, 10.0F);
                path.j(6.0F, 7.0F);
                path.j(4.0F, 7.0F);
                path.r(3.0F);
                path.j(1.0F, 10.0F);
                path.r(2.0F);
                path.i(3.0F);
                path.r(3.0F);
                path.i(2.0F);
                path.r(-3.0F);
                path.i(3.0F);
                path.r(-2.0F);
                path.j(6.0F, 10.0F);
                path.e();
                path.l(15.0F, 14.0F);
                path.g(-2.67F, 0.0F, -8.0F, 1.34F, -8.0F, 4.0F);
                path.r(2.0F);
                path.i(16.0F);
                path.r(-2.0F);
                path.g(0.0F, -2.66F, -5.33F, -4.0F, -8.0F, -4.0F);
                path.e();
                oh1.a(builder, path.a, fill);
                icon = builder.b();
                tz.w = icon;
            }
            f22 modifier = f22.g;
            vf1.a(icon, null, b.g(modifier, 28.0F), 0L, composerImpl, 432, 8);
            c23.a(composerImpl, b.g(modifier, 12.0F));
            zi3.b("Sign In", null, 0L, f83.c(22), g51.k, null, 0L, null, 0L, 0, false, 0, 0, null, composerImpl, 1597446, 0, 262062);
        } else {
            composerImpl.R();
        }

        return up3.a;
    }

    /**
     * Each getter name embeds its a70 key with the minus sign written as an underscore. For
     * example, getLambda$_777305387$app returns signInLambda, which was built with -777305387.
     */
    public final l71 getLambda$_349526286$app() {
        return reconnectLambda;
    }

    public final l71 getLambda$_414912365$app() {
        return signOutLambda;
    }

    public final l71 getLambda$_451416587$app() {
        return staffLambda;
    }

    public final l71 getLambda$_777305387$app() {
        return signInLambda;
    }
}
