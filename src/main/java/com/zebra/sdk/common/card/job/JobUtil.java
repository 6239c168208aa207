/*
 * Declares what a card printer offers for jobs: printing graphics, magnetic stripe encoding and
 * reading, smart card encoding, template printing, card positioning and ejection, and listing,
 * querying, cancelling, reprinting and resuming jobs by id. It holds no state itself;
 * ZebraCardPrinter extends it together with the device, settings and job control interfaces.
 */
package com.zebra.sdk.common.card.job;

import com.zebra.sdk.common.card.containers.GraphicsInfo;
import com.zebra.sdk.common.card.containers.JobStatus;
import com.zebra.sdk.common.card.containers.JobStatusInfo;
import com.zebra.sdk.common.card.containers.MagTrackData;
import com.zebra.sdk.common.card.containers.TemplateJob;
import com.zebra.sdk.common.card.enumerations.DataSource;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.graphics.ZebraGraphicsI;
import com.zebra.sdk.settings.SettingsException;

import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.TimeoutException;

public interface JobUtil {
    void cancel(int jobId) throws ZebraCardException;

    void destroy();

    void ejectCard() throws ZebraCardException;

    List<JobStatus> getJobList() throws ZebraCardException;

    JobStatusInfo getJobStatus(int jobId) throws ZebraCardException;

    int magEncode(int jobId, String track1, String track2, String track3) throws ZebraCardException, SettingsException;

    int positionCard() throws ZebraCardException, SettingsException;

    int print(int jobId, List<GraphicsInfo> targets) throws ZebraCardException, SettingsException;

    /**
     * Combines print's list of graphics targets with magEncode's three track strings in a single
     * call.
     */
    int printAndMagEncode(int jobId, List<GraphicsInfo> targets, String track1, String track2, String track3) throws ZebraCardException, SettingsException;

    int printTemplate(int jobId, TemplateJob templateJob) throws ZebraCardException, SettingsException;

    /**
     * Unlike the other methods, both readMagData overloads also declare TimeoutException, so
     * callers must handle it as well.
     */
    MagTrackData readMagData(EnumSet<DataSource> tracks) throws ZebraCardException, SettingsException, TimeoutException;

    MagTrackData readMagData(EnumSet<DataSource> trackSelection, boolean rawRead) throws ZebraCardException, SettingsException, TimeoutException;

    void reprint(int jobId) throws ZebraCardException;

    void resume() throws ZebraCardException;

    void setGraphics(ZebraGraphicsI graphics);

    int smartCardEncode(int contact) throws ZebraCardException, SettingsException;
}
