/*
 * Builds the kiosk's top-level screen from KioskViewModel state. KioskNav builds zq and b83
 * objects around the model's z93 flow and an e52 holder seeded from that flow's current value,
 * passes them to tz.J, then hands KioskTheme a content lambda carrying the model and the holder.
 * renderKioskContentBody lays out a root node holding a column with a SyncBanner above a content
 * area for one KioskScreen subtype, plus an optional printer debug console. User actions reach the
 * model through the small callback classes and through private one-line methods, each returning
 * up3.a, that the public invoke* wrappers expose.
 */
package com.quarolio.kiosk.ui.navigation;

import androidx.compose.foundation.layout.FillElement;
import androidx.compose.foundation.layout.b;
import androidx.compose.ui.node.LayoutNode;

import com.quarolio.kiosk.data.models.ActiveVisit;
import com.quarolio.kiosk.data.models.AppBranding;
import com.quarolio.kiosk.data.models.AppConfig;
import com.quarolio.kiosk.data.models.Department;
import com.quarolio.kiosk.data.models.PrintJobSummary;
import com.quarolio.kiosk.data.models.Question;
import com.quarolio.kiosk.data.models.StaffMember;
import com.quarolio.kiosk.data.repository.OnSiteVisitor;
import com.quarolio.kiosk.ui.components.PrinterDebugConsoleKt;
import com.quarolio.kiosk.ui.components.SyncBannerKt;
import com.quarolio.kiosk.ui.confirmation.ConfirmationScreenKt;
import com.quarolio.kiosk.ui.onsite.OnSiteScreenKt;
import com.quarolio.kiosk.ui.onsite.RollCall;
import com.quarolio.kiosk.ui.onsite.StaffPinScreenKt;
import com.quarolio.kiosk.ui.pairing.PairingScreenKt;
import com.quarolio.kiosk.ui.signin.SignInScreenKt;
import com.quarolio.kiosk.ui.signout.SignOutScreenKt;
import com.quarolio.kiosk.ui.state.KioskScreen;
import com.quarolio.kiosk.ui.state.KioskUiState;
import com.quarolio.kiosk.ui.state.KioskViewModel;
import com.quarolio.kiosk.ui.theme.ThemeKt;
import com.quarolio.kiosk.ui.welcome.WelcomeScreenKt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.a7;
import unnamed.as0;
import unnamed.b83;
import unnamed.c23;
import unnamed.cq2;
import unnamed.cs0;
import unnamed.cs1;
import unnamed.e50;
import unnamed.e52;
import unnamed.f22;
import unnamed.f83;
import unnamed.g50;
import unnamed.gk1;
import unnamed.gn3;
import unnamed.h;
import unnamed.hq1;
import unnamed.i22;
import unnamed.in;
import unnamed.iq1;
import unnamed.jb0;
import unnamed.jo2;
import unnamed.k71;
import unnamed.kc;
import unnamed.l02;
import unnamed.lr2;
import unnamed.m40;
import unnamed.mf;
import unnamed.n81;
import unnamed.oq3;
import unnamed.pc1;
import unnamed.qf;
import unnamed.r40;
import unnamed.rg2;
import unnamed.rl;
import unnamed.tl;
import unnamed.tz;
import unnamed.u61;
import unnamed.up3;
import unnamed.w61;
import unnamed.w70;
import unnamed.wz1;
import unnamed.x70;
import unnamed.xl1;
import unnamed.y52;
import unnamed.y93;
import unnamed.z93;
import unnamed.zi3;
import unnamed.zq;

/**
 * All members are static: the entry point, the private content renderer and state reader, the
 * one-line model actions, and public invoke* wrappers that give outside callers access to the
 * private ones.
 */
public final class KioskNavKt {

    // Entry points used by the composable lambda holders to run the actions below.
    public static up3 invokeNavigateToWelcomeFrom23Action(KioskViewModel kioskViewModel) {
        // Every invoke* wrapper forwards its arguments unchanged to the private method with the
        // matching name and returns that method's result; changing a private signature means
        // changing its wrapper in step.
        return navigateToWelcomeFrom23Action(kioskViewModel);
    }

    public static up3 invokeNavigateToStaffPinAction(KioskViewModel kioskViewModel) {
        return navigateToStaffPinAction(kioskViewModel);
    }

    public static up3 invokeRecomposeKioskNav(KioskViewModel kioskViewModel, int n, x70 composer, int n2) {
        // The int n passes through as given; recomposeKioskNav, not this wrapper, sets its low
        // bit.
        return recomposeKioskNav(kioskViewModel, n, composer, n2);
    }

    public static up3 invokeOpenDebugConsoleAction(KioskViewModel kioskViewModel) {
        return openDebugConsoleAction(kioskViewModel);
    }

