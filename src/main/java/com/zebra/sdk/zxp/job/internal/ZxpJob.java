/*
 * Runs card jobs on one printer connection. Each job method takes a named mutex, copies the
 * current job settings into jobVariables and validates its arguments. Print jobs then store each
 * GraphicsInfo in ZXPPrn's grData and rasterize it through ImageRaster; mag jobs convert their
 * track data into magTrkData. buildJob then assigns an action id, hands the job variables to
 * ZXPPrn and queues the job. Every job method calls cleanUpJobData in a finally block, so state is
 * reset whether queuing succeeded or failed. Construction starts a ProcessJob worker thread and a
 * shutdown hook, and destroy stops both.
 */
package com.zebra.sdk.zxp.job.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.common.card.comm.internal.CardError;
import com.zebra.sdk.common.card.comm.internal.ZMTError;
import com.zebra.sdk.common.card.containers.AlarmInfo;
import com.zebra.sdk.common.card.containers.GraphicsInfo;
import com.zebra.sdk.common.card.containers.JobStatus;
import com.zebra.sdk.common.card.containers.JobStatusInfo;
import com.zebra.sdk.common.card.containers.MagTrackData;
import com.zebra.sdk.common.card.containers.TemplateJob;
import com.zebra.sdk.common.card.enumerations.CardSide;
import com.zebra.sdk.common.card.enumerations.CoercivityType;
import com.zebra.sdk.common.card.enumerations.DataSource;
import com.zebra.sdk.common.card.enumerations.GraphicType;
import com.zebra.sdk.common.card.enumerations.MagEncodingType;
import com.zebra.sdk.common.card.enumerations.MonoConversionType;
import com.zebra.sdk.common.card.enumerations.PrintOptimizationMode;
import com.zebra.sdk.common.card.enumerations.PrintType;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.graphics.ZebraGraphicsI;
import com.zebra.sdk.common.card.job.JobControlProvider;
import com.zebra.sdk.common.card.mutex.internal.Mutex;
import com.zebra.sdk.common.card.mutex.internal.MutexLock;
import com.zebra.sdk.common.card.printer.internal.JobUtilA;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.util.internal.Sleeper;
import com.zebra.sdk.zxp.comm.internal.Helpers;
import com.zebra.sdk.zxp.comm.internal.ZXPBase.Response;
import com.zebra.sdk.zxp.comm.internal.ZXPPrn;
import com.zebra.sdk.zxp.comm.internal.ZXPPrn.GraphicsData;
import com.zebra.sdk.zxp.common.internal.ZxpValidatorUtil;
import com.zebra.sdk.zxp.job.internal.Raster.PanelTypes;
import com.zebra.sdk.zxp.settings.internal.ZxpSettings;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One instance owns one ProcessJob worker thread from construction until destroy. The job methods
 * share ZXPPrn's graphics tables and jobVariables, so each of them locks the mutex named
 * "Global_ZXP3-AtomicOperation-Job" before touching them. Card motion commands use the
 * per-connection MutexLocks instead.
 */
public class ZxpJob extends JobUtilA {

    private Helpers helpers = null;
    /**
     * Printer command layer. The shown code uses its grData table (graphics objects keyed by index
     * 0..n-1), its jobVarMap, its job queue and its cancel, resume and reprint flags.
     */
    private ZXPPrn zxpPrinter = null;
    /**
     * Per-job scratch state. Its jobSettings map is refilled from the settings provider at the
     * start of each job and read by rasterizeImageData, convertTrackData and buildJob.
     * cleanUpJobData resets it after every job.
     */
    private ZxpJobVariables jobVariables = null;
    /**
     * Every use casts this to ZxpJobControl, so the provider passed to the constructor must be of
     * that type.
     */
    private JobControlProvider jobSettings = null;
    /**
     * Created in init and replaceable through setImageRaster. It loads image parameters and turns
     * grData entries into mono, overlay or color panel data.
     */
    private ImageRaster imageRaster = null;
    /**
     * Worker created and started in init. destroy and the shutdown hook stop it, and destroy polls
     * its pending and active counts.
     */
    private ProcessJob processJob = null;

    /**
     * Set by lockMutexes and set back to null by releaseMutexLocks. It is non-null only while a
     * card motion command (eject, feed, flip, move) is running.
     */
    private MutexLock atomic = null; // atomic operation lock
    /**
     * Keyed by connection.toString(), whereas the atomic lock is keyed by the connection's simple
     * name.
     */
    private MutexLock symbolicLock = null;

    /**
     * Upper bound, in milliseconds, on how long destroy waits for pending and active jobs to drain
     * after cancelling.
     */
    private static final long MAX_WAIT_FOR_JOBS_TIMEOUT = 15 * 1000; // ms
    /**
     * Sleep in milliseconds between job status polls in readMagData. A read deadline of N ms
     * therefore allows about N/500 polls.
     */
    private static final int MAG_READ_INTERVAL = 500;
    
    /**
     * Registered with the runtime in init and removed in destroy, which then sets this field to
     * null.
     */
    private OnShuttingDown onShuttingDown;
    
    /**
     * Holds the three mag tracks. An empty string means no data for that track, and
     * convertTrackData overwrites only tracks that were given non-empty input.
     */
    public  class TrackData
    {
        public String track1;
        public String track2;
        public String track3;
        
        
        public TrackData()
        {
            track1 = "";
            track2 = "";
            track3 = "";
        }
    };
    
    
    /**
     * Filled by convertTrackData, where ZxpValidatorUtil.validateMagData checks it, and emptied by
     * clearMagTrackData before each mag job.
     */
    public TrackData magTrkData = new TrackData(); 
    
    /**
     * Gate for populateGraphicsDataStruct, which spins until the value is positive. init and
     * cleanUpJobData set it to 1 and the print methods set it to 0 once layers are built.
     * magEncode and readMagData set ZXPPrn's flag of the same name instead of this one.
     */
    private final AtomicInteger grClearedFlag = new AtomicInteger();

    /**
     * init blocks until the worker thread reports it is running, so a constructed job can queue
     * work at once.
     */
    public ZxpJob(Connection conn, ZXPPrn prn, Helpers helper, ZxpJobVariables vars, JobControlProvider jobCntrl) {
        super(conn);
        init (prn, helper, vars, jobCntrl);
    }

    /**
     * Builds the atomic lock for card motion commands, named per connection so different
     * connections get different names. releaseMutexLocks later calls unlock on the object created
     * here.
     */
    private void ATOMIC_OPERATION() {
        String s = "Global_ZXP3-AtomicOperation-" ;
        s = s + this.connection.getSimpleConnectionName();
        atomic = new MutexLock(s);
    }

    /**
     * Second card motion lock, named from the connection's toString() rather than its simple name.
     * lockMutexes builds it after the atomic lock.
     */
    private void SYMBOLIC_LOCK() {
        String s = "Global_ZXP3-Mutex-" ;
        s = s + this.connection.toString();
        symbolicLock = new MutexLock(s);
    }

    /**
     * Static accessor used by the OnShuttingDown hook, which reaches the worker through the ZxpJob
     * it was given.
     */
    public static ProcessJob getProcessJob(ZxpJob job) {
        return job.processJob;
    }

