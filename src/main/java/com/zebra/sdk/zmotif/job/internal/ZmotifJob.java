package com.zebra.sdk.zmotif.job.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.common.card.comm.internal.CardError;
import com.zebra.sdk.common.card.comm.internal.ZMTError;
import com.zebra.sdk.common.card.containers.GraphicsInfo;
import com.zebra.sdk.common.card.containers.JobSideConfigInfo;
import com.zebra.sdk.common.card.containers.JobStatus;
import com.zebra.sdk.common.card.containers.JobStatusInfo;
import com.zebra.sdk.common.card.containers.MagTrackData;
import com.zebra.sdk.common.card.containers.TemplateJob;
import com.zebra.sdk.common.card.enumerations.CardSide;
import com.zebra.sdk.common.card.enumerations.CoercivityType;
import com.zebra.sdk.common.card.enumerations.DataSource;
import com.zebra.sdk.common.card.enumerations.FillType;
import com.zebra.sdk.common.card.enumerations.GraphicType;
import com.zebra.sdk.common.card.enumerations.MagEncodingType;
import com.zebra.sdk.common.card.enumerations.PrintType;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.graphics.ZebraGraphicsI;
import com.zebra.sdk.common.card.job.JobControlProvider;
import com.zebra.sdk.common.card.mutex.internal.MutexLock;
import com.zebra.sdk.common.card.printer.internal.JobUtilA;
import com.zebra.sdk.settings.Setting;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.util.internal.Sleeper;
import com.zebra.sdk.zmotif.comm.internal.CommandHelperUtil;
import com.zebra.sdk.zmotif.comm.internal.ZMCBase.Response;
import com.zebra.sdk.zmotif.comm.internal.ZMTPrn;
import com.zebra.sdk.zmotif.comm.internal.ZMTPrn.GraphicsData;
import com.zebra.sdk.zmotif.common.internal.SecurityInfo;
import com.zebra.sdk.zmotif.common.internal.ZmotifValidatorUtil;
import com.zebra.sdk.zmotif.enumerations.internal.JobType;
import com.zebra.sdk.zmotif.enumerations.internal.ZMCCancelType;
import com.zebra.sdk.zmotif.enumerations.internal.ZMCJobType;
import com.zebra.sdk.zmotif.enumerations.internal.ZMCProcessControl;
import com.zebra.sdk.zmotif.xml.internal.XmlJobControl;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.TimeoutException;

/**
 * Implements a Z-Motif job.
 */

public class ZmotifJob extends JobUtilA {

    /**
     * Passed as the third argument to every checkForError call in this class.
     */
    private static final boolean IGNORE_ALARMS = true;
    /**
     * Milliseconds between job-completion polls in readMagData.
     */
    private static final int MAG_READ_INTERVAL = 500;

    private CommandHelperUtil helpers = null;
    private ZMTPrn devPrinter = null;
    private JobControlProvider jobSettings = null;
    private MutexLock atomicLock = null;
    private MutexLock symbolicLock = null;

    public class TrackData {
        public String track1 = "";
        public String track2 = "";
        public String track3 = "";
    }

    /**
     * This is shared across jobs on this instance. Each mag path clears it before filling it.
     */
    public TrackData magTrkData = this.new TrackData();


    /**
     * Constructor
     *
     * @param conn
     * @param devPrinter
     * @param helpers
     * @param jobSettings
     */
    public ZmotifJob(Connection conn, ZMTPrn devPrinter, CommandHelperUtil helpers, JobControlProvider jobSettings){
        super(conn);
        this.init(devPrinter, helpers,jobSettings);
    }


    /**
     * Acquires the named atomic-operation mutex for the current connection.
     *
     */
    private void ATOMIC_OPERATION(){
        // The atomic lock name uses the simple connection name, while the symbolic lock name uses
        // connection.toString().
        atomicLock = new MutexLock("Global_ZXP-AtomicOperation-" + connection.getSimpleConnectionName());
    }

    /**
     * Acquires the named mutex for the current connection. This works like
     * synchronized, only it applies to a named mutex.
     *
     */
    private void SYMBOLIC_LOCK() {
        symbolicLock = new MutexLock("Global_ZXP-Mutex-" + connection.toString());
    }

    /**
     *
     * @param side
     * @param printType
     * @param settings
     */
    private void addJobData(CardSide side, PrintType printType, Map<String,Setting> settings) {

        long gCount = devPrinter.getGraphicsObjectCount();
        boolean printControl = true;

        // This walks keys 0..gCount-1 and emits only graphics matching both the side and the print
        // type, so callers must iterate every print type to get all graphics out.
        for (int graphicsID=0;graphicsID<gCount;graphicsID++) {

            GraphicsData gData = devPrinter.grData.get(graphicsID);

            if(side == gData.side){
                if(printType == gData.printType){

                    // For a non-overlay type, print and fill are written once per side and type
                    // group. Overlay leaves printControl true, so each overlay graphic gets its
                    // own print and fill.
                    if(printControl) {

                        boolean monochromeOverWrite = false;
                        int monochromePreheat = -1;

                        int preHeat = gData.preheat;

                        // Monochrome types (MonoK, GrayDye, or a type whose value is "monox") read
                        // the side's overwrite and preheat settings. Other types pass overwrite
                        // false and monochromePreheat -1.
                        if ((gData.printType == PrintType.MonoK) || (gData.printType == PrintType.GrayDye) || (gData.printType.getValue().equalsIgnoreCase("monox"))) {
                            if (gData.side == CardSide.Front) {
                                monochromeOverWrite = (settings.get("image.front.monochrome_overwrite").getValue().equals("yes")) ? true : false;
                                // An explicit preheat is used for both the monochrome and the
                                // color value; only -255 falls back to the side's
                                // monochrome_preheat setting. parseInt throws
                                // NumberFormatException on a non-numeric setting.
                                monochromePreheat = (preHeat == -255) ? Integer.parseInt(settings.get("image.front.monochrome_preheat").getValue()) : preHeat;
                            } else {
                                monochromeOverWrite = (settings.get("image.back.monochrome_overwrite").getValue().equals("yes")) ? true : false;
                                monochromePreheat = (preHeat == -255) ? Integer.parseInt(settings.get("image.back.monochrome_preheat").getValue()) : preHeat;
                            }
                        }

                        // -255 marks an unset preheat. The color value then comes from
                        // image.color_preheat; for example, -255 with a setting of "12" gives 12.
                        if(preHeat == -255){
                            preHeat = Integer.parseInt(settings.get("image.color_preheat").getValue());
                        }

                        XmlJobControl.print(gData.side, gData.printType, gData.placement, gData.overprint, monochromeOverWrite, preHeat, monochromePreheat);
                        XmlJobControl.fill(gData.side, gData.fillColor);

                        if(gData.printType != PrintType.Overlay){
                            printControl = false;
                        }
                    }
                    XmlJobControl.graphic(gData.side, gData.printType, gData.graphicType, gData.reference, gData.imgOpacity, gData.xOffset, gData.yOffset);
                }
            }
        }
    }

    /**
     *
     * @param side
     * @param settings
     */
    private void addSideData(CardSide side, Map<String,Setting> settings) {
        if(side == CardSide.Front) {
            XmlJobControl.side(CardSide.Front, settings);
        }else{
            XmlJobControl.side(CardSide.Back,settings);
        }
    }

    /**
     * Clear graphics layers, useful when graphics need to be cleared after a failed op.
     */
    private void clearGraphicsLayers(){
        devPrinter.clearGraphicsData();
    }