    public static up3 invokeNavigateToWelcomeFrom12Action(KioskViewModel kioskViewModel) {
        return navigateToWelcomeFrom12Action(kioskViewModel);
    }

    public static up3 invokeNavigateToWelcomeFrom13Action(KioskViewModel kioskViewModel) {
        return navigateToWelcomeFrom13Action(kioskViewModel);
    }

    public static up3 invokeNavigateToWelcomeFrom3Action(KioskViewModel kioskViewModel) {
        return navigateToWelcomeFrom3Action(kioskViewModel);
    }

    public static up3 invokeNavigateToReconnectAction(KioskViewModel kioskViewModel) {
        return navigateToReconnectAction(kioskViewModel);
    }

    public static up3 invokeNavigateToWelcomeFrom21Action(KioskViewModel kioskViewModel) {
        return navigateToWelcomeFrom21Action(kioskViewModel);
    }

    public static up3 invokeNavigateToSignInAction(KioskViewModel kioskViewModel) {
        return navigateToSignInAction(kioskViewModel);
    }

    public static up3 invokeNavigateToWelcomeFrom10Action(KioskViewModel kioskViewModel) {
        return navigateToWelcomeFrom10Action(kioskViewModel);
    }

    public static up3 invokeNavigateToSignOutAction(KioskViewModel kioskViewModel) {
        return navigateToSignOutAction(kioskViewModel);
    }

    public static up3 invokeRenderKioskContentBody(KioskViewModel kioskViewModel, y93 y, x70 composer, int n) {
        // renderKioskContentBody reads every field of the screen state from this y93, so it must
        // hold a KioskUiState.
        return renderKioskContentBody(kioskViewModel, y, composer, n);
    }

    public static up3 invokeNavigateToWelcomeFrom22Action(KioskViewModel kioskViewModel) {
        return navigateToWelcomeFrom22Action(kioskViewModel);
    }

    public static up3 invokeNavigateToWelcomeFrom15Action(KioskViewModel kioskViewModel) {
        return navigateToWelcomeFrom15Action(kioskViewModel);
    }

    public static up3 invokeNavigateToWelcomeFrom17Action(KioskViewModel kioskViewModel) {
        return navigateToWelcomeFrom17Action(kioskViewModel);
    }

    /**
     * Collects the model's UI state into a local holder and renders the themed kiosk content from
     * it. The flag word n carries change bits for model; the method derives dirty from it, runs
     * the body only when O accepts, and otherwise calls R(). It ends by attaching an iq1 to the
     * scope from s() when one exists.
     */
    public static final void KioskNav(final KioskViewModel model, x70 composer, final int n) {
        final n81 composerImpl = (n81) composer;
        // The group started here with a fixed key is paired with the s() call at the end; both run
        // on every path through the method, the skip path included.
        composerImpl.Y(917963049);
        int dirty;
        // When the bits under mask 6 of n are clear, the model's state is checked here: g(model)
        // is used if bit 8 is clear, i(model) otherwise, and a true answer becomes 4 and a false
        // one 2, ORed into n. Example: n = 0 with a true answer gives dirty = 4; a false answer
        // gives dirty = 2.
        if ((n & 6) == 0) {
            dirty = (((n & 8) == 0 ? composerImpl.g(model) : composerImpl.i(model)) ? 4 : 2) | n;
        } else {
            dirty = n;
        }
        // O gets the low bit and whether the two low bits differ from 2. Tracing the example:
        // dirty = 4 gives O(0, true), dirty = 2 gives O(0, false), and dirty = 3 gives O(1, true).
        if (composerImpl.O(dirty & 1, (dirty & 3) != 2)) {
            // The flow and its present value are read on every pass, but the value is used only to
            // seed the holder the first time.
            final z93 screenFlow = model.getUiState();
            final Object value = screenFlow.getValue();
            final as0 context = as0.g;
            // The single | runs both i calls every time, so the composer sees the same sequence of
            // calls whether or not the context changed.
            boolean flowChanged = composerImpl.i(context) | composerImpl.i(screenFlow);
            Object producer = composerImpl.L();
            oq3 empty = w70.a;
            // The zq producer is rebuilt when the context or the flow changed, or when L returns
            // the w70.a sentinel; otherwise the instance stored earlier with g0 is reused.
            if (flowChanged || producer == empty) {
                producer = new zq(context, screenFlow, null, (byte) 2);
                composerImpl.g0(producer);
            }
            k71 producerBlock = (k71) producer;
            Object stateHolder = composerImpl.L();
            // No change check here: the holder is created only when the slot holds the sentinel,
            // seeded with the value read above, and later passes reuse that same holder even if
            // the flow object changes.
            if (stateHolder == empty) {
                stateHolder = f83.d(value);
                composerImpl.g0(stateHolder);
            }
            e52 uiState = (e52) stateHolder;
            // The b83 collector is keyed on the producer's identity, so a new producer from the
            // step above also forces a new collector, carrying a flow or context change through
            // both objects.
            boolean producerChanged = composerImpl.i(producerBlock);
            Object collector = composerImpl.L();
            if (producerChanged || collector == empty) {
                collector = new b83(producerBlock, uiState, null, (byte) 1);
                composerImpl.g0(collector);
            }
            // tz.J receives the flow, the context and the collector together; this call is made on
            // every rendered pass, with the cached objects when nothing changed.
            tz.J(screenFlow, context, (k71) collector, composerImpl);
            // The brand colour is read from the holder now, while the content lambda a7 gets the
            // model and the holder itself rather than a KioskUiState value, so code inside it can
            // read the state when it runs.
            ThemeKt.KioskTheme(currentUiState(uiState).getBrandPrimary(),
                    xl1.G(2135617659, new a7(model, uiState, (byte) 7), composerImpl), composerImpl, 48, 0);
        }
        else {
            // Skip path: neither the flow hookup nor the theme is called on this pass.
            composerImpl.R();
        }
        final lr2 scope = composerImpl.s();
        if (scope != null) {
            // iq1 stores the model with the caller's n as received, not the computed dirty, and is
            // set only when s() returns a scope.
            scope.d = new iq1(model, n, (byte) 0);
        }
    }

