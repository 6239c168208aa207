/*
 * Merges the job control, job, device and settings interfaces into a single card printer type, and
 * adds a settable, readable Connection.
 */
package com.zebra.sdk.common.card.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.common.card.device.DeviceUtil;
import com.zebra.sdk.common.card.job.JobControlProvider;
import com.zebra.sdk.common.card.job.JobUtil;
import com.zebra.sdk.settings.SettingsProvider;

public interface ZebraCardPrinter extends JobControlProvider, JobUtil, DeviceUtil, SettingsProvider {

    void setConnection(Connection connection);

    Connection getConnection();

}