    /**
     * Final step of every job method. It fills jobVariables.jobSettings with id, copy and mode
     * keys, pushes them to ZXPPrn, creates the status entry and queues the job under a fresh
     * action id. The flags become "yes"/"no" strings: only readMagData and magEncode pass magOnly
     * true, and only smartCardEncode passes smartCardOnly true. The returned id is what the public
     * job methods hand back to their callers.
     */
    private int buildJob(int copies, boolean magOnly, EnumSet<DataSource> mag, boolean smartCardOnly, CardError error) {
        
        // Read Next Action ID
        int actionId = helpers.getNextActionId();
        // One action id is read up front and used for job_id, the status map, the queue entry and
        // setActionId, so all four refer to the same job.
        jobVariables.jobSettings.put("job_id",            Integer.toString(actionId));
        jobVariables.jobSettings.put("copies_requested",  Integer.toString(copies));
        // Every new job starts with zero completed copies, whatever it reported before.
        jobVariables.jobSettings.put("copies_completed",  "0");
        if (magOnly) {
            jobVariables.jobSettings.put("mag_only",      "yes");
            // data_source is written here only when a source set is given. magEncode passes null,
            // so its data_source is whatever the settings snapshot held.
            if(mag != null) {
                int dataSource = 0;
    
                Iterator<DataSource> itr = mag.iterator();
    
                DataSource ds;
    
                while(itr.hasNext()) {
                    ds = itr.next();
                    // Sources are OR-ed into one bit mask, and the mask is stored as a decimal
                    // string. An EnumSet holds each source once, so no bit is counted twice.
                    dataSource |= ds.getValue();
                }
    
                jobVariables.jobSettings.put("data_source", Integer.toString(dataSource));
            }
        } else {
            jobVariables.jobSettings.put("mag_only",      "no");
        }
        if (smartCardOnly) {
            jobVariables.jobSettings.put("smartcard_only",      "yes");
        } else {
            jobVariables.jobSettings.put("smartcard_only",      "no");
        }
        // Update job var map
        zxpPrinter.initJobDataMap(jobVariables);

        // Init job status map
        zxpPrinter.initJobStatusMap(actionId);

        // Queue job
        zxpPrinter.addJobToQueue(actionId, error);
        // Any queuing failure that addJobToQueue recorded in error is reported here. The job is
        // then never made the current action through setActionId.
        Helpers.checkForError(error, new Response());

        // Start job
        helpers.setActionId(actionId);
        
        return actionId;
    }

    /**
     * Sets the printer's cancel flag for the given job id. destroy calls this with 0 before
     * waiting for the queue to empty.
     */
    @Override
    public void cancel(int jobID) {
        CardError error = new CardError("cancel");
        zxpPrinter.setJobCancelFlag(jobID, error);
        Helpers.checkForError(error, new Response());
        return;
    }

    /**
     * Shared finally-step of all job methods. The graphics flag goes back to 1 only after the
     * layers are cleared, so a waiting populateGraphicsDataStruct never sees half-cleared data.
     */
    public void cleanUpJobData() throws SettingsException {
        jobVariables.resetJobVars();
        resetJobSettings();
        clearGraphicsLayers();
        setGraphicsClearedFlag(1);
    }

    private void clearGraphicsLayers() {
        // Own named mutex, separate from the Job mutex, that serialises clearing of the printer's
        // graphics data. The local name shadows the atomic field.
        Mutex atomic = createMutex("Global_ZXP3-AtomicOperation-BuildGraphicsLayers");

        try {
            atomic.lock();
            zxpPrinter.clearGraphicsData();
            jobVariables.initJobImageDataInfo();
        } finally{
            atomic.unlock();
        }
    }

    private void clearMagTrackData() {
        // Recreates the holder if it was set to null from outside, since the field is public.
        if(magTrkData == null) {
            magTrkData = new TrackData();
        }
        
        // All tracks are blanked because convertTrackData writes only non-empty tracks. Without
        // this, a track from the previous job would be encoded again when the new job leaves that
        // track empty.
        magTrkData.track1="";
        magTrkData.track2="";
        magTrkData.track3="";
    }


    /**
     * Returns a new Mutex object on every call. Methods that must exclude one another pass the
     * same name: every job method uses "...-Job", and the two status queries use
     * "...-UpdateJobStatus".
     */
    public synchronized Mutex createMutex(String name) {
        return new Mutex(name);
    }

    @Override
    public void destroy() {
        // The queue is drained only when a printer layer exists. Cancelling first lets pending and
        // active jobs finish or abort before the worker thread is stopped.
        if (zxpPrinter != null) {
            cancel(0);
            long timeout = System.currentTimeMillis() + MAX_WAIT_FOR_JOBS_TIMEOUT;
            // Polls every 10 ms while jobs are pending or one is active.
            while((processJob.getPendingJobCount() > 0) || (processJob.getActiveJob() > 0)) {
                Sleeper.sleep(10);
                if(System.currentTimeMillis() > timeout) {
                    // On timeout it only prints a message and stops waiting. Cleanup continues
                    // with jobs possibly still in flight.
                    System.out.println("Timeout waiting for jobs to cancel.");
                    break;
                }
            }
            // Job variables kept in the printer layer are dropped once the queue is drained or the
            // wait gave up.
            zxpPrinter.jobVarMap.clear();
        }

        if (processJob != null) {
            try {
                // A TimeoutException from stopping the worker is printed and does not stop the
                // rest of destroy.
                processJob.stopJobThread();
            } catch (TimeoutException e) {
                e.printStackTrace();
            }
        }

        if (imageRaster != null) {
            imageRaster.cleanUpGraphics();
        }
        
        if (jobVariables != null) {
            jobVariables.resetJobVars();
        }

        // Removing the hook keeps the JVM from running it later against a destroyed job. Its job
        // field refers to this instance.
        if (onShuttingDown != null) {
            try {
                Runtime.getRuntime().removeShutdownHook(onShuttingDown);
            } catch (IllegalStateException e) {
                // VM is already shutting down; the hook will run anyway.
            }
            onShuttingDown = null;
        }
    }

