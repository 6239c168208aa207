package com.zebra.sdk.zmotif.comm.internal;

import com.zebra.sdk.common.card.comm.internal.CardError;
import com.zebra.sdk.common.card.comm.internal.DeviceIO;
import com.zebra.sdk.common.card.enumerations.CardSide;
import com.zebra.sdk.common.card.enumerations.GraphicType;
import com.zebra.sdk.common.card.enumerations.PrintType;
import com.zebra.sdk.device.ProgressMonitor;
import com.zebra.sdk.zmotif.enumerations.internal.ZMCGraphicsType;
import com.zebra.sdk.zmotif.enumerations.internal.ZMCJobType;
import com.zebra.sdk.zmotif.job.internal.ZmotifJobVariables;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

/**
 * ZMotif command layer over ZMCBase: the printer commands in the form the helpers call them, the
 * graphics layers of the job being built, and job submission.
 * <p>
 * A job goes to the printer as one action: StartAction announces the job's total length
 * (param3) and type (4-byte little-endian payload), and the reply's additionalInfo is the
 * action id, which is the job id. Then WriteData carries the job as ZMJ frames: beginJob with the
 * job control XML, one bitmap frame per image layer (the layer's reference in the low 16 bits of
 * the frame word), and endJob, the only frame whose reply is read. A firmware file goes as plain
 * WriteData instead of frames. If any step fails, EndAction drops the partial action.
 */
public class ZMTPrn extends ZMCBase {
    private static final int BARCODE_TIMEOUT_MS = 10000;
    private static final int READ_MAG_TIMEOUT_MS = 10000;

    /** One graphic layer of the job being built. */
    public class GraphicsData {
        public int reference;
        public CardSide side;
        public PrintType printType;
        public int xOffset;
        public int yOffset;
        public int imgOpacity;
        public int fillColor;
        public short placement;
        public boolean overprint;
        public GraphicType graphicType;
        public int preheat = -255;
        public int imageSize;
        public byte[] imageData;
    }

    /** Layers of the job being built, keyed 0 to graphicsObjectCount - 1. */
    public Map<Integer, GraphicsData> grData = new HashMap<Integer, GraphicsData>();

    private int graphicsObjectCount = 0;
    private int graphicsClearedFlag = 1;
    private int reservationToken = 0;
    private CommandHelperUtil helpers;
    private ZmotifJobVariables jobVariables;

    public ZMTPrn(DeviceIO deviceIO) {
        super(deviceIO);
    }

    /** Status document statusType; a non-zero actionId is sent as 4 little-endian bytes. */
    public void getStatus(int actionId, int statusType, byte[] buffer, int bufferLength, Response response, CardError err) {
        byte[] send = null;
        int sendLength = 0;
        if (actionId != 0) {
            send = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(actionId).array();
            sendLength = send.length;
        }
        getStatus(statusType, send, sendLength, buffer, bufferLength, response, err);
    }

    /** The printer ID document; every caller asks for the printer data, the only form sent. */
    public void getPrinterID(byte[] buffer, int length, Response response, CardError err, boolean printerData) {
        getPrinterID(buffer, length, response, err);
    }

    public void cancelAction(int actionId, int cancelType, Response response, CardError err) {
        cancelAction(cancelType, actionId, new byte[0], response, err);
    }

    public void reset(int type, Response response, CardError err) {
        reset(type, new byte[0], response, err);
    }

    public void clearError(Response response, CardError err) {
        clearError(new byte[0], response, err);
    }

    public void deviceControl(byte[] command, Response response, CardError err) {
        deviceControl(command, command.length, new byte[0], response, err);
    }

    public void setConfiguration(byte[] configuration, int length, Response response, CardError err) {
        setConfiguration(configuration, length, new byte[0], response, err);
    }

    public void displayOCPMessage(byte[] message, Response response, CardError err) {
        displayOCPMessage(message, new byte[0], response, err);
    }

    public void getData(int dataSources, byte[] buffer, Response response, CardError err) {
        getData(dataSources, buffer, buffer.length, response, err);
    }

