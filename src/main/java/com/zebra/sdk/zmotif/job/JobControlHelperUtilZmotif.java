package com.zebra.sdk.zmotif.job;

import com.zebra.sdk.common.card.containers.JobConfigInfo;
import com.zebra.sdk.common.card.containers.MagConfigInfo;
import com.zebra.sdk.common.card.containers.MagSentinel;
import com.zebra.sdk.common.card.enumerations.CardDestination;
import com.zebra.sdk.common.card.enumerations.CardSide;
import com.zebra.sdk.common.card.enumerations.CardSource;
import com.zebra.sdk.common.card.enumerations.CoercivityType;
import com.zebra.sdk.common.card.enumerations.DataCharParity;
import com.zebra.sdk.common.card.enumerations.DataFormat;
import com.zebra.sdk.common.card.enumerations.DataSource;
import com.zebra.sdk.common.card.enumerations.ImageRotation;
import com.zebra.sdk.common.card.enumerations.KOptimizationType;
import com.zebra.sdk.common.card.enumerations.MagEncodingType;
import com.zebra.sdk.common.card.enumerations.OrientationType;
import com.zebra.sdk.common.card.enumerations.PrintOptimizationMode;
import com.zebra.sdk.common.card.enumerations.SharpeningLevel;
import com.zebra.sdk.common.card.enumerations.SmartCardType;
import com.zebra.sdk.common.card.enumerations.TrackNumber;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.settings.SettingsException;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * Provides interface for configuring a ZMotif printer device to control jobs.
 * This interface provides access to job control configuration used when
 * printing. It is preferred to use the
 * {@link JobControlHelperUtilZmotif#setJobConfiguration(JobConfigInfo)} method
 * to configure all SDK supported parameters.
 * 
 */
public interface JobControlHelperUtilZmotif {

	/**
	 * Enables or disables encryption of the graphics data.
	 * 
	 * @param encrypt
	 *            True to encrypt the graphics data, false otherwise.
	 */
	public void encryptGraphicsData(boolean encrypt);

	/**
	 * Enables or disables encryption of the job control data.
	 * 
	 * @param encrypt
	 *            True to encrypt the job control data, false otherwise.
	 */
	public void encryptJobControlData(boolean encrypt);

	/**
	 * Get the card destination.
	 * 
	 * @return The destination for the card after it is printed.
	 * 
	 * @throws SettingsException
	 *             if there is an error getting the setting
	 */
	public CardDestination getCardDestination() throws SettingsException;

	/**
	 * Get card source.
	 * 
	 * @return The card source.
	 * 
	 * @throws SettingsException
	 *             if there is an error getting the setting
	 */
	public CardSource getCardSource() throws SettingsException;

	/**
	 * Get card thickness.
	 * 
	 * @return The card thickness in mil.
	 * 
	 * @throws SettingsException
	 *             if there is an error getting the setting
	 */
	public int getCardThickness() throws SettingsException;

	/**
	 * Get the printer's configured card type.
	 * 
	 * @return The selected card type configured on the printer.
	 * @throws SettingsException
	 *             if there is an error getting the setting
	 **/
	public String getCardType() throws SettingsException;

	/**
	 * Get Color Preheat Level.
	 * 
	 * @return The color preheat level.
	 * @throws SettingsException
	 *             if there is an error getting the setting
	 */
	public int getColorPreheatLevel() throws SettingsException;

	/**
	 * Get the data sources for which the card will be printed.
	 * 
	 * @return Enumset, which supports one or more of {@link DataSource}.
	 * 
	 * @throws SettingsException
	 *             if there is an error getting the setting
	 * 
	 */
	public EnumSet<DataSource> getDataSource() throws SettingsException;

	/**
	 * Get image orientation.
	 * 
	 * @param side
	 *            Side to get the orientation for.
	 * @return The orientation.
	 * @throws SettingsException
	 *             if there is an error getting the setting
	 */
	public OrientationType getImageOrientation(CardSide side)
			throws SettingsException;

	/**
	 * Get image rotation.
	 * 
	 * @param side
	 *            Side to get the rotation for.
	 * @return The rotation.
	 * @throws SettingsException
	 *             if there is an error getting the setting
	 */
	public ImageRotation getImageRotation(CardSide side)
			throws SettingsException;

	/**
	 * Get image sharpening.
	 * 
	 * @param side
	 *            Side to get the sharpening for.
	 * @return The sharpening.
	 * @throws SettingsException
	 *             if there is an error getting the setting
	 */
	public SharpeningLevel getImageSharpening(CardSide side)
			throws SettingsException;

	/**
	 * Get K panel optimization.
	 * 
	 * @param side
	 *            Side to get the optimization type for.
	 * @return The type of optimization.
	 * @throws SettingsException
	 *             if there is an error getting the setting
	 */
	public KOptimizationType getKPanelOptimization(CardSide side)
			throws SettingsException;

	/**
	 * Get K preheat level.
	 * 
	 * @param side
	 *            Side to get the preheat level for.
	 * @return The K preheat level.
	 * @throws SettingsException
	 *             if there is an error getting the setting
	 */
	public int getKPreheatLevel(CardSide side) throws SettingsException;

	/**
	 * Get mag number of bits per character.
	 * 
	 * @return A map of track number to bits per char.
	 * @throws SettingsException
	 *             if there is an error getting the setting
	 */
	public Map<TrackNumber, Integer> getMagBitsPerCharacter()
			throws SettingsException;

	/**
	 * Get the mag coercivity type.
	 * 
	 * @return The coercivity type.
	 * @throws SettingsException
	 *             if there is an error getting the setting
	 */
	public CoercivityType getMagCoercivity() throws SettingsException;

	/**
	 * Get mag data format.
	 * 
	 * @return A map of the track to its data format.
	 * @throws SettingsException
	 *             if there is an error getting the setting
	 */
	public Map<TrackNumber, DataFormat> getMagDataFormat()
			throws SettingsException;

	/**
	 * Get mag data parity.
	 * 
	 * @return A map of the track parity.
	 * @throws SettingsException
	 *             if there is an error getting the setting
	 */
	public Map<TrackNumber, DataCharParity> getMagDataParity()
			throws SettingsException;

	/**
	 * Get mag encode side.
	 * 
	 * @return The side that will encode the mag data.
	 * @throws SettingsException
	 *             if there is an error getting the setting
	 */
	public CardSide getMagEncodeSide() throws SettingsException;

	/**
	 * Get the mag encoding type.
	 * 
	 * @return The mag encoding type for the magnetic stripe.
	 * @throws SettingsException
	 *             if there is an error getting the setting
	 */
	public MagEncodingType getMagEncodingType() throws SettingsException;

	/**
	 * Get mag sentinel format.
	 * 
	 * @return Map the track to the sentinel format.
	 * @throws SettingsException
	 *             if there is an error getting the setting
	 */
	public Map<TrackNumber, MagSentinel> getMagSentinelFormat()
			throws SettingsException;

	/**
	 * Get mag track density.
	 * 
	 * @return A map of the track to track density.
	 * @throws SettingsException
	 *             if there is an error getting the setting
	 */
	public Map<TrackNumber, Integer> getMagTrackDensity()
			throws SettingsException;

	/**
	 * Get the current print optimization mode.
	 * 
	 * @return Return the print optimization mode.
	 * @throws SettingsException
	 *             if there is an error getting the setting
	 */
	public PrintOptimizationMode getPrintOptimizationMode()
			throws SettingsException;

	/**
	 * Get the Delete After flag.
	 * 
	 * @return True, if the flag is set else false.
	 * @throws SettingsException
	 *             if there is an error getting the setting
	 */
	public boolean isDeleteAfter() throws SettingsException;

	/**
	 * Get value for OCP Reprint click box.
	 * 
	 * @return The value for OCP reprint.
	 * @throws SettingsException
	 *             if there is an error getting the setting
	 */
	public boolean isEnableOCPReprint() throws SettingsException;

	/**
	 * Check K panel overwrite on or off.
	 * 
	 * @param side
	 *            Card side to get the overwrite value from.
	 * @return True if overwrite is set on else False
	 * @throws SettingsException
	 *             if there is an error getting the setting
	 */
	public boolean isKPanelOverwrite(CardSide side) throws SettingsException;

	/**
	 * Check mag verification required or not.
	 * 
	 * @return True if mag verification is required else false.
	 * @throws SettingsException
	 *             if there is an error getting the setting
	 */
	public boolean isMagVerification() throws SettingsException;

	/**
	 * Sets the card destination.
	 * 
	 * @param destination
	 *            : destination The card's destination path after it is printed.
	 * @throws SettingsException
	 *             if there is an error getting the setting
	 */
	public void setCardDestination(CardDestination destination)
			throws SettingsException;

	/**
	 * Sets the card source.
	 * 
	 * @param source
	 *            : the source
	 * @throws SettingsException
	 *             if there is an error getting the setting
	 */
	public void setCardSource(CardSource source) throws SettingsException;

	/**
	 * This sets the card thickness if the printer device and the card supports
	 * card thickness.
	 * 
	 * @param thickness
	 *            : card thickness in mil
	 * @throws SettingsException
	 *             if there is an error getting the setting
	 * 
	 */
	public void setCardThickness(int thickness) throws SettingsException;

	/**
	 * Set the card type using its unique identifier string.
	 * 
	 * @param value
	 *            : Unique card Id
	 * @throws ZebraCardException
	 *             if command execution returns an error.
	 * @throws SettingsException
	 *             if there is an error getting the setting
	 **/
	public void setCardType(String value) throws ZebraCardException,
			SettingsException;

	/**
	 * Sets the color preheat level.
	 * 
	 * @param level
	 *            : the color preheat level
	 * 
	 * @throws SettingsException
	 *             if there is an error getting the setting
	 */
	public void setColorPreheatLevel(int level) throws SettingsException;

	/**
	 * Sets the data sources for which the card will be printed.
	 * 
	 * @param dataSources
	 *            : EnumSet with one or more of the DataSource enumerations.
	 * 
	 * @throws SettingsException
	 *             if there is an error getting the setting
	 */
	public void setDataSource(EnumSet<DataSource> dataSources)
			throws SettingsException;

	/**
	 * Set/Reset Delete After flag. If set, the card file will be deleted from
	 * the source location after printing the card.
	 * 
	 * @param deleteAfter
	 *            true if set, or false otherwise.
	 * @throws SettingsException
	 *             if there is an error getting the setting
	 */
	public void setDeleteAfter(boolean deleteAfter) throws SettingsException;

	/**
	 * Enables or disables the OCP reprint functionality.
	 * 
	 * @param enable
	 *            : True to enable the OCP reprint functionality, false to
	 *            disable.
	 * @throws SettingsException
	 *             if there is an error getting the setting
	 */
	public void setEnableOCPReprint(boolean enable) throws SettingsException;

	/**
	 * This sets the encryption key to be used for network communications.
	 * 
	 * @param value
	 *            Key to use for encryption
	 * @throws SettingsException
	 *             if there is an error getting the setting
	 */
	public void setEncryptionKey(byte[] value) throws SettingsException;

	/**
	 * This sets the Authentication key to be used for network communications.
	 * 
	 * @param value
	 *            Key to use for Authentication
	 * @throws SettingsException
	 *             if there is an error getting the setting
	 */
	public void setHostAuthenticationKey(byte[] value) throws SettingsException;

	/**
	 * Sets the image orientation for a given side.
	 * 
	 * @param side
	 *            Side for which to set the orientation.
	 * @param value
	 *            Orientation to set to.
	 * @throws SettingsException
	 *             if there is an error getting the setting
	 */
	public void setImageOrientation(CardSide side, OrientationType value)
			throws SettingsException;

	/**
	 * Sets the image rotation for a given side.
	 * 
	 * @param side
	 *            Side for which to set the rotation.
	 * @param value
	 *            Rotation to set to.
	 * @throws SettingsException
	 *             if there is an error getting the setting
	 */
	public void setImageRotation(CardSide side, ImageRotation value)
			throws SettingsException;

	/**
	 * Sets the image sharpening for a given side.
	 * 
	 * @param side
	 *            Side for which to set the sharpening.
	 * @param value
	 *            Sharpening to set to.
	 * @throws SettingsException
	 *             if there is an error getting the setting
	 */
	public void setImageSharpening(CardSide side, SharpeningLevel value)
			throws SettingsException;

	/**
	 * Sets the JobConfigInfo object to program the job on the printer.
	 * 
	 * @param jobConfig
	 *            Job Configuration container. Provides a way to use one call to
	 *            configure the printer.
	 * 
	 * @throws ZebraCardException
	 *             if command execution returns an error.
	 * @throws SettingsException
	 *             if there is an error getting the setting
	 * 
	 **/
	public void setJobConfiguration(JobConfigInfo jobConfig)
			throws ZebraCardException, SettingsException;

	/**
	 * Sets the K panel optimization for a given side.
	 * 
	 * @param side
	 *            Side for which to set the optimization.
	 * @param value
	 *            KOptimizationType to set to.
	 * @throws SettingsException
	 *             if there is an error getting the setting
	 */
	public void setKPanelOptimization(CardSide side, KOptimizationType value)
			throws SettingsException;

	/**
	 * Sets the K panel overwrite for a given side.
	 * 
	 * @param side
	 *            Side for which to set the overwrite.
	 * @param value
	 *            Overwrite to set to.
	 * @throws SettingsException
	 *             if there is an error getting the setting
	 */
	public void setKPanelOverwrite(CardSide side, boolean value)
			throws SettingsException;

	/**
	 * Sets the K preheat level for a given side.
	 * 
	 * @param side
	 *            Side for which to set the value
	 * @param value
	 *            Preheat level.
	 * @throws SettingsException
	 *             if there is an error getting the setting
	 */
	public void setKPreheatLevel(CardSide side, int value)
			throws SettingsException;

	/**
	 * Sets the number of bits per character.
	 * 
	 * @param bitsPerCharacter
	 *            Map of track to per character bits setting.
	 * @throws SettingsException
	 *             if there is an error getting the setting
	 **/
	public void setMagBitsPerCharacter(
			Map<TrackNumber, Integer> bitsPerCharacter) throws SettingsException;

	/**
	 * Sets the coercivity of the card to use during encoding operations.
	 * 
	 * @param value
	 *            CoercivityType to set to.
	 * @throws SettingsException
	 *             if there is an error getting the setting
	 */
	public void setMagCoercivity(CoercivityType value) throws SettingsException;

	/**
	 * Prepares job control using the configured magnetic stripe encoding
	 * values.
	 * 
	 * @param magConfig
	 *            Mag Configuration container.
	 * @throws ZebraIllegalArgumentException
	 *             if parameter is null
	 * @throws SettingsException
	 *             if there is an error getting the setting
	 */
	public void setMagConfiguration(MagConfigInfo magConfig)
			throws ZebraIllegalArgumentException, SettingsException;

	/**
	 * Sets the format of the data stored into each track.
	 * 
	 * @param dataFormat
	 *            Map of tracks to their data format setting.
	 * 
	 * @throws SettingsException
	 *             if there is an error getting the setting
	 **/
	public void setMagDataFormat(Map<TrackNumber, DataFormat> dataFormat)
			throws SettingsException;

	/**
	 * Sets the parity value of the character to store into each track
	 * 
	 * @param dataParity
	 *            Map of tracks to their data parity setting.
	 * 
	 * @throws SettingsException
	 *             if there is an error getting the setting
	 */
	public void setMagDataParity(Map<TrackNumber, DataCharParity> dataParity)
			throws SettingsException;

	/**
	 * Sets the side of the card that will encode the magnetic stripe.
	 * 
	 * @param encodeSide
	 *            Side that the mag will be encoded.
	 * @throws SettingsException
	 *             if there is an error getting the setting
	 */
	public void setMagEncodeSide(CardSide encodeSide) throws SettingsException;

	/**
	 * Sets the magnetic stripe encoding type.
	 * 
	 * @param encodingType
	 *            One of MagEncodingType that will define the encoding type for
	 *            the magnetic stripe.
	 * @throws SettingsException
	 *             if there is an error getting the setting
	 */
	public void setMagEncodingType(MagEncodingType encodingType)
			throws SettingsException;

	/**
	 * Sets the magnetic stripe encoding type.
	 *
	 * @param encodingType
	 *            Map of tracks to their encoding type setting.
	 * @throws SettingsException
	 *             if there is an error getting the setting
	 */
	public void setMagEncodingType(Map<TrackNumber, MagEncodingType> encodingType)
			throws SettingsException;

	/**
	 * Sets the sentinel format of the data on the tracks.
	 * 
	 * @param sentinelFormat
	 *            Map of tracks to their sentinel format setting.
	 * 
	 * @throws SettingsException
	 *             if there is an error getting the setting
	 */
	public void setMagSentinelFormat(
			Map<TrackNumber, MagSentinel> sentinelFormat)
			throws SettingsException;

	/**
	 * Sets the track density of each track in encoding operations.
	 * 
	 * @param trackDensity
	 *            Map of tracks to their track density setting.
	 * @throws SettingsException
	 *             if there is an error getting the setting
	 */
	public void setMagTrackDensity(Map<TrackNumber, Integer> trackDensity)
			throws SettingsException;

	/**
	 * Sets the magnetic verification flag.
	 * 
	 * @param verify
	 *            Boolean value to control magnetic stripe verification.
	 * @throws SettingsException
	 *             if there is an error getting the setting
	 */
	public void setMagVerification(boolean verify) throws SettingsException;

	/**
	 * Sets the print optimization mode.
	 * 
	 * @param mode
	 *            Print optimization mode to use when printing jobs.
	 * @throws SettingsException
	 *             if there is an error getting the setting
	 */
	public void setPrintOptimizationMode(PrintOptimizationMode mode)
			throws SettingsException;

	/**
	 * Sets the printer to use smart card recycler as the source.
	 * 
	 * @param smartCardTypes
	 *            - List of smart card types
	 * @throws ZebraIllegalArgumentException
	 *             if parameter is null
	 * @throws SettingsException
	 *             if there is an error getting the setting
	 */
	@Deprecated
	public void setSmartCardConfiguration(List<SmartCardType> smartCardTypes)
			throws ZebraIllegalArgumentException, SettingsException;

	/**
	 * Configure the printer to use smart card recycling.
	 *
	 * @param contactSettings proper setting should be like ic-t1=0
	 *                        or ic-t1=0,t2=60,t3=8,t4=5
	 * @throws SettingsException
	 *             if there is an error getting the setting
	 */
	public void setSmartCardConfigurations(List<String> contactSettings)
			throws SettingsException;
}
