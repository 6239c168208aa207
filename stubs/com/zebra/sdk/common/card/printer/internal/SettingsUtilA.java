package com.zebra.sdk.common.card.printer.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.settings.SettingsProvider;

/**
 * Base of the printer settings of each printer family: the connection they talk through.
 */
public abstract class SettingsUtilA implements SettingsProvider {
    protected Connection connection;

    public SettingsUtilA(Connection connection) {
        this.connection = connection;
    }
}
