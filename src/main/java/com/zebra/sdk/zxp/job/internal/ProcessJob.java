package com.zebra.sdk.zxp.job.internal;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.LogStreamException;
import com.zebra.sdk.common.card.comm.internal.CardError;
import com.zebra.sdk.common.card.enumerations.ATMMode;
import com.zebra.sdk.common.card.enumerations.CardDestination;
import com.zebra.sdk.common.card.enumerations.CardSide;
import com.zebra.sdk.common.card.enumerations.CardSource;
import com.zebra.sdk.common.card.enumerations.CoercivityType;
import com.zebra.sdk.common.card.enumerations.DataSource;
import com.zebra.sdk.common.card.enumerations.MagEncodingType;
import com.zebra.sdk.common.card.enumerations.PrintType;
import com.zebra.sdk.common.card.enumerations.SmartCardType;
import com.zebra.sdk.common.card.enumerations.TrackNumber;
import com.zebra.sdk.common.card.mutex.internal.Mutex;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.settings.SettingsProvider;
import com.zebra.sdk.util.internal.Sleeper;
import com.zebra.sdk.zxp.comm.internal.Helpers;
import com.zebra.sdk.zxp.comm.internal.ZXPBase;
import com.zebra.sdk.zxp.comm.internal.ZXPPrn;
import com.zebra.sdk.zxp.settings.internal.ZxpSettings;

import java.io.UnsupportedEncodingException;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

public class ProcessJob
{
    private ZXPPrn zxpPrn = null;

    /**
     * stopThread is 0 while the job thread runs and 1 to stop it between jobs. mutexLocked and
     * symLocked are 1 while this thread holds mutex or symMutex. activeJobID is 0 when no job
     * runs.
     */
    private final AtomicInteger stopThread = new AtomicInteger();
    private final AtomicInteger mutexLocked = new AtomicInteger();
    private final AtomicInteger symLocked = new AtomicInteger();
    private final AtomicInteger activeJobID = new AtomicInteger();

    private final Queue<ZxpJobVariables> jobQueue = new LinkedList<ZxpJobVariables>();

    /**
     * jobVars is the copy of the job being processed. lastJobVars is kept for reprint; an empty
     * settings map or job_id 0 means there is none.
     */
    private ZxpJobVariables jobVars = new ZxpJobVariables();
    private ZxpJobVariables lastJobVars = new ZxpJobVariables();

    /**
     * reprintJob makes waitForPendingJob run lastJobVars next; retryJob becomes reprintJob at the
     * end of a job.
     */
    private boolean reprintJob = false;
    private boolean retryJob = false;

    /**
     * -1 means no cancel is pending, 0 cancels every job, and a positive value cancels the job
     * with that job_id.
     */
    private int cancelActionID = -1;

    private Mutex symMutex = null;
    private Mutex mutex = null;

    /**
     * Set by setJobResumeFlag to end the wait in processSmartCard.
     */
    private boolean resumeJob = false;

    public boolean threadRunning = false;

    /**
     * In milliseconds; the longest time stopJobThread waits for the thread to exit.
     */
    private final int MAX_THREAD_TIMEOUT = 30000;

    private SettingsProvider settings;

    public ProcessJob(ZXPPrn zxpPrn, SettingsProvider settings)
    {
        this.zxpPrn = zxpPrn;
        this.settings = settings;
    }

    /**
     * Method that will add a job to the queue to be processed
     * 
     * @param jobVars
     *            The job variables of the job to be added to the queue.
     */
    private synchronized void AddToJobQueue(ZxpJobVariables jobVars)
    {
        jobQueue.add(jobVars);
    }

    /**
     * Method that will check to see if the jobQueue is empty or not
     * 
     * @return If the jobQueue is empty then this method will return true, if it isn't empty then this method will return false.
     */
    private synchronized boolean CheckJobQueueEmpty()
    {
        return this.jobQueue.isEmpty();
    }

    /**
     * Method that will clear the active job id variable
     * 
     * @param prnObj
     *            Instance object of ProcessJob.
     */
    public static void clearActiveJob(ProcessJob prnObj)
    {
        prnObj.setActiveJob(0);
    }

    /**
     * Method that will acquire the mutexes.
     * 
     * @return If both mutexes are held this method will return true, otherwise it will return false.
     */
    private boolean acquireMutexes()
    {
        boolean success = false;

        // Acquiring from a fully released state takes two calls. A call that finds symMutex free
        // locks it and returns false without touching mutex; the next call locks mutex and returns
        // true. Callers therefore loop on this method with a 100 ms sleep. symMutex is always
        // taken before mutex, and releaseMutexes and mutexCleanUp release them in the reverse
        // order.
        if (this.getSymMutexLockedFlag() == 1 && this.getMutexLockedFlag() == 1)
        {
            success = true;
        }

        if (!success)
        {
            if (this.getSymMutexLockedFlag() == 0)
            {
                symMutex.lock();
                this.setSymMutexLockedFlag(1);
            }
            else
            {
                success = true;
            }

            if (success)
            {
                if (this.getMutexLockedFlag() == 0)
                {
                    mutex.lock();
                    this.setMutexLockedFlag(1);
                }
            }
        }
        return success;
    }

    /**
     * Method that will load mag track data into the printers mag track buffer
     * 
     * @param trackNumber
     *            The TrackNumber enum value
     * 
     * @param magData
     *            The mag data to be established
     * 
     * @param error
     *            The CardError object
     * 
     * @return If an error doesn't occur this method will return true, otherwise it will return false.
     */
    private boolean bufferMagData(TrackNumber trackNumber, String magData, CardError error)
    {
        boolean success = false;

        // Null or empty data sends nothing and returns false. The load string is the track's
        // value, a space and the data; for example, value 2 and data ABC give "2 ABC".
        if (magData != null && !magData.isEmpty())
        {
            String loadStr = String.format("%d %s", trackNumber.getValue(), magData);
            zxpPrn.loadMagTrackBuffer(loadStr, new ZXPBase.Response(), error);

            if (error.getID() == 0)
            {
                success = true;
            }
        }

        return success;
    }

    /**
     * Formulates the job initialization command and returns it.
     * 
     * @return The job command string.
     */
    private String buildJobCommand()
    {
        boolean dualSided = false;
        String jobCommand = "";

        // JOB 0 is sent for single-sided jobs, JOB 1 for dual-sided jobs and JOB 2 when a
        // dual-sided job needs the multi-flip sequence. A missing dual_sided key counts as
        // single-sided, and only the exact value yes counts as dual.
        if (jobVars.jobSettings.containsKey("dual_sided"))
        {
            dualSided = jobVars.jobSettings.get("dual_sided").equals("yes");
        }

        if (!dualSided)
        {
            jobCommand = "JOB 0";
        }
        else if (dualSided && !isMultiFlipRequired())
        {
            jobCommand = "JOB 1";
        }
        else
        {
            jobCommand = "JOB 2";
        }

        return jobCommand;
    }

    /**
     * Method executed when a job is cancelled in a specific action. The current job's buffers are flushed and the card is ejected.
     * 
     * @param error
     *            The error object.
     */
    private void cancelActiveJob(CardError error)
    {
        // processJob closes the device stream after each copy, so the device may have to be
        // reopened here. Errors from the flush and eject steps are cleared so they do not replace
        // the status the caller reports.
        if (!zxpPrn.isOpen())
        {
            this.openDevice(error);
        }
        this.flushImageBuffers(error);
        this.flushMagRWBuffers(error);
        this.ejectCard(error);
        error.clear();
    }

    /**
     * Method that removes pending jobs from the queue. The job ID of a job to cancel can be passed or the variable can be set to 0, meaning ALL
     * jobs. Each removed job gets its status updated to cancelled.
     * 
     * @param cancelThruActionID
     *            The ID of the job to cancel
     */
    private void cancelPendingJobs(int cancelThruActionID)
    {
        synchronized (this)
        {
            boolean removeJob = false;
            ZxpJobVariables cancelJobVar = null;

            // With 0, every entry is polled and the index is stepped back, so the loop runs until
            // the queue is empty. With an ID, only the first entry whose job_id matches is
            // removed, and the loop then breaks.
            for (int queueJobItem = 0; queueJobItem < jobQueue.size(); queueJobItem++)
            {
                if (cancelThruActionID == 0)
                {
                    cancelJobVar = jobQueue.poll();
                    queueJobItem--;
                }
                else
                {
                    // A job_id that does not parse throws out of this method; only the status
                    // update below is guarded.
                    int iJobNum = Integer.parseInt(((LinkedList<ZxpJobVariables>) jobQueue).get(queueJobItem).jobSettings.get("job_id"));
                    if (cancelThruActionID == iJobNum)
                    {
                        cancelJobVar = ((LinkedList<ZxpJobVariables>) jobQueue).get(queueJobItem);
                        ((LinkedList<ZxpJobVariables>) jobQueue).remove(queueJobItem);
                        removeJob = true;
                    }
                }

                // Entries that do not match get no status update.
                if (cancelThruActionID != 0 && !removeJob)
                {
                    continue;
                }

                try
                {
                    int pendingJobID = Integer.parseInt(cancelJobVar.jobSettings.get("job_id"));
                    int copiesRequested = Integer.parseInt(cancelJobVar.jobSettings.get("copies_requested"));
                    int copiesCompleted = Integer.parseInt(cancelJobVar.jobSettings.get("copies_completed"));

                    // Each removed job is reported as cancelled_by_user with the copy counts it
                    // carried. A failure here is ignored, so the rest of the queue is still
                    // cancelled.
                    this.updateJobStatus(pendingJobID, "cancelled_by_user", 0, copiesCompleted, copiesRequested, "", "", "");

                }
                catch (Exception e)
                {
                }

                if (removeJob)
                {
                    break;
                }
            }
        }
    }

    /**
     * This method checks the device status of the printer and processes the error code that may come from it.
     * 
     * @param error
     *            The error object.
     */
    private void checkDeviceStatus(CardError error)
    {
        ZXPBase.Response resp = new ZXPBase.Response();

        this.zxpPrn.getDeviceStatus(resp, error);
        Helpers.checkForError(error, new ZXPBase.Response());
    }

    /**
     * This method checks if the current job is to be cancelled or not.
     * 
     * @param activeJobId
     *            The job ID of the active job
     * @return If the job is to be cancelled this method will return true, otherwise it will return false.
     */
    private boolean checkForJobCancel(int activeJobId)
    {
        return (cancelActionID == 0 || cancelActionID == activeJobId);
    }

    /**
     * Method used to eject a card from the printer.
     * 
     * @param error
     *            The error object.
     */
    private void ejectCard(CardError error)
    {
        ZXPBase.Response resp = new ZXPBase.Response();
        zxpPrn.ejectCard(resp, error);
    }

    /**
     * Method used to encode a mag encode command to the printer
     * 
     * @param error
     *            The error object.
     * @param status
     *            The status of the current job
     */
    private void encodeMag(CardError error, String status)
    {
        ZXPBase.Response resp = new ZXPBase.Response();
        zxpPrn.encodeMag(resp, error);

        // Only alarm codes are polled; any other error stays in error for the caller.
        if ((error.getID()) != 0 && Helpers.isErrorCodeAlarmCode(error.getID()))
        {
            pollErrorStatus(error, status, "", "");
        }
    }