    /**
     * Validates each GraphicsInfo and appends it to zxpPrinter.grData at the next free index, then
     * advances the object count. Checks run in order per entry: type and data present, no
     * duplicate (side, printType), print type allowed for the ribbon, WhiteResin rejected on a
     * damu printer, object cap, image bpp. A failure mid-list leaves the earlier entries stored
     * until cleanUpJobData clears them.
     */
    @SuppressWarnings("unused")
    private void populateGraphicsDataStruct(List<GraphicsInfo> graphicsData, CardError error) throws ZebraCardException, SettingsException
    {
        
        // Busy wait for the graphic data structure to be cleared.
        while(getGraphicsClearedFlag() <= 0)
        {
            // Sleeps 5 ms per pass until the cleared flag is positive. init and cleanUpJobData set
            // it to 1, and the print methods set it to 0 after building layers. There is no
            // timeout.
            Sleeper.sleep(5);
        }
        
        for(GraphicsInfo info:graphicsData)
        {
            Response rsp = new Response();
            GraphicsInfo printRequest = info;

            if (printRequest.graphicType == null) {
                throw new SettingsException("Invalid [GraphicsInfo.graphicType] value.");
            }

            // A graphic of type NA may have null data and is stored as an empty layer. Any other
            // type must carry data.
            if (GraphicType.NA != printRequest.graphicType && printRequest.graphicData == null) {
                throw new SettingsException("Invalid [GraphicsInfo.graphicData] value.");
            }

            // Check for DuplicatePrintTypes
            helpers.checkDuplicatePrintTypes(printRequest.side, printRequest.printType, error);
            // Rejects a second graphic with the same side and print type already in this job.
            Helpers.checkForError(error, rsp);

            // Validate the Print Type
            String type = printRequest.printType.name();
            PrintType printType = printRequest.printType;
            String ribbon = ((ZxpSettings) helpers.getSettings()).getSettingById("media_info.ribbon.description", error).getValue();
            // The ribbon description is lower-cased before validatePrintType compares it.
            // rasterizeImageData uses the raw description.
            ribbon = ribbon.toLowerCase();

            ZxpValidatorUtil.validatePrintType(ribbon, type, printType, error);
            if (error.getID() != 0) {
                throw new ZebraCardException(error.getID(), error.getDesc());
            }

            // Check for valid print type with damu printer 
            if (helpers.isDamuPrinter() && printType == PrintType.WhiteResin) {
                // Code 65008 rejects WhiteResin when helpers.isDamuPrinter() is true. The check
                // runs after ribbon validation, so a ribbon error is reported first.
                throw new ZebraCardException(65008, "WhiteResin is not valid with ZXP3C printers.");
            }

            // Init graphics data
            zxpPrinter.initGraphicsData();

            // Check Graphics Object Count
            int objectCount = zxpPrinter.getGraphicsObjectCount();
            // Indices run from 0, so at most 260 objects are accepted. With a count of 259 the
            // entry is stored at index 259 and the count becomes 260, and the next graphic is
            // rejected with 65012.
            if(objectCount >= 260) {
                throw new ZebraCardException(65012, "Maximum number of graphics objects have been added.");
            }

            // Check if the image data's bpp is valid
            if (GraphicType.NA != printRequest.graphicType) {
                ZxpValidatorUtil.validateImageBpp(printRequest.graphicData.getImageData(), type, printType, error);
                if (error.getID() != 0) {
                    throw new ZebraCardException(error.getID(), error.getDesc());
                }
            }

            // Store graphics data
            GraphicsData data = zxpPrinter.new GraphicsData();
            data.side      = printRequest.side;
            data.printType = printRequest.printType;
            data.graphicType = printRequest.graphicType;
                        
            if (GraphicType.NA != printRequest.graphicType) {
                data.imageSize = printRequest.graphicData.getImageData().length;
                data.imageData = new byte[data.imageSize];
                data.imageData = printRequest.graphicData.getImageData();
                // Width and height are read as little-endian 32-bit ints at byte offsets 0x12 (18)
                // and 0x16 (22) of the image data. Data shorter than 26 bytes makes
                // ByteBuffer.getInt throw IndexOutOfBoundsException.
                data.imageWidth  = ByteBuffer.wrap(data.imageData).order(ByteOrder.LITTLE_ENDIAN).getInt(0x12);
                data.imageHeight = ByteBuffer.wrap(data.imageData).order(ByteOrder.LITTLE_ENDIAN).getInt(0x16);
                // The entry must be in grData before formatImage runs, because formatImage
                // receives only the index.
                zxpPrinter.grData.put(objectCount, data);

                // Read image data
                imageRaster.formatImage(objectCount, error);

                // if error during ReadImage then clear all data
                if (error.getID() != 0) {
                    // On a formatting error the entry is zeroed but left in place. The object
                    // count is not advanced, so the next stored graphic overwrites the same index.
                    zxpPrinter.grData.get(objectCount).imageSize = 0;
                    zxpPrinter.grData.get(objectCount).imageWidth = 0;
                    zxpPrinter.grData.get(objectCount).imageHeight = 0;
                    zxpPrinter.grData.get(objectCount).imageData = null;

                    throw new ZebraCardException(error.getID(), error.getDesc());
                }
            } else {
                // NA layers keep the default width and height and are marked as having no image
                // bytes.
                zxpPrinter.grData.put(objectCount, data);
                zxpPrinter.grData.get(objectCount).imageSize = 0;
                zxpPrinter.grData.get(objectCount).imageData = null;
            }

            // Increment graphic object count
            zxpPrinter.setGraphicsObjectCount(objectCount+1);
        }
    }

    /**
     * Returns true only when the job's print status contains "done_ok", and false while it is
     * still running. It throws with the printer error code when errorInfo is non-zero, or with
     * 65015 when the status contains done_error, cancelled_by_user or cancelled_by_error. The two
     * status info objects are created up front so getJobStatus can fill them.
     */
    @SuppressWarnings("unused")
    private boolean pollJobStatus(int jobID, boolean showStatus, CardError error) throws ZebraCardException {
        boolean status = false;

        JobStatusInfo jobStatus = new JobStatusInfo();
        jobStatus.alarmInfo = new AlarmInfo();
        jobStatus.errorInfo = new AlarmInfo();

        // Update the job status
        zxpPrinter.getJobStatus(jobID, jobStatus, error);

        // Status is printed only on a successful query and only when the caller asked for it.
        if (error.getID() == 0 && showStatus) {
            System.out.format("Job %d: status:%s, position:%s, mag:%s, alarm:%d, error:%d%n", jobID, jobStatus.printStatus, jobStatus.cardPosition, jobStatus.magneticEncoding, jobStatus.alarmInfo.value, jobStatus.errorInfo.value);
        }
        Helpers.checkForError(error, new Response());

        // A non-zero errorInfo value wins over the print status. It is copied into error, which
        // makes readMagData's finally block cancel the job.
        int failCode = jobStatus.errorInfo.value;

        // Check for printer specific error
        if (failCode != 0) {
            error.setID(failCode);
            String err = ZMTError.getErrorMap().get(failCode);
            throw new ZebraCardException(failCode, err);

        } else if (error.getID() == 0) {
            String err = "";

            // Uses substring matches in this order, so the error statuses are tested before
            // done_ok.
            if (jobStatus.printStatus.contains("done_error")) {
                err = String.format("ActionID %d: done_error", jobID);
            } else if (jobStatus.printStatus.contains("cancelled_by_user")) {
                err = String.format("ActionID %d: cancelled_by_user", jobID);
            } else if(jobStatus.printStatus.contains("cancelled_by_error")) {
                err = String.format("ActionID %d: cancelled_by_error", jobID);
            } else if (jobStatus.printStatus.contains("done_ok")) {
                status = true;
            }

            if (!err.isEmpty()) {
                throw new ZebraCardException(65015, err);
            }
        }

        return status;
    }