    /**
     * Every call reads the holder's current value and casts it; nothing is cached, so callers that
     * need several fields call this once per field, and a non-KioskUiState value fails with
     * ClassCastException.
     */
    private static final KioskUiState currentUiState(final y93 state) {
        return (KioskUiState) state.getValue();
    }

    /**
     * Builds the node tree: a root node holds a column, the column holds the SyncBanner and a
     * content node, and the content node holds the content for one screen picked by the
     * KioskScreen subtype of the current state. When printerDebugOpen is set, the printer debug
     * console is added to the root after the column. Returns up3.a on all paths except the
     * unmatched-screen fallback, which returns null.
     */
    private static final up3 renderKioskContentBody(final KioskViewModel model, final y93 y, final x70 composer, final int n) {
        // Same flag rule as KioskNav, applied to n directly: n = 2 gives O(0, false) and the body
        // is skipped via R(), while n = 0 or n = 3 give a true second argument.
        final boolean shouldRender = (n & 3) != 2;
        final int forceFlag = n & 1;
        final n81 composerImpl = (n81) composer;
        if (composerImpl.O(forceFlag, shouldRender)) {
            // This one FillElement, b.b, is shared by the root, the column and the Boot box.
            final FillElement fillMaxSize = b.b;
            final tl rootAlignment = cq2.h;
            // Root and content nodes both use the in.c policy built from cq2.h and false; the Boot
            // box uses cq2.l instead.
            final l02 rootPolicy = in.c(rootAlignment, false);
            // Each node's key hash, locals and modifier are captured from the composer before a0
            // opens that node; the same capture repeats for every node below.
            final int rootKeyHash = Long.hashCode(composerImpl.T);
            final rg2 rootLocals = composerImpl.m();
            final i22 rootModifier = y52.K(composerImpl, fillMaxSize);
            // a0 opens the node; when S is true a new node is made with the LayoutNode.X factory,
            // otherwise j0 is called, and in both cases the same setters run afterwards.
            composerImpl.a0();
            final boolean inserting = composerImpl.S;
            final gk1 nodeFactory = LayoutNode.X;
            if (inserting) {
                composerImpl.l(nodeFactory);
            }
            else {
                composerImpl.j0();
            }
            // The setters are applied in a fixed order for every node: measure policy, locals, key
            // hash, then modifier; the kc objects fetched here are reused by all later nodes.
            final kc setMeasurePolicy = cq2.B;
            c23.f(composerImpl, setMeasurePolicy, rootPolicy);
            final kc setLocals = cq2.A;
            c23.f(composerImpl, setLocals, rootLocals);
            final Integer rootKeyHashValue = rootKeyHash;
            final kc setKeyHash = cq2.C;
            c23.f(composerImpl, setKeyHash, rootKeyHashValue);
            // Only the root calls c23.e between the key hash and the modifier; nested nodes pass
            // their key hash through jb0.s instead of a direct c23.f.
            c23.e(composerImpl);
            final kc setModifier = cq2.z;
            c23.f(composerImpl, setModifier, rootModifier);
            final rl columnAlignment = cq2.s;
            final mf columnArrangement = qf.b;
            // The column's policy comes from e50.a with arrangement qf.b and alignment cq2.s; the
            // Boot column below reuses qf.b but with cq2.t.
            final g50 columnPolicy = e50.a(columnArrangement, columnAlignment, composerImpl, 0);
            final int columnKeyHash = Long.hashCode(composerImpl.T);
            final rg2 columnLocals = composerImpl.m();
            final i22 columnModifier = y52.K(composerImpl, fillMaxSize);
            composerImpl.a0();
            if (composerImpl.S) {
                composerImpl.l(nodeFactory);
            }
            else {
                composerImpl.j0();
            }
            c23.f(composerImpl, setMeasurePolicy, columnPolicy);
            c23.f(composerImpl, setLocals, columnLocals);
            jb0.s(columnKeyHash, composerImpl, setKeyHash, composerImpl);
            c23.f(composerImpl, setModifier, columnModifier);
            // online and every other state field below are read through currentUiState at the
            // point of use, so each read sees the holder's value at that moment.
            final boolean online = currentUiState(y).isOnline();
            final f22 modifier = f22.g;
            // The banner is the column's first child, emitted before the content node.
            SyncBannerKt.SyncBanner(online, b.b(modifier, 1.0f), composerImpl, 48, 0);
            // Only the content node gets cs1(1.0f, true) ahead of b.b; the banner gets b.b alone.
            final i22 contentModifier = b.b(new cs1(1.0f, true), 1.0f);
            final l02 contentPolicy = in.c(rootAlignment, false);
            final int contentKeyHash = Long.hashCode(composerImpl.T);
            final rg2 contentLocals = composerImpl.m();
            final i22 contentNodeModifier = y52.K(composerImpl, contentModifier);
            composerImpl.a0();
            if (composerImpl.S) {
                composerImpl.l(nodeFactory);
            }
            else {
                composerImpl.j0();
            }
            c23.f(composerImpl, setMeasurePolicy, contentPolicy);
            c23.f(composerImpl, setLocals, contentLocals);
            jb0.s(contentKeyHash, composerImpl, setKeyHash, composerImpl);
            c23.f(composerImpl, setModifier, contentNodeModifier);
            // The instanceof chain picks one branch per pass; each branch opens a W group with its
            // own key and closes it with q(false), so switching screens moves to a different
            // group.
            final KioskScreen screen = currentUiState(y).getScreen();
            // Boot has no callbacks: it adds a box aligned by cq2.l holding a column with jo2.a
            // and the loading text.
            if (screen instanceof KioskScreen.Boot) {
                composerImpl.W(-711874784);
                final l02 bootPolicy = in.c(cq2.l, false);
                final int bootKeyHash = Long.hashCode(composerImpl.T);
                final rg2 bootLocals = composerImpl.m();
                final i22 bootModifier = y52.K(composerImpl, fillMaxSize);
                composerImpl.a0();
                if (composerImpl.S) {
                    composerImpl.l(nodeFactory);
                }
                else {
                    composerImpl.j0();
                }
                c23.f(composerImpl, setMeasurePolicy, bootPolicy);
                c23.f(composerImpl, setLocals, bootLocals);
                jb0.s(bootKeyHash, composerImpl, setKeyHash, composerImpl);
                c23.f(composerImpl, setModifier, bootModifier);
                final g50 bootColumnPolicy = e50.a(columnArrangement, cq2.t, composerImpl, 48);
                final int bootColumnKeyHash = Long.hashCode(composerImpl.T);
                final rg2 bootColumnLocals = composerImpl.m();
                // The Boot column uses the plain f22.g modifier rather than b.b, so only the outer
                // Boot box takes the shared FillElement.
                final i22 bootColumnModifier = y52.K(composerImpl, modifier);
                composerImpl.a0();
                if (composerImpl.S) {
                    composerImpl.l(nodeFactory);
                }
                else {
                    composerImpl.j0();
                }
                c23.f(composerImpl, setMeasurePolicy, bootColumnPolicy);
                c23.f(composerImpl, setLocals, bootColumnLocals);
                jb0.s(bootColumnKeyHash, composerImpl, setKeyHash, composerImpl);
                c23.f(composerImpl, setModifier, bootColumnModifier);
                jo2.a(null, 0L, 0.0f, 0L, 0, 0.0f, composerImpl, 0, 63);
                final long textColor = r40.c;
                final long fontSize = f83.c(16);
                zi3.b("Loading kiosk\u2026", new pc1(), textColor, fontSize, null, null, 0L, null, 0L, 0, false, 0, 0, null, composerImpl, 24966, 0, 262120);
                // Two q(true) calls close the Boot column and Boot box opened in this branch, then
                // q(false) closes its W group; the other branches open no nodes here and need only
                // the q(false).
                composerImpl.q(true);
                composerImpl.q(true);
                composerImpl.q(false);
            }
            else {
                // Each handler slot below is compared against this sentinel; a match or a changed
                // model (i(model)) makes the branch build and store a fresh handler, otherwise the
                // stored one is reused.
                final oq3 empty = w70.a;
                if (screen instanceof KioskScreen.Pairing) {
                    composerImpl.W(-711037877);
                    final boolean loading = currentUiState(y).isLoading();
                    final String errorMessage = currentUiState(y).getErrorMessage();
                    // Pairing passes only its pair callback, KioskNavKt$KioskNav$1$1$1$1$2$1, and
                    // leaves the last four PairingScreen parameters null.
                    final boolean pairChanged = composerImpl.i(model);
                    Object pairAction = composerImpl.L();
                    if (pairChanged || pairAction == empty) {
                        pairAction = new KioskNavKt$KioskNav$1$1$1$1$2$1(model);
                        composerImpl.g0(pairAction);
                    }
                    PairingScreenKt.PairingScreen(loading, errorMessage, (w61) pairAction, null, null, null, null, composerImpl, 0, 120);
                    composerImpl.q(false);
                }
                else if (screen instanceof KioskScreen.Reconnect) {
                    composerImpl.W(-710688011);
                    final boolean loading2 = currentUiState(y).isLoading();
                    final String errorMessage2 = currentUiState(y).getErrorMessage();
                    final boolean reconnectChanged = composerImpl.i(model);
                    Object reconnectAction = composerImpl.L();
                    if (reconnectChanged || reconnectAction == empty) {
                        reconnectAction = new KioskNavKt$KioskNav$1$1$1$1$3$1(model);
                        composerImpl.g0(reconnectAction);
                    }
                    final w61 handler2 = (w61) reconnectAction;
                    final boolean cancelChanged = composerImpl.i(model);
                    Object cancelAction = composerImpl.L();
                    if (cancelChanged || cancelAction == empty) {
                        cancelAction = new hq1(model, (byte) 0);
                        composerImpl.g0(cancelAction);
                    }
                    // Reconnect reuses PairingScreen, wiring reconnect in place of pair and
                    // supplying three strings and an hq1 handler in the places Pairing leaves
                    // null.
                    PairingScreenKt.PairingScreen(loading2, errorMessage2, handler2, "Reconnect this kiosk", "Generate a new pairing code for this kiosk's device in the portal and enter it here. Visits saved on this kiosk are kept and uploaded.", "Reconnect", (u61) cancelAction, composerImpl, 199680, 0);
                    composerImpl.q(false);
                }
                else if (screen instanceof KioskScreen.Welcome) {
                    composerImpl.W(-709918994);
                    final AppConfig config = currentUiState(y).getConfig();
                    final boolean firstChanged = composerImpl.i(model);
                    Object firstAction = composerImpl.L();
                    if (firstChanged || firstAction == empty) {
                        // The five Welcome handlers are hq1 instances that differ only in the byte
                        // argument, 9 through 13; each byte stays tied to its parameter position
                        // in the WelcomeScreen call.
                        firstAction = new hq1(model, (byte) 9);
                        composerImpl.g0(firstAction);
                    }
                    final u61 firstHandler = (u61) firstAction;
                    final boolean secondChanged = composerImpl.i(model);
                    Object secondAction = composerImpl.L();
                    if (secondChanged || secondAction == empty) {
                        secondAction = new hq1(model, (byte) 10);
                        composerImpl.g0(secondAction);
                    }
                    final u61 secondHandler = (u61) secondAction;
                    final boolean thirdChanged = composerImpl.i(model);
                    Object thirdAction = composerImpl.L();
                    if (thirdChanged || thirdAction == empty) {
                        thirdAction = new hq1(model, (byte) 11);
                        composerImpl.g0(thirdAction);
                    }
                    final u61 thirdHandler = (u61) thirdAction;
                    // Only a null staffPinHash counts as not configured; an empty string still
                    // gives true.
                    final boolean staffConfigured = currentUiState(y).getStaffPinHash() != null;
                    final boolean staffChanged = composerImpl.i(model);
                    Object staffAction = composerImpl.L();
                    if (staffChanged || staffAction == empty) {
                        staffAction = new hq1(model, (byte) 12);
                        composerImpl.g0(staffAction);
                    }
                    final u61 staffHandler = (u61) staffAction;
                    final boolean disconnected = currentUiState(y).getDisconnected();
                    final boolean reconnectChanged = composerImpl.i(model);
                    Object reconnectAction = composerImpl.L();
                    if (reconnectChanged || reconnectAction == empty) {
                        reconnectAction = new hq1(model, (byte) 13);
                        composerImpl.g0(reconnectAction);
                    }
                    WelcomeScreenKt.WelcomeScreen(config, firstHandler, secondHandler, thirdHandler, staffConfigured, staffHandler, disconnected, (u61) reconnectAction, composerImpl, AppConfig.$stable, 0);
                    composerImpl.q(false);
                }
                else if (screen instanceof KioskScreen.StaffPin) {
                    composerImpl.W(-709153077);
                    final boolean loading3 = currentUiState(y).isLoading();
                    final String errorMessage3 = currentUiState(y).getErrorMessage();
                    final boolean unlockChanged = composerImpl.i(model);
                    Object unlockAction = composerImpl.L();
                    if (unlockChanged || unlockAction == empty) {
                        // StaffPin sends its string to unlockStaff through the $10$1 adapter and
                        // backs out through an hq1 handler with byte 1.
                        unlockAction = new KioskNavKt$KioskNav$1$1$1$1$10$1(model);
                        composerImpl.g0(unlockAction);
                    }
                    final w61 handler3 = (w61) unlockAction;
                    final boolean cancelChanged = composerImpl.i(model);
                    Object cancelAction = composerImpl.L();
                    if (cancelChanged || cancelAction == empty) {
                        cancelAction = new hq1(model, (byte) 1);
                        composerImpl.g0(cancelAction);
                    }
                    StaffPinScreenKt.StaffPinScreen(loading3, errorMessage3, handler3, (u61) cancelAction, composerImpl, 0);
                    composerImpl.q(false);
                }
                else if (screen instanceof KioskScreen.OnSite) {
                    composerImpl.W(-708716194);
                    final RollCall.Companion companion = RollCall.Companion;
                    final List<OnSiteVisitor> onSite = currentUiState(y).getOnSite();
                    final List<StaffMember> staffMembers = currentUiState(y).getStaff();
                    // Capacity is wz1.G applied to m40.X(staffMembers, 10), but never below 16: a
                    // result of 5 gives 16, a result of 40 gives 40.
                    final int expectedSize = wz1.G(m40.X(staffMembers, 10));
                    final int capacity = expectedSize < 16 ? 16 : expectedSize;
                    final Map<String, String> staffNames = new LinkedHashMap<>(capacity);
                    // Staff ids map to names; if two members share an id, the later name replaces
                    // the earlier while the key keeps its first position in the map.
                    for (final StaffMember staffMember : staffMembers) {
                        staffNames.put(staffMember.getId(), staffMember.getName());
                    }
                    final AppConfig config = currentUiState(y).getConfig();
                    AppBranding app;
                    String organizationName;
                    // A null at any step along config, app or name falls back to "Reception"; a
                    // non-null name is used even when blank.
                    if (config == null || (app = config.getApp()) == null || (organizationName = app.getName()) == null) {
                        organizationName = "Reception";
                    }
                    // RollCall.from receives the clock reading taken now, so each pass that
                    // renders this screen gets a fresh time next to the stored onSiteFetchedAt.
                    final RollCall rollCall = companion.from(onSite, staffNames, organizationName, currentUiState(y).getOnSiteFetchedAt(), System.currentTimeMillis());
                    final boolean backChanged = composerImpl.i(model);
                    Object backAction = composerImpl.L();
                    if (backChanged || backAction == empty) {
                        backAction = new hq1(model, (byte) 2);
                        composerImpl.g0(backAction);
                    }
                    OnSiteScreenKt.OnSiteScreen(rollCall, (u61) backAction, composerImpl, RollCall.$stable);
                    composerImpl.q(false);
                }
                else if (screen instanceof KioskScreen.SignIn) {
                    composerImpl.W(-708019624);
                    final AppConfig config2 = currentUiState(y).getConfig();
                    // Questions and departments each fall back to cs0.g when the config or its
                    // list is null; staff is passed straight from the state with no such fallback.
                    final List<Question> questions = (config2 != null) ? config2.getQuestions() : null;
                    final List emptyList = cs0.g;
                    final List questionList = questions == null ? emptyList : questions;
                    final AppConfig config3 = currentUiState(y).getConfig();
                    List<Department> departments = null;
                    if (config3 != null) {
                        departments = config3.getDepartments();
                    }
                    final List departmentList = departments == null ? emptyList : departments;
                    final List<StaffMember> staff = currentUiState(y).getStaff();
                    final boolean loading4 = currentUiState(y).isLoading();
                    final String errorMessage4 = currentUiState(y).getErrorMessage();
                    final boolean cancelChanged = composerImpl.i(model);
                    Object cancelAction = composerImpl.L();
                    if (cancelChanged || cancelAction == empty) {
                        cancelAction = new hq1(model, (byte) 3);
                        composerImpl.g0(cancelAction);
                    }
                    final u61 noArgHandler = (u61) cancelAction;
                    final boolean signInChanged = composerImpl.i(model);
                    Object signInAction = composerImpl.L();
                    if (signInChanged || signInAction == empty) {
                        // Besides the two hq1 handlers (bytes 3 and 4), SignIn gets the $15$1
                        // adapter, which hands its SignInData to KioskViewModel.signIn.
                        signInAction = new KioskNavKt$KioskNav$1$1$1$1$15$1(model);
                        composerImpl.g0(signInAction);
                    }
                    final w61 handler4 = (w61) signInAction;
                    final boolean doneChanged = composerImpl.i(model);
                    Object doneAction = composerImpl.L();
                    if (doneChanged || doneAction == empty) {
                        doneAction = new hq1(model, (byte) 4);
                        composerImpl.g0(doneAction);
                    }
                    SignInScreenKt.SignInScreen(questionList, departmentList, staff, loading4, errorMessage4, noArgHandler, handler4, (u61) doneAction, composerImpl, 0);
                    composerImpl.q(false);
                }
                else if (screen instanceof KioskScreen.SignOut) {
                    composerImpl.W(-707281359);
                    final AppConfig config4 = currentUiState(y).getConfig();
                    final List<OnSiteVisitor> onSite = currentUiState(y).getOnSite();
                    // Each on-site visitor becomes an ActiveVisit via toActiveVisit, in list
                    // order; the staff list is read through currentUiState on every iteration, and
                    // the ArrayList is presized with m40.X(onSite, 10).
                    final ArrayList<ActiveVisit> visits = new ArrayList<>(m40.X(onSite, 10));
                    for (final OnSiteVisitor visitor : onSite) {
                        visits.add(SignOutScreenKt.toActiveVisit(visitor, currentUiState(y).getStaff()));
                    }
                    final boolean online2 = currentUiState(y).isOnline();
                    final boolean loading5 = currentUiState(y).isLoading();
                    final String errorMessage5 = currentUiState(y).getErrorMessage();
                    final boolean cancelChanged = composerImpl.i(model);
                    Object cancelAction = composerImpl.L();
                    if (cancelChanged || cancelAction == empty) {
                        cancelAction = new hq1(model, (byte) 5);
                        composerImpl.g0(cancelAction);
                    }
                    final u61 noArgHandler2 = (u61) cancelAction;
                    final boolean signOutChanged = composerImpl.i(model);
                    Object signOutAction = composerImpl.L();
                    if (signOutChanged || signOutAction == empty) {
                        signOutAction = new KioskNavKt$KioskNav$1$1$1$1$19$1(model);
                        composerImpl.g0(signOutAction);
                    }
                    final w61 handler5 = (w61) signOutAction;
                    final boolean scanChanged = composerImpl.i(model);
                    Object scanAction = composerImpl.L();
                    if (scanChanged || scanAction == empty) {
                        // SignOut has three model-bound paths: signOut and signOutByScan take one
                        // string each, while signOutLookup takes a LogoutLookupField and a string,
                        // hence the two-argument k71 type.
                        scanAction = new KioskNavKt$KioskNav$1$1$1$1$20$1(model);
                        composerImpl.g0(scanAction);
                    }
                    final w61 handler6 = (w61) scanAction;
                    final boolean lookupChanged = composerImpl.i(model);
                    Object lookupAction = composerImpl.L();
                    if (lookupChanged || lookupAction == empty) {
                        lookupAction = new KioskNavKt$KioskNav$1$1$1$1$21$1(model);
                        composerImpl.g0(lookupAction);
                    }
                    final k71 lookupHandler = (k71) lookupAction;
                    final boolean doneChanged = composerImpl.i(model);
                    Object doneAction = composerImpl.L();
                    if (doneChanged || doneAction == empty) {
                        doneAction = new hq1(model, (byte) 6);
                        composerImpl.g0(doneAction);
                    }
                    SignOutScreenKt.SignOutScreen(config4, visits, online2, loading5, errorMessage5, noArgHandler2, handler5, handler6, lookupHandler, (u61) doneAction, null, composerImpl, AppConfig.$stable, 0, 1024);
                    composerImpl.q(false);
                }
                else if (screen instanceof KioskScreen.ConfirmationSignIn) {
                    composerImpl.W(-706411995);
                    final PrintJobSummary lastPrintJob = currentUiState(y).getLastPrintJob();
                    final String confirmationMessage = currentUiState(y).getConfirmationMessage();
                    final String confirmationSubtitle = currentUiState(y).getConfirmationSubtitle();
                    final String confirmationPrintLine = currentUiState(y).getConfirmationPrintLine();
                    final boolean doneChanged = composerImpl.i(model);
                    Object doneAction = composerImpl.L();
                    if (doneChanged || doneAction == empty) {
                        doneAction = new hq1(model, (byte) 7);
                        composerImpl.g0(doneAction);
                    }
                    // The sign-in confirmation passes true with the last print job and three
                    // message strings; the sign-out branch below passes false, nulls, and only the
                    // message.
                    ConfirmationScreenKt.ConfirmationScreen(true, lastPrintJob, confirmationMessage, confirmationSubtitle, confirmationPrintLine, (u61) doneAction, composerImpl, PrintJobSummary.$stable << 3 | 6, 0);
                    composerImpl.q(false);
                }
                else if (screen instanceof KioskScreen.ConfirmationSignOut) {
                    composerImpl.W(-705842494);
                    final String confirmationMessage2 = currentUiState(y).getConfirmationMessage();
                    final boolean doneChanged = composerImpl.i(model);
                    Object doneAction = composerImpl.L();
                    if (doneChanged || doneAction == empty) {
                        doneAction = new hq1(model, (byte) 8);
                        composerImpl.g0(doneAction);
                    }
                    ConfirmationScreenKt.ConfirmationScreen(false, null, confirmationMessage2, null, null, (u61) doneAction, composerImpl, 54, 24);
                    composerImpl.q(false);
                }
                else {
                    // Unknown screen: the call below fails the exhaustive screen match.
                    composerImpl.W(808323415);
                    // The W group is closed before h.a() so the open and close calls stay paired
                    // on this path too; it returns null rather than up3.a.
                    composerImpl.q(false);
                    h.a();
                    return null;
                }
            }
            // These two q(true) calls close the content node and then the column, in reverse of
            // the order they were opened.
            composerImpl.q(true);
            composerImpl.q(true);
            // The console is emitted after the column closes but before the root closes, making it
            // a second child of the root node; it receives the whole model, not a callback.
            if (currentUiState(y).getPrinterDebugOpen()) {
                composerImpl.W(-1907654002);
                PrinterDebugConsoleKt.PrinterDebugConsole(currentUiState(y).getPrinterDebugLogs(), currentUiState(y).getPrinterDebugScanning(), model, composerImpl, KioskViewModel.$stable << 6);
                composerImpl.q(false);
            }
            else {
                // The closed state still opens and closes an empty group under a different key, so
                // both outcomes keep a group at this position.
                composerImpl.W(-1907439699);
                composerImpl.q(false);
            }
            // Closes the root node, the last of the three opened before the screen branch.
            composerImpl.q(true);
        }
        else {
            composerImpl.R();
        }
        return up3.a;
    }

