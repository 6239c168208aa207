package com.zebra.sdk.zmotif.job;

import com.zebra.sdk.common.card.containers.BarcodeReadInfo;
import com.zebra.sdk.common.card.containers.ReservationInfo;
import com.zebra.sdk.common.card.enumerations.ReservationType;
import com.zebra.sdk.common.card.enumerations.SmartCardType;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.settings.SettingsException;

import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * Provides interface for executing job utility commands a ZMotif printer.  This
 * provides access to special commands for jobs.  For example the ability to
 * print test cards.
 * 
 */
public interface JobUtilZmotif {

	
	/**
	 * If the printer is currently busy doing an operation, then this method will
	 * abort that operation.
	 * @param immediate Specifies whether to abort immediately.  If true then the operation
	 * will immediately stop.  If false then the operation will finish the current card and
	 * stop once that card is complete.
	 * 
	 * @throws ZebraCardException if an error occurred sending a command to the printer.
	 **/
	public void abort(boolean immediate) throws ZebraCardException;
	
	/**
	 * Get the status of the device reservation.
	 * @param reservationId Identifier of the reservation.
	 * 
	 * @return container class with ReservationInfo instance.
	 * @throws ZebraIllegalArgumentException if input param does not represent valid reservation Id.
	 **/
	public ReservationInfo getReservationStatus(int reservationId) throws ZebraIllegalArgumentException;
	
	/**
	 * Gets a list of test print image names that are valid for this device.
	 * @return a list of the test image names.
	 * @throws ZebraCardException if an error occurred sending a command to the printer.
	 **/
	public List<String> getTestPrintImageNames() throws ZebraCardException;
	
	
	/**
	 * Checks whether the device is in a session.
	 * 
	 * @return container class with ReservationInfo instance.
	 **/
	public ReservationInfo isDeviceInSession();
	
	/**
	 * Prints a test card with the specified parameters.
	 * 
	 * @param name
	 *            The name of the image data as obtained from getTestPrintImageNames.
	 * @throws ZebraCardException if an error occurred sending a command to the printer.
	 * @throws ZebraIllegalArgumentException if input param represents invalid test print image.
	 **/
	public void printTestCard(String name) throws ZebraCardException, ZebraIllegalArgumentException;

		
	/**
	 * Prints a test card with the specified parameters.
	 * 
	 * @param methodId
	 *            Test method id.
	 * @param orientationId
	 *            Orientation id.
	 * 
	 * @param skipCalibration
	 *            false  to perform calibration first                                           
	 * 
	 * @return the result value reported by the printer.
	 * @throws ZebraCardException
	 *             if an error occurred while sending a command to the printer.
	 * @throws ZebraIllegalArgumentException
	 *             if invalid input parameter passed.
	 */
	public int printTestCard(byte methodId, int orientationId, boolean skipCalibration)
    		throws ZebraCardException, ZebraIllegalArgumentException;
    		
	
	/**
	 * Causes the printer to eject a card from the printer or printed output
	 * position.
	 * 
	 * @throws ZebraCardException
	 *             if an error occurred sending a command to the printer.
	 * 
	 **/
	public void reject() throws ZebraCardException;

	/**
	 * Release the reservation obtained on the device.
	 * @param reservationId Identifier of the reservation.
	 * 
	 * @throws ZebraIllegalArgumentException if input param does not represent valid reservation Id.
	 **/

	public void releaseDeviceReservation(int reservationId) throws ZebraIllegalArgumentException;
	/**
	 * Reads Data from a barcode.
	 * @return The barcode information
	 * @throws ZebraCardException if an error occurred sending a command to the printer.
	 * @throws TimeoutException if the operation times out.
	 * @throws SettingsException if there is an error getting the setting
	 */
	public BarcodeReadInfo readBarcodeData() throws ZebraCardException, SettingsException, TimeoutException;

	/**
	* Check if device is available for reservation.
	* @param reservationType Identifier of the request notifying New or update.
	*
	* @return value: Identifier of the reservation.
	 **/
	public int reserveDevice(ReservationType reservationType);

	/**
	 * Retry specified SmartCard type.
	 * 
	 * @param smartCardType
	 *         SmartCard Type
	 * 
	 * @throws ZebraCardException
	 *             if an error occurred while sending a command to the printer.
	 * @throws ZebraIllegalArgumentException
	 *             if invalid input parameter passed.
 	 */
	public void retrySmartCard(SmartCardType smartCardType)
			throws ZebraCardException, ZebraIllegalArgumentException;
}