    /**
     * Rasterizes every graphics object in grData index order. It first loads the image parameter
     * files and resets the user biases. For each object it applies the side's y offset, then sends
     * mono types to mono, Overlay to overlay and Color to color with the side's YMC biases. It
     * finally records offset_front or offset_back and dual_sided in the job settings. An
     * IOException from loading the parameter files is rethrown as SettingsException.
     */
    @SuppressWarnings("resource")
    private void rasterizeImageData(CardError error) throws ZebraCardException, SettingsException {
        try {
            String ribbon = ((ZxpSettings) helpers.getSettings()).getSettingById("media_info.ribbon.description", error).getValue();
            boolean isDamu = helpers.isDamuPrinter();
			// The optimization mode is read from the job settings only on a damu printer. Every
			// other printer uses Speed.
			PrintOptimizationMode imageOptimizationMode = isDamu ?
                PrintOptimizationMode.fromString(jobVariables.jobSettings.get("image.print_optimization")) :
                PrintOptimizationMode.Speed;

            imageRaster.loadImageParameterFiles(ribbon, isDamu, imageOptimizationMode);
            imageRaster.resetUserScaleBiases();

            boolean front = false;
            boolean back = false;

            int objectCount = zxpPrinter.getGraphicsObjectCount();

            String printType = ((ZxpSettings) helpers.getSettings()).getSettingById("print_type", error).getValue();
            // print_type is read from the printer settings, not the job snapshot. Only the exact
            // string "2_side" allows graphics on both sides.
            boolean is2Side = printType.equals("2_side");

            for (int object = 0; object < objectCount; object++) {
                Integer offset = null;
                CardSide side = zxpPrinter.grData.get(object).side;

                // Rejects with 65016 a job whose grData has both Front and Back entries unless
                // print_type is "2_side". The check runs inside the loop, so it fires before the
                // first object is rasterized.
                if (isDualSidedJob() && !is2Side) {
                    throw new ZebraCardException(65016, ZMTError.errorMap.get(65016));
                }

                if (side == CardSide.Front) {
                    if (!front){
                        front = true;
                    }

                    String yOffset = ((ZxpSettings) helpers.getSettings()).getSettingById("mech_adjustments.card_y_offset_front", error).getValue();
                    // Each side has its own y-offset setting, and the value is kept in imageParams
                    // for the mono, overlay or color call below. parseInt throws
                    // NumberFormatException on a non-numeric value.
                    imageRaster.imageParams.yOffset = Integer.parseInt(yOffset);
                }
                
                if (side == CardSide.Back) {
                    if (!back) {
                        back = true;
                    }
                    
                    String yOffset = ((ZxpSettings) helpers.getSettings()).getSettingById("mech_adjustments.card_y_offset_back", error).getValue();
                    imageRaster.imageParams.yOffset = Integer.parseInt(yOffset);
                }

                // Mono and overlay types are rasterized here and `continue` to the next object,
                // skipping the color bias and offset steps. Only Color falls through. Any other
                // print type is rejected with 65008.
                switch (zxpPrinter.grData.get(object).printType) {
                    case MonoK:
                    case GrayDye:
                    case MonoKHigh:
                    case MonoWhite:
                    case MonoWhiteHigh:
                    case WhiteResin: {
                        PrintType monoPrintType = zxpPrinter.grData.get(object).printType;
                        // print_type in the job settings is overwritten by each mono object, so
                        // with several mono objects the last one in index order wins.
                        jobVariables.jobSettings.put("print_type", monoPrintType.toString());
                        
                        // White print types use text monochrome optimization
                        if (monoPrintType == PrintType.MonoWhite || 
                            monoPrintType == PrintType.MonoWhiteHigh || 
                            monoPrintType == PrintType.WhiteResin) {
                            // The three white print types force Text monochrome optimization for
                            // their side, overriding the snapshot value.
                            if (side == CardSide.Front) {
                                jobVariables.jobSettings.put("image.front.monochrome_optimization", MonoConversionType.Text.toString());
                            } else {
                                jobVariables.jobSettings.put("image.back.monochrome_optimization", MonoConversionType.Text.toString());
                            }
                        }

                        if (side == CardSide.Front) {
                            jobVariables.jobImageData.frontMonoPrintType = monoPrintType;
                        } else {
                            jobVariables.jobImageData.backMonoPrintType = monoPrintType;
                        }

                        // The mono threshold comes from the printer's monochrome_bias setting.
                        int threshold = Integer.parseInt(((ZxpSettings) helpers.getSettings()).getSettingById("imaging_parameters.monochrome_bias", error).getValue());
                        imageRaster.mono(object, side, (int) imageRaster.imageParams.yOffset, jobVariables, threshold, error);
                        continue;
                    }
                    case Color:
                        // Half- and third-panel ribbons start color rasterization at offset 0.
                        // Other ribbons pass null and let color decide. The match is
                        // case-sensitive on the raw description.
                        if (ribbon.contains("HALF") || 
                                ribbon.contains("THIRD")) {
                            offset = 0;
                        }
                        break;
                    case Overlay:
                        imageRaster.overlay(object, side, (int) imageRaster.imageParams.yOffset, jobVariables, error);
                        continue;
                    default:
                        throw new ZebraCardException(65008, "Invalid print type.");
                }
                
                if (side == CardSide.Front) {
                    // Bias values come from the job settings snapshot. Integer.parseInt throws
                    // NumberFormatException if a key is missing or non-numeric.
                    int yellowBias = Integer.parseInt(jobVariables.jobSettings.get("imaging_parameters.user_power_adjustments.front.yellow"));
                    int magentaBias = Integer.parseInt(jobVariables.jobSettings.get("imaging_parameters.user_power_adjustments.front.magenta"));
                    int cyanBias = Integer.parseInt(jobVariables.jobSettings.get("imaging_parameters.user_power_adjustments.front.cyan"));
                    
                    imageRaster.setUserScaleBias(PanelTypes.eY, 0.0, yellowBias);
                    imageRaster.setUserScaleBias(PanelTypes.eM, 0.0, magentaBias); 
                    imageRaster.setUserScaleBias(PanelTypes.eC, 0.0, cyanBias);
                } else {
                    double yellowBias = Integer.parseInt(jobVariables.jobSettings.get("imaging_parameters.user_power_adjustments.back.yellow"));
                    double magentaBias = Integer.parseInt(jobVariables.jobSettings.get("imaging_parameters.user_power_adjustments.back.magenta"));
                    double cyanBias = Integer.parseInt(jobVariables.jobSettings.get("imaging_parameters.user_power_adjustments.back.cyan"));
                    
                    imageRaster.setUserScaleBias(PanelTypes.eY, 0.0, yellowBias);
                    imageRaster.setUserScaleBias(PanelTypes.eM, 0.0, magentaBias); 
                    imageRaster.setUserScaleBias(PanelTypes.eC, 0.0, cyanBias);
                }
                
                // color returns the panel offset it used. A null result or an error leaves no
                // offset_front or offset_back entry for this object.
                offset = imageRaster.color(object, side, (int) imageRaster.imageParams.yOffset, jobVariables, offset, error);
                
                if (error.getID() != 0 || offset == null) {
                    continue;
                }

                if (side == CardSide.Front) {
                    jobVariables.jobSettings.put("offset_front", Integer.toString(offset));
                } else {
                    jobVariables.jobSettings.put("offset_back", Integer.toString(offset));
                }
            }

            // The condition is true whenever any Back object was seen. A front-only job gives
            // "no", while a back-only job or a front-and-back job gives "yes".
            if ((front && back) || (back)) {
                jobVariables.jobSettings.put("dual_sided", "yes");
            } else {
                jobVariables.jobSettings.put("dual_sided", "no");
            }
        } catch (IOException e) {
            throw new SettingsException(e.getLocalizedMessage(), e);
        }
    }


    /**
     * Scans every grData entry, not only the first objectCount. It returns true only when at least
     * one Front and one Back entry exist.
     */
    private boolean isDualSidedJob() {
        boolean front = false;
        boolean back = false;

        GraphicsData value = null;

        for(Entry<Integer, GraphicsData> entry: zxpPrinter.grData.entrySet()) {
            value = entry.getValue();
            if (value.side == CardSide.Front) {
                front = true;
            } else if (value.side == CardSide.Back) {
                back = true;
            }
        }

        return front && back;
    }

    /**
     * Releases all mutex locks held by this job.
     */
    private void releaseMutexLocks() {
        // The field is set to null before unlock, so a second call, or a call after a failed
        // lockMutexes, does nothing for that lock. Locks are released in the reverse of the order
        // lockMutexes builds them: symbolic first, then atomic.
        if(symbolicLock != null)
        {
            MutexLock heldSymbolic = symbolicLock;
            symbolicLock = null;
            heldSymbolic.unlock();
        }
        
        if(atomic != null)
        {
            MutexLock held = atomic;
            atomic = null;
            held.unlock();
        }
    }

    /**
     * Resets the provider's job settings. It is the second step of cleanUpJobData, after
     * jobVariables is reset.
     */
    private void resetJobSettings() throws SettingsException {
        ((ZxpJobControl) jobSettings).resetJobSettings(); 
    }

    private void setGraphicsClearedFlag(int value) {
        grClearedFlag.set(value);
    }

    /**
     * The int flag is widened to long. Callers only test whether it is positive.
     */
    private long getGraphicsClearedFlag() {
        return grClearedFlag.get();
    }

