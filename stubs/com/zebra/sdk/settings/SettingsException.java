package com.zebra.sdk.settings;

/**
 * Signals that a printer or job setting could not be read, validated or written.
 */
public class SettingsException extends Exception {

    public SettingsException(String message) {
        super(message);
    }

    public SettingsException(String message, Throwable cause) {
        super(message, cause);
    }
}
