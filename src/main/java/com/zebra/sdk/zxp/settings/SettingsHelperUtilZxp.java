/*
 * Declares ZXP-specific helper operations for reading and writing printer parameters: ATM mode,
 * card prefeed, end-card offset, head resistance, monochrome bias, magnetic encoder offsets,
 * network parameters and per-side X and Y offsets. Getters return container or enum types such as
 * ParameterInfo, while setters take plain int, boolean or enum values. The X and Y operations are
 * selected by CardSide.
 */
package com.zebra.sdk.zxp.settings;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.containers.MagneticEncoderOffsetInfo;
import com.zebra.sdk.common.card.containers.NetworkInfo;
import com.zebra.sdk.common.card.containers.ParameterInfo;
import com.zebra.sdk.common.card.enumerations.ATMMode;
import com.zebra.sdk.common.card.enumerations.CardSide;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.settings.SettingsException;

/**
 * This interface will clearly outline a few utility specific
 * methods.
 *
 */
public interface SettingsHelperUtilZxp {

    /**
     * Only getATMMode and isCardPrefeed also declare ConnectionException; their matching setters
     * declare just SettingsException.
     */
    ATMMode getATMMode() throws ConnectionException, SettingsException;

    ParameterInfo getEndCardOffset() throws SettingsException;

    /**
     * getHeadResistance, getMagneticEncoderOffsets and getNetworkParameters have no matching
     * setter here.
     */
    ParameterInfo getHeadResistance() throws SettingsException;

    /**
     * The only member that also declares ZebraCardException.
     */
    MagneticEncoderOffsetInfo getMagneticEncoderOffsets() throws ZebraCardException, SettingsException;

    ParameterInfo getMonochromeBias() throws SettingsException;

    NetworkInfo getNetworkParameters() throws SettingsException;

    ParameterInfo getXOffset(final CardSide cardSide) throws SettingsException;

    ParameterInfo getYOffset(final CardSide cardSide) throws SettingsException;

    boolean isCardPrefeed() throws ConnectionException, SettingsException;

    void setATMMode(final ATMMode mode) throws SettingsException;

    void setCardPrefeed(final boolean enabled) throws SettingsException;

    void setEndCardOffset(final int offset) throws SettingsException;

    void setMonochromeBias(final int monochromeBias) throws SettingsException;

    void setXOffset(final CardSide cardSide, final int offset) throws SettingsException;

    void setYOffset(final CardSide cardSide, final int offset) throws SettingsException;
}