    /**
     * Nine navigateToWelcomeFrom* methods share this exact body, each sending the model to the
     * Welcome singleton; they differ only in name.
     */
    private static final up3 navigateToWelcomeFrom10Action(KioskViewModel model) {
        model.navigate(KioskScreen.Welcome.INSTANCE);
        return up3.a;
    }

    private static final up3 navigateToWelcomeFrom12Action(KioskViewModel model) {
        model.navigate(KioskScreen.Welcome.INSTANCE);
        return up3.a;
    }

    private static final up3 navigateToWelcomeFrom13Action(KioskViewModel model) {
        model.navigate(KioskScreen.Welcome.INSTANCE);
        return up3.a;
    }

    private static final up3 navigateToWelcomeFrom15Action(KioskViewModel model) {
        model.navigate(KioskScreen.Welcome.INSTANCE);
        return up3.a;
    }

    private static final up3 navigateToWelcomeFrom17Action(KioskViewModel model) {
        model.navigate(KioskScreen.Welcome.INSTANCE);
        return up3.a;
    }

    private static final up3 navigateToWelcomeFrom21Action(KioskViewModel model) {
        model.navigate(KioskScreen.Welcome.INSTANCE);
        return up3.a;
    }

    private static final up3 navigateToWelcomeFrom22Action(KioskViewModel model) {
        model.navigate(KioskScreen.Welcome.INSTANCE);
        return up3.a;
    }

