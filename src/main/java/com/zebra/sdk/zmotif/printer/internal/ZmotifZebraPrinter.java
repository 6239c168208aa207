/*
 * Builds the ZMotif form of the card printer base class. From one connection it creates a
 * ZmotifDevice and takes the settings and job-control providers from it. It then creates a
 * ZmotifJob over that same connection, ZMTPrn, command helpers and job-control provider. Its
 * getters read each part from the current device on every call, which is how ZmotifPrinterImpl
 * copies the parts into its own helpers.
 */
package com.zebra.sdk.zmotif.printer.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.common.card.job.JobControlProvider;
import com.zebra.sdk.common.card.printer.internal.ZebraCardPrinterA;
import com.zebra.sdk.settings.SettingsProvider;
import com.zebra.sdk.zmotif.comm.internal.CommandHelperUtil;
import com.zebra.sdk.zmotif.comm.internal.ZMTPrn;
import com.zebra.sdk.zmotif.device.internal.ZmotifDevice;
import com.zebra.sdk.zmotif.job.internal.ZmotifJob;
import com.zebra.sdk.zmotif.job.internal.ZmotifJobVariables;
import com.zebra.sdk.zmotif.xml.internal.XmlJobControl;

public class ZmotifZebraPrinter extends ZebraCardPrinterA
{

	/**
	 * Constructs a new ZmotifZebraPrinter with a connection
	 * @param newConnection The connection used to communicate with the printer.
	 */
	public ZmotifZebraPrinter(Connection newConnection) {
		super(newConnection);

		// These fields are inherited, and the base constructor has already run with the
		// connection.
		deviceUtil = new ZmotifDevice(newConnection);
		ZMTPrn zmtPrinter = ((ZmotifDevice) deviceUtil).getZmtPrinter();
		CommandHelperUtil helpers = ((ZmotifDevice) deviceUtil).getHelpers();
		settingsUtil = ((ZmotifDevice) deviceUtil).getSettings();
		jobControlUtil = ((ZmotifDevice) deviceUtil).getJobControlSettings();
		jobUtil = new ZmotifJob(newConnection, zmtPrinter, helpers, jobControlUtil);
	}

	public ZMTPrn getZmtPrinter() {
		// The cast relies on deviceUtil always holding a ZmotifDevice, which both the constructor
		// and setConnection assign.
		return ((ZmotifDevice) deviceUtil).getZmtPrinter();
	}

	public CommandHelperUtil getHelpers() {
		return ((ZmotifDevice) deviceUtil).getHelpers();
	}

	public ZmotifJobVariables getJobVariables() {
		return ((ZmotifDevice) deviceUtil).getJobVariables();
	}

	public SettingsProvider getSettings() {
		return ((ZmotifDevice) deviceUtil).getSettings();
	}

	public JobControlProvider getJobControlSettings() {
		return ((ZmotifDevice) deviceUtil).getJobControlSettings();
	}

	public XmlJobControl getXmlJobControl() {
		return ((ZmotifDevice) deviceUtil).getXmlJobControl();
	}

	@Override
	public void setConnection(Connection newConnection)
	{
		connection = newConnection;

		// Repeats the constructor's wiring on the new connection without calling super, so the
		// getters then return the new device's parts.
		deviceUtil = new ZmotifDevice(connection);
		ZMTPrn zmtPrinter = ((ZmotifDevice) deviceUtil).getZmtPrinter();
		CommandHelperUtil helpers = ((ZmotifDevice) deviceUtil).getHelpers();
		settingsUtil = ((ZmotifDevice) deviceUtil).getSettings();
		jobControlUtil = ((ZmotifDevice) deviceUtil).getJobControlSettings();
		jobUtil = new ZmotifJob(connection, zmtPrinter, helpers, jobControlUtil);
	}
	
}
