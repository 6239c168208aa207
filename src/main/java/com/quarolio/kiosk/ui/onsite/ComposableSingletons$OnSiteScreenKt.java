/*
 * Holds three prebuilt composable lambdas for the on-site screen: a padded hint message for an
 * empty visitor list, and the contents of two buttons that each lay out an icon, an 8-unit gap and
 * 16 sp text. The static initializer wraps a LambdaBody for each in a ComposableLambdaImpl, and
 * the getters hand out those same instances. The public static methods forward to private bodies
 * that share one pattern: they draw when shouldExecute allows it and otherwise skip the group. The
 * two button bodies build their vector icon on first use and store it in a shared static field
 * that later calls reuse.
 */
package com.quarolio.kiosk.ui.onsite;

import androidx.compose.foundation.layout.b;

import unnamed.ActiveComposer;
import unnamed.ColumnScope;
import unnamed.ComposableLambdaImpl;
import unnamed.Composer;
import unnamed.FillTypes;
import unnamed.FutureListener;
import unnamed.IconViews;
import unnamed.ImageVector;
import unnamed.ImageVectorBuilder;
import unnamed.LambdaBody;
import unnamed.LockIcons;
import unnamed.Modifier;
import unnamed.Paddings;
import unnamed.Palette;
import unnamed.PrintIcons;
import unnamed.RowScope;
import unnamed.SolidColor;
import unnamed.Spacers;
import unnamed.TextUnitKt;
import unnamed.Texts;
import unnamed.Unit;
import unnamed.VectorPathBuilder;

public final class ComposableSingletons$OnSiteScreenKt {
    /**
     * Single shared instance through which the getters are reached; the class keeps no
     * per-instance state.
     */
    public static final ComposableSingletons$OnSiteScreenKt INSTANCE = new ComposableSingletons$OnSiteScreenKt();
    /**
     * These fields are assigned only in the static initializer, so they are already set by the
     * time any getter can run.
     */
    private static FutureListener _lambda$_2144189407;
    private static FutureListener _lambda$_770197921;
    private static FutureListener _lambda$_141064507;

    static {
        // Each key passed to ComposableLambdaImpl is the negated suffix of the field it fills:
        // field _lambda$_2144189407 gets key -2144189407.
        LambdaBody printBody = new LambdaBody((byte) 5);
        _lambda$_2144189407 = new ComposableLambdaImpl(-2144189407, false, printBody);
        LambdaBody lockBody = new LambdaBody((byte) 6);
        _lambda$_770197921 = new ComposableLambdaImpl(-770197921, false, lockBody);
        LambdaBody emptyBody = new LambdaBody((byte) 7);
        _lambda$_141064507 = new ComposableLambdaImpl(-141064507, false, emptyBody);
    }

    /**
     * Entry point for the empty-list message; the column scope is only null-checked, not used for
     * layout.
     */
    public static Unit noVisitorsMessage(ColumnScope scope, Composer composer, int changed) {
        return lambda__141064507$lambda$0(scope, composer, changed);
    }

    public static Unit printButtonContent(RowScope scope, Composer composer, int changed) {
        return lambda__2144189407$lambda$0(scope, composer, changed);
    }

    public static Unit lockButtonContent(RowScope scope, Composer composer, int changed) {
        return lambda__770197921$lambda$0(scope, composer, changed);
    }