    /**
     * Method used to tell the printer to release a smart card, based on card type and job settings
     * 
     * @param smartCardType
     *            SmartCardType enum value
     * 
     * @param error
     *            The error object.
     */
    private void endSmartCard(SmartCardType smartCardType, CardError error)
    {
        // Contact cards are unloaded. Contactless cards are synched only when mag or image work
        // follows; otherwise nothing is sent.
        if (smartCardType == SmartCardType.Contact)
        {
            this.unloadContactCard(error, "");
        }
        else if (smartCardType == SmartCardType.Contactless)
        {
            if (this.hasMagData() || this.hasImageData())
            {
                this.synchCard(error, "");
            }
        }
    }

    /**
     * Method used to tell the printer to start a flip and move card action
     * 
     * @param error
     *            The error object.
     */
    private void flipCard(CardError error)
    {
        ZXPBase.Response resp = new ZXPBase.Response();
        zxpPrn.flipCard(resp, error);

        // A non-zero error blocks in pollErrorStatus until the printer reports no error or the job
        // is canceled.
        if (error.getID() != 0)
        {
            this.pollErrorStatus(error);
        }
    }

    /**
     * Method used to flush the image buffers contents
     * 
     * @param error
     *            The error object.
     */
    private void flushImageBuffers(CardError error)
    {
        ZXPBase.Response resp = new ZXPBase.Response();

        zxpPrn.flushImageBuffer("$F", resp, error);
        zxpPrn.flushImageBuffer("F", resp, error);
    }

    /**
     * Method used to flush the mag track buffers contents
     * 
     * @param error
     *            The error object.
     */
    private void flushMagRWBuffers(CardError error)
    {
        ZXPBase.Response resp = new ZXPBase.Response();

        zxpPrn.flushMagRWBuffers(resp, error);

        if (error.getID() != 0)
        {
            pollErrorStatus(error);
        }
    }

    /**
     * Method used to verify and set the data source flags for the current job
     * 
     * @return The data source flags for the current job.
     */
    private EnumSet<DataSource> getDataSource()
    {
        // data_source is a bit mask; each DataSource whose value shares a bit with it is included.
        // Example: a source with value 4 is included for a mask of 6 (4 & 6 = 4) and left out for
        // a mask of 3. A source whose value is 0 can never be included. A missing or non-numeric
        // data_source throws NumberFormatException.
        int dataSourceFlag = Integer.parseInt(jobVars.jobSettings.get("data_source"));
        EnumSet<DataSource> dataSource = EnumSet.noneOf(DataSource.class);

        for (DataSource ds : DataSource.values())
        {
            int dataTypeFlag = ds.getValue();
            if ((dataTypeFlag & dataSourceFlag) != 0)
            {
                dataSource.add(ds);
            }
        }

        return dataSource;
    }

    /**
     * Method that will return the job locked status flag
     * 
     * @return The job locked status flag
     */
    private int getMutexLockedFlag()
    {
        return mutexLocked.get();
    }

    /**
     * Method that will return the value passed to the thread loop to indicate when to stop it.
     * 
     * @return The flag indicating when to stop the thread.
     */
    private int getStopJobThreadFlag()
    {
        return stopThread.get();
    }

    /**
     * Method that will return the locked status flag of the mutex for jobs with the same connection object
     * 
     * @return The locked status flag of the connection mutex
     */
    private int getSymMutexLockedFlag()
    {
        return symLocked.get();
    }

    /**
     * Method used to instantiate a tracksdata map and return it.
     * 
     * @return A map of the tracks data
     */
    private Map<DataSource, String> getTrackDataMap()
    {
        Map<DataSource, String> tracksData = new LinkedHashMap<DataSource, String>();

        tracksData.put(DataSource.Track1, "");
        tracksData.put(DataSource.Track2, "");
        tracksData.put(DataSource.Track3, "");

        return tracksData;
    }

    /**
     * Verify that the job being processed has image data.
     * 
     * @return If the job being processed has image data this method will return true, otherwise it will return false.
     */
    private boolean hasImageData()
    {
        boolean result = false;
        ZxpJobVariables.JobImageData jobImageData = jobVars.jobImageData;

        // True when any panel length on either side is above zero.
        result = (jobImageData.frontYDataLen > 0 || jobImageData.frontMDataLen > 0 || jobImageData.frontCDataLen > 0 || jobImageData.frontKDataLen > 0 || jobImageData.frontODataLen > 0);

        if (jobImageData.backYDataLen > 0 || jobImageData.backMDataLen > 0 || jobImageData.backCDataLen > 0 || jobImageData.backKDataLen > 0 || jobImageData.backODataLen > 0)
        {
            result = true;
        }
        return result;
    }

    /**
     * Verify if the job being processed has mag data
     * 
     * @return If the job being processed has mag data, this method will return true, otherwise it will return false.
     */
    private boolean hasMagData()
    {
        boolean result = false;
        try
        {
            // Any of the three track keys, present and non-empty, counts; an exception gives
            // false.
            if ((jobVars.jobSettings.containsKey("mag.track1.data") && !jobVars.jobSettings.get("mag.track1.data").isEmpty()) || (jobVars.jobSettings.containsKey("mag.track2.data") && !jobVars.jobSettings.get("mag.track2.data").isEmpty())
                    || (jobVars.jobSettings.containsKey("mag.track3.data") && !jobVars.jobSettings.get("mag.track3.data").isEmpty()))
            {
                result = true;
            }
        }
        catch (Exception e)
        {
            result = false;
        }
        return result;
    }

    /**
     * Verify that the job being processed has smart card data.
     * 
     * @return If the job being processed has smart card data, this method will return true, otherwise it will return false.
     */
    private boolean hasSmartcardJob()
    {
        boolean result = false;
        // Contact counts for yes in any case; contactless counts for any value other than None in
        // any case.
        result = jobVars.jobSettings.containsKey("smart_card.contact") && jobVars.jobSettings.get("smart_card.contact").equalsIgnoreCase("yes");

        if (jobVars.jobSettings.containsKey("smart_card.contactless") && !jobVars.jobSettings.get("smart_card.contactless").equalsIgnoreCase("None"))
        {
            result = true;
        }
        return result;
    }

    /**
     * Verify if there is a mag read error
     * 
     * @param error
     *            The error object.
     * @return If the job being processed has a mag read error then the method will return true, otherwise it will return false.
     */
    private boolean isMagReadError(CardError error)
    {
        // Any non-zero ID except 9105 counts as a read error; with 9105, the data returned by
        // readMagTrack is kept.
        return error.getID() != 0 && error.getID() != 9105;
    }

    /**
     * Method that will check if a multi flip is required.
     * 
     * @return If a multi flip is required this method will return true, otherwise it will return false.
     */
    private boolean isMultiFlipRequired()
    {
        boolean result = false;

        // This applies only to a YMCKO ribbon where the front has an overlay but no K, and the
        // back has K with no Y, M or C. The back overlay length is not checked. The ribbon
        // description key must exist.
        if (jobVars.jobSettings.get("media_info.ribbon.description").equalsIgnoreCase("YMCKO"))
        {
            ZxpJobVariables.JobImageData jobImageData = jobVars.jobImageData;

            if (jobImageData.frontKDataLen == 0 && jobImageData.frontODataLen > 0 && jobImageData.backYDataLen == 0 && jobImageData.backMDataLen == 0 && jobImageData.backCDataLen == 0 && jobImageData.backKDataLen > 0)
            {
                result = true;
            }
        }

        return result;
    }

    /**
     * Method used to load a card from the card source.
     * 
     * @param error
     *            The error object.
     */
    private void loadCard(CardError error)
    {
        ZXPBase.Response resp = new ZXPBase.Response();
        zxpPrn.loadCard(resp, error);
        if (error.getID() != 0)
        {
            this.pollErrorStatus(error);
        }
    }

    /**
     * Method used to load the card for contact smart card processing.
     * 
     * @param error
     *            The error object.
     */
    private void loadContactCard(CardError error)
    {
        ZXPBase.Response resp = new ZXPBase.Response();
        zxpPrn.loadContactSmartcard(resp, error);
        if (error.getID() != 0)
        {
            this.pollErrorStatus(error);
        }
    }

    /**
     * Method used to load the card for contactless smart card processing.
     * 
     * @param error
     *            The error object.
     */
    private void loadContactlessCard(CardError error)
    {
        ZXPBase.Response resp = new ZXPBase.Response();
        zxpPrn.loadContactlessSmartcard(resp, error);
        if (error.getID() != 0)
        {
            this.pollErrorStatus(error);
        }
    }

