/*
 * Renders the offline banner: a row holding a "Filled.CloudOff" icon and the text "No internet
 * connection", both drawn in the colour r40.d. The static initializer registers the body under one
 * fixed key for the getter, and the public static method only delegates to the private body. The
 * body emits a layout node, writes its measure policy, locals, hash and modifier, and then adds
 * the icon and text. The icon vector is built on first use and kept in the shared static fw2.h_2,
 * so later compositions reuse it.
 */
package com.quarolio.kiosk.ui.components;

import androidx.compose.foundation.layout.b;
import androidx.compose.ui.node.LayoutNode;

import unnamed.a70;
import unnamed.ac1;
import unnamed.c23;
import unnamed.cq2;
import unnamed.dd;
import unnamed.f22;
import unnamed.f83;
import unnamed.fw2;
import unnamed.g51;
import unnamed.i22;
import unnamed.iz1;
import unnamed.l2;
import unnamed.l71;
import unnamed.n81;
import unnamed.oh1;
import unnamed.ph1;
import unnamed.q70;
import unnamed.qf;
import unnamed.r40;
import unnamed.rg2;
import unnamed.s83;
import unnamed.sl;
import unnamed.up3;
import unnamed.vf1;
import unnamed.x70;
import unnamed.xg0;
import unnamed.y52;
import unnamed.y6;
import unnamed.ys3;
import unnamed.yw2;
import unnamed.zi3;
import unnamed.zw2;

public final class ComposableSingletons$SyncBannerKt {

    public static final ComposableSingletons$SyncBannerKt INSTANCE = new ComposableSingletons$SyncBannerKt();

    private static l71 noInternetContentLambda;

    static {
        l2 body = new l2((byte) 15);
        noInternetContentLambda = new a70(-563651249, false, body);
    }

    public static up3 noInternetContent(dd scope, x70 composer, int changed) {
        return noInternetContentBody(scope, composer, changed);
    }

    private static final up3 noInternetContentBody(dd scope, x70 composer, int changed) {
        scope.getClass();
        // Same skip test as the label bodies: changed = 0x10 masks to 16 and notSkipping becomes
        // false.
        boolean notSkipping = (changed & 0x11) != 16;
        int changedFlag = changed & 1;
        n81 composerImpl = (n81) composer;
        if (composerImpl.O(changedFlag, notSkipping)) {
            f22 modifier = f22.g;
            // Modifiers nest from the inside out. b.b with 1.0F wraps f22.g, iz1.k with the colour
            // from y6.c and y6.e wraps that, and xg0.C with 16 and 10 is outermost, so reordering
            // the calls changes which wraps which.
            i22 padded = xg0.C(iz1.k(b.b(modifier, 1.0F), y6.c(4294286859L), y6.e), 16.0F, 10.0F);
            sl center = cq2.r;
            zw2 measurePolicy = yw2.a(qf.c, center, composerImpl, 54);
            int hashCode = Long.hashCode(composerImpl.T);
            rg2 compositionLocals = composerImpl.m();
            i22 materialized = y52.K(composerImpl, padded);
            q70.d.getClass();
            composerImpl.a0();
            // composerImpl.S decides between passing LayoutNode.X to composerImpl.l and calling
            // composerImpl.j0. The c23.f writes below run on both paths.
            if (composerImpl.S) {
                composerImpl.l(LayoutNode.X);
            } else {
                composerImpl.j0();
            }
            c23.f(composerImpl, cq2.B, measurePolicy);
            c23.f(composerImpl, cq2.A, compositionLocals);
            Integer integer = hashCode;
            c23.f(composerImpl, cq2.C, integer);
            c23.e(composerImpl);
            c23.f(composerImpl, cq2.z, materialized);
            ph1 icon = fw2.h_2;
            // The path steps run only while fw2.h_2 is null, and the result is then stored there.
            // So they run on the first composition that reaches this point, as long as nothing
            // resets the field.
            if (icon == null) {
                oh1 builder = new oh1("Filled.CloudOff", 24.0F, 24.0F, 24.0F, 24.0F, 0L, 0, false, 96);
                int tint = ys3.a;
                s83 solidFill = new s83(r40.b);
                // The path is made of three call sequences, each ending in path.e(), and the
                // builder gets 24.0F for all four size arguments.
                ac1 path = new ac1((byte) 1);
                path.l(19.35F, 10.04F);
                path.f(18.67F, 6.59F, 15.64F, 4.0F, 12.0F, 4.0F);
                path.g(-1.48F, 0.0F, -2.85F, 0.43F, -4.01F, 1.17F);
                path.k(1.46F, 1.46F);
                path.f(10.21F, 6.23F, 11.08F, 6.0F, 12.0F, 6.0F);
                path.g(3.04F, 0.0F, 5.5F, 2.46F, 5.5F, 5.5F);
                path.r(0.5F);
                path.h(19.0F);
                path.g(1.66F, 0.0F, 3.0F, 1.34F, 3.0F, 3.0F);
                path.g(0.0F, 1.13F, -0.64F, 2.11F, -1.56F, 2.62F);
                path.k(1.45F, 1.45F);
                path.f(23.16F, 18.16F, 24.0F, 16.68F, 24.0F, 15.0F);
                path.g(0.0F, -2.64F, -2.05F, -4.78F, -4.65F, -4.96F);
                path.e();
                path.l(3.0F, 5.27F);
                path.k(2.75F, 2.74F);
                path.f(2.56F, 8.15F, 0.0F, 10.77F, 0.0F, 14.0F);
                path.g(0.0F, 3.31F, 2.69F, 6.0F, 6.0F, 6.0F);
                path.i(11.73F);
                path.k(2.0F, 2.0F);
                path.j(21.0F, 20.73F);
                path.j(4.27F, 4.0F);
                path.j(3.0F, 5.27F);
                path.e();
                path.l(7.73F, 10.0F);
                path.k(8.0F, 8.0F);
                path.h(6.0F);
                path.g(-2.21F, 0.0F, -4.0F, -1.79F, -4.0F, -4.0F);
                path.n(1.79F, -4.0F, 4.0F, -4.0F);
                path.i(1.73F);
                path.e();
                oh1.a(builder, path.a, solidFill);
                icon = builder.b();
                fw2.h_2 = icon;
            }
            long contentColor = r40.d;
            // The icon and the text both get contentColor, so changing r40.d recolours both
            // together.
            vf1.a(icon, null, null, contentColor, composerImpl, 3120, 4);
            long fontSize = f83.c(14);
            g51 fontWeight = g51.j;
            // The text modifier starts again from the plain f22.g through xg0.E, so the row's
            // modifier chain is not reused here.
            zi3.b("No internet connection", xg0.E(modifier, 0.0F, 0.0F, 14), contentColor, fontSize, fontWeight, null, 0L, null, 0L, 0, false, 0, 0,
                    null, composerImpl, 1597878, 0, 262056);
            composerImpl.q(true);
        } else {
            // A skipped body runs none of the steps above, including the icon build, so fw2.h_2
            // can stay null until a composition runs.
            composerImpl.R();
        }
        return up3.a;
    }

    public final l71 getLambda$_563651249$app() {
        return noInternetContentLambda;
    }
}