    private void init(ZXPPrn zxpPrinter, Helpers helpers, ZxpJobVariables jobVariables, JobControlProvider jobSettings) {
        // The flag is set to 1 before anything else so the first print's
        // populateGraphicsDataStruct does not spin.
        setGraphicsClearedFlag(1);
        
        this.zxpPrinter = zxpPrinter;
        this.helpers = helpers;
        this.jobVariables = jobVariables;
        this.jobSettings = jobSettings;

        imageRaster = new ImageRaster(this.zxpPrinter);

        processJob = new ProcessJob(this.zxpPrinter, this.helpers.getSettings());
        // The worker is registered with the printer layer before its thread starts.
        this.zxpPrinter.setProcessJob(processJob);
        processJob.startJobThread();

        // Polls every 100 ms until the worker reports it is running. There is no upper bound on
        // the wait.
        while (!processJob.threadRunning) {
            Sleeper.sleep(100);
        }
        
        onShuttingDown = new OnShuttingDown();
        onShuttingDown.setJob(this);
        // The hook stops the worker thread if the VM exits without destroy having been called.
        Runtime.getRuntime().addShutdownHook(onShuttingDown);
    }


    /**
     * Card motion commands share this sequence: take both connection locks, open the connection,
     * check alarms, run the command, and release the locks in finally. Alarm errors are reported
     * before any motion is sent.
     */
    @Override
    public void ejectCard() {
        CardError error = new CardError("ejectCard");
        Response rsp;

        try {
            lockMutexes();
            connection.open();

            // Check for printer alarms
            helpers.checkForAlarm(error);

            rsp = new Response();
            Helpers.checkForError(error, rsp);

            zxpPrinter.ejectCard(rsp, error);
            Helpers.checkForError(error, rsp);
        } finally {
            releaseMutexLocks();
        }
    }

    /**
     * Returns the response's alarm code when it is positive, otherwise 0. Failures recorded in
     * error are reported through checkForError rather than the return value.
     */
    public int feedCard() {
        CardError error = new CardError("feedCard");
        Response rsp;

        try {
            lockMutexes();
            connection.open();

            // Check for printer alarms
            helpers.checkForAlarm(error);

            rsp = new Response();
            Helpers.checkForError(error, rsp);

            zxpPrinter.loadCard(rsp, error);
            Helpers.checkForError(error, rsp);
            
            if(rsp.alarmCode >0){
            	return rsp.alarmCode;
            }
        } finally {
            releaseMutexLocks();
        }
        return 0 ;
    }

    /**
     * Same sequence as feedCard but sends a flip. A positive alarm code from the response is
     * returned instead of 0.
     */
    public int flipCard() {
        CardError error = new CardError("flipCard");
        Response rsp;

        try {
            lockMutexes();
            connection.open();

            // Check for printer alarms
            helpers.checkForAlarm(error);

            rsp = new Response();
            Helpers.checkForError(error, rsp);

            zxpPrinter.flipCard(rsp, error);
            Helpers.checkForError(error, rsp);
            
            if(rsp.alarmCode >0){
            	return rsp.alarmCode;
            }
        } finally {
            releaseMutexLocks();
        }
        return 0 ;
    }

    /**
     * Shares the UpdateJobStatus mutex with getJobStatus, so a list query and a status query never
     * run at once. The empty list is replaced by ZXPPrn's result.
     */
    @Override
    public List<com.zebra.sdk.common.card.containers.JobStatus> getJobList() {
        CardError error = new CardError("jobList");
        Response rsp = null;
        
        List<JobStatus> jobStatusList = new ArrayList<JobStatus>();
        
        Mutex atomic = createMutex("Global_ZXP3-AtomicOperation-UpdateJobStatus");
        
        try
        {
            atomic.lock();
            
            rsp = new Response();
            jobStatusList = zxpPrinter.getJobList(error); 
            Helpers.checkForError(error, rsp);   
        } finally {
            atomic.unlock();
        }
        
        return jobStatusList;
    }

    /**
     * The id check runs after the lock is taken. An id of 0 or below is rejected with 65008, and
     * finally still releases the lock.
     */
    @Override
    public JobStatusInfo getJobStatus(int jobID) throws ZebraCardException {
        CardError error = new CardError("getJobStatus");
        Response rsp = null;
        
        JobStatusInfo jobStatus = new JobStatusInfo();
        jobStatus.alarmInfo = new AlarmInfo();
        jobStatus.errorInfo = new AlarmInfo();
        
        Mutex atomic = createMutex("Global_ZXP3-AtomicOperation-UpdateJobStatus");
        
        try
        {
            atomic.lock();
            if (jobID <= 0)
            {
                throw new ZebraCardException(65008, "Invalid [jobID] value.");
            }
            
            rsp = new Response();
            
            zxpPrinter.getJobStatus(jobID, jobStatus, error);   
    
            Helpers.checkForError(error, rsp);   
        }
        finally
        {
            atomic.unlock();
        }
        return jobStatus;
    }

    /**
     * Checks if a Job thread is running or not.
     */
    public boolean isJobThreadRunning() {
        // Reports the worker's own running flag. Before init has built the worker, or if
        // processJob is null, it returns false.
        if (this.processJob != null) {
            return processJob.threadRunning;
        }
        
        return false;
    }

    /**
     * <p>Returns true if the provided settings configure a contact
     * or contactless smart card job.</p>
     * </br>
     * @param smartCardSettings smartcard job settings.
     * @return true if a smart card job is configured, false otherwise.
     */
    public boolean isSmartcardJobConfigured(Map<String, String> smartCardSettings) {
        // Both keys must be present, since a missing key gives a NullPointerException. Contact
        // counts only as "yes" in any case, and contactless counts for any value other than
        // "none": contact "no" with contactless "none" gives false.
        return (smartCardSettings.get("smart_card.contact").equalsIgnoreCase("yes")
                || !smartCardSettings.get("smart_card.contactless").equalsIgnoreCase("none"));
    }
    
    /**
     * Get a mutually exclusive  mutex lock  for the  ATOMIC_OPERATION
     * and SYMBOLIC_LOCK operations.
     */
    public void lockMutexes(){
        // Builds the atomic lock before the symbolic one. releaseMutexLocks undoes them in reverse
        // order.
        ATOMIC_OPERATION();
        SYMBOLIC_LOCK();
    }

    /**
     * Mag-only job. Under the Job mutex it checks mag readiness, snapshots settings and the
     * ribbon, validates tracks, copies and buffer space, and validates the encoding type. It then
     * loads the tracks into magTrkData and queues one job through buildJob with magOnly true.
     * cleanUpJobData runs in finally on success too, after buildJob has returned.
     */
    @Override
    public int magEncode(int copies, String track1, String track2, String track3) throws ZebraCardException, SettingsException {
        final CardError error = new CardError("magEncode");


        // prevent clearing of graphics data
        zxpPrinter.setGraphicsClearedFlag(0);

        final Mutex atomic = createMutex("Global_ZXP3-AtomicOperation-Job");

        try {
            atomic.lock();

            // Check for cardJamError, invalidCardError
            helpers.checkForMag(error);

            // Get current settings
            jobVariables.jobSettings.putAll(((ZxpJobControl) jobSettings).getAllSettingValues());

            // Store ribbon type
            jobVariables.jobSettings.put("media_info.ribbon.description", ((ZxpSettings) helpers.getSettings()).getSettingById("media_info.ribbon.description", error).getValue());

            // Check for mag data
            if ((track1 == null || track1.isEmpty())
                    && (track2 == null || track2.isEmpty())
                    && (track3 == null || track3.isEmpty())) {
                // The job is rejected only when all three tracks are null or empty. One non-empty
                // track is enough.
                throw new ZebraCardException(65008, "No magnetic track data to encode.");
            }

            if (copies <= 0) {
                throw new ZebraCardException(65008, "Invalid [copies] value, must be greater than 0.");
            }

            if (helpers.isJobBufferFull()) {
                throw new ZebraCardException(13008, ZMTError.errorMap.get(13008));
            }

            Response rsp = new Response();

            // Validate magnetic encoding type
            String encoderType = jobVariables.jobSettings.get("mag.encoding_type");
            // valueOf needs the exact enum name: an unknown name throws IllegalArgumentException
            // and a missing key throws NullPointerException.
            ZxpValidatorUtil.validateMagEncoderType(MagEncodingType.valueOf(encoderType), error);
            Helpers.checkForError(error, rsp);

            // Clearing comes first because convertTrackData leaves empty tracks untouched.
            clearMagTrackData();
            convertTrackData(track1, track2, track3, error);

            // Reset graphics
            jobVariables.initJobImageDataInfo();

            // Init job status map
            return buildJob(copies, true, null, false, error);
        } finally {
            cleanUpJobData();

            atomic.unlock();
        }
    }