    /** A full log starts at position 0; otherwise position 1 asks for the entries not read yet. */
    public void getLog(int logType, boolean fullData, byte[] buffer, Response response, CardError err) {
        getLog(fullData ? 0 : 1, logType, buffer, response, err);
    }

    public void getNonce(int length, byte[] buffer, Response response, CardError err) {
        getNonce(length, buffer, buffer.length, response, err);
    }

    /** The id of the started action comes back in response.additionalInfo. */
    public void testPrint(byte printMode, int testCardImage, boolean proofMode, Response response, CardError err) {
        testPrint(printMode, proofMode ? 1 : 0, 0, testCardImage, new byte[0], response, err);
    }

    public void processControlCmd(int command, Response response, CardError err) {
        processControl(command, new byte[0], response, err);
    }

    public void reprint(int copies, Response response, CardError err) {
        reprintLast(copies, new byte[0], response, err);
    }

    public void deviceReservation(int token, int type, Response response, CardError err) {
        reserveDevice(token, type, new byte[0], response, err);
    }

    public int sendJob(int totalLength, ZMCJobType jobType, byte[] jobData, CardError err) {
        return sendJob(totalLength, jobType, jobData, err, null);
    }

    /**
     * Sends a job and returns its id (the action id), or 0 when err reports a failure. totalLength
     * counts every byte that follows StartAction: for framed jobs the job data, the image layers
     * and 16 bytes of frame header each.
     */
    public int sendJob(int totalLength, ZMCJobType jobType, byte[] jobData, CardError err, ProgressMonitor monitor) {
        Response response = new Response();
        byte[] reply = new byte[0];
        byte[] type = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(jobType.getValue()).array();

        startAction(totalLength, type, type.length, reply, response, err);
        if (err.getID() != 0) {
            return 0;
        }
        int actionId = response.additionalInfo;

        if (jobType == ZMCJobType.zZMCUpgradeFirmware) {
            writeData((byte) 1, jobData, jobData.length, reply, response, err, monitor);
        } else {
            beginJob(false, (short) actionId, (short) jobType.getValue(), jobData, jobData.length, reply, response, err);
            for (int i = 0; i < graphicsObjectCount && err.getID() == 0; i++) {
                GraphicsData layer = grData.get(i);
                if (layer != null && layer.graphicType != GraphicType.NA && layer.imageData != null) {
                    int format = layer.graphicType == GraphicType.BMP ? ZMCGraphicsType.zZMCBitmap.getValue() : 0;
                    sendGraphics((byte) 0, (short) layer.reference, (short) 0, format, layer.imageData, reply, response, err);
                }
            }
            if (err.getID() == 0) {
                endJob((byte) 1, reply, response, err);
            }
        }

        if (err.getID() != 0) {
            endAction(reply, new Response(), new CardError());
            return 0;
        }
        return actionId;
    }

    public int getReservationToken() {
        return reservationToken;
    }

    public void setReservationToken(int token) {
        this.reservationToken = token;
    }

    public int getGraphicsObjectCount() {
        return graphicsObjectCount;
    }

    public void setGraphicsObjectCount(int count) {
        this.graphicsObjectCount = count;
    }

    /** Above 0 while no job is using the layers, so a new layer may be added. */
    public int getGraphicsClearedFlag() {
        return graphicsClearedFlag;
    }

    public void setGraphicsClearedFlag(int flag) {
        this.graphicsClearedFlag = flag;
    }

    public void initGraphicsData() {
        if (grData == null) {
            grData = new HashMap<Integer, GraphicsData>();
        }
    }

    public void clearGraphicsData() {
        grData.clear();
        graphicsObjectCount = 0;
    }

    public void closeSocket() {
        devIO.close();
    }

    public int getBarcodeTimeout() {
        return BARCODE_TIMEOUT_MS;
    }

    public int getReadMagTimeout() {
        return READ_MAG_TIMEOUT_MS;
    }

    public void setHelpers(CommandHelperUtil helpers) {
        this.helpers = helpers;
    }

    public void setJobVariables(ZmotifJobVariables jobVariables) {
        this.jobVariables = jobVariables;
    }
}