    /**
     * Resets all magnetic track data to empty strings.
     */
    private void clearMagTrackData(){
        // A null track holder is recreated, so later assignments always have an object to write
        // to.
        if(magTrkData == null) magTrkData = this.new TrackData();
        magTrkData.track1 = "";
        magTrkData.track2 = "";
        magTrkData.track3 = "";
    }

    /**
     *
     * @param settings
     * @param track1
     * @param track2
     * @param track3
     * @param err
     * @throws ZebraCardException
     */
    private void convertTrackData(Map<String,Setting> settings, String track1, String track2, String track3, CardError err) throws ZebraCardException {

        // valueOf throws IllegalArgumentException when the setting does not name a MagEncodingType
        // constant.
        MagEncodingType magEncType = MagEncodingType.valueOf(settings.get("mag.encoding_type").getValue());

        // Null or empty tracks are skipped, leaving the empty string set by clearMagTrackData.
        if((track1 != null) && (!track1.isEmpty())) {
            magTrkData.track1 = track1;
            // ISO and AAMVA upper-case track 1, only AAMVA upper-cases track 3, and track 2 is
            // stored as given.
            if((magEncType == MagEncodingType.ISO) || (magEncType == MagEncodingType.AAMVA)) {
                magTrkData.track1 = track1.toUpperCase();
            }
        }

        if((track2 != null) && (!track2.isEmpty())) magTrkData.track2 = track2;

        if((track3 != null) && (!track3.isEmpty())) {
            magTrkData.track3 = track3;
            if(magEncType == MagEncodingType.AAMVA){
                magTrkData.track3 = track3.toUpperCase();
            }
        }

        // Validation runs only for ISO, AAMVA and JIS; any other encoding type is passed on
        // without this check.
        if((magEncType == MagEncodingType.ISO) || (magEncType == MagEncodingType.AAMVA) || (magEncType == MagEncodingType.JIS)) {
            ZmotifValidatorUtil.validateMagData(magEncType, magTrkData, err);
            if (err.getID() != 0) {
                throw new ZebraCardException(err.getID(),err.getDesc());
            }
        }

        // JIS forces coercivity to Low in the settings. addMagJobParameters can still overwrite it
        // later from the card type.
        if(magEncType == MagEncodingType.JIS){
            settings.get("mag.coercivity").setValue(CoercivityType.Low.toString());
        }
    }

    /**
     *
     * @param graphicsID
     * @throws ZebraCardException
     */
    private void encryptGraphicsData(int graphicsID) throws ZebraCardException {

        byte[] imageData = helpers.encryptData(devPrinter.grData.get(graphicsID).imageData);

        if (imageData == null) {
            throw new ZebraCardException(65014, "Error encrypting graphics data.");
        } else {
            // Data and size are both replaced, so callers sum the encrypted length into jLen.
            devPrinter.grData.get(graphicsID).imageData = imageData;
            devPrinter.grData.get(graphicsID).imageSize = imageData.length;
        }
    }