    /**
     * Unlike the other motion commands, the connection is closed in finally before the locks are
     * released.
     */
    public void moveCard(boolean forward, int steps) {
        CardError error = new CardError("moveCard");
        Response rsp;

        try {
            lockMutexes();
            connection.open();

            // Check for printer alarms
            helpers.checkForAlarm(error);

            rsp = new Response();
            Helpers.checkForError(error, rsp);

            zxpPrinter.moveCard(forward, steps, rsp, error);
            Helpers.checkForError(error, rsp);
        } finally {
            connection.close();
            releaseMutexLocks();
        }
    }

    /**
     * Print-only job. It validates input and buffer space, snapshots the settings and ribbon, and
     * builds the graphics layers. It then closes the graphics gate, resets image info, rasterizes,
     * and queues with buildJob. The order matters: rasterizeImageData reads the grData that
     * populateGraphicsDataStruct filled.
     */
    @Override
    public int print(int copies, List<GraphicsInfo> graphicsData) throws ZebraCardException, SettingsException {
        final CardError error = new CardError("print");

        final Mutex atomic = createMutex("Global_ZXP3-AtomicOperation-Job");

        try {
            atomic.lock();

            // A null or empty list, or copies of 0 or below, is rejected with 65008 before any
            // settings are read.
            if (graphicsData == null || graphicsData.isEmpty()) {
                throw new ZebraCardException(65008, "Invalid [graphicsData] value, cannot be empty or null.");
            }

            if (copies <= 0) {
                throw new ZebraCardException(65008, "Invalid [copies] value, must be greater than 0.");
            }

            if (helpers.isJobBufferFull()) {
                throw new ZebraCardException(13008, ZMTError.errorMap.get(13008));
            }

            // Get current settings
            jobVariables.jobSettings.putAll(((ZxpJobControl) jobSettings).getAllSettingValues());

            // Store ribbon type
            jobVariables.jobSettings.put("media_info.ribbon.description", ((ZxpSettings) helpers.getSettings()).getSettingById("media_info.ribbon.description", error).getValue());

            // Build graphics layers
            populateGraphicsDataStruct(graphicsData, error);
            // Closes the gate after the layers are built. Another populateGraphicsDataStruct waits
            // until cleanUpJobData in finally reopens it.
            setGraphicsClearedFlag(0);

            // Reset graphics
            jobVariables.initJobImageDataInfo();

            // Rasterize image data
            rasterizeImageData(error);

            // Reports any error left in error by rasterization before the job is queued.
            Helpers.checkForError(error, new Response());

            // Init job status map
            return buildJob(copies, false, null, false, error);
        } finally {
            cleanUpJobData();
            atomic.unlock();
        }
    }

    /**
     * Print plus mag in one queued job. It follows the print sequence and then validates the
     * encoding type and loads the tracks. buildJob is still called with magOnly false, so mag_only
     * is "no".
     */
    @Override
    public int printAndMagEncode(int copies, List<GraphicsInfo> graphicsData, String track1, String track2, String track3) throws ZebraCardException, SettingsException {
        final CardError error = new CardError("printAndMagEncode");

        final Mutex atomic = createMutex("Global_ZXP3-AtomicOperation-Job");

        try {
            atomic.lock();
            
            // Check for cardJamError, invalidCardError
            helpers.checkForMag(error);

            // All input checks run after checkForMag. A mag readiness problem is therefore
            // reported before bad arguments.
            if (graphicsData == null || graphicsData.isEmpty()) {
                throw new ZebraCardException(65008, "Invalid [graphicsData] value, cannot be empty or null.");
            }

            if ((track1 == null || track1.isEmpty()) && (track2 == null || track2.isEmpty()) && (track3 == null || track3.isEmpty())) {
                throw new ZebraCardException(65008, "No magnetic track data to encode.");
            }

            if (copies <= 0) {
                throw new ZebraCardException(65008, "Invalid [copies] value, must be greater than 0.");
            }

            if (helpers.isJobBufferFull()) {
                throw new ZebraCardException(13008, ZMTError.errorMap.get(13008));
            }

            // Get current settings
            jobVariables.jobSettings.putAll(((ZxpJobControl) jobSettings).getAllSettingValues());

            // Store ribbon type
            jobVariables.jobSettings.put("media_info.ribbon.description", ((ZxpSettings) helpers.getSettings()).getSettingById("media_info.ribbon.description", error).getValue());

            // Build graphics layers
            populateGraphicsDataStruct(graphicsData, error);
            setGraphicsClearedFlag(0);

            // Reset graphics
            jobVariables.initJobImageDataInfo();

            Response rsp = new Response();

            // Rasterize image data
            rasterizeImageData(error);
            Helpers.checkForError(error, rsp);

            // Validate magnetic encoding type
            String encoderType = jobVariables.jobSettings.get("mag.encoding_type");
            ZxpValidatorUtil.validateMagEncoderType(MagEncodingType.valueOf(encoderType), error);
            Helpers.checkForError(error, rsp);

            clearMagTrackData();
            // Tracks are converted after rasterization. A track validation error therefore
            // discards already rasterized layers, which cleanUpJobData then clears.
            convertTrackData(track1, track2, track3, error);

            // Init job status map
            return buildJob(copies, false, null, false, error);
        } finally {
            cleanUpJobData();
            atomic.unlock();
        }
    }


