package com.quarolio.kiosk.sync;

import unnamed.FlowKt;
import unnamed.MutableStateFlow;
import unnamed.MutableStateSource;
import unnamed.RectConverter;
import unnamed.StateFlow;

/** Tracks whether the portal has rejected this kiosk's credentials. */
public final class PortalLink {
    public static final int $stable;
    /**
     * Starts false, so the kiosk counts as accepted until a rejection is reported.
     */
    private final MutableStateSource _rejected = RectConverter.create(Boolean.FALSE);
    private final StateFlow rejected = FlowKt.asStateFlow((MutableStateFlow) this._rejected);

    static {
        $stable = 0;
    }

    public final void accepted() {
        ((MutableStateFlow) this._rejected).updateState(null, Boolean.FALSE);
    }

    public final StateFlow getRejected() {
        return this.rejected;
    }

    /**
     * Stays true until accepted() is called, and observers see it only through the read-only
     * rejected flow.
     */
    public final void rejected() {
        ((MutableStateFlow) this._rejected).updateState(null, Boolean.TRUE);
    }
}