    /**
     * Method used to cleanup the mutex objects setup for a job
     */
    private void mutexCleanUp()
    {
        try
        {
            // Each mutex is unlocked only if its flag is set, then dropped. Failures are ignored
            // so the second mutex is still handled.
            if (mutex != null)
            {
                try
                {
                    if (this.getMutexLockedFlag() == 1)
                    {
                        mutex.unlock();
                        this.setMutexLockedFlag(0);
                    }
                }
                catch (Exception e)
                {
                }
                mutex = null;
            }
        }
        catch (Exception e)
        {
        }

        try
        {
            if (symMutex != null)
            {
                try
                {
                    if (this.getSymMutexLockedFlag() == 1)
                    {
                        symMutex.unlock();
                        this.setSymMutexLockedFlag(0);
                    }
                }
                catch (Exception e)
                {
                }
                symMutex = null;
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Method used to open the device.
     * 
     * @param error
     *            The error object.
     */
    private void openDevice(CardError error)
    {
        this.zxpPrn.open((short) 9100, false, error, false);
        Helpers.checkForError(error, new ZXPBase.Response());
    }

    /**
     * Method used to continue polling the printer about which error code conditions have manifested till each subside
     * 
     * @param error
     *            The error object.
     * @param timeConditionStr
     *            The time delayed condition reason.
     * @param ereConditionStr
     *            The mag ere failure delayed condition reason.
     * @param syncConditionStr
     *            The contact smart card synch failure delayed condition reason.
     */
    private void pollErrorStatus(CardError error, String timeConditionStr, String ereConditionStr, String syncConditionStr)
    {
        try
        {
            // Blocks until E2 reports no error or the job is canceled. While an alarm lasts, both
            // mutexes are released, and they are taken back before the next check. After a clean
            // return the error ID is 0; after a cancel return it keeps its last value.
            while (true)
            {
                int jobNum = Integer.parseInt(jobVars.jobSettings.get("job_id"));
                int copiesRequested = Integer.parseInt(jobVars.jobSettings.get("copies_requested"));
                int copiesCompleted = Integer.parseInt(jobVars.jobSettings.get("copies_completed"));

                if (this.checkForJobCancel(jobNum))
                {
                    return;
                }

                if (this.readCmdResponseEx(error))
                {
                    this.updateJobStatus(jobNum, "in_progress", error.getID(), copiesCompleted, copiesRequested, timeConditionStr, ereConditionStr, syncConditionStr);
                    return;
                }

                this.releaseMutexes();
                this.updateJobStatus(jobNum, "alarm_handling", error.getID(), copiesCompleted, copiesRequested, timeConditionStr, ereConditionStr, syncConditionStr);

                Sleeper.sleep(500);

                while (!this.acquireMutexes())
                {
                    Sleeper.sleep(100);
                }

                if (this.checkForJobCancel(jobNum))
                {
                    return;
                }
            }
        }
        catch (NumberFormatException e)
        {
            // This method declares no checked exception, so sneakyThrow is used to let a bad
            // job_id, copies_requested or copies_completed leave as a SettingsException.
            // processJob's catch then reports it as done_error.
            throw sneakyThrow(new SettingsException(e.getLocalizedMessage(), e));
        }
    }

    /**
     * Method used to process the C (Cyan) panel of a color image.
     * 
     * @param cardSide
     *            The side of the card.
     * @param error
     *            The error object.
     * @throws LogStreamException
     *            if logging is enabled and an I/O error occurs while writing to the log stream.
     * @throws SettingsException
     *            Thrown if an error occurs during integer parsing (NumberFormatException).
     */
    private void printCPanel(CardSide cardSide, CardError error) throws LogStreamException, SettingsException
    {
        if ((cardSide == CardSide.Front && jobVars.jobImageData.frontCDataLen > 0) || (cardSide == CardSide.Back && jobVars.jobImageData.backCDataLen > 0))
        {
            sendCommand("GS 2 32 0 0 1024 640 ", error, false);

            if (cardSide == CardSide.Front)
            {
                this.sendImageData(jobVars.jobImageData.frontCData.array(), error);
            }
            else
            {
                this.sendImageData(jobVars.jobImageData.backCData.array(), error);
            }

            int activeJobId = Integer.parseInt(jobVars.jobSettings.get("job_id"));

            // process imgage print
            if (!checkForJobCancel(activeJobId))
            {
                // send concurrent error command
                this.readCmdResponse(error);
                if (!checkForJobCancel(activeJobId))
                {
                    sendCommand("IS 2", error, true);
                }
            }
        }
    }

    /**
     * Method used to handle printing of the card
     * 
     * @param error
     *            The error object.
     * @throws LogStreamException
     *             if logging is enabled and an I/O error occurs while writing to the log stream.
     * @throws SettingsException
     *             Thrown if an error occurs during integer parsing (NumberFormatException).
     */
    private void printCard(CardError error) throws LogStreamException, SettingsException
    {
        if (hasImageData())
        {
            // Runs only with image data. dual_sided must exist here, because equals is called on
            // its value. A ribbon not named in any branch prints nothing and leaves the error as
            // it is.
            String ribbonDesc = jobVars.jobSettings.get("media_info.ribbon.description");

            int jobNum = Integer.parseInt(jobVars.jobSettings.get("job_id"));
            boolean dualSided = jobVars.jobSettings.get("dual_sided").equals("yes");

            // All five of these descriptions use the same Y, M, C, K, O sequence. The back is
            // printed after a flip, and only if the front ended with error 0 and no cancel.
            if (ribbonDesc.equalsIgnoreCase("YMCKO") || ribbonDesc.equalsIgnoreCase("YMCKOK") || ribbonDesc.equalsIgnoreCase("HALF") || ribbonDesc.equalsIgnoreCase("HALF_YMCKOKO") || ribbonDesc.equalsIgnoreCase("THIRD_YMCKOK"))
            {
                if (this.isMultiFlipRequired())
                {
                    this.printYMCOK(jobNum, error);
                }
                else
                {
                    this.printYMCKO(jobNum, CardSide.Front, dualSided, error);
                    if (error.getID() == 0 && !checkForJobCancel(jobNum))
                    {
                        if (dualSided)
                        {
                            this.flipCard(error);
                            if (!checkForJobCancel(jobNum))
                            {
                                this.printYMCKO(jobNum, CardSide.Back, dualSided, error);
                            }
                        }
                    }
                }
            }
            else if (ribbonDesc.equalsIgnoreCase("MONO"))
            {
                if (jobVars.jobImageData.frontKDataLen > 0)
                {
                    // Front K waits 30 when single-sided and 10 when a back side follows.
                    this.printKPanel(CardSide.Front, !dualSided ? (long) 30 : (long) 10, error);
                }
                if ((error.getID() == 0))
                {
                    // Back K data is ignored unless the job is dual-sided.
                    if (jobVars.jobImageData.backKDataLen > 0)
                    {
                        if (dualSided)
                        {
                            this.flipCard(error);
                            if (!checkForJobCancel(jobNum))
                            {
                                this.printKPanel(CardSide.Back, (long) 30, error);
                            }
                        }
                    }
                }
            }
            else if (ribbonDesc.equalsIgnoreCase("KRO") || ribbonDesc.equalsIgnoreCase("KDO"))
            {
                // KRO prints K through printKPanel with wait 20; KDO prints through printKdPanel.
                // The overlay on a side is printed only when that side also has K data.
                boolean dualResin = ribbonDesc.indexOf("KRO") != -1;
                if (jobVars.jobImageData.frontKDataLen > 0)
                {
                    if (dualResin)
                    {
                        this.printKPanel(CardSide.Front, (long) 20, error);
                    }
                    else
                    {
                        this.printKdPanel(CardSide.Front, error);
                    }
                    if (error.getID() == 0)
                    {
                        if (jobVars.jobImageData.frontODataLen > 0)
                        {
                            this.printOPanel(jobNum, CardSide.Front, dualSided ? (long) 10 : (long) 30, error);
                        }
                    }
                }
                if ((error.getID() == 0))
                {
                    if (jobVars.jobImageData.backKDataLen > 0)
                    {
                        if (dualSided)
                        {
                            this.flipCard(error);
                            if (!checkForJobCancel(jobNum))
                            {
                                if (dualResin)
                                {
                                    this.printKPanel(CardSide.Back, (long) 20, error);
                                }
                                else
                                {
                                    this.printKdPanel(CardSide.Back, error);
                                }
                                if (error.getID() == 0)
                                {
                                    if (jobVars.jobImageData.backODataLen > 0)
                                    {
                                        this.printOPanel(jobNum, CardSide.Back, (long) 30, error);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            else if (ribbonDesc.equalsIgnoreCase("WRKR"))
            {
                this.printWrKr(jobNum, dualSided, error);
            }
        }
    }

    /**
     * Method used to process the K (Black) panel of an image
     * 
     * @param cardSide
     *            The side of the card.
     * @param waitTime
     *            The wait time.
     * @param error
     *            The error object.
     * @throws LogStreamException
     *             if logging is enabled and an I/O error occurs while writing to the log stream.
     * @throws SettingsException
     *             Thrown if an error occurs during integer parsing (NumberFormatException).
     */
    private void printKPanel(CardSide cardSide, long waitTime, CardError error) throws LogStreamException, SettingsException
    {
        if ((cardSide == CardSide.Front && jobVars.jobImageData.frontKDataLen > 0) || (cardSide == CardSide.Back && jobVars.jobImageData.backKDataLen > 0))
        {
            sendCommand("F", error, true);
            // Only the K panel sends a clipped region. The left edge is the mono start position
            // and the width is end minus start; for example, start 100 and end 900 send "GS 4 32
            // 100 0 800 640 ". The other panels use the fixed "0 0 1024 640".
            long clipleft = 0;
            long clipwidth = 0;

            if (cardSide == CardSide.Front)
            {
                clipleft = jobVars.jobImageData.frontMonoStartPos;
                clipwidth = jobVars.jobImageData.frontMonoEndPos - jobVars.jobImageData.frontMonoStartPos;
            }
            else
            {
                clipleft = jobVars.jobImageData.backMonoStartPos;
                clipwidth = jobVars.jobImageData.backMonoEndPos - jobVars.jobImageData.backMonoStartPos;
            }

            sendCommand(String.format("GS 4 32 %d 0 %d 640 ", clipleft, clipwidth), error, false);

            if (cardSide == CardSide.Front)
            {
                this.sendImageData(jobVars.jobImageData.frontKData.array(), error);
            }
            else
            {
                this.sendImageData(jobVars.jobImageData.backKData.array(), error);
            }

            int activeJobId = Integer.parseInt(jobVars.jobSettings.get("job_id"));

            // process imgage print
            if (!checkForJobCancel(activeJobId))
            {
                // send concurrent error command
                this.readCmdResponse(error);
                if (!checkForJobCancel(activeJobId))
                {
                    sendCommand(String.format("I %d", waitTime), error, true);
                }
            }
        }
    }

    /**
     * Method used to process the KD panel of an image
     * 
     * @param cardSide
     *            The side of the card.
     * @param error
     *            The error object.
     * @throws LogStreamException
     *             if logging is enabled and an I/O error occurs while writing to the log stream.
     * @throws SettingsException
     *             Thrown if an error occurs during integer parsing (NumberFormatException).
     */
    private void printKdPanel(CardSide cardSide, CardError error) throws LogStreamException, SettingsException
    {
        if ((cardSide == CardSide.Front && jobVars.jobImageData.frontKDataLen > 0) || (cardSide == CardSide.Back && jobVars.jobImageData.backKDataLen > 0))
        {
            sendCommand("F", error, true);
            sendCommand("GS 3 32 0 0 1024 640 ", error, false);

            if (cardSide == CardSide.Front)
            {
                this.sendImageData(jobVars.jobImageData.frontKData.array(), error);
            }
            else
            {
                this.sendImageData(jobVars.jobImageData.backKData.array(), error);
            }

            int activeJobId = Integer.parseInt(jobVars.jobSettings.get("job_id"));

            // process imgage print
            if (!checkForJobCancel(activeJobId))
            {
                // send concurrent error command
                this.readCmdResponse(error);
                if (!checkForJobCancel(activeJobId))
                {
                    sendCommand("IS 3", error, true);
                }
            }
        }
    }

    /**
     * Method used to process the M (Magenta) panel of an image
     * 
     * @param activeJobId
     *            The ID of the active job
     * @param cardSide
     *            The side of the card.
     * @param error
     *            The error object.
     * @throws LogStreamException
     *             if logging is enabled and an I/O error occurs while writing to the log stream.
     * @throws SettingsException
     *             Thrown if an error occurs during integer parsing (NumberFormatException).
     */
    private void printMPanel(int activeJobId, CardSide cardSide, CardError error) throws LogStreamException, SettingsException
    {
        if ((cardSide == CardSide.Front && jobVars.jobImageData.frontMDataLen > 0) || (cardSide == CardSide.Back && jobVars.jobImageData.backMDataLen > 0))
        {
            sendCommand("GS 1 32 0 0 1024 640 ", error, false);

            if (cardSide == CardSide.Front)
            {
                this.sendImageData(jobVars.jobImageData.frontMData.array(), error);
            }
            else
            {
                this.sendImageData(jobVars.jobImageData.backMData.array(), error);
            }

            // process imgage print
            if (!checkForJobCancel(activeJobId))
            {
                // send concurrent error command
                this.readCmdResponse(error);
                if (!checkForJobCancel(activeJobId))
                {
                    sendCommand("IS 1", error, true);
                }
            }
        }
    }

    /**
     * Method used to process the overlay panel of an image
     * 
     * @param activeJobId
     *            The ID of the active job
     * @param cardSide
     *            The side of the card.
     * @param waitTime
     *            The wait time.
     * @param error
     *            The error object.
     * @throws LogStreamException
     *             if logging is enabled and an I/O error occurs while writing to the log stream.
     * @throws SettingsException
     *             Thrown if an error occurs during integer parsing (NumberFormatException).
     */
    private void printOPanel(int activeJobId, CardSide cardSide, long waitTime, CardError error) throws LogStreamException, SettingsException
    {
        if ((cardSide == CardSide.Front && jobVars.jobImageData.frontODataLen > 0) || (cardSide == CardSide.Back && jobVars.jobImageData.backODataLen > 0))
        {
            sendCommand("GS 5 32 0 0 1024 640 ", error, false);

            if (cardSide == CardSide.Front)
            {
                this.sendImageData(jobVars.jobImageData.frontOData.array(), error);
            }
            else
            {
                this.sendImageData(jobVars.jobImageData.backOData.array(), error);
            }

            // process imgage print
            if (!checkForJobCancel(activeJobId))
            {
                // send concurrent error command
                this.readCmdResponse(error);
                if (!checkForJobCancel(activeJobId))
                {
                    sendCommand(String.format("IV %d", waitTime), error, true);
                }
            }
        }
    }

    /**
     * Method used to process the WR Panel and KR or KD Panel for an image
     * 
     * @param activeJobId
     *            The ID of the active job
     * @param dualSided
     *            If the job is dual sided then this value will be true.
     * @param error
     *            The error object.
     * @throws LogStreamException
     *             if logging is enabled and an I/O error occurs while writing to the log stream.
     * @throws SettingsException
     *             Thrown if an error occurs during integer parsing (NumberFormatException).
     */
    private void printWrKr(int activeJobId, boolean dualSided, CardError error) throws LogStreamException, SettingsException
    {
        // Each side picks its panel from that side's mono print type: WhiteResin uses the KD
        // panel, anything else uses the K panel with wait 20. The back is printed only when
        // dual-sided and the front left error 0.
        if (jobVars.jobImageData.frontKDataLen > 0)
        {
            if (jobVars.jobImageData.frontMonoPrintType == PrintType.WhiteResin)
            {
                this.printKdPanel(CardSide.Front, error);
            }
            else
            {
                this.printKPanel(CardSide.Front, (long) 20, error);
            }
        }
        if ((error.getID() == 0))
        {
            if (jobVars.jobImageData.backKDataLen > 0)
            {
                if (dualSided)
                {
                    this.flipCard(error);
                    if (!checkForJobCancel(activeJobId))
                    {
                        if (jobVars.jobImageData.backMonoPrintType == PrintType.WhiteResin)
                        {
                            this.printKdPanel(CardSide.Back, error);
                        }
                        else
                        {
                            this.printKPanel(CardSide.Back, (long) 20, error);
                        }
                    }
                }
            }
        }
    }

    /**
     * Method used to process the print YMCKO
     * 
     * @param activeJobId
     *            The ID of the active job
     * @param cardSide
     *            The side of the card.
     * @param dualSided
     *            If the job is dual sided then this value will be true.
     * @param error
     *            The error object.
     * @throws LogStreamException
     *             if logging is enabled and an I/O error occurs while writing to the log stream.
     * @throws SettingsException
     *             Thrown if an error occurs during integer parsing (NumberFormatException).
     */
    private void printYMCKO(int activeJobId, CardSide cardSide, boolean dualSided, CardError error) throws LogStreamException, SettingsException
    {
        this.printYPanel(activeJobId, cardSide, error);
        if (!checkForJobCancel(activeJobId))
        {
            this.printMPanel(activeJobId, cardSide, error);
            if (!checkForJobCancel(activeJobId))
            {
                this.printCPanel(cardSide, error);
                // K waits 10 when the job is dual-sided or this side still has an overlay to
                // print, otherwise 30. O waits 10 only on the front of a dual-sided job, otherwise
                // 30. Example: a single-sided front with an overlay gives K 10 and O 30.
                long waitTime = ((dualSided || ((cardSide == CardSide.Front && jobVars.jobImageData.frontODataLen > 0) || ((cardSide == CardSide.Back && jobVars.jobImageData.backODataLen > 0)))) ? 10 : 30);

                if (!checkForJobCancel(activeJobId))
                {
                    this.printKPanel(cardSide, waitTime, error);
                    waitTime = ((dualSided && cardSide == CardSide.Front) ? 10 : 30);

                    if (!checkForJobCancel(activeJobId))
                    {
                        this.printOPanel(activeJobId, cardSide, waitTime, error);
                    }
                }
            }
        }
    }

    /**
     * Method used to process the print YMCOK
     * 
     * @param activeJobId
     *            The ID of the active job
     * @param error
     *            The error object.
     * @throws LogStreamException
     *             if logging is enabled and an I/O error occurs while writing to the log stream.
     * @throws SettingsException
     *             Thrown if an error occurs during integer parsing (NumberFormatException).
     */
    private void printYMCOK(int activeJobId, CardError error) throws LogStreamException, SettingsException
    {
        // Prints Y, M and C on the front, flips, prints K on the back with wait 10, flips again
        // and prints the front overlay with wait 30. Each step runs only if the job has not been
        // canceled.
        CardSide cardSide = CardSide.Front;

        this.printYPanel(activeJobId, cardSide, error);

        if (!checkForJobCancel(activeJobId))
        {
            this.printMPanel(activeJobId, cardSide, error);

            if (!checkForJobCancel(activeJobId))
            {
                this.printCPanel(cardSide, error);

                if (!checkForJobCancel(activeJobId))
                {
                    this.flipCard(error);

                    if (!checkForJobCancel(activeJobId))
                    {
                        this.printKPanel(CardSide.Back, (long) 10, error);
                        if (!checkForJobCancel(activeJobId))
                        {
                            this.flipCard(error);
                            if (!checkForJobCancel(activeJobId))
                            {
                                this.printOPanel(activeJobId, cardSide, (long) 30, error);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Method used to process the Y (Yellow) panel of an image
     * 
     * @param activeJobId
     *            The ID of the active job
     * @param cardSide
     *            The side of the card.
     * @param error
     *            The error object.
     * @throws LogStreamException
     *             if logging is enabled and an I/O error occurs while writing to the log stream.
     * @throws SettingsException
     *             Thrown if an error occurs during integer parsing (NumberFormatException).
     */
    private void printYPanel(int activeJobId, CardSide cardSide, CardError error) throws LogStreamException, SettingsException
    {
        if ((cardSide == CardSide.Front && jobVars.jobImageData.frontYDataLen > 0) || (cardSide == CardSide.Back && jobVars.jobImageData.backYDataLen > 0))
        {
            // Every panel follows the same order: GS header without CR, the image bytes, an E2
            // check through readCmdResponse, then the print command. The GS panel number here is
            // 0; M, C, KD, K and O use 1, 2, 3, 4 and 5.
            sendCommand("GS 0 32 0 0 1024 640 ", error, false);

            if (cardSide == CardSide.Front)
            {
                this.sendImageData(jobVars.jobImageData.frontYData.array(), error);
            }
            else
            {
                this.sendImageData(jobVars.jobImageData.backYData.array(), error);
            }

            // process imgage print
            if (!checkForJobCancel(activeJobId))
            {
                // send concurrent error command
                this.readCmdResponse(error);
                if (!checkForJobCancel(activeJobId))
                {
                    sendCommand("IS 0", error, true);
                }
            }
        }
    }

    /**
     * Method used to handle mag data
     * 
     * @param dataType
     *            The data type of the job being processed
     * @param magOnly
     *            A boolean flag indicating if only mag data was used for the job
     * @param error
     *            The error object.
     */
    private void processMag(EnumSet<DataSource> dataType, boolean magOnly, CardError error)
    {
        // Encoding takes priority: a job with any track data is encoded and never read. Reading
        // happens only for mag-only jobs whose data source does not include None.
        if (this.hasMagData())
        {
            processMagEncode(error);
        }
        else if (magOnly && (!dataType.contains(DataSource.None)))
        {
            this.processMagRead(dataType, error);
            // A 9105 from the read is cleared, and the device status is fetched again into the
            // same error.
            if (error.getID() == 9105)
            {
                error.clear();
                this.zxpPrn.getDeviceStatus(new ZXPBase.Response(), error);
            }
        }
    }

    /**
     * Method used to handle mag encoding
     * 
     * @param error
     *            The error object.
     */
    private void processMagEncode(CardError error)
    {
        int activeJobId = Integer.parseInt(jobVars.jobSettings.get("job_id"));
        int copiesRequested = Integer.parseInt(jobVars.jobSettings.get("copies_requested"));
        int copiesCompleted = Integer.parseInt(jobVars.jobSettings.get("copies_completed"));

        updateJobStatus(activeJobId, "in_progress", error.getID(), copiesCompleted, copiesRequested, "encoding", "", "");

        // mag.verify, mag.coercivity and mag.encoding_type must exist. valueOf throws
        // IllegalArgumentException for a name not in the enum, and that exception reaches
        // processJob's catch.
        boolean magVerify = jobVars.jobSettings.get("mag.verify").equalsIgnoreCase("yes");
        CoercivityType magCoercivity = CoercivityType.valueOf(jobVars.jobSettings.get("mag.coercivity"));
        MagEncodingType magEncoding = MagEncodingType.valueOf(jobVars.jobSettings.get("mag.encoding_type"));

        flushMagRWBuffers(error);

        if (!checkForJobCancel(activeJobId))
        {
            // No cancel check separates these settings; each one that fails polls the error
            // status, and that polling returns on a cancel.
            setMagVerify(magVerify, error, "encoding");
            setMagCoercivity(magCoercivity, error, "encoding");
            setMagEncodeType(magEncoding, error, "encoding");

            // JIS encoding skips the per-track densities.
            if (magEncoding != MagEncodingType.JIS)
            {
                setMagTrackDensity(TrackNumber.Track1, jobVars.jobSettings.get("mag.track1.density"), error, "encoding");
                setMagTrackDensity(TrackNumber.Track2, jobVars.jobSettings.get("mag.track2.density"), error, "encoding");
                setMagTrackDensity(TrackNumber.Track3, jobVars.jobSettings.get("mag.track3.density"), error, "encoding");
            }

            if (!checkForJobCancel(activeJobId))
            {
                boolean track1bufferWritten = this.bufferMagData(TrackNumber.Track1, jobVars.jobSettings.get("mag.track1.data"), error);
                boolean track2bufferWritten = this.bufferMagData(TrackNumber.Track2, jobVars.jobSettings.get("mag.track2.data"), error);
                boolean track3bufferWritten = this.bufferMagData(TrackNumber.Track3, jobVars.jobSettings.get("mag.track3.data"), error);

                // Only tracks with non-empty data are buffered. encodeMag runs only if at least
                // one of them was accepted with error 0.
                if (track1bufferWritten || track2bufferWritten || track3bufferWritten)
                {
                    this.encodeMag(error, "encoding");
                    Sleeper.sleep(100);

                    if (!checkForJobCancel(activeJobId))
                    {
                        this.updateJobStatus(activeJobId, "in_progress", error.getID(), copiesCompleted, copiesRequested, "", "", "");
                    }
                }
            }
        }
    }

    /**
     * Method used to handle mag reading
     * 
     * @param dataType
     *            The data type of the job being processed
     * @param error
     *            The error object.
     */
    private void processMagRead(EnumSet<DataSource> dataType, CardError error)
    {
        int activeJobId = Integer.parseInt(jobVars.jobSettings.get("job_id"));
        int copiesRequested = Integer.parseInt(jobVars.jobSettings.get("copies_requested"));
        int copiesCompleted = Integer.parseInt(jobVars.jobSettings.get("copies_completed"));

        this.updateJobStatus(activeJobId, "in_progress", error.getID(), copiesCompleted, copiesRequested, "reading", "", "");

        this.flushMagRWBuffers(error);

        if (!checkForJobCancel(activeJobId))
        {
            this.setEjectOnReadError(0, error, "reading");
            if (!checkForJobCancel(activeJobId))
            {
                // Starts with empty strings for Track1, Track2 and Track3 in that order, so a
                // track not in dataType is passed to setReadMagData as an empty string.
                Map<DataSource, String> tracksData = this.getTrackDataMap();

                for (DataSource currentTrack : dataType)
                {
                    // Track3 is requested as "3"; every other source is requested by its own flag
                    // value.
                    String track = Integer.toString(currentTrack == DataSource.Track3 ? 3 : currentTrack.getValue());
                    String trackData = this.zxpPrn.readMagTrack(track, new ZXPBase.Response(), error);

                    if (this.isMagReadError(error))
                    {
                        // A failed track is stored as an empty string, and the remaining tracks
                        // are still read.
                        trackData = "";
                    }

                    tracksData.put(currentTrack, trackData);
                }

                this.zxpPrn.setReadMagData(activeJobId, tracksData.get(DataSource.Track1), tracksData.get(DataSource.Track2), tracksData.get(DataSource.Track3));
            }
        }
    }

    /**
     * Method used to handle smart card operations
     * 
     * @param error
     *            The error object.
     */
    private void processSmartCard(CardError error)
    {
        try
        {
            String errorCondition = "";
            String syncCondition = "";
            SmartCardType smartCardType = SmartCardType.None;

            if (jobVars.jobSettings.get("smart_card.contact").equalsIgnoreCase("yes"))
            {
                smartCardType = SmartCardType.Contact;
            }

            // Contactless overrides contact when both are set. Both keys must exist, because get
            // returns null for a missing key and the comparison then throws.
            if (!jobVars.jobSettings.get("smart_card.contactless").equalsIgnoreCase("None"))
            {
                smartCardType = SmartCardType.Contactless;
            }

            if (smartCardType != SmartCardType.None)
            {
                int activeJobId = Integer.parseInt(jobVars.jobSettings.get("job_id"));
                int copiesRequested = Integer.parseInt(jobVars.jobSettings.get("copies_requested"));
                int copiesCompleted = Integer.parseInt(jobVars.jobSettings.get("copies_completed"));

                // magOnly reads smartcard_only here. With yes and a destination other than Hold,
                // the contact card is not flipped afterwards.
                boolean magOnly = jobVars.jobSettings.get("smartcard_only").equalsIgnoreCase("yes");
                CardDestination cardDest = CardDestination.valueOf(jobVars.jobSettings.get("card.destination"));

                switch (smartCardType)
                {
                case Contact:
                    if (!checkForJobCancel(activeJobId))
                    {
                        this.loadContactCard(error);
                        if (!checkForJobCancel(activeJobId))
                        {
                            syncCondition = "at_station";
                        }
                    }
                    break;
                case Contactless:
                    this.loadContactlessCard(error);
                    if (!checkForJobCancel(activeJobId))
                    {
                        errorCondition = "at_station";
                    }
                    break;
                }

                if (!checkForJobCancel(activeJobId))
                {
                    updateJobStatus(activeJobId, "in_progress", error.getID(), copiesCompleted,
                            copiesRequested, "", syncCondition, errorCondition);

                    // The mutexes are released while the card waits at the station. The wait ends
                    // on setJobResumeFlag or on a cancel of this job.
                    this.releaseMutexes();

                    while (!resumeJob)
                    {
                        Sleeper.sleep(100);
                        if (checkForJobCancel(activeJobId))
                        {
                            resumeJob = true;
                            break;
                        }
                    }

                    this.updateJobStatus(activeJobId, "in_progress", error.getID(), copiesCompleted, copiesRequested, "", syncCondition, errorCondition);

                    while (!this.acquireMutexes())
                    {
                        Sleeper.sleep(100);
                    }

                    // Cleared only after the mutexes are back, so the next smart card wait starts
                    // from false.
                    resumeJob = false;

                    if (!checkForJobCancel(activeJobId))
                    {
                        this.updateJobStatus(activeJobId, "in_progress", error.getID(), copiesCompleted, copiesRequested, "", "", "");
                        this.endSmartCard(smartCardType, error);

                        if (!checkForJobCancel(activeJobId) && smartCardType == SmartCardType.Contact && (!magOnly || cardDest == CardDestination.Hold))
                        {
                            this.flipCard(error);
                        }
                    }
                }
            }
        }
        finally
        {
            // This also runs when an exception leaves the try, so the caller always gets both
            // mutexes back. The loop has no cancel exit.
            while (true)
            {
                if (this.acquireMutexes())
                {
                    break;
                }
                Sleeper.sleep(100);
            }
        }
    }

    /**
     * Method used to send the E2 command to interrogate the device about problematic error code conditions
     * 
     * @param error
     *            The error object.
     */
    private void readCmdResponse(CardError error)
    {
        ZXPBase.Response resp = new ZXPBase.Response();
        this.zxpPrn.sendE2(resp, error);
        if (error.getID() != 0)
        {
            pollErrorStatus(error);
        }
    }

    /**
     * Method used to send the E2 command to interrogate the printer about problematic error code conditions
     * 
     * @param error
     *            The error object.
     * @return If the E2 command is successful this method will return true, otherwise it will return false.
     */
    private boolean readCmdResponseEx(CardError error)
    {
        ZXPBase.Response resp = new ZXPBase.Response();
        this.zxpPrn.sendE2(resp, error);

        // Unlike readCmdResponse, this never polls; pollErrorStatus calls it because
        // readCmdResponse would re-enter pollErrorStatus.
        return (error.getID() == 0);
    }

    /**
     * Method used to release the locks the current job processing thread has on the device
     */
    private void releaseMutexes()
    {
        try
        {
            // mutex is released before symMutex, the reverse of acquireMutexes. Each step ignores
            // its own exceptions, so a failure on one still lets the other go.
            if (this.getMutexLockedFlag() == 1)
            {
                mutex.unlock();
                this.setMutexLockedFlag(0);
            }
        }
        catch (Exception e)
        {
        }

        try
        {
            if (this.getSymMutexLockedFlag() == 1)
            {
                symMutex.unlock();
                this.setSymMutexLockedFlag(0);
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Method used to write a data block to the printer.
     * 
     * @param dataStr
     *            The data string to write to the printer.
     * @param error
     *            The error object.
     * @param withReturn
     *            A boolean flag indicating if a trailing carriage return is wanted or not.
     * @throws LogStreamException
     *             if logging is enabled and an I/O error occurs while writing to the log stream.
     * @throws SettingsException
     *             Thrown if the ISO-8859-1 encoding is not supported.
     */
    private void sendCommand(String dataStr, CardError error, boolean withReturn) throws LogStreamException, SettingsException
    {
        String tmpStr = null;

        // Every command starts with ESC (0x1B). The CR terminator is added only when withReturn is
        // true; the GS headers are sent without it, and sendImageData appends the CR after the
        // image bytes.
        if (withReturn)
        {
            tmpStr = "\u001b" + dataStr + "\r";
        }
        else
        {
            tmpStr = "\u001b" + dataStr;
        }

        try
        {
            // ISO-8859-1 encodes every char as one byte, with unmappable chars becoming '?', so
            // tmpStr.length() equals the array length.
            byte[] dataArr = tmpStr.getBytes("ISO-8859-1");
            this.zxpPrn.writeData(dataArr, tmpStr.length(), error);
        }
        catch (UnsupportedEncodingException e)
        {
            throw new SettingsException(e.getLocalizedMessage(), e);
        }

        Helpers.checkForError(error, new ZXPBase.Response());
    }

    /**
     * Method used to set the offset values for half panel positioning
     * 
     * @param ribbon
     *            The description of the ribbon, i.e. HALF_YMCKOKO or THIRD_YMCKOK
     * @param frontOffset
     *            The front offset value for the half panel positioning
     * @param backOffset
     *            The back offset value for the half panel positioning
     * @param error
     *            The error object.
     */
    private void sendHalfPanelCommand(String ribbon, String frontOffset, String backOffset, CardError error)
    {
        // Offsets are sent only for ribbon names containing HALF or THIRD, and only with image
        // data.
        if (hasImageData() && (ribbon.contains("HALF") || ribbon.contains("THIRD")))
        {
            zxpPrn.setHalfPanelOffset(frontOffset, backOffset, new ZXPBase.Response(), error);
            Helpers.checkForError(error, new ZXPBase.Response());
        }
    }

    /**
     * Method used to send image data to the printer
     * 
     * @param frontImageData
     *            A byte[] containing the image data.
     * @param error
     *            The error object.
     * @throws LogStreamException
     *             if logging is enabled and an I/O error occurs while writing to the log stream.
     */
    private void sendImageData(byte[] frontImageData, CardError error) throws LogStreamException
    {
        final int MAX_BUFFER = 4096;

        // A single CR (0x0d) is appended after the image bytes.
        byte[] byteArr = new byte[frontImageData.length + 1];
        System.arraycopy(frontImageData, 0, byteArr, 0, frontImageData.length);
        byteArr[byteArr.length - 1] = 0x0d;

        int byteArrLen = byteArr.length;
        int counter = 0;

        // Data is written in blocks of at most 4096 bytes. Each block buffer is 4096 long, but
        // only copyLen bytes are passed. Example: 10000 image bytes plus the CR make 10001, sent
        // as 4096, 4096 and 1809. An empty array still sends one block holding just the CR.
        while (byteArrLen > 0)
        {
            byte[] block = new byte[MAX_BUFFER];
            int offset = counter * MAX_BUFFER;
            counter++;
            int copyLen = 0;

            if (byteArrLen >= MAX_BUFFER)
            {
                copyLen = MAX_BUFFER;
                byteArrLen -= MAX_BUFFER;
                System.arraycopy(byteArr, offset, block, 0, copyLen);
            }
            else
            {
                copyLen = byteArrLen;
                byteArrLen = 0;
                System.arraycopy(byteArr, offset, block, 0, copyLen);
            }

            zxpPrn.writeData(block, copyLen, error);
            Helpers.checkForError(error, new ZXPBase.Response());
        }
    }

    /**
     * Method used to send any job commands to the printer
     * 
     * @param error
     *            The error object.
     * @throws LogStreamException
     *             if logging is enabled and an I/O error occurs while writing to the log stream.
     */
    private void sendJobInitCommands(CardError error) throws LogStreamException, SettingsException
    {
        String jobCmd = buildJobCommand();
        if (!jobCmd.isEmpty())
        {
            this.sendCommand(jobCmd, error, true);
        }
    }

    /**
     * Method used to send the MASTER command to the printer
     * 
     * @param error
     *            The error object.
     * @throws LogStreamException
     *             if logging is enabled and an I/O error occurs while writing to the log stream.
     * @throws SettingsException
     *             Thrown if the command could not be encoded.
     */
    private void sendMasterCommand(CardError error) throws LogStreamException, SettingsException
    {
        this.sendCommand("MASTER", error, true);
    }

    /**
     * Method used to send the mono print model command
     * 
     * @param ribbonDesc
     *            The description of the ribbon
     * @param printType
     *            The value of the PrintType enum
     * @param error
     *            The error object.
     */
    private void sendMonoSizeCommand(String ribbonDesc, PrintType printType, CardError error)
    {
        if (hasImageData() && ribbonDesc.compareToIgnoreCase("MONO") == 0)
        {
            // MonoKHigh and MonoWhiteHigh select size 1; every other print type selects 0. Nothing
            // is sent unless the ribbon is MONO and there is image data.
            switch (printType)
            {
            case MonoKHigh:
            case MonoWhiteHigh:
                zxpPrn.setMonoSize("1", new ZXPBase.Response(), error);
                break;
            default:
                zxpPrn.setMonoSize("0", new ZXPBase.Response(), error);
                break;
            }
        }
    }

    /**
     * Method used to send the print optimization value to the printer
     * 
     * @param error
     *            The error object.
     */
    private void sendPrintOptimizationCommand(CardError error)
    {
        if (jobVars.jobSettings.containsKey("image.print_optimization"))
        {
            String newMode = jobVars.jobSettings.get("image.print_optimization");
            ZXPBase.Response resp = new ZXPBase.Response();

            String retMode = zxpPrn.getPrintOptimizationMode(resp, error);

            // The mode is written only when it differs, compared without regard to case.
            if (!retMode.equalsIgnoreCase(newMode))
            {
                zxpPrn.setPrintOptimizationMode(newMode, resp, error);
            }
        }
    }

    /*
     * Method used to set the ATM mode command to the printer
     * 
     * @param error
     * 
     * @throws SettingsException
     * Thrown if an error occurs during integer parsing (NumberFormatException).
     */
    private void setATMMode(CardError error) throws SettingsException
    {
        ATMMode device_ATMMode = ATMMode.fromInteger(
                Integer.parseInt(((ZxpSettings) settings).getSettingById("card.atm_mode", error).getValue()));
        
        CardSource currentCardSource = CardSource.fromString(jobVars.jobSettings.get("card.source"));

        // The feed mode is written only when the device setting differs from what the card source
        // expects: ATM expects 1, Feeder 0 and AutoDetect 2. Any other source sends nothing.
        if ((currentCardSource == CardSource.ATM && device_ATMMode.getValue() != 1) || (currentCardSource == CardSource.Feeder && device_ATMMode.getValue() != 0) || (currentCardSource == CardSource.AutoDetect && device_ATMMode.getValue() != 2))
        {
            ZXPBase.Response resp = new ZXPBase.Response();
            if (currentCardSource == CardSource.ATM)
            {
                zxpPrn.setATMFeedMode(Integer.toString(ATMMode.ATM.getValue()), resp, error);
            }
            else if (currentCardSource == CardSource.Feeder)
            {
                zxpPrn.setATMFeedMode(Integer.toString(ATMMode.Feeder.getValue()), resp, error);
            }
            else if (currentCardSource == CardSource.AutoDetect)
            {
                zxpPrn.setATMFeedMode(Integer.toString(ATMMode.Auto.getValue()), resp, error);
            }

            Helpers.checkForError(error, new ZXPBase.Response());
        }
    }

    /**
     * Method that will set the active job ID value
     * 
     * @param activeJobId
     *            The ID of the active job
     */
    private void setActiveJob(int activeJobId)
    {
        activeJobID.set(activeJobId);
    }

    /**
     * Method used to set the mag card reader eject on mag ERE (read error) behavior
     * 
     * @param ereFlag
     *            The failure flag
     * @param error
     *            The error object.
     * @param status
     *            The status of the mag card reader
     */
    private void setEjectOnReadError(int ereFlag, CardError error, String status)
    {
        ZXPBase.Response resp = new ZXPBase.Response();

        zxpPrn.setMagEreMode(Integer.toString(ereFlag), resp, error);

        if (error.getID() != 0)
        {
            pollErrorStatus(error, status, "", "");
        }
    }

    /**
     * Method used to set the mag card reader coercivity
     * 
     * @param coercivity
     *            The Coercivity enum value
     * @param error
     *            The error object.
     */
    private void setMagCoercivity(CoercivityType coercivity, CardError error, String status)
    {
        String coercivityStr = "";
        if (coercivity == CoercivityType.Low)
        {
            coercivityStr = "0";
        }
        else
        {
            coercivityStr = "1";
        }

        ZXPBase.Response resp = new ZXPBase.Response();
        zxpPrn.setMagCoercivity(coercivityStr, resp, error);

        if (error.getID() != 0)
        {
            this.pollErrorStatus(error, status, "", "");
        }
    }

    /**
     * Method used to set the mag card reader encoding type
     * 
     * @param encodingType
     *            The MagEncoding enum value
     * @param error
     *            The error object.
     */
    private void setMagEncodeType(MagEncodingType encodingType, CardError error, String status)
    {
        String tmpStr = "";
        if (encodingType == MagEncodingType.JIS)
        {
            tmpStr = "0";
        }
        else
        {
            tmpStr = "1";
        }

        ZXPBase.Response resp = new ZXPBase.Response();
        zxpPrn.setMagEncodeType(tmpStr, resp, error);

        if (error.getID() != 0)
        {
            this.pollErrorStatus(error, status, "", "");
        }
    }

    /**
     * Method used to set the mag track density
     * 
     * @param trackNum
     *            The track types enum value
     * @param trackDensity
     *            The track data density value
     * @param error
     *            The error object.
     * @param status
     *            The status description
     */
    private void setMagTrackDensity(TrackNumber trackNum, String trackDensity, CardError error, String status)
    {
        ZXPBase.Response resp = new ZXPBase.Response();
        zxpPrn.setMagTrackDensity(trackNum, trackDensity, resp, error);

        if (error.getID() != 0)
        {
            this.pollErrorStatus(error, status, "", "");
        }
    }

    /**
     * Method used to set the mag encoding verification flag
     * 
     * @param verifyEncode
     *            The state flag
     * @param error
     *            The error object.
     * @param status
     *            The status description
     */
    private void setMagVerify(boolean verifyEncode, CardError error, String status)
    {
        String tmpStr = "";
        if (!verifyEncode)
        {
            tmpStr = "0";
        }
        else
        {
            tmpStr = "1";
        }

        ZXPBase.Response resp = new ZXPBase.Response();
        zxpPrn.setMagVerify(tmpStr, resp, error);

        if (error.getID() != 0)
        {
            this.pollErrorStatus(error, status, "", "");
        }
    }

    /**
     * Method that will set the job locked status flag value
     * 
     * @param state
     *            The state of the job locked status flag value
     */
    private void setMutexLockedFlag(int state)
    {
        mutexLocked.set(state);
    }

    /**
     * Method that will set the value passed to the thread loop to indicate when to stop it.
     * 
     * @param state
     *            The value passed to the thread loop to indicate when to stop it.
     */
    private void setStopJobThreadFlag(int state)
    {
        stopThread.set(state);
    }

    /**
     * Method that will set the locked status flag of the mutex for jobs with the same connection object
     * 
     * @param state
     *            The locked status flag of the connection mutex
     */
    private void setSymMutexLockedFlag(int state)
    {
        symLocked.set(state);
    }

    /**
     * Method used to synch the card in the printer.
     * 
     * @param error
     *            The error object.
     * @param status
     *            The status of the synced card
     */
    private void synchCard(CardError error, String status)
    {
        ZXPBase.Response resp = new ZXPBase.Response();
        this.zxpPrn.synchCard(resp, error);

        if (error.getID() != 0)
        {
            pollErrorStatus(error, "", "", status);
        }
    }

    /**
     * Method used to unload the contact smart card.
     * 
     * @param error
     *            The error object.
     * @param status
     *            The status of the unloaded card
     */
    private void unloadContactCard(CardError error, String status)
    {
        ZXPBase.Response resp = new ZXPBase.Response();
        this.zxpPrn.unloadContactSmartcard(resp, error);

        if (error.getID() != 0)
        {
            pollErrorStatus(error, "", status, "");
        }
    }

    /**
     * Method used to update the status of a job
     * 
     * @param activeJobId
     *            The ID of the active job
     * @param status
     *            The status of the active job
     * @param errorId
     *            If there is an error then the ID of that error and it can passed to this method.
     * @param copiesComplete
     *            The number of copies that have been printed
     * @param copiesRequested
     *            The number of copies requested to be printed
     * @param timeCondReason
     *            The time conditional reason
     * @param mageEncReason
     *            The mag encoding reason
     * @param scSyncReason
     *            The smart card sync reason
     */
    private void updateJobStatus(int activeJobId, String status, int errorId, int copiesComplete, int copiesRequested, String timeCondReason, String mageEncReason, String scSyncReason)
    {
        // Every status update in this class goes through this one fixed mutex name, so updates are
        // serialized. The CardError from setJobStatus is discarded, so a failed status update
        // never changes the job's error.
        Mutex atomicMutex = new Mutex("Global_ZXP3-AtomicOperation-UpdateJobStatus");

        try
        {
            atomicMutex.lock();

            CardError error = new CardError();

            this.zxpPrn.setJobStatus(activeJobId, status, errorId, copiesComplete, copiesRequested, timeCondReason, mageEncReason, scSyncReason, error);
        }
        finally
        {
            atomicMutex.unlock();
        }
    }

    /**
     * Method used to wait on a pending job to be printed
     */
    private void waitForPendingJob()
    {
        for (;;)
        {
            try
            {
                int activeLastJobId = 0;

                if (lastJobVars.jobSettings.size() != 0)
                {
                    activeLastJobId = Integer.parseInt(lastJobVars.jobSettings.get("job_id"));
                }

                boolean jobQueueIsEmpty = CheckJobQueueEmpty();
                boolean currentReprintStatus = reprintJob;

                if (!jobQueueIsEmpty)
                {
                    // A pending reprint takes precedence over the queue: the stored last job is
                    // copied in and the queue is left untouched.
                    if (currentReprintStatus && activeLastJobId > 0)
                    {
                        reprintJob = false;

                        if (jobVars != null)
                        {
                            jobVars.resetJobVars();
                        }
                        else
                        {
                            jobVars = new ZxpJobVariables();
                        }

                        // Every job is copied (the object, its image data and its settings map),
                        // so copies_completed updates made while processing never reach the queued
                        // entry or lastJobVars.
                        jobVars = lastJobVars.clone();
                        jobVars.jobImageData = lastJobVars.jobImageData.clone();
                        jobVars.jobSettings = zxpPrn.copyJobSettingsMap(lastJobVars.jobSettings);
                    }
                    else
                    {
                        if (jobVars != null)
                        {
                            jobVars.resetJobVars();
                        }
                        else
                        {
                            jobVars = new ZxpJobVariables();
                        }

                        ZxpJobVariables tmpjobVar;
                        synchronized (this)
                        {
                            tmpjobVar = jobQueue.poll();
                        }
                        jobVars = tmpjobVar.clone();
                        jobVars.jobImageData = tmpjobVar.jobImageData.clone();
                        jobVars.jobSettings = zxpPrn.copyJobSettingsMap(tmpjobVar.jobSettings);
                    }

                    break;
                }

                // With an empty queue, a reprint request puts lastJobVars itself back in the
                // queue. reprintJob is cleared first, so the next pass polls it like any other
                // job.
                if (currentReprintStatus && activeLastJobId > 0)
                {
                    reprintJob = false;
                    this.AddToJobQueue(lastJobVars);
                    updateJobStatus(activeLastJobId, "processing", 0, 0, Integer.parseInt(lastJobVars.jobSettings.get("copies_requested")), "", "", "");
                }

                // The stop flag is honoured here only while the queue is empty. A job already
                // taken breaks out above, and processJob checks the flag again.
                if (getStopJobThreadFlag() == 1)
                {
                    return;
                }

                Sleeper.sleep(100);
            }
            catch (Exception e)
            {
                // Errors are printed and the wait continues; the loop ends only by finding a job
                // or by the stop flag.
                System.out.println(e.getLocalizedMessage());
            }
        }
    }

    // ****************************************************************************************************
    //
    // PUBLIC FUNCS
    //
    // ****************************************************************************************************

    /**
     * Method that will add a job to the queue that is to be processed
     * 
     * @param jobId
     *            The ID of the job to be added to the job queue.
     * @return Always false.
     */
    public boolean addJobToQueue(int jobId)
    {
        synchronized (this)
        {
            try
            {
                // A job not in jobVarMap is ignored. The map's own object is queued, and
                // waitForPendingJob copies it when it is taken. Any exception, including one from
                // the status update, is swallowed, and the method still returns false.
                if (zxpPrn.jobVarMap.containsKey(jobId))
                {
                    ZxpJobVariables jobVar = zxpPrn.jobVarMap.get(jobId);

                    if (jobQueue.offer(jobVar))
                    {
                        updateJobStatus(jobId, "processing", 0, 0, Integer.parseInt(jobVar.jobSettings.get("copies_requested")), "", "", "");
                    }
                }
            }
            catch (Exception e)
            {
            }
        }
        return false;
    }

    /**
     * Method that will return the ID of the active job
     * 
     * @return The ID of the active job
     */
    public int getActiveJob()
    {
        return activeJobID.get();
    }

    /**
     * Method that will return the number of pending jobs in the queue
     * 
     * @return The number of pending jobs in the queue
     */
    public synchronized int getPendingJobCount()
    {
        return this.jobQueue.size();
    }

    /**
     * Method that will handle prefeed or not for a non-printed print job.
     * 
     * @param error
     *            The error object.
     * @throws SettingsException
     *             if an error occurs while parsing an integers (NumberFormatException)
     */
    public void handlePrefeedForNonPrintJob(CardError error) throws SettingsException
    {
        CardDestination cardDest = CardDestination.valueOf(jobVars.jobSettings.get("card.destination"));
        boolean magOnly = jobVars.jobSettings.get("mag_only").equalsIgnoreCase("yes");
        boolean smartcardOnly = jobVars.jobSettings.get("smartcard_only").equalsIgnoreCase("yes");

        EnumSet<DataSource> dataSource = getDataSource();

        // Prefeed applies only to jobs without a print step (mag_only or smartcard_only) whose
        // destination is Eject. mag_only, smartcard_only and card.destination must exist.
        if (magOnly || (magOnly && (!dataSource.contains(DataSource.None))) || smartcardOnly)
        {
            if (cardDest == CardDestination.Eject)
            {
                String prefeedValue = ((ZxpSettings) settings).getSettingById("card.prefeed_mode", error).getValue();

                try
                {
                    // A card.prefeed_mode of 1 loads the next card right away; a non-numeric value
                    // becomes a SettingsException.
                    if (Integer.parseInt(prefeedValue) == 1)
                    {
                        if (!zxpPrn.isOpen())
                        {
                            this.openDevice(error);
                        }
                        ZXPBase.Response resp = new ZXPBase.Response();
                        this.zxpPrn.loadCard(resp, error);
                    }
                }
                catch (NumberFormatException e)
                {
                    throw new SettingsException(e.getLocalizedMessage(), e);
                }
            }
        }
    }

    /**
     * Method that will process the cancellation of a job
     * 
     * @param error
     *            The error object.
     * @param userCanceled
     *            If the cancellation of the job was initiated by the user then the value will be true. Otherwise if the cancellation was initiated
     *            by something else, i.e. an error condition then the value will be false.
     * @return The status of the canceled job
     */
    public String processCanceledJob(CardError error, boolean userCanceled)
    {
        String cancelJobStatus = "";

        // Without a retry the job is final: the status depends on whether the user canceled, and
        // job_id 0 in lastJobVars blocks a later reprint.
        if (!retryJob)
        {
            if (userCanceled)
            {
                cancelJobStatus = "cancelled_by_user";
            }
            else
            {
                cancelJobStatus = "cancelled_by_error";
            }

            lastJobVars.jobSettings.put("job_id", "0");
        }
        else
        {
            // With a retry the job is reported as processing and saved as the last job with
            // copies_completed 0, so processJob's reprint path runs it again from the first copy.
            cancelJobStatus = "processing";
            error.clear();

            jobVars.jobSettings.put("copies_completed", "0");

            if (lastJobVars != null)
            {
                lastJobVars.resetJobVars();
            }
            else
            {
                lastJobVars = new ZxpJobVariables();
            }
            
            lastJobVars = jobVars.clone();
            lastJobVars.jobImageData = jobVars.jobImageData.clone();
            lastJobVars.jobSettings = zxpPrn.copyJobSettingsMap(jobVars.jobSettings);
        }

        return cancelJobStatus;
    }

    /**
     * Runs the job thread loop that keeps waiting for jobs to process.
     */
    public void processJob()
    {
        final String CANCEL_SOFTWARE_ERROR = "65004";

        this.setStopJobThreadFlag(0);
        threadRunning = true;

        // Both names depend only on the connection, so two instances on the same connection build
        // mutexes with identical names. They are built once and kept until mutexCleanUp.
        if (symMutex == null)
        {
            symMutex = new Mutex("Global_ZXP3-Mutex-" + zxpPrn.getConnection().toString());
        }

        if (mutex == null)
        {
            mutex = new Mutex("Global_ZXP3-AtomicOperation-" + zxpPrn.getConnection().getSimpleConnectionName());
        }

        // Both flags start cleared; the mutexes are taken per job, not held while the thread is
        // idle.
        this.setMutexLockedFlag(0);
        this.setSymMutexLockedFlag(0);

        while (getStopJobThreadFlag() == 0)
        {
            waitForPendingJob();

            if (getStopJobThreadFlag() == 1)
            {
                break;
            }

            // job_id is parsed outside the per-job try, so a bad value is not handled by the catch
            // below.
            int activeJobId = Integer.parseInt(jobVars.jobSettings.get("job_id"));
            this.setActiveJob(activeJobId);

            CardError error = new CardError();
            boolean jobCanceled = false;
            boolean destSet = true;
            int copiesRequested = 0;
            int copiesCompleted = 0;

            try
            {
                for (;;)
                {
                    // Waits here until acquireMutexes reports both mutexes held; the first call
                    // from a released state always returns false.
                    if (!this.acquireMutexes())
                    {
                        Sleeper.sleep(100);
                        continue;
                    }

                    String ribbonDesc = jobVars.jobSettings.get("media_info.ribbon.description");
                    String frontOffset = jobVars.jobSettings.get("offset_front");
                    String backOffset = jobVars.jobSettings.get("offset_back");
                    // print_type defaults to Color when it is absent; every other key read here
                    // must exist.
                    PrintType printType = jobVars.jobSettings.containsKey("print_type") ? PrintType.valueOf(jobVars.jobSettings.get("print_type")) : PrintType.Color;
                    CardSource cardSource = CardSource.fromString(jobVars.jobSettings.get("card.source"));
                    CardDestination cardDest = CardDestination.valueOf(jobVars.jobSettings.get("card.destination"));
                    boolean deleteAfter = jobVars.jobSettings.get("delete_after").equalsIgnoreCase("yes");
                    boolean magOnly = jobVars.jobSettings.get("mag_only").equalsIgnoreCase("yes");
                    copiesRequested = Integer.parseInt(jobVars.jobSettings.get("copies_requested"));
                    copiesCompleted = Integer.parseInt(jobVars.jobSettings.get("copies_completed"));
                    EnumSet<DataSource> dataSource = getDataSource();

                    if (!checkForJobCancel(activeJobId))
                    {
                        // The first copy is processed before the copy count is checked
                        do
                        {
                            error.clear();
                            jobCanceled = checkForJobCancel(activeJobId);
                            if (jobCanceled)
                            {
                                break;
                            }

                            updateJobStatus(activeJobId, "in_progress", error.getID(), copiesCompleted, copiesRequested, "", "", "");

                            jobCanceled = checkForJobCancel(activeJobId);
                            if (jobCanceled)
                            {
                                break;
                            }

                            // Each copy opens the device, checks the device status before any card
                            // moves, and closes its stream at the end.
                            openDevice(error);
                            checkDeviceStatus(error);
                            if (error.getID() != 0)
                            {
                                break;
                            }

                            sendMonoSizeCommand(ribbonDesc, printType, error);
                            jobCanceled = checkForJobCancel(activeJobId);
                            if (jobCanceled)
                            {
                                break;
                            }
                            if (error.getID() != 0)
                            {
                                break;
                            }

                            sendPrintOptimizationCommand(error);
                            jobCanceled = checkForJobCancel(activeJobId);
                            if (jobCanceled)
                            {
                                break;
                            }
                            if (error.getID() != 0)
                            {
                                break;
                            }

                            boolean hasSCJob = hasSmartcardJob();

                            // With an internal card source there is no ATM mode, no loadCard call
                            // and no in_progress update here. For the other sources, a smart card
                            // job is loaded and processed before the job init commands, and any
                            // other job is loaded after them.
                            if (cardSource != CardSource.Internal)
                            {
                                setATMMode(error);

                                jobCanceled = checkForJobCancel(activeJobId);
                                if (jobCanceled)
                                {
                                    break;
                                }
                                if (error.getID() != 0)
                                {
                                    break;
                                }
                                sendMasterCommand(error);

                                if (hasSCJob)
                                {
                                    loadCard(error);
                                    jobCanceled = checkForJobCancel(activeJobId);
                                    if (jobCanceled)
                                    {
                                        break;
                                    }
                                    if (error.getID() != 0)
                                    {
                                        break;
                                    }

                                    processSmartCard(error);
                                    jobCanceled = checkForJobCancel(activeJobId);
                                    if (jobCanceled)
                                    {
                                        break;
                                    }
                                    if (error.getID() != 0)
                                    {
                                        break;
                                    }
                                }

                                sendJobInitCommands(error);
                                sendHalfPanelCommand(ribbonDesc, frontOffset, backOffset, error);

                                if (!hasSCJob)
                                {
                                    loadCard(error);
                                    jobCanceled = checkForJobCancel(activeJobId);
                                    if (jobCanceled)
                                    {
                                        break;
                                    }
                                    if (error.getID() != 0)
                                    {
                                        break;
                                    }
                                }
                                this.updateJobStatus(activeJobId, "in_progress", error.getID(), copiesCompleted, copiesRequested, "", "", "");
                            }
                            else
                            {
                                sendMasterCommand(error);
                                if (hasSCJob)
                                {
                                    processSmartCard(error);
                                    jobCanceled = checkForJobCancel(activeJobId);
                                    if (jobCanceled)
                                    {
                                        break;
                                    }
                                    if (error.getID() != 0)
                                    {
                                        break;
                                    }
                                }

                                sendJobInitCommands(error);
                                sendHalfPanelCommand(ribbonDesc, frontOffset, backOffset, error);
                            }

                            jobCanceled = checkForJobCancel(activeJobId);
                            if (jobCanceled)
                            {
                                break;
                            }
                            if (error.getID() != 0)
                            {
                                break;
                            }
                            processMag(dataSource, magOnly, error);

                            jobCanceled = checkForJobCancel(activeJobId);
                            if (jobCanceled)
                            {
                                break;
                            }
                            if (error.getID() != 0)
                            {
                                break;
                            }
                            printCard(error);

                            jobCanceled = checkForJobCancel(activeJobId);
                            if (jobCanceled)
                            {
                                break;
                            }
                            if (error.getID() != 0)
                            {
                                break;
                            }
                            this.pollErrorStatus(error);

                            jobCanceled = checkForJobCancel(activeJobId);
                            if (jobCanceled)
                            {
                                break;
                            }
                            if (error.getID() != 0)
                            {
                                break;
                            }

                            // The destination with ordinal 2 is synched, every other destination is ejected
                            switch (cardDest.ordinal())
                            {
                            case 2:
                                this.zxpPrn.synchCard(new ZXPBase.Response(), error);
                                if (error.getID() == 0)
                                {
                                    this.updateJobStatus(activeJobId, "in_progress", error.getID(), copiesCompleted, copiesRequested, "", "", "");
                                }
                                else
                                {
                                    pollErrorStatus(error);
                                    jobCanceled = checkForJobCancel(activeJobId);
                                    if (jobCanceled)
                                    {
                                        // This break leaves only the switch, not the do-while. The
                                        // copy is still closed and counted below, and the loop's
                                        // first cancel check then ends it.
                                        break;
                                    }
                                    if (error.getID() != 0)
                                    {
                                        destSet = false;
                                    }
                                }
                                break;
                            default:
                                this.updateJobStatus(activeJobId, "ejecting_eject", error.getID(), copiesCompleted, copiesRequested, "", "", "");

                                ejectCard(error);
                                // With an ATM source, a 7039 from the eject is not kept. Only 7025
                                // and 7039 go through alarm polling; any other eject error is
                                // cleared and the copy counts as ejected.
                                if ((cardSource == CardSource.ATM) && (error.getID() == 7039))
                                {
                                    error.clear();
                                }
                                if (error.getID() == 7025 || error.getID() == 7039)
                                {
                                    pollErrorStatus(error);
                                    jobCanceled = checkForJobCancel(activeJobId);
                                    if (jobCanceled)
                                    {
                                        // As in the synch case, this break leaves only the switch;
                                        // the next pass of the do-while stops at its first cancel
                                        // check.
                                        break;
                                    }
                                    if (error.getID() != 0)
                                    {
                                        destSet = false;
                                    }
                                }
                                else
                                {
                                    error.clear();
                                    this.updateJobStatus(activeJobId, "ejecting_eject", error.getID(), copiesCompleted, copiesRequested, "", "", "");
                                }
                                break;
                            }

                            zxpPrn.closeDeviceStream();
                            // copies_completed is written back after every copy. Example:
                            // copies_requested 3 runs the body three times, and copies_requested 0
                            // still runs it once.
                            copiesCompleted++;
                            jobVars.jobSettings.put("copies_completed", Integer.toString(copiesCompleted));
                        }
                        while (copiesCompleted < copiesRequested);

                        // There are three outcomes. A clean finish gives done_ok. An error with
                        // the destination step reached gives done_error, with buffers flushed and
                        // the card ejected. A cancel or a failed synch or eject (destSet false)
                        // goes through processCanceledJob.
                        if (error.getID() == 0 && !jobCanceled && destSet)
                        {
                            this.handlePrefeedForNonPrintJob(error);

                            if (!deleteAfter)
                            {
                                this.storeLastJob(activeJobId, deleteAfter);
                            }
                            else
                            {
                                lastJobVars.jobSettings.put("job_id", "0");
                            }

                            // handlePrefeedForNonPrintJob may set the error; with an ATM source, a
                            // 7039 is dropped before done_ok is reported.
                            if (cardSource == CardSource.ATM && error.getID() == 7039)
                            {
                                error.clear();
                            }

                            this.updateJobStatus(activeJobId, "done_ok", error.getID(), copiesCompleted, copiesRequested, "", "", "");
                        }
                        else if (!jobCanceled && destSet)
                        {
                            // Saved before cancelActiveJob, because that clears the error.
                            int jobStatus = error.getID();

                            this.cancelActiveJob(error);

                            this.updateJobStatus(activeJobId, "done_error", jobStatus, copiesCompleted, copiesRequested, "", "", "");

                            // job_id 0 in lastJobVars marks that no job is available for reprint.
                            lastJobVars.jobSettings.put("job_id", "0");

                            this.handlePrefeedForNonPrintJob(error);
                        }
                        else
                        {
                            this.updateJobStatus(activeJobId, "in_progress", error.getID(), copiesCompleted, copiesRequested, "", "", "");

                            // jobCanceled true gives cancelled_by_user. Reaching here without a
                            // cancel means destSet is false, which gives cancelled_by_error or,
                            // with a retry, processing.
                            this.updateJobStatus(activeJobId, this.processCanceledJob(error, jobCanceled), error.getID(), copiesCompleted, copiesRequested, "", "", "");

                            this.cancelActiveJob(error);

                            this.handlePrefeedForNonPrintJob(error);
                        }

                        // A retry becomes a reprint on the next waitForPendingJob; otherwise jobVars
                        // is reset, and lastJobVars too unless it holds a job kept for reprint.
                        if (retryJob)
                        {
                            retryJob = false;
                            reprintJob = true;
                        }
                        else
                        {
                            jobVars.resetJobVars();
                            if ("0".equals(lastJobVars.jobSettings.get("job_id")))
                            {
                                lastJobVars.resetJobVars();
                            }
                        }
                    }
                    else
                    {
                        this.updateJobStatus(activeJobId, "cancelled_by_user", error.getID(), copiesCompleted, copiesRequested, "", "", "");
                    }

                    break;
                }
            }
            catch (Exception ex)
            {
                // A ConnectionException is reported as cancelled_by_error with code 65004.
                // Anything else, including a missing or unparsable setting, gives a done_error
                // status carrying the message, or the class name when the message is null.
                if (ex instanceof ConnectionException)
                {
                    this.updateJobStatus(activeJobId, "cancelled_by_error", Integer.parseInt(CANCEL_SOFTWARE_ERROR), copiesCompleted, copiesRequested, "", "", "");
                }
                else
                {
                    String errMsg = ex.getMessage();

                    if (errMsg == null)
                    {
                        errMsg = ex.getClass().getSimpleName();
                    }

                    this.updateJobStatus(activeJobId, "done_error (" + errMsg + ")", error.getID(), copiesCompleted, copiesRequested, "", "", "");
                }
            }
            finally
            {
                this.setActiveJob(0);
                this.zxpPrn.closeDeviceStream();
                this.releaseMutexes();
                // Reset so that a cancel aimed at this job, or a cancel of all jobs, does not stop
                // the next job.
                cancelActionID = -1;
            }
        }

        // The finally block releases both mutexes after each job; this covers a stop with either
        // flag still set.
        if (this.getMutexLockedFlag() == 1)
        {
            mutex.unlock();
            this.setMutexLockedFlag(0);
        }

        if (this.getSymMutexLockedFlag() == 1)
        {
            symMutex.unlock();
            this.setSymMutexLockedFlag(0);
        }

        this.setActiveJob(0);
        threadRunning = false;
    }

    /**
     * Method that queues the last job again so that it is reprinted after the jobs already in the queue.
     * 
     * @param copies
     *            The number of copies to print
     * @param error
     *            The error object.
     */
    public void reprintLastJob(int copies, CardError error)
    {
        synchronized (this)
        {
            // An empty settings map or job_id 0 means there is no job to reprint, and error 13003
            // is set.
            int lastJobId = (lastJobVars.jobSettings.size() == 0) ? 0 : Integer.parseInt(lastJobVars.jobSettings.get("job_id"));

            if (lastJobId > 0)
            {
                // copies_requested is changed on lastJobVars itself, and a separate copy is queued
                // behind the jobs already waiting.
                lastJobVars.jobSettings.put("copies_requested", Integer.toString(copies));

                ZxpJobVariables tmpLastJob = lastJobVars.clone();
                tmpLastJob.jobImageData = lastJobVars.jobImageData.clone();
                tmpLastJob.jobSettings = zxpPrn.copyJobSettingsMap(lastJobVars.jobSettings);

                jobQueue.add(tmpLastJob);
                try
                {
                    updateJobStatus(lastJobId, "processing", 0, 0, copies, "", "", "");
                }
                catch (Exception e)
                {
                    // A ConnectionException from the status update is recorded as 65535 in error
                    // and the job stays queued; other exceptions propagate.
                    if (!(e instanceof ConnectionException))
                    {
                        throw e;
                    }
                    error.ERRSET_DESC(65535, e.getLocalizedMessage());
                }
            }
            else
            {
                error.ERRSET_DESC(13003, "No job available for reprint.");
            }
        }
    }

    /**
     * Method used to cancel jobs. Passing 0 will cancel all pending jobs and the active job.
     * 
     * @param jobIDToCancel
     *            The jobIDToCancel can be set to 0 to cancel all jobs in the current jobQueue or with a value that is greater than 0 to kill a job
     *            with an ID equal to jobIDToCancel.
     */
    public void setJobCancelFlag(int jobIDToCancel)
    {
        // Pending entries are removed first, then the flag is set for the active job.
        // checkForJobCancel treats -1 as no cancel, 0 as every job and a positive value as that
        // job_id only.
        this.cancelPendingJobs(jobIDToCancel);

        cancelActionID = jobIDToCancel;

        // Blocks until the active job changes; processJob clears the active ID in its finally. A
        // cancel of 0 returns at once.
        while (jobIDToCancel == this.getActiveJob())
        {
            if (jobIDToCancel == 0)
            {
                break;
            }
            Sleeper.sleep(100);
        }
    }

    /**
     * Method used to let a job that waits on a smart card operation continue.
     */
    public void setJobResumeFlag()
    {
        resumeJob = true;
    }

    /**
     * Method used to start a print job thread.
     * 
     * @return If the print job thread was started successfully this method will return true, otherwise if the thread failed to start then this method
     *         will return false.
     */
    public boolean startJobThread()
    {
        boolean result = true;
        try
        {
            if (!threadRunning)
            {

                Thread jobThreadRef = new Thread(new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            processJob();
                        }
                        catch (Exception jobEx)
                        {

                            // An exception escaping processJob only clears the active job ID here.
                            clearActiveJob(ProcessJob.this);
                        }
                    }
                });

                // Daemon, so the thread does not keep the JVM alive.
                jobThreadRef.setDaemon(true);
                jobThreadRef.start();
            }
        }
        catch (Exception ex)
        {
            result = false;
        }

        return result;
    }

    /**
     * Method used to stop a printer job thread.
     * 
     * @return If job thread was successfully stopped this method will return true.
     * @throws TimeoutException
     *             If the job thread fails to stop in a given amount of time a timeout exception is thrown.
     */
    public boolean stopJobThread() throws TimeoutException
    {
        // The flag is seen only between jobs, so an active job runs to its end first. Polls every
        // 100 ms for up to MAX_THREAD_TIMEOUT (30000 ms).
        this.setStopJobThreadFlag(1);

        final int timeOutMS = MAX_THREAD_TIMEOUT;

        long endTimeMillis = System.currentTimeMillis() + timeOutMS;
        while (threadRunning)
        {
            Sleeper.sleep(100);

            if (System.currentTimeMillis() > endTimeMillis)
            {
                throw new TimeoutException("Timeout waiting for job thread to exit.");
            }
        }

        // mutexCleanUp drops both mutexes, so the next processJob builds them again from the
        // connection.
        mutexCleanUp();
        return true;
    }

    /**
     * Method used to keep a copy of the current job so that it can be recalled if a reprint request shows up.
     * 
     * @param activeJobId
     *            The ID of the active job
     * @param deleteAfterPrint
     *            The delete after print value
     */
    public void storeLastJob(int activeJobId, boolean deleteAfterPrint)
    {
        if (lastJobVars != null)
        {
            lastJobVars.resetJobVars();
        }
        else
        {
            lastJobVars = new ZxpJobVariables();
        }
        
        lastJobVars = jobVars.clone();
        lastJobVars.jobImageData = jobVars.jobImageData.clone();
        lastJobVars.jobSettings = zxpPrn.copyJobSettingsMap(jobVars.jobSettings);
    }

    /**
     * Polls the error status without any delayed condition reasons.
     * 
     * @param error
     *            The card error object.
     */
    private void pollErrorStatus(CardError error)
    {
        this.pollErrorStatus(error, "", "", "");
    }

    /**
     * Rethrows the given throwable without requiring it to be declared.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
