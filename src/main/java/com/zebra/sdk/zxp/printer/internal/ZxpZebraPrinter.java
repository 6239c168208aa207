/*
 * Sets up a card printer by filling the base class's device, settings, job-control and job fields
 * from one device object created over a connection. The constructor and setConnection perform the
 * same wiring, and the job object is built last because it takes the device's printer channel,
 * helpers, job variables and the job-control provider. The getters read from the current device on
 * every call.
 */
package com.zebra.sdk.zxp.printer.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.common.card.job.JobControlProvider;
import com.zebra.sdk.common.card.printer.internal.ZebraCardPrinterA;
import com.zebra.sdk.settings.SettingsProvider;
import com.zebra.sdk.zxp.comm.internal.Helpers;
import com.zebra.sdk.zxp.comm.internal.ZXPPrn;
import com.zebra.sdk.zxp.device.internal.ZxpDevice;
import com.zebra.sdk.zxp.job.internal.ZxpJob;
import com.zebra.sdk.zxp.job.internal.ZxpJobVariables;

public class ZxpZebraPrinter extends ZebraCardPrinterA {

    /**
     * Every util field is taken from, or built over, the single ZxpDevice made here, so they share
     * that device's state. jobControlUtil is assigned before ZxpJob is built so that the job
     * receives the provider already stored.
     */
    public ZxpZebraPrinter(Connection connection) {
        super(connection);

        deviceUtil = new ZxpDevice(connection);

        // These casts hold because deviceUtil was just assigned a ZxpDevice.
        ZXPPrn zxpPrinter = ((ZxpDevice) deviceUtil).getZxpPrinter();
        Helpers helpers = ((ZxpDevice) deviceUtil).getHelpers();
        ZxpJobVariables jobVariables = ((ZxpDevice) deviceUtil).getJobVariables();
        settingsUtil = ((ZxpDevice) deviceUtil).getSettings();
        jobControlUtil = ((ZxpDevice) deviceUtil).getJobControlSettings();
        jobUtil = new ZxpJob(connection, zxpPrinter, helpers, jobVariables, jobControlUtil);
    }

    public Helpers getHelpers() {
        // Reads from the current device instead of a cached copy, so the result follows the latest
        // setConnection. Both assignments to deviceUtil in this class store a ZxpDevice.
        return ((ZxpDevice) deviceUtil).getHelpers();
    }

    public JobControlProvider getJobControlSettings(){
        return ((ZxpDevice) deviceUtil).getJobControlSettings();
    }
    public ZxpJobVariables getJobVariables() {
        return ((ZxpDevice) deviceUtil).getJobVariables();
    }
    public SettingsProvider getSettings(){
        return ((ZxpDevice) deviceUtil).getSettings();
    }

    public ZXPPrn getZxpPrinter() {
        return ((ZxpDevice) deviceUtil).getZxpPrinter();
    }

    public boolean isJobThreadRunning() {
        // The cast holds because both assignments to jobUtil in this class create a ZxpJob.
        return ((ZxpJob)jobUtil).isJobThreadRunning();
    }

    @Override
    public void setConnection(Connection connection){
        // Repeats the constructor's wiring with a fresh ZxpDevice over the new connection. The
        // previous device and job objects are replaced, and nothing here closes them.
        this.connection = connection;
        deviceUtil = new ZxpDevice(connection);

        ZXPPrn zxpPrinter = ((ZxpDevice) deviceUtil).getZxpPrinter();
        Helpers helpers = ((ZxpDevice) deviceUtil).getHelpers();
        ZxpJobVariables jobVariables = ((ZxpDevice) deviceUtil).getJobVariables();
        settingsUtil = ((ZxpDevice) deviceUtil).getSettings();
        jobControlUtil = ((ZxpDevice) deviceUtil).getJobControlSettings();
        jobUtil = new ZxpJob(this.connection, zxpPrinter, helpers, jobVariables, jobControlUtil);
    }
}