    /**
     * Template job. The template's settings are applied to the provider first and then
     * snapshotted, so they override the current values for this job. Mag encoding is done only
     * when the template has both magInfo and magData. The template's graphics object is used only
     * when none is set, and only then cleaned up in finally.
     */
    @Override
    public int printTemplate(int copies, TemplateJob templateJob) throws ZebraCardException, SettingsException {
        final CardError error = new CardError("printTemplate");

        final Mutex atomic = createMutex("Global_ZXP3-AtomicOperation-Job");
        boolean closeGraphics = false;

        try {
            atomic.lock();
 
            List<GraphicsInfo> graphicsData = templateJob.graphicsData;
            if (graphicsData == null || graphicsData.isEmpty()) {
                throw new ZebraCardException(65008, "Invalid [graphicsData] value, cannot be empty or null.");
            }

            if (copies <= 0) {
                throw new ZebraCardException(65008, "Invalid [copies] value, must be greater than 0.");
            }

            boolean performMag = false;
            // checkForMag runs only for templates that carry mag info and data.
            if (templateJob.magInfo != null && templateJob.magData != null) {
                helpers.checkForMag(error);
                performMag = true;
            }

            if (helpers.isJobBufferFull()) {
                throw new ZebraCardException(13008, ZMTError.errorMap.get(13008));
            }

            // closeGraphics records that this call installed the graphics. finally then cleans
            // them up, leaving a caller-set graphics object in place.
            if(imageRaster.getGraphics() == null) {
                setGraphics(templateJob.zebraCardGraphics);
                closeGraphics = true;
            }

            // Generate template job settings
            Map<String, String> templateJobSettings = generateTemplateJobSettingsMap(templateJob, performMag);

            // Apply template job settings to the printer
            ((ZxpJobControl) this.jobSettings).setSettingValues(templateJobSettings);

            // Get current settings, as we just applied all the template job settings
            jobVariables.jobSettings.putAll(((ZxpJobControl) jobSettings).getAllSettingValues());

            // Store ribbon type
            jobVariables.jobSettings.put("media_info.ribbon.description", ((ZxpSettings) helpers.getSettings()).getSettingById("media_info.ribbon.description", error).getValue());

            // Build graphics layers
            populateGraphicsDataStruct(graphicsData, error);
            setGraphicsClearedFlag(0);

            // Reset graphics
            jobVariables.initJobImageDataInfo();

            Response rsp = new Response();

            // Rasterize image data
            rasterizeImageData(error);
            Helpers.checkForError(error, rsp);

            if (performMag) {
                // Validate magnetic encoding type
                String encoderType = jobVariables.jobSettings.get("mag.encoding_type");
                ZxpValidatorUtil.validateMagEncoderType(MagEncodingType.valueOf(encoderType), error);
                Helpers.checkForError(error, rsp);

                clearMagTrackData();
                
                MagTrackData magData = templateJob.magData;
                
                // Track data comes from the template, and the encoding type is validated after the
                // template's mag.encoding_type was applied to the provider.
                convertTrackData(magData.track1Data, magData.track2Data, magData.track3Data, error);
            }

            // Init job status map
            return buildJob(copies, false, null, false, error);
        } finally {
            // Graphics cleanup comes before cleanUpJobData and the mutex release, so it runs under
            // the Job mutex.
            if(closeGraphics) {
                imageRaster.cleanUpGraphics();
            }
            cleanUpJobData();
            atomic.unlock();
        }
    }

    /**
     * Sets the printer's reprint flag with a copy count and no job id. Copies of 0 or below are
     * rejected with 65008 first.
     */
    @Override
    public void reprint(int copies) throws ZebraCardException {
        CardError error = new CardError("reprint");

        if (copies <= 0) {
            throw new ZebraCardException(65008, "Invalid [copies] value, must be greater than 0.");
        }

        zxpPrinter.setJobReprintFlag(copies, error);
        Helpers.checkForError(error, new Response());
    }

    /**
     * Queues a one-copy mag read and polls its status until done_ok, an error, or the read
     * timeout. It then fetches the tracks into a new MagTrackData. On any recorded error the
     * finally block cancels the queued job before cleanup.
     */
    @Override
    public MagTrackData readMagData(EnumSet<DataSource> dataSource, boolean showJobStatus) throws ZebraCardException, SettingsException, TimeoutException {
        final CardError error = new CardError("readMagData");
        final MagTrackData magTrackData = new MagTrackData();

        // prevent the clearing of graphics data
        zxpPrinter.setGraphicsClearedFlag(0);

        final Mutex atomic = createMutex("Global_ZXP3-AtomicOperation-Job");

        int actionId = 0;

        try {
            atomic.lock();

            // Check for cardJamError, invalidCardError
            helpers.checkForMag(error);

            // Check job buffer
            if (helpers.isJobBufferFull()) {
                throw new ZebraCardException(13008, ZMTError.errorMap.get(13008));
            }

            // DataSource.None is rejected even when it is combined with other sources.
            boolean invalidDataSource = dataSource.contains(DataSource.None);

            // Invalid data source
            if (invalidDataSource) {
                throw new ZebraCardException(65008, "Invalid DataSource.");
            }

            int datasourceValue = 0;

            Iterator<DataSource> itr = dataSource.iterator();
            DataSource ds;

            // Determine total mag data source value
            while(itr.hasNext()) {
                ds = itr.next();
                datasourceValue |= ds.getValue();
            }

            ((ZxpJobControl) jobSettings).setSettingById("data_source", Integer.toString(datasourceValue));
            // data_source is set on the provider before the snapshot, so the job settings carry
            // the OR-ed mask. buildJob also writes it, because the source set is passed there.
            Map<String, String> magMap = ((ZxpJobControl) jobSettings).getAllSettingValues();

            // Reset graphics
            jobVariables.initJobImageDataInfo();

            // Get current settings
            jobVariables.jobSettings.putAll(magMap);
            // Store ribbon type
            jobVariables.jobSettings.put("media_info.ribbon.description", ((ZxpSettings) helpers.getSettings()).getSettingById("media_info.ribbon.description", error).getValue());

            // !! Start processing the job !!
            // Init job status map
            actionId = buildJob(1, true, dataSource, false, error);

            // get timeout value
            int jobTimeout = this.zxpPrinter.getReadMagTimeout();
            // Start time for the deadline. The read timeout from ZXPPrn is added to it in
            // milliseconds.
            long jobProcessTimeout = System.currentTimeMillis();

            // With an action id of 0 there is no polling or read, and an empty MagTrackData is
            // returned.
            if (actionId != 0) {

                while (true) {
                    // error is cleared on every pass so a transient error from an earlier poll
                    // does not end the loop.
                    error.clear();

                    // get job status & break from loop if job is completed or an error occurred
                    if (pollJobStatus(actionId, showJobStatus, error) || error.getID() != 0)
                        break;

                    // Sleeps before the timeout check, so the final poll can come up to 500 ms
                    // past the deadline.
                    Sleeper.sleep(MAG_READ_INTERVAL);

                    // get the current time & check for timeout
                    if (System.currentTimeMillis() > (jobProcessTimeout + jobTimeout)) {
                        // Code 65026 is recorded before throwing so the finally block cancels the
                        // queued job.
                        error.setID(65026);
                        throw new TimeoutException("Timeout during magnetic data read operation.");
                    }
                }

                if (error.getID() != 0) {
                    throw new ZebraCardException(error.getID(), ZMTError.getErrorMap().get(error.getID()));
                }

                // Runs only after the loop saw done_ok. It fills the caller-visible MagTrackData.
                zxpPrinter.getReadMagData(actionId, magTrackData, error);

                Helpers.checkForError(error, new Response());
            }
        } finally {
            // Cancel the job if an error occurred
            if (error.getID() != 0 && actionId > 0) {
                // error is cleared before cancelling, so the cancel call's own result is what
                // remains in error.
                error.clear();
                zxpPrinter.setJobCancelFlag(actionId, error);
            }
            cleanUpJobData();
            atomic.unlock();
        }

        return magTrackData;
    }

    /**
     * Queues a single-copy job with no graphics, no mag and no smart card flag. It closes this
     * class's graphics gate first, and cleanUpJobData reopens it.
     */
    @Override
    public int positionCard() throws ZebraCardException, SettingsException {
        final CardError error = new CardError("positionCard");

        // prevent clearing of graphics data
        setGraphicsClearedFlag(0);

        final Mutex atomic = createMutex("Global_ZXP3-AtomicOperation-Job");

        try {
            atomic.lock();

            // Check if job buffer is full
            if(helpers.isJobBufferFull()) {
                throw new ZebraCardException(13008, ZMTError.errorMap.get(13008));
            }

            // Get current settings
            jobVariables.jobSettings.putAll(((ZxpJobControl) jobSettings).getAllSettingValues());
            // Store ribbon type
            jobVariables.jobSettings.put("media_info.ribbon.description", ((ZxpSettings) helpers.getSettings()).getSettingById("media_info.ribbon.description", error).getValue());

            // Init job status map
            return buildJob(1, false, null, false, error);
        } finally {
            cleanUpJobData();
            atomic.unlock();
        }
    }