    private static final up3 navigateToWelcomeFrom23Action(KioskViewModel model) {
        model.navigate(KioskScreen.Welcome.INSTANCE);
        return up3.a;
    }

    private static final up3 navigateToWelcomeFrom3Action(KioskViewModel model) {
        model.navigate(KioskScreen.Welcome.INSTANCE);
        return up3.a;
    }

    /**
     * The remaining actions follow the same one-call shape: SignIn, SignOut, StaffPin and
     * Reconnect each navigate to that screen's singleton, and openDebugConsoleAction only sets the
     * debug flag to true.
     */
    private static final up3 navigateToSignInAction(KioskViewModel model) {
        model.navigate(KioskScreen.SignIn.INSTANCE);
        return up3.a;
    }

    private static final up3 navigateToSignOutAction(KioskViewModel model) {
        model.navigate(KioskScreen.SignOut.INSTANCE);
        return up3.a;
    }

    private static final up3 openDebugConsoleAction(KioskViewModel model) {
        model.setDebugOpen(true);
        return up3.a;
    }

    private static final up3 navigateToStaffPinAction(KioskViewModel model) {
        model.navigate(KioskScreen.StaffPin.INSTANCE);
        return up3.a;
    }

    private static final up3 navigateToReconnectAction(KioskViewModel model) {
        model.navigate(KioskScreen.Reconnect.INSTANCE);
        return up3.a;
    }

    /**
     * Re-enters KioskNav with the same model and the given composer, after setting bit 1 of n and
     * passing the result through gn3.Q.
     */
    private static final up3 recomposeKioskNav(KioskViewModel model, int n, x70 composer, int n2) {
        KioskNav(model, composer, gn3.Q(n | 1));
        return up3.a;
    }
}
