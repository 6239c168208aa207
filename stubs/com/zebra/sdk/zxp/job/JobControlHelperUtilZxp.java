/*
 * Declares getters and setters for the next job's card source and destination, data sources,
 * magnetic coercivity, encoding and verification, monochrome conversion, ribbon panel intensity
 * and print optimization. Each of them can throw SettingsException, and setSmartCardConfiguration
 * can also throw ZebraIllegalArgumentException.
 */
package com.zebra.sdk.zxp.job;

import com.zebra.sdk.common.card.containers.JobConfigInfo;
import com.zebra.sdk.common.card.containers.ParameterInfo;
import com.zebra.sdk.common.card.enumerations.CardDestination;
import com.zebra.sdk.common.card.enumerations.CardSide;
import com.zebra.sdk.common.card.enumerations.CardSource;
import com.zebra.sdk.common.card.enumerations.CoercivityType;
import com.zebra.sdk.common.card.enumerations.DataSource;
import com.zebra.sdk.common.card.enumerations.MagEncodingType;
import com.zebra.sdk.common.card.enumerations.MonoConversionType;
import com.zebra.sdk.common.card.enumerations.PrintOptimizationMode;
import com.zebra.sdk.common.card.enumerations.RibbonPanelType;
import com.zebra.sdk.common.card.enumerations.SmartCardType;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.settings.SettingsException;

import java.util.EnumSet;
import java.util.List;

/**
 * Job control helpers of a ZXP printer: card, image and magnetic encoding options of the next job.
 */
public interface JobControlHelperUtilZxp {

    CardDestination getCardDestination() throws SettingsException;

    CardSource getCardSource() throws SettingsException;

    EnumSet<DataSource> getDataSource() throws SettingsException;

    CoercivityType getMagCoercivity() throws SettingsException;

    MagEncodingType getMagEncodingType() throws SettingsException;

    MonoConversionType getMonochromeConversion( CardSide side) throws SettingsException;

    PrintOptimizationMode getPrintOptimizationMode() throws SettingsException;

    ParameterInfo getRibbonPanelIntensity( CardSide side, RibbonPanelType panel) throws SettingsException;

    boolean isDeleteAfter() throws SettingsException;

    boolean isMagVerification() throws SettingsException;

    void setCardDestination(CardDestination dest) throws SettingsException;

    void setCardSource(CardSource src) throws SettingsException;

    void setDataSource(EnumSet<DataSource> set) throws SettingsException;

    void setDeleteAfter(boolean del) throws SettingsException;

    void setJobConfiguration(JobConfigInfo config) throws SettingsException;

    void setMagCoercivity(CoercivityType coercivity) throws SettingsException;

    void setMagEncodingType(MagEncodingType encoding) throws SettingsException;

    void setMagVerification(boolean on) throws SettingsException;

    void setMonochromeConversion(CardSide side, MonoConversionType mode) throws SettingsException;

    void setPrintOptimizationMode(PrintOptimizationMode mode) throws SettingsException;

    void setRibbonPanelIntensity(CardSide side, RibbonPanelType panel, int intensity) throws SettingsException;

    void setSmartCardConfiguration(List<SmartCardType> scConfig) throws ZebraIllegalArgumentException, SettingsException;
}