    /**
     * Same as the two-argument form without printing each status poll.
     */
    @Override
    public MagTrackData readMagData(EnumSet<DataSource> dataSource) throws ZebraCardException, SettingsException, TimeoutException {
        return readMagData(dataSource, false);
    }

    /**
     * Sets the printer's resume flag. It takes no lock and no job id.
     */
    @Override
    public void resume() {
        zxpPrinter.setJobResumeFlag();
    }
    
    public void setImageRaster(ImageRaster imgRstr)
    {
        imageRaster = imgRstr;
    }
        
    /**
     * Forwards the graphics object to the current ImageRaster. Replacing the raster through
     * setImageRaster drops graphics set on the old one.
     */
    @Override
    public void setGraphics(ZebraGraphicsI graphics) {
        imageRaster.setGraphics(graphics);
        
    }

    /**
     * Smart-card-only job. It opens the connection only around the smart card readiness check,
     * then snapshots settings and validates copies, configuration and buffer space. It queues with
     * smartCardOnly true. isSmartcardJobConfigured is tested on the snapshot, so the provider's
     * current smart_card keys decide.
     */
    @Override
    public int smartCardEncode(int copies) throws ZebraCardException, SettingsException {
        final CardError error = new CardError("smartCardEncode");


        // prevent clearing of graphics data
        setGraphicsClearedFlag(0);

        final Mutex atomic = createMutex("Global_ZXP3-AtomicOperation-Job");

        try {
            atomic.lock();

            // Check for cardJamError, invalidCardError
            try {
                // The connection is closed right after the check, even when the check throws.
                connection.open();
                helpers.checkForSmartCard(error);
            } finally {
                connection.close();
            }

            // Get current settings
            jobVariables.jobSettings.putAll(((ZxpJobControl) jobSettings).getAllSettingValues());

            // Store ribbon type
            jobVariables.jobSettings.put("media_info.ribbon.description", ((ZxpSettings) helpers.getSettings()).getSettingById("media_info.ribbon.description", error).getValue());

            if (copies <= 0) {
                throw new ZebraCardException(65008, "Invalid [copies] value, must be greater than 0.");
            }

            if (!isSmartcardJobConfigured(jobVariables.jobSettings)) {
                throw new ZebraCardException(65008, "No smartcard job configuration settings found.");
            }

            if (helpers.isJobBufferFull()) {
                throw new ZebraCardException(13008, ZMTError.errorMap.get(13008));
            }


            // Reset graphics
            jobVariables.initJobImageDataInfo();

            // Init job status map
            return buildJob(copies, false, null, true, error);
        } finally {
            cleanUpJobData();
            atomic.unlock();
        }
    }
    
    public class OnShuttingDown extends Thread {
        
        private ZxpJob job=null;
        
        /**
         * Sets the current ZxpJob instance.
         * 
         * @param j valid instance of a ZxpJob.
         */
        public void setJob(ZxpJob j) {
            job = j;
        }
        
        /**
         * Stops the worker thread when the VM exits. A TimeoutException from stopping is ignored
         * so the hook can finish.
         */
        @Override
        public void run() {
            try {
                /*
                 * Stop the job thread before the VM exits.
                 */
                if (job != null && getProcessJob(job) != null) {
                    getProcessJob(job).stopJobThread();
                }
            } catch (TimeoutException e) {
                
            }
        }
        
    }

    /**
     * <p>Converts the track data depending on the mag encoding type.</p>
     * <br>
     * </br>
     * <p>
     * <strong>Note:</strong> if using MagEncodingType.ISO,
     * track 1 data will be converted to upper case.
     * </p>
     *
     * @param magTrkData1 track 1 mag data.
     * @param magTrkData2 track 2 mag data.
     * @param magTrkData3 track 3 mag data.
     *
     * @throws ZebraCardException
     */
    private void convertTrackData(String magTrkData1, String magTrkData2, String magTrkData3, CardError error) throws ZebraCardException {
        // Get encoder mode
        MagEncodingType encoderMode = MagEncodingType.valueOf(jobVariables.jobSettings.get("mag.encoding_type"));

        // Validate and store track data
        if (magTrkData1 != null && !magTrkData1.isEmpty()) {
            // ISO upper-cases only track 1. Tracks 2 and 3 are stored as given.
            magTrkData.track1 = magTrkData1;

            if (encoderMode == MagEncodingType.ISO) {
                magTrkData.track1 = magTrkData1.toUpperCase();
            }
        }

        if (magTrkData2 != null && !magTrkData2.isEmpty()) {
            magTrkData.track2 = magTrkData2;
        }

        if (magTrkData3 != null && !magTrkData3.isEmpty()) {
            magTrkData.track3 = magTrkData3;
        }

        // Validate mag data based on encoder type
        if (encoderMode == MagEncodingType.ISO || encoderMode == MagEncodingType.JIS) {
            // Only ISO and JIS data is validated. Other encoding types pass their tracks through
            // unchecked.
            ZxpValidatorUtil.validateMagData(magTrkData, error);

            if (error.getID() != 0) {
                throw new ZebraCardException(error.getID(), error.getDesc());
            }
        }

        // When encodingType=JIS, coercivity is set to CoercivityType.Low

        if (encoderMode == MagEncodingType.JIS) {
            // Written into the job settings after the snapshot, so it overrides any coercivity
            // from the provider or the template.
            jobVariables.jobSettings.put("mag.coercivity", CoercivityType.Low.toString());
        }
    }

    /**
     * Builds only the settings the template actually specifies. Null or empty source and
     * destination are left out, and data_source appears only when a source set is given.
     * delete_after is always written as "yes" or "no". Mag keys are added only when performMag is
     * true, and in that case magInfo's coercivity, encodingType and side must be non-null.
     */
    private HashMap<String, String> generateTemplateJobSettingsMap(TemplateJob jobInfo, boolean performMag) {
        HashMap<String, String> settings = new HashMap<String, String>();

        if (jobInfo.jobInfo.cardSource != null && !jobInfo.jobInfo.cardSource.toString().isEmpty()) {
            settings.put("card.source", jobInfo.jobInfo.cardSource.toString());
        }

        if (jobInfo.jobInfo.cardDestination != null && !jobInfo.jobInfo.cardDestination.toString().isEmpty()) {
            settings.put("card.destination", jobInfo.jobInfo.cardDestination.toString());
        }

        if (jobInfo.jobInfo.dataSource != null) {
            int dataSourceValue = 0;

            Iterator<DataSource> datasource = jobInfo.jobInfo.dataSource.iterator();

            DataSource ds;

            // Determine total data source value
            while (datasource.hasNext()) {
                ds = datasource.next();
                // Same bit-mask OR as buildJob and readMagData. The decimal string goes into
                // data_source.
                dataSourceValue |= ds.getValue();
            }

            settings.put("data_source", Integer.toString(dataSourceValue));
        }

        // delete_after
        String deleteJob = "no";

        if (jobInfo.jobInfo.deleteJob) {
            deleteJob = "yes";
        }
        settings.put("delete_after", deleteJob);

        if (performMag) {
            settings.put("mag.coercivity", jobInfo.magInfo.coercivity.toString());
            settings.put("mag.encoding_type", jobInfo.magInfo.encodingType.toString());
            settings.put("mag.side", jobInfo.magInfo.side.toString());

            // mag.verify
            String verify = "no";

            if (jobInfo.magInfo.verify) {
                verify = "yes";
            }
            settings.put("mag.verify", verify);
        }

        return settings;
    }
}