    /**
     * Generate hash map of required card job settings needed to construct a job-control xml.
     *
     * @param templateJob TemplateJob object containing required print card job info
     * @param useMagData Determines if mag-related parameters should be included in map or not
     * @return <HashMap> Hash map of card job settings needed to build job-control xml
     */
    private Map<String,String> generateTemplateJobSettingsMap(TemplateJob templateJob, boolean useMagData){
        Map<String, String> settingsMap = new HashMap<String,String>();

        settingsMap.put("card.type", templateJob.jobInfo.cardType);

        // Source and destination are left out of the map when null or when they render as an empty
        // string.
        if(templateJob.jobInfo.cardSource != null && !templateJob.jobInfo.cardSource.toString().isEmpty()){
            settingsMap.put("card.source", templateJob.jobInfo.cardSource.toString());
        }

        if(templateJob.jobInfo.cardDestination != null && !templateJob.jobInfo.cardDestination.toString().isEmpty()){
            settingsMap.put("card.destination", templateJob.jobInfo.cardDestination.toString());
        }

        settingsMap.put("card.thickness", Integer.toString(templateJob.jobInfo.cardThickness));

        if(templateJob.jobInfo.dataSource != null){
            int bitmask = 0;
            // Sources are OR-ed into one bitmask; sources valued 1 and 4 give "5".
            for(DataSource ds : templateJob.jobInfo.dataSource){
                bitmask |= ds.getValue();
            }
            settingsMap.put("data_source", Integer.toString(bitmask));
        }

        settingsMap.put("delete_after", (templateJob.jobInfo.deleteJob) ? "yes" : "no");

        // When useMagData is true every magInfo field is dereferenced, so each one must be set.
        if(useMagData) {
            settingsMap.put("mag.coercivity", templateJob.magInfo.coercivity.toString());
            settingsMap.put("mag.encoding_type", templateJob.magInfo.encodingType.toString());
            settingsMap.put("mag.side", templateJob.magInfo.side.toString());
            settingsMap.put("mag.track1.data_format", templateJob.magInfo.track1Format.toString());
            settingsMap.put("mag.track2.data_format", templateJob.magInfo.track2Format.toString());
            settingsMap.put("mag.track3.data_format", templateJob.magInfo.track3Format.toString());
            settingsMap.put("mag.verify", (templateJob.magInfo.verify) ? "yes" : "no");
        }

        if(templateJob.jobSideInfo != null && (templateJob.jobSideInfo.size() > 0)) {
            for(Map.Entry<CardSide, JobSideConfigInfo> entry : templateJob.jobSideInfo.entrySet()){
                CardSide key = entry.getKey();
                switch(key){
                    case Front:
                        settingsMap.put("image.front.orientation", entry.getValue().orientation.toString());
                        settingsMap.put("image.front.rotation", Integer.toString(entry.getValue().rotation.getValue()));
                        settingsMap.put("image.front.sharpening", entry.getValue().sharpness.toString());
                        settingsMap.put("image.front.monochrome_optimization", entry.getValue().kMode.toString());
                        break;
                    case Back:
                        settingsMap.put("image.back.orientation", entry.getValue().orientation.toString());
                        settingsMap.put("image.back.rotation", Integer.toString(entry.getValue().rotation.getValue()));
                        settingsMap.put("image.back.sharpening", entry.getValue().sharpness.toString());
                        settingsMap.put("image.back.monochrome_optimization", entry.getValue().kMode.toString());
                        break;
                    default:
                        break;
                }
            }
        }

        if(templateJob.graphicsData != null && (templateJob.graphicsData.size() > 0)) {
            for (GraphicsInfo info : templateJob.graphicsData) {

                // -255 means no explicit preheat, so nothing is written. Color writes the shared
                // color preheat, and MonoK writes the side's monochrome preheat. A later graphic
                // overwrites an earlier one for the same key.
                if(info.preheat != -255){
                    String preheatStr = Integer.toString(info.preheat);

                    if(info.printType == PrintType.Color) {
                        settingsMap.put("image.color_preheat", preheatStr);
                    }

                    switch(info.side){
                        case Front:
                            if(info.printType == PrintType.MonoK){
                                settingsMap.put("image.front.monochrome_preheat", preheatStr);
                            }
                            break;
                        case Back:
                            if(info.printType == PrintType.MonoK){
                                settingsMap.put("image.back.monochrome_preheat", preheatStr);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        return settingsMap;
    }

    /**
     * Derives the fill color for a graphic without image data.
     *
     * For overlay on ZC series printers only:
     * 1. If the fill color is within the valid fill range, use it.
     * 2. Otherwise, if the ribbon description contains "l", use the rounded fill.
     * In all other cases the default fill is used.
     *
     * @return fill color value
     */
    private int getFillColor(GraphicsInfo info, String ribbonSpec){
        int result = FillType.Fill.getValue();

        if(helpers.isZCSeriesPrinter() && info.printType == PrintType.Overlay){
            // The range Fill..FillRoundedSmartCard is inclusive. Outside it, an "l" anywhere in
            // the ribbon description, in any case, selects FillRounded. Only ZC series overlay
            // graphics get anything other than Fill.
            if(((info.fillColor >= FillType.Fill.getValue()) && (info.fillColor <= FillType.FillRoundedSmartCard.getValue()))){
                result = info.fillColor;
            }else{
                // Locale.US keeps the lower-casing independent of the default locale.
                if(ribbonSpec.toLowerCase(Locale.US).contains("l")){
                    result = FillType.FillRounded.getValue();
                }
            }
        }
        return result;
    }

    /**
     * Initialize Job object
     *
     * @param devPrinter
     * @param helpers
     * @param jobSettings
     */
    private void init(ZMTPrn devPrinter, CommandHelperUtil helpers, JobControlProvider jobSettings){

        this.devPrinter = devPrinter;

        this.helpers = helpers;

        this.jobSettings = jobSettings;
    }

    /**
     * Returns true if both front and back graphics are defined; otherwise, false.
     *
     * @return
     */
    private boolean isDualSidedJob(){
        boolean front = false;
        boolean back = false;

        Iterator<Entry<Integer, GraphicsData>> it = devPrinter.grData.entrySet().iterator();
        while (it.hasNext()) {
            Entry<Integer, GraphicsData> pair = (Entry<Integer, GraphicsData>)it.next();
            if(pair.getValue().side == CardSide.Front){
                front = true;
            }else if(pair.getValue().side == CardSide.Back){
                back = true;
            }
        }
        return (front && back);
    }

    /**
     *
     * @param gInfo
     * @param placement
     * @param err
     * @throws SettingsException
     */
    private void populateGraphicsData(GraphicsInfo gInfo, short placement, CardError err) throws ZebraCardException, SettingsException {

        String ribbonSpec = "";

        // check if graphics are cleared
        while (devPrinter.getGraphicsClearedFlag() <= 0) {
            Sleeper.sleep(5);
        }

        String printTypeStr = gInfo.printType.name();

        //begin do/while loop
        do {

            // Validate print type setting
            ZmotifValidatorUtil.validatePrintType(printTypeStr, gInfo.printType, err);

            // The do/while(false) lets an invalid print type skip the media query by breaking out.
            if (err.getID() != 0) break;

            // Check printer media/config info
            Map<String, String> mediaInfo = helpers.getMediaInfo(err);

            if(err.getID() == 0) {
                ribbonSpec = mediaInfo.get("ribbon.description");
                // ribbonSpec stays "" when the media query sets an error, but that error is thrown
                // right after the loop.
                if (ribbonSpec.equalsIgnoreCase("wrkr")) {
                    ZmotifValidatorUtil.validateWrKrPrintConfig(devPrinter, gInfo, err);
                }
            }

        } while (false);

        //check for any applicable errors
        if (err.getID() != 0) {
            throw new ZebraCardException(err.getID(),err.getDesc());
        }

        // The Helper type is valid only with GraphicType.NA and always gets fill color 1.
        if((gInfo.printType == PrintType.Helper) && (gInfo.graphicType != GraphicType.NA)){
            throw new ZebraCardException(65008, "PrintTypeEnum(Helper) must only be used in conjunction with GraphicTypeEnum.NA.");
        }

        if(gInfo.printType == PrintType.Helper){
            gInfo.fillColor = 1;
        }

        // Initialize graphics data from the print job control
        devPrinter.initGraphicsData();

        // check the curr graphics data in list and inc the obj count
        int gCount = devPrinter.getGraphicsObjectCount();
        // The default reference is one past the current count: with 2 graphics already listed, the
        // new one gets 3.
        int reference = gCount + 1;

        if(gInfo.graphicType != GraphicType.NA){

            ZmotifValidatorUtil.validateImageBpp(gInfo.graphicData.getImageData(), printTypeStr, gInfo.printType, err);

            if (err.getID() != 0) {
                throw new ZebraCardException(err.getID(), err.getDesc());
            }
        }else{
            gInfo.fillColor = getFillColor(gInfo, ribbonSpec);
        }

        if (gCount > 0) {
            for(int graphicsIndex=0; graphicsIndex<gCount; graphicsIndex++){
                if(devPrinter.grData.get(graphicsIndex).graphicType == GraphicType.NA){
                    // A graphic with GraphicType.NA already in the list is the reference for all other graphics
                    reference = gCount;
                    break;  // Need to exit at first one found to set the reference # correctly
                }
            }
        }

        addGraphicsJobData(gInfo, placement, gCount, reference);
    }

    /**
     *
     * @param copies
     * @param jobType
     * @param settings
     * @param err
     * @throws SettingsException
     */
    private void populateJobData(int copies, JobType jobType, Map<String,Setting> settings, CardError err) throws ZebraCardException, SettingsException {

        helpers.setDefaultCardDestination(settings, err);

        ZmotifValidatorUtil.verifyCardDestination(settings, err);

        Map<?, ?> dMap = helpers.getDeviceInfo(err);

        // An oem_country containing "XI" forces delete_after to yes.
        if(((String) dMap.get("oem_country")).indexOf("XI") != -1){
            ((ZmotifJobControl)jobSettings).setSettingById("delete_after", "yes");
        }

        int cardType = 0;

        try{

            // A non-numeric card.type is rethrown as SettingsException.
            cardType = Integer.parseInt(settings.get("card.type").getValue());

            helpers.setCardType(cardType, err);

        }catch(NumberFormatException e){
            throw new SettingsException(e.getLocalizedMessage(),e);
        }

        // Handle any errors found after a call to setCardType
        Response cmdResponse = new Response();

        CommandHelperUtil.checkForError(err, cmdResponse, IGNORE_ALARMS);

        Map<?, ?> pMap = helpers.getCapabilitiesInfo(err);

        boolean mTwoSide = ((String) pMap.get("print_type")).equals("2_side");

        // Check if job is dual sided and printer is single sided only
        if(isDualSidedJob() && (!mTwoSide)){
            throw new ZebraCardException(65016, ZMTError.getErrorMap().get(65016));
        }

        XmlJobControl.card(settings,copies);

        populateSmartCardData(settings);

        long gCount = devPrinter.getGraphicsObjectCount();
        boolean addedFrontSide = false;
        boolean addedBackSide = false;

        for (int graphicsIndex=0; graphicsIndex<gCount; graphicsIndex++) {

            GraphicsData gData = devPrinter.grData.get(graphicsIndex);

            if((gData.side == CardSide.Front) && (!addedFrontSide)){
                addSideData(gData.side, settings);
                // Graphics are written grouped in PrintType declaration order, not in the order of
                // the caller's list.
                for (PrintType printType : PrintType.values()) {
                    addJobData(gData.side, printType, settings);
                }
                addedFrontSide = true;
            }

            if((gData.side == CardSide.Back) && (!addedBackSide)){
                addSideData(gData.side, settings);
                for (PrintType printType : PrintType.values()) {
                    addJobData(gData.side, printType, settings);
                }
                addedBackSide = true;
            }

            // The loop stops once both sides are written; each side is written at most once.
            if(addedFrontSide && addedBackSide) break;
        }

        // Create any empty sides for smartcard job
        String frontSC = XmlJobControl.getSmart(CardSide.Front);
        String backSC = XmlJobControl.getSmart(CardSide.Back);

        // A front side with no graphics is still emitted, marked smart-card only, when a front
        // smart card type is set.
        if((!addedFrontSide) && (!frontSC.equalsIgnoreCase("none"))){
            XmlJobControl.setSCOnly(CardSide.Front, true);
            XmlJobControl.side(CardSide.Front,settings);
        }

        // For mag jobs the back side is left to addMagJobParameters, which adds the mag side when
        // no back side was written.
        if(jobType == JobType.Mag){
            addMagJobParameters(err, settings, addedBackSide);
        } else if ((!addedBackSide) && (!backSC.equalsIgnoreCase("none"))){
            XmlJobControl.setSCOnly(CardSide.Back, true);
            XmlJobControl.side(CardSide.Back,settings);
        }
    }

    /**
     *
     * @param settings
     */
    private void populateSmartCardData(Map<String,Setting> settings){
        if(settings.containsKey("smart_card.contact") && (settings.get("smart_card.contact").getValue().equalsIgnoreCase("yes"))){
            XmlJobControl.smartCard(CardSide.Front, "contact", true);
        }

        if(settings.containsKey("smart_card.contactless") && (!settings.get("smart_card.contactless").getValue().equalsIgnoreCase("None"))){
            // The contactless type is passed lower-cased, and it always goes on the front side.
            XmlJobControl.smartCard(CardSide.Front, settings.get("smart_card.contactless").getValue().toLowerCase(), true);
        }
    }

    /**
     * Release atomicLock and symbolicLock mutex locks
     */
    private void releaseMutexLocks(){
        // Each lock is set to null and released, so a second call does nothing. The symbolic lock
        // is released before the atomic one.
        if (symbolicLock != null){
            MutexLock held = symbolicLock;
            symbolicLock = null;
            held.unlock();
        }

        if (atomicLock != null){
            MutexLock held = atomicLock;
            atomicLock = null;
            held.unlock();
        }
    }

    /**
     *
     * @throws ZebraCardException
     */
    private void retry() throws ZebraCardException {

        //begin try-finally
        try {
            CardError err = new CardError("retry");

            //lock symbolic and atomic mutexes
            lockMutexes();

            //open the connection
            connection.open();

            //check if printer is in session
            helpers.isDeviceInSession(err);

            Response cmdResponse = new Response();

            // send retry command to printer and block until response from printer
            devPrinter.processControlCmd(ZMCProcessControl.zZMCRetry.getValue(), cmdResponse, err);

            //throw error if exists
            CommandHelperUtil.checkForError(err, cmdResponse, IGNORE_ALARMS);
        } finally {

            //close connection
            connection.close();

            //release mutex locks
            releaseMutexLocks();
        }
    }

    @Override
    public void cancel(int actionID) throws ZebraCardException {

        //begin try-finally
        try {
            CardError err = new CardError("cancel");

            //lock symbolic and atomic mutexes
            lockMutexes();

            //open the connection
            connection.open();

            //check if the device is in session
            if(actionID == 0){
                helpers.isDeviceInSession(err);
            }

            // actionID 0 cancels everything after a session check. Any other value cancels only
            // that action and skips the check.
            int cancelType = (actionID == 0) ? ZMCCancelType.All.getValue() : ZMCCancelType.ActionID.getValue();

            Response cmdResponse = new Response();

            devPrinter.cancelAction(actionID, cancelType, cmdResponse, err);

            //throw error if exists
            CommandHelperUtil.checkForError(err, cmdResponse, IGNORE_ALARMS);

        } finally {
            //close connection
            connection.close();

            //release mutex locks
            releaseMutexLocks();
        }
    }

    /**
     * No-implementation. There is nothing to sanitize in current implementation phase.
     */
    @Override
    public void destroy() {
    }

    @Override
    public void ejectCard() throws ZebraCardException {
        //begin try-finally
        try {
            CardError err = new CardError("Eject");

            //lock symbolic and atomic mutexes
            lockMutexes();

            //open the connection
            connection.open();

            //check if printer is in session
            helpers.isDeviceInSession(err);

            Response cmdResponse = new Response();

            devPrinter.processControlCmd(ZMCProcessControl.zZMCEject.getValue(), cmdResponse, err);

            //throw error if exists
            CommandHelperUtil.checkForError(err, cmdResponse, IGNORE_ALARMS);
        } finally {

            //close connection
            connection.close();

            //release mutex locks
            releaseMutexLocks();
        }
    }

    /**
     * Obtain Z-Motif job list.
     *
     * @return List<JobStatus> List of job status objects
     * @throws ZebraCardException
     */
    @Override
    public List<JobStatus> getJobList() throws ZebraCardException {

        //begin try-finally
        try {
            CardError err = new CardError("getJobList");

            //lock symbolic and atomic mutexes
            lockMutexes();

            //open the connection
            connection.open();

            Response cmdResponse = new Response();

            List<JobStatus> jobStatus = new ArrayList<JobStatus>();

            helpers.getJobList(jobStatus, cmdResponse, err);

            //throw error if exists
            CommandHelperUtil.checkForError(err, cmdResponse, IGNORE_ALARMS);

            return jobStatus;
        } finally {

            //close connection
            connection.close();

            //release mutex locks
            releaseMutexLocks();
        }
    }

    /**
     * Retrieve job status for specified job ID. A job ID &lt;= 0 is rejected.
     *
     * @param jobId Job to retrieve status for
     * @return JobStatusInfo JobStatusInfo object for specified job
     * @throws ZebraCardException
     */
    @Override
    public JobStatusInfo getJobStatus(int jobId) throws ZebraCardException {

        //begin try-finally
        try {
            CardError err = new CardError("jobStatus");

            //lock symbolic and atomic mutexes
            lockMutexes();

            //open the connection
            connection.open();

            Response cmdResponse = new Response();

            // The ID check runs after the lock and connection are taken; the finally block still
            // closes and releases them.
            if(jobId <= 0){
                throw new ZebraCardException(65008, "Invalid [jobId] value.");
            }

            Map<String, String> statusMap = helpers.getJobStatus(jobId, cmdResponse, err);

            //throw error if exists
            CommandHelperUtil.checkForError(err, cmdResponse, IGNORE_ALARMS);

            return helpers.buildJobStatusInfo(statusMap, cmdResponse);
        } catch(NumberFormatException e) {
            throw new ZebraCardException(e.getLocalizedMessage(),e);
        } catch(SettingsException e) {
            throw new ZebraCardException(e.getLocalizedMessage(),e);
        } finally {

            //close connection
            connection.close();

            //release mutex locks
            releaseMutexLocks();
        }
    }

    /**
     *
     * @param settings
     * @return
     */
    public boolean isSmartcardJobConfigured(Map<String,Setting> settings){

        boolean smartcardJobConfigured = false;

        if(settings.containsKey("smart_card.contact")){
            // A missing key counts as not configured. Both comparisons ignore case.
            smartcardJobConfigured |= settings.get("smart_card.contact").getValue().equalsIgnoreCase("yes") ? true : false;
        }

        if(settings.containsKey("smart_card.contactless")){
            smartcardJobConfigured |= settings.get("smart_card.contactless").getValue().equalsIgnoreCase("none") ? false : true;
        }

        return smartcardJobConfigured;
    }

    /**
     * Lock symbolicLock and atomicLock mutexes
     */
    public void lockMutexes(){
        // The symbolic lock is taken before the atomic one. Every public operation calls this
        // inside its try block, so the finally block releases whatever was taken.
        SYMBOLIC_LOCK();
        ATOMIC_OPERATION();
    }

    /**
     *
     * @param copies
     * @param track1
     * @param track2
     * @param track3
     * @throws ZebraCardException
     * @throws SettingsException
     */

    @Override
    public int magEncode(int copies, String track1, String track2, String track3) throws ZebraCardException, SettingsException {

        //begin try-finally
        try {
            CardError err = new CardError("magEncode");

            int jobID = 0;

            // The flag is set to 0 before locking, and the finally block restores 1 even if
            // locking or validation throws.
            devPrinter.setGraphicsClearedFlag(0);

            //lock symbolic and atomic mutexes
            lockMutexes();

            //open the connection
            connection.open();

            //check if printer is in session
            helpers.isDeviceInSession(err);

            String msg = "No magnetic track data to encode.";

            // The call fails only when all three tracks are null or empty; any one non-empty track
            // is enough.
            if (((track1 == null) || (track1.isEmpty())) && ((track2 == null) || (track2.isEmpty())) && ((track3 == null) || (track3.isEmpty()))) {
                throw new ZebraCardException(65008, msg);
            }

            if (copies <= 0) {
                msg = "Invalid [copies] value, must be greater than 0.";
                throw new ZebraCardException(65008, msg);
            }

            helpers.throwOnNoMagEncoder(err);

            Map<String, Setting> settings = ((ZmotifJobControl) jobSettings).getSettings();
            Response cmdResponse = new Response();

            ZmotifValidatorUtil.validateMagEncoderType(settings, err);
            CommandHelperUtil.checkForError(err, cmdResponse, IGNORE_ALARMS);

            // clearMagTrackData must run first, because convertTrackData keeps the previous value
            // for any null or empty track.
            clearMagTrackData();

            convertTrackData(settings, track1, track2, track3, err);

            // convertTrackData must run before populateJobData, whose mag path passes magTrkData
            // into the job control through addMagJobParameters.
            populateJobData(copies, JobType.Mag, settings, err);

            SecurityInfo securityInfo = helpers.getSecurityFlags(err);

            CommandHelperUtil.checkForError(err, cmdResponse, IGNORE_ALARMS);

            byte[] jobData = helpers.buildJobControl(securityInfo,err);

            // If jobData not returning any data; job should not start, handle accordingly
            if (jobData == null) {
                throw new ZebraCardException(65535, "Error building job control XML.");
            }

            // 32 equals the (numImages + 2) * 16 overhead used by the print paths when there are
            // no images.
            int jLen = 32 + jobData.length;

            jobID = devPrinter.sendJob(jLen, ZMCJobType.zZMCPrint, jobData, err);

            // Handle any errors found after a call to sendJob
            CommandHelperUtil.checkForError(err, cmdResponse, IGNORE_ALARMS);

            return jobID;

        } finally {

            resetJobControlSettings();
            clearGraphicsLayers();
            devPrinter.setGraphicsClearedFlag(1);

            //close connection
            connection.close();

            //release mutex locks
            releaseMutexLocks();
        }
    }

    @Override
    public int positionCard() throws ZebraCardException, SettingsException {

        //begin try-finally
        try {
            CardError err = new CardError("positionCard");

            int jobID = 0;

            //lock symbolic and atomic mutexes
            lockMutexes();

            //open the connection
            connection.open();

            //check if printer is in session
            helpers.isDeviceInSession(err);

            Map<String, Setting> settings = ((ZmotifJobControl) jobSettings).getSettings();

            helpers.setDefaultCardDestination(settings, err);

            ZmotifValidatorUtil.verifyCardDestination(settings, err);

            int cardType = 0;

            try{
                cardType = Integer.parseInt(settings.get("card.type").getValue());

                helpers.setCardType(cardType, err);

            }catch(NumberFormatException e){
                throw new SettingsException(e.getLocalizedMessage(),e);
            }

            // Handle any errors found after a call to setCardType
            Response cmdResponse = new Response();

            CommandHelperUtil.checkForError(err, cmdResponse, IGNORE_ALARMS);

            // Positioning builds a card element for one copy with no side or graphics data.
            XmlJobControl.card(settings, 1);

            SecurityInfo securityInfo = helpers.getSecurityFlags(err);

            CommandHelperUtil.checkForError(err, cmdResponse, IGNORE_ALARMS);

            byte[] jobData = helpers.buildJobControl(securityInfo,err);

            // If jobData not returning any data; job should not start, handle accordingly
            if (jobData == null) {
                throw new ZebraCardException(65535, "Error building job control XML.");
            }

            int jLen = 32 + jobData.length;

            jobID = devPrinter.sendJob(jLen, ZMCJobType.zZMCPrint, jobData, err);

            // Handle any errors found after a call to sendJob
            CommandHelperUtil.checkForError(err, cmdResponse, IGNORE_ALARMS);

            return jobID;
        } finally {

            resetJobControlSettings();

            //close connection
            connection.close();

            //release mutex locks
            releaseMutexLocks();
        }
    }

    @Override
    public int print(int copies, List<GraphicsInfo> graphicsData) throws ZebraCardException, SettingsException {

        //begin try-finally
        try {
            CardError err = new CardError("print");

            int jobID = 0;

            //lock symbolic and atomic mutexes
            lockMutexes();

            //open the connection
            connection.open();

            //check if printer is in session
            helpers.isDeviceInSession(err);

            Response cmdResponse = new Response();
            String msg = "Invalid [graphicsData] value, cannot be empty or null.";

            if ((graphicsData == null) || (graphicsData.isEmpty())) {
                throw new ZebraCardException(65008, msg);
            }

            if (copies <= 0) {
                msg = "Invalid [copies] value, must be greater than 0.";
                throw new ZebraCardException(65008, msg);
            }

            buildGraphicsData(graphicsData, err, cmdResponse);

            // The cleared flag drops to 0 only after buildGraphicsData returns.
            // populateGraphicsData spins until the flag is above 0, so setting it earlier would
            // leave that loop waiting until some other call set it back to 1. The finally block
            // restores 1.
            devPrinter.setGraphicsClearedFlag(0);

            // If nothing is left in grData after building, the job fails with 65011 and nothing is
            // sent.
            if ((devPrinter.grData != null) && (!devPrinter.grData.isEmpty()) && (devPrinter.getGraphicsObjectCount() != 0)) {

                populateJobData(copies, JobType.Print, ((ZmotifJobControl) jobSettings).getSettings(), err);

                SecurityInfo securityInfo = helpers.getSecurityFlags(err);

                CommandHelperUtil.checkForError(err, cmdResponse, IGNORE_ALARMS);

                byte[] jobData = helpers.buildJobControl(securityInfo,err);

                // If jobData not returning any data; job should not start, handle accordingly
                if (jobData == null) {
                    throw new ZebraCardException(65535, "Error building job control XML.");
                }

                short encType = helpers.getGraphicsEncryptionType(securityInfo);
                int imageSize = 0;
                int numImages = 0;
                long gCount = devPrinter.getGraphicsObjectCount();

                // index graphics
                for (int i=0; i<gCount; i++) {

                    if(devPrinter.grData.get(i).graphicType != GraphicType.NA){
                        // Encryption runs before the size is added, so the total counts the
                        // encrypted length that encryptGraphicsData writes back into imageSize.
                        if (encType != 0) {
                            encryptGraphicsData(i);
                        }
                        imageSize += devPrinter.grData.get(i).imageSize;
                        numImages++;
                    }
                }

                int jobLen = imageSize + jobData.length;
                // Transfer overhead is 16 bytes per image plus two more 16-byte units. For
                // example, images of 1000 and 3000 bytes with 500 bytes of job control give jobLen
                // 4500, xfrLen (2+2)*16 = 64 and jLen 4564.
                int xfrLen = (numImages + 2) * 16;
                int jLen = jobLen + xfrLen;


                jobID = devPrinter.sendJob(jLen, ZMCJobType.zZMCPrint, jobData, err);

                // Handle any errors found after a call to sendJob
                CommandHelperUtil.checkForError(err, cmdResponse, IGNORE_ALARMS);

                return jobID;
            } else {
                throw new ZebraCardException(65011, ZMTError.getErrorMap().get(65011));
            }
        } finally {

            resetJobControlSettings();
            clearGraphicsLayers();
            devPrinter.setGraphicsClearedFlag(1);

            //close connection
            connection.close();

            //release mutex locks
            releaseMutexLocks();
        }
    }

    @Override
    public int printAndMagEncode(int copies, List<GraphicsInfo> graphicsData, String track1, String track2, String track3) throws ZebraCardException, SettingsException {

        //begin try-finally
        try {
            CardError err = new CardError("printAndMagEncode");

            int jobID = 0;

            //lock symbolic and atomic mutexes
            lockMutexes();

            //open the connection
            connection.open();

            //check if printer is in session
            helpers.isDeviceInSession(err);

            String msg = "Invalid [graphicsData] value, cannot be empty or null.";

            if ((graphicsData == null) || (graphicsData.isEmpty())) {
                throw new ZebraCardException(65008, msg);
            }

            if (copies <= 0) {
                msg = "Invalid [copies] value, must be greater than 0.";
                throw new ZebraCardException(65008, msg);
            }

            Response cmdResponse = new Response();
            helpers.throwOnNoMagEncoder(err);

            buildGraphicsData(graphicsData, err, cmdResponse);

            devPrinter.setGraphicsClearedFlag(0);

            long gCount = devPrinter.getGraphicsObjectCount();

            if (devPrinter.grData.isEmpty() || gCount == 0) {
                throw new ZebraCardException(65011, ZMTError.getErrorMap().get(65011));
            }

            Map<String, Setting> settings = ((ZmotifJobControl) jobSettings).getSettings();

            ZmotifValidatorUtil.validateMagEncoderType(settings, err);

            if (err.getID() != 0) {
                throw new ZebraCardException(err.getID(),err.getDesc());
            }

            clearMagTrackData();

            convertTrackData(settings, track1, track2, track3, err);

            populateJobData(copies, JobType.Mag, settings, err);

            SecurityInfo securityInfo = helpers.getSecurityFlags(err);

            CommandHelperUtil.checkForError(err, cmdResponse, IGNORE_ALARMS);

            byte[] jobData = helpers.buildJobControl(securityInfo,err);

            // If jobData not returning any data; job should not start, handle accordingly
            if (jobData == null) {
                throw new ZebraCardException(65535, "Error building job control XML.");
            }

            short encType = helpers.getGraphicsEncryptionType(securityInfo);
            int imageSize = 0;
            int numImages = 0;

            // index graphics
            for (int i=0; i<gCount; i++) {
                if(devPrinter.grData.get(i).graphicType != GraphicType.NA){
                    if (encType != 0) {
                        encryptGraphicsData(i);
                    }
                    imageSize += devPrinter.grData.get(i).imageSize;
                    numImages++;
                }
            }

            int jobLen = imageSize + jobData.length;
            int xfrLen = (numImages + 2) * 16;
            int jLen = jobLen + xfrLen;

            jobID = devPrinter.sendJob(jLen, ZMCJobType.zZMCPrint, jobData, err);

            // Handle any errors found after a call to sendJob
            CommandHelperUtil.checkForError(err, cmdResponse, IGNORE_ALARMS);

            return jobID;
        } finally {

            resetJobControlSettings();
            clearGraphicsLayers();
            devPrinter.setGraphicsClearedFlag(1);

            //close connection
            connection.close();

            //release mutex locks
            releaseMutexLocks();
        }
    }

    /**
     *
     * @param copies
     * @param templateJob
     * @return
     * @throws ZebraCardException
     * @throws SettingsException
     */
    @Override
    public int printTemplate(int copies, TemplateJob templateJob) throws ZebraCardException, SettingsException {

        //begin try-finally
        try {
            CardError err = new CardError("printTemplate");

            int jobID = 0;

            //lock symbolic and atomic mutexes
            lockMutexes();

            //open the connection
            connection.open();

            //check if printer is in session
            helpers.isDeviceInSession(err);

            JobType jobType = JobType.Print;

            if((templateJob.graphicsData == null) || (templateJob.graphicsData.isEmpty())){
                throw new ZebraCardException(65008, "Invalid [graphicsData] value, cannot be empty or null.");
            }

            if (copies <= 0) {
                throw new ZebraCardException(65008, "Invalid [copies] value, must be greater than 0.");
            }

            boolean mag = false;
            boolean appendMagData = false;

            // The template is treated as a mag job only when both magInfo and magData are present.
            // Otherwise mag settings are left out of the settings map.
            if((templateJob.magInfo != null) && (templateJob.magData != null)){ // if mag components set, mag job
                helpers.throwOnNoMagEncoder(err);
                jobType = JobType.Mag;
                mag = true;
                appendMagData = true;
            }

            Response cmdResponse = new Response();

            buildGraphicsData(templateJob.graphicsData, err, cmdResponse);

            devPrinter.setGraphicsClearedFlag(0);

            long gCount = devPrinter.getGraphicsObjectCount();

            if ((devPrinter.grData == null) || devPrinter.grData.isEmpty() || (gCount == 0)) {
                throw new ZebraCardException(65011, ZMTError.getErrorMap().get(65011));
            }

            // The template's values are stored into the job settings before they are read back, so
            // convertTrackData and populateJobData see them.
            Map<String, String> map = generateTemplateJobSettingsMap(templateJob, mag);

            ((ZmotifJobControl)jobSettings).setSettingValues(map);

            Map<String, Setting> settings = ((ZmotifJobControl) jobSettings).getSettings();

            if(appendMagData){
                ZmotifValidatorUtil.validateMagEncoderType(settings, err);

                CommandHelperUtil.checkForError(err, cmdResponse, IGNORE_ALARMS);

                clearMagTrackData();

                String track1 = templateJob.magData.track1Data;
                String track2 = templateJob.magData.track2Data;
                String track3 = templateJob.magData.track3Data;

                convertTrackData(settings, track1, track2, track3, err);
            }

            populateJobData(copies, jobType, ((ZmotifJobControl) jobSettings).getSettings(), err);

            SecurityInfo securityInfo = helpers.getSecurityFlags(err);

            CommandHelperUtil.checkForError(err, cmdResponse, IGNORE_ALARMS);

            byte[] jobData = helpers.buildJobControl(securityInfo,err);

            // If jobData not returning any data; job should not start, handle accordingly
            if (jobData == null) {
                throw new ZebraCardException(65535, "Error building job control XML.");
            }

            short encType = helpers.getGraphicsEncryptionType(securityInfo);
            int imageSize = 0;
            int numImages = 0;

            // index graphics
            for (int i=0; i<gCount; i++) {
                if(devPrinter.grData.get(i).graphicType != GraphicType.NA){
                    if (encType != 0) {
                        encryptGraphicsData(i);
                    }
                    imageSize += devPrinter.grData.get(i).imageSize;
                    numImages++;
                }
            }

            int jobLen = imageSize + jobData.length;
            int xfrLen = (numImages + 2) * 16;

            int jLen = jobLen + xfrLen;

            jobID = devPrinter.sendJob(jLen, ZMCJobType.zZMCPrint, jobData, err);

            // Handle any errors found after a call to sendJob
            CommandHelperUtil.checkForError(err, cmdResponse, IGNORE_ALARMS);

            return jobID;
        } finally {

            resetJobControlSettings();
            clearGraphicsLayers();
            devPrinter.setGraphicsClearedFlag(1);

            //close connection
            connection.close();

            //release mutex locks
            releaseMutexLocks();
        }
    }

    /**
     *
     * @param source
     * @param blocking
     * @return
     * @throws ZebraCardException
     * @throws SettingsException
     * @throws TimeoutException
     */
    @Override
    public MagTrackData readMagData(EnumSet<DataSource> source, boolean blocking)
            throws ZebraCardException,SettingsException, TimeoutException{

        CardError err = new CardError("readMagData");
        int jobID = 0;
        MagTrackData trackData = new MagTrackData();
        int readInterval = MAG_READ_INTERVAL;

        //begin try-finally
        try {
            //lock symbolic and atomic mutexes
            lockMutexes();

            //open the connection
            connection.open();

            //check if printer is in session
            helpers.isDeviceInSession(err);

            helpers.throwOnNoMagEncoder(err);

            Map<String, Setting> settings = ((ZmotifJobControl) jobSettings).getSettings();

            helpers.setDefaultCardDestination(settings, err);

            ZmotifValidatorUtil.verifyCardDestination(settings, err);

            // A set containing None is rejected even if it also names tracks.
            if(source.contains(DataSource.None)){
                throw new ZebraCardException(65008, "Invalid DataSource.");
            } else {

                int bitmask = 0;

                // Sources are OR-ed into one bitmask; sources valued 1 and 4 would give "5".
                for(DataSource ds : source){
                    bitmask |= ds.getValue();
                }

                ((ZmotifJobControl)jobSettings).setSettingById("data_source", Integer.toString(bitmask));
            }

            // Settings are fetched again after data_source is set, so the job control built below
            // sees the new value.
            settings = ((ZmotifJobControl) jobSettings).getSettings();

            Response cmdResponse = new Response();

            // This parse is not wrapped, so a non-numeric card.type surfaces here as
            // NumberFormatException rather than SettingsException.
            int cardType = Integer.parseInt(settings.get("card.type").getValue());

            helpers.setCardType(cardType, err);

            // Handle any errors found after a call to setCardType
            CommandHelperUtil.checkForError(err, cmdResponse, IGNORE_ALARMS);

            XmlJobControl.card(settings, 1);

            SecurityInfo securityInfo = helpers.getSecurityFlags(err);

            CommandHelperUtil.checkForError(err, cmdResponse, IGNORE_ALARMS);

            byte[] jobData = helpers.buildJobControl(securityInfo, err);

            // If jobData not returning any data; job should not start, handle accordingly
            if (jobData == null) {
                throw new ZebraCardException(65535, "Error building job control XML.");
            }

            int jLen = 32 + jobData.length;
            jobID = devPrinter.sendJob(jLen, ZMCJobType.zZMCPrint, jobData, err);

            // Handle any errors found after a call to sendJob
            CommandHelperUtil.checkForError(err, cmdResponse, IGNORE_ALARMS);

            // This one-second wait is not counted against the read timeout, so the total can
            // exceed the timeout by about a second plus one poll interval.
            Sleeper.sleep(1000);

            int timeOut = devPrinter.getReadMagTimeout();

            long readMagStart = System.currentTimeMillis();

            if(jobID != 0){
                while(!helpers.jobCompleted(jobID, blocking, err)){
                    Sleeper.sleep(readInterval);
                    // The timeout is measured from after the one-second wait. Each poll sleeps 500
                    // ms, so a 10000 ms timeout allows about 20 polls. Setting 65026 before
                    // throwing lets the finally block cancel the job.
                    if(System.currentTimeMillis() > (readMagStart + timeOut)){
                        err.setID(65026);
                        throw new TimeoutException("Timeout during magnetic data read operation.");
                    }
                }
            }

            if (err.getID() != 0) {
                throw new ZebraCardException(err.getID(), ZMTError.getErrorMap().get(err.getID()));
            }

            Map<Integer,String> data = helpers.getData(jobID, source, err, cmdResponse);

            // Handle any errors found after reading data from printer
            CommandHelperUtil.checkForError(err, cmdResponse, IGNORE_ALARMS);

            // Keys are track numbers 1 to 3. A requested track missing from the reply sets its
            // field to null.
            if(data.size() > 0){
                if(source.contains(DataSource.Track1)){
                    trackData.track1Data = data.get(1);
                }

                if(source.contains(DataSource.Track2)){
                    trackData.track2Data = data.get(2);
                }

                if(source.contains(DataSource.Track3)){
                    trackData.track3Data = data.get(3);
                }
            }

        } finally {

            // Cancel the submitted job if the read failed
            if((err.getID() != 0) && (jobID > 0)){
                err.clear();
                Response cmdResponse = new Response();
                devPrinter.cancelAction(jobID, ZMCCancelType.ActionID.getValue(), cmdResponse, err);
            }

            resetJobControlSettings();
            clearGraphicsLayers();
            devPrinter.setGraphicsClearedFlag(1);

            //close connection
            connection.close();

            //release mutex locks
            releaseMutexLocks();
        }

        return trackData;
    }

    /**
     * @param source
     * @return
     * @throws ZebraCardException
     * @throws SettingsException
     * @throws TimeoutException
     */
    @Override
    public MagTrackData readMagData(EnumSet<DataSource> source) throws ZebraCardException,SettingsException, TimeoutException{
        // This defaults to a non-blocking completion check.
        return readMagData(source, false);
    }

    /**
     *
     * @param copies
     * @throws ZebraCardException
     */
    @Override
    public void reprint(int copies) throws ZebraCardException {

        //begin try-finally
        try {
            CardError err = new CardError("reprint");

            //lock symbolic and atomic mutexes
            lockMutexes();

            //open the connection
            connection.open();

            //check if printer is in session
            helpers.isDeviceInSession(err);

            if (copies <= 0) {
                throw new ZebraCardException(65008, "Invalid [copies] value, must be greater than 0.");
            }

            Response cmdResponse = new Response();
            devPrinter.reprint(copies, cmdResponse, err);

            //throw error if exists
            CommandHelperUtil.checkForError(err, cmdResponse, IGNORE_ALARMS);
        } finally {

            //close connection
            connection.close();

            //release mutex locks
            releaseMutexLocks();
        }
    }

    /**
     * Reset current set job control settings (e.g. layer data) to defaults except base-job settings.
     */
    public void resetJobControlSettings(){
        // A SettingsException from the reset is dropped, so the finally blocks still close the
        // connection and release the locks.
        try {
            ((ZmotifJobControl)jobSettings).resetJobSettings();
        } catch (SettingsException ex) {}
    }

    /**
     *
     * @throws ZebraCardException
     */
    @Override
    public void resume() throws ZebraCardException {
        //begin try-finally
        try {
            CardError err = new CardError("resume");

            //lock symbolic and atomic mutexes
            lockMutexes();

            //open the connection
            connection.open();

            //check if printer is in session
            helpers.isDeviceInSession(err);

            Response cmdResponse = new Response();

            devPrinter.processControlCmd(ZMCProcessControl.zZMCResume.getValue(), cmdResponse, err);

            //throw error if exists
            CommandHelperUtil.checkForError(err, cmdResponse, IGNORE_ALARMS);
        } finally {

            //close connection
            connection.close();

            //release mutex locks
            releaseMutexLocks();
        }
    }

    /**
     * Z-Motif jobs do not use the given graphics object; it is only closed.
     */
    @Override
    public void setGraphics(ZebraGraphicsI graphics) {
        graphics.close();
    }

    @Override
    public int smartCardEncode(int copies) throws ZebraCardException, SettingsException {
        //begin try-finally
        try {
            CardError err = new CardError("smartCardEncode");

            int jobID = 0;

            //lock symbolic and atomic mutexes
            lockMutexes();

            //open the connection
            connection.open();

            //check if printer is in session
            helpers.isDeviceInSession(err);

            if (copies <= 0) {
                throw new ZebraCardException(65008, "Invalid [copies] value, must be greater than 0.");
            }

            Response cmdResponse = new Response();

            helpers.checkForSmartCard(err);

            CommandHelperUtil.checkForError(err, cmdResponse, IGNORE_ALARMS);

            Map<String, Setting> settings = ((ZmotifJobControl) jobSettings).getSettings();

            // A smart card job needs contact set to "yes" or a contactless value other than
            // "none".
            if(!isSmartcardJobConfigured(settings)){
                throw new ZebraCardException(65008, "No smartcard job configuration settings found.");
            }

            populateJobData(copies, JobType.SmartCard, settings, err);

            SecurityInfo securityInfo = helpers.getSecurityFlags(err);

            CommandHelperUtil.checkForError(err, cmdResponse, IGNORE_ALARMS);

            byte[] jobData = helpers.buildJobControl(securityInfo,err);

            // If jobData not returning any data; job should not start, handle accordingly
            if (jobData == null) {
                throw new ZebraCardException(65535, "Error building job control XML.");
            }

            int jLen = 32 + jobData.length;
            jobID = devPrinter.sendJob(jLen, ZMCJobType.zZMCPrint, jobData, err);

            // Handle any errors found after a call to sendJob
            CommandHelperUtil.checkForError(err, cmdResponse, IGNORE_ALARMS);

            return jobID;
        } finally {

            resetJobControlSettings();
            clearGraphicsLayers();
            devPrinter.setGraphicsClearedFlag(1);

            //close connection
            connection.close();

            //release mutex locks
            releaseMutexLocks();
        }
    }

    /**
     *
     * @param info
     * @param placement
     * @param gCount
     * @param reference
     */
    public void addGraphicsJobData(GraphicsInfo info, short placement, int gCount, int reference){

        GraphicsData gData = devPrinter.new GraphicsData();

        gData.reference = reference;
        gData.side = info.side;
        gData.printType = info.printType;
        gData.xOffset = info.xOffset;
        gData.yOffset = info.yOffset;
        gData.imgOpacity = info.opacity;
        gData.fillColor = info.fillColor;
        gData.placement = placement;
        gData.overprint = info.overprint;
        gData.graphicType = info.graphicType;
        gData.preheat = info.preheat;

        if(info.graphicType != GraphicType.NA){
            // The size is taken from the image array length. NA graphics carry size 0 and no data,
            // so they add nothing to jLen.
            gData.imageSize = info.graphicData.getImageData().length;
            gData.imageData = new byte[gData.imageSize];
            gData.imageData = info.graphicData.getImageData();
        }else{
            gData.imageSize = 0;
            gData.imageData = null;
        }

        // Keys stay contiguous from 0 to count-1. Every loop that calls grData.get(i) for i below
        // the count depends on this.
        devPrinter.grData.put(gCount, gData);
        devPrinter.setGraphicsObjectCount(gCount+1);
    }

    /**
     *
     * @param err
     * @param settings
     * @param backSideDone
     * @throws ZebraCardException
     * @throws SettingsException
     */
    public void addMagJobParameters(CardError err, Map<String,Setting> settings, boolean backSideDone) throws ZebraCardException, SettingsException {

        String printerModel = (String) helpers.getDeviceInfo(err).get("printer_model");

        // ZXP Series 7 and ZC series printers keep the configured mag.side. Other models take it
        // from the mag_stripe capability: "back" gives Back, anything else gives Front.
        boolean gcFamily = (printerModel.equalsIgnoreCase("ZXP Series 7") || helpers.isZCSeriesPrinter()) ? true : false;

        if(!gcFamily) {
            String availableMag = (String) helpers.getCapabilitiesInfo(err).get("mag_stripe");

            settings.get("mag.side").setValue((availableMag.equalsIgnoreCase("back")) ? CardSide.Back.toString() : CardSide.Front.toString());
        }

        boolean addDefaultSide = false;

        // When no back side was written, a side element for mag.side is added, and magData is told
        // so through addDefaultSide.
        if(!backSideDone) {
            XmlJobControl.side(CardSide.valueOf(settings.get("mag.side").getValue()), settings);
            addDefaultSide = true;
        }

        XmlJobControl.magSentinel(settings);

        XmlJobControl.magCharBits(settings);

        XmlJobControl.magCharParity(settings);

        XmlJobControl.magLeadingZeros(settings);

        // Offset and LRC parity elements are written only when the settings define them.
        if (settings.containsKey("mag.track1.offset")) {
            XmlJobControl.magOffset(settings);
        }

        if (settings.containsKey("mag.track1.lrcparity")) {
            XmlJobControl.magLrcCharParity(settings);
        }

        String magCoercivity = helpers.getMagCoercivityFromCardType(settings, err);

        // An empty coercivity from the card type keeps the current setting and clears the error
        // the lookup left, so the job does not fail on it.
        if(!magCoercivity.isEmpty()){
            settings.get("mag.coercivity").setValue(magCoercivity);
        }else{
            err.clear();
        }

        XmlJobControl.magData(settings, magTrkData, addDefaultSide);
    }

    /**
     * Interpret/translate the input graphics data to internal data structure supported by
     * Job implementation. This method also performs validation prior to sending a job for processing.
     *
     * @param graphicsData List of graphics objects comprising data for front and/or back side(s)
     * @param err CardError object; if error occurs, set to error code as appropriate
     * @param cmdResponse Response object received from printer
     * @throws ZebraCardException On critical errors caused by user, SDK, or problems communicating with the printer
     */
    public void buildGraphicsData(List<GraphicsInfo> graphicsData, CardError err, Response cmdResponse) throws ZebraCardException, SettingsException {

        for (GraphicsInfo gInfo : graphicsData) {

            // Each item is checked before it is populated. If item n fails, the items before it
            // stay in grData until the caller's finally block clears the layers.
            if(gInfo.graphicType == null){
                throw new ZebraCardException("Invalid [GraphicsInfo.graphicType] value.");
            }

            // Image data is required for every graphic type except NA.
            if((gInfo.graphicType != GraphicType.NA) && (gInfo.graphicData == null)){
                throw new ZebraCardException("Invalid [GraphicsInfo.graphicData] value.");
            }

            // populate graphics information
            populateGraphicsData(gInfo, (short) 0, err);

            // Check for correct response
            CommandHelperUtil.checkForError(err, cmdResponse, IGNORE_ALARMS);
        } // end of for loop
    }
}
