/*
 * Holds one boolean state that starts false, is set by rejected() and cleared by accepted(), and
 * is exposed read-only through getRejected for collectors.
 */
package com.quarolio.kiosk.sync;

import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

/** Tracks whether the portal has rejected this kiosk's credentials. */
public final class PortalLink {
    public static final int $stable;
    private final MutableStateFlow<Boolean> _rejected = StateFlowKt.MutableStateFlow(Boolean.FALSE);
    /**
     * Setting the same value twice emits nothing new, since a StateFlow only signals changes.
     */
    private final StateFlow<Boolean> rejected = FlowKt.asStateFlow(this._rejected);

    static {
        $stable = 0;
    }

    public final void accepted() {
        this._rejected.setValue(Boolean.FALSE);
    }

    public final StateFlow<Boolean> getRejected() {
        return this.rejected;
    }

    public final void rejected() {
        this._rejected.setValue(Boolean.TRUE);
    }
}