    /**
     * scope.getClass() is only a null check: a null scope throws NullPointerException before
     * anything is drawn.
     */
    private static final Unit lambda__141064507$lambda$0(ColumnScope scope, Composer composer, int changed) {
        scope.getClass();
        // changedParams is false only when bit 4 is set and bit 0 is clear: changed = 16 gives 16
        // & 0x11 = 16, so false; changed = 17 gives 17, so true; changed = 0 gives 0, so true.
        boolean changedParams = (changed & 0x11) != 16;
        int forceFlag = changed & 1;
        ActiveComposer active = (ActiveComposer) composer;
        if (active.shouldExecute(forceFlag, changedParams)) {
            long color = Palette.hintText;
            // The hint uses the hint colour from Palette and is padded by 32 inside the column.
            Texts.text("No visitors are signed in.", Paddings.padding(Modifier.Companion, 32.0F), color, 0L, null, null,
                    0L, null, 0L, 0, false, 0, 0, null, active, 438, 0, 262136);
        } else {
            // When shouldExecute refuses, nothing is drawn and the composer is moved past this
            // group.
            active.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Same skip rule as the message body; it draws the print icon, a gap and the label in the row.
     */
    private static final Unit lambda__2144189407$lambda$0(RowScope scope, Composer composer, int changed) {
        scope.getClass();
        boolean changedParams = (changed & 0x11) != 16;
        int forceFlag = changed & 1;
        ActiveComposer active = (ActiveComposer) composer;
        if (active.shouldExecute(forceFlag, changedParams)) {
            ImageVector icon = PrintIcons.print;
            // Build the icon once and cache it.
            if (icon == null) {
                // Size and viewport are both 24 by 24, so the path coordinates below map one to
                // one onto the icon.
                ImageVectorBuilder builder = new ImageVectorBuilder("Filled.Print", 24.0F, 24.0F, 24.0F, 24.0F, 0L, 0,
                        false, 96);
                int fillType = FillTypes.DEFAULT;
                SolidColor fill = new SolidColor(Palette.iconFill);
                VectorPathBuilder path = new VectorPathBuilder((byte) 1);
                // First subpath is the body: from (19,8) left to (5,8), a curve down to (2,11),
                // then edges through (2,17), (6,17), (6,21), (18,21), (18,17), (22,17) and
                // (22,11), and a curve back to the start.
                path.moveTo(19.0F, 8.0F);
                path.lineTo(5.0F, 8.0F);
                path.curveToRelative(-1.66F, 0.0F, -3.0F, 1.34F, -3.0F, 3.0F);
                path.verticalLineToRelative(6.0F);
                path.horizontalLineToRelative(4.0F);
                path.verticalLineToRelative(4.0F);
                path.horizontalLineToRelative(12.0F);
                path.verticalLineToRelative(-4.0F);
                path.horizontalLineToRelative(4.0F);
                path.verticalLineToRelative(-6.0F);
                path.curveToRelative(0.0F, -1.66F, -1.34F, -3.0F, -3.0F, -3.0F);
                path.close();
                // Second subpath is the rectangle from x 8 to 16 and y 14 to 19.
                path.moveTo(16.0F, 19.0F);
                path.lineTo(8.0F, 19.0F);
                path.verticalLineToRelative(-5.0F);
                path.horizontalLineToRelative(8.0F);
                path.verticalLineToRelative(5.0F);
                path.close();
                // Third subpath is a circle of radius 1 centred at (19,11), drawn as four quarter
                // curves starting at its bottom point.
                path.moveTo(19.0F, 12.0F);
                path.curveToRelative(-0.55F, 0.0F, -1.0F, -0.45F, -1.0F, -1.0F);
                path.reflectiveCurveToRelative(0.45F, -1.0F, 1.0F, -1.0F);
                path.reflectiveCurveToRelative(1.0F, 0.45F, 1.0F, 1.0F);
                path.reflectiveCurveToRelative(-0.45F, 1.0F, -1.0F, 1.0F);
                path.close();
                // Fourth subpath is the rectangle from x 6 to 18 and y 3 to 7.
                path.moveTo(18.0F, 3.0F);
                path.lineTo(6.0F, 3.0F);
                path.verticalLineToRelative(4.0F);
                path.horizontalLineToRelative(12.0F);
                path.lineTo(18.0F, 3.0F);
                path.close();
                // All four subpaths go into a single path with one solid fill colour taken from
                // Palette.iconFill.
                ImageVectorBuilder.addPath(builder, path.nodes, fill);
                icon = builder.build();
                // Storing the built icon in the static field is what lets later calls skip the
                // whole build.
                PrintIcons.print = icon;
            }
            // The icon has a null content description, so only the label text names the button.
            IconViews.icon(icon, null, null, 0L, active, 48, 12);
            Spacers.spacer(active, b.j(Modifier.Companion, 8.0F));
            // Label size is fixed at 16 sp.
            Texts.text("Print roll call", null, 0L, TextUnitKt.getSp(16), null, null, 0L, null, 0L, 0, false, 0, 0,
                    null, active, 24582, 0, 262126);
        } else {
            active.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Same structure as the print body, but the icon is cached in LockIcons.lock and the label is
     * Lock.
     */
    private static final Unit lambda__770197921$lambda$0(RowScope scope, Composer composer, int changed) {
        scope.getClass();
        boolean changedParams = (changed & 0x11) != 16;
        int forceFlag = changed & 1;
        ActiveComposer active = (ActiveComposer) composer;
        if (active.shouldExecute(forceFlag, changedParams)) {
            ImageVector icon = LockIcons.lock;
            // Build the icon once and cache it.
            if (icon == null) {
                ImageVectorBuilder builder = new ImageVectorBuilder("Filled.Lock", 24.0F, 24.0F, 24.0F, 24.0F, 0L, 0,
                        false, 96);
                int fillType = FillTypes.DEFAULT;
                SolidColor fill = new SolidColor(Palette.iconFill);
                VectorPathBuilder path = new VectorPathBuilder((byte) 1);
                // Outer subpath: a body from x 4 to 20 and y 8 to 22 with corners rounded by
                // radius 2, and a shackle rising from x 7 and 17 to a top at y 1.
                path.moveTo(18.0F, 8.0F);
                path.horizontalLineToRelative(-1.0F);
                path.lineTo(17.0F, 6.0F);
                path.curveToRelative(0.0F, -2.76F, -2.24F, -5.0F, -5.0F, -5.0F);
                path.reflectiveCurveTo(7.0F, 3.24F, 7.0F, 6.0F);
                path.verticalLineToRelative(2.0F);
                path.lineTo(6.0F, 8.0F);
                path.curveToRelative(-1.1F, 0.0F, -2.0F, 0.9F, -2.0F, 2.0F);
                path.verticalLineToRelative(10.0F);
                path.curveToRelative(0.0F, 1.1F, 0.9F, 2.0F, 2.0F, 2.0F);
                path.horizontalLineToRelative(12.0F);
                path.curveToRelative(1.1F, 0.0F, 2.0F, -0.9F, 2.0F, -2.0F);
                path.lineTo(20.0F, 10.0F);
                path.curveToRelative(0.0F, -1.1F, -0.9F, -2.0F, -2.0F, -2.0F);
                path.close();
                // Circle of radius 2 centred at (12,15).
                path.moveTo(12.0F, 17.0F);
                path.curveToRelative(-1.1F, 0.0F, -2.0F, -0.9F, -2.0F, -2.0F);
                path.reflectiveCurveToRelative(0.9F, -2.0F, 2.0F, -2.0F);
                path.reflectiveCurveToRelative(2.0F, 0.9F, 2.0F, 2.0F);
                path.reflectiveCurveToRelative(-0.9F, 2.0F, -2.0F, 2.0F);
                path.close();
                // Inner shackle outline between x 8.9 and 15.1, arching up to y 2.9.
                path.moveTo(15.1F, 8.0F);
                path.lineTo(8.9F, 8.0F);
                path.lineTo(8.9F, 6.0F);
                path.curveToRelative(0.0F, -1.71F, 1.39F, -3.1F, 3.1F, -3.1F);
                path.curveToRelative(1.71F, 0.0F, 3.1F, 1.39F, 3.1F, 3.1F);
                path.verticalLineToRelative(2.0F);
                path.close();
                ImageVectorBuilder.addPath(builder, path.nodes, fill);
                icon = builder.build();
                LockIcons.lock = icon;
            }
            IconViews.icon(icon, null, null, 0L, active, 48, 12);
            Spacers.spacer(active, b.j(Modifier.Companion, 8.0F));
            Texts.text("Lock", null, 0L, TextUnitKt.getSp(16), null, null, 0L, null, 0L, 0, false, 0, 0, null, active,
                    24582, 0, 262126);
        } else {
            active.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * The getters return the instances built in the static initializer, so every caller shares the
     * same three objects.
     */
    public final FutureListener getLambda$_141064507$app() {
        return _lambda$_141064507;
    }

    public final FutureListener getLambda$_2144189407$app() {
        return _lambda$_2144189407;
    }

    public final FutureListener getLambda$_770197921$app() {
        return _lambda$_770197921;
    }
}
