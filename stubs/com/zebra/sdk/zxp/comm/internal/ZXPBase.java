/*
 * Turns the results of a DeviceIO stream into CardError codes. writeData and open set 65004 or
 * 65003 when the stream reports failure or throws, and readData sets 65004 and returns 0 when it
 * throws. Every named printer command goes through command, which throws instead of touching the
 * stream. notifyAlarmHandler passes only non-zero alarm codes to the handler stored by
 * setAlarmHandler.
 */
package com.zebra.sdk.zxp.comm.internal;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.comm.internal.CardError;
import com.zebra.sdk.common.card.comm.internal.DeviceIO;
import com.zebra.sdk.common.card.containers.AlarmHandler;
import com.zebra.sdk.common.card.containers.AlarmInfo;
import com.zebra.sdk.common.card.enumerations.TrackNumber;

/**
 * Transport of the ZXP (EPCL) printers: raw writes and reads on the device stream, and the alarm
 * notifications. The named EPCL commands of this class are not part of this SDK build (the
 * command set is not in the tree); each one fails with a ConnectionException. The kiosk's
 * printers are ZMotif printers, which the printer factory picks when the printer type is not
 * reported.
 */
public class ZXPBase {
    /** Static, so usePort80 on any instance switches every instance. */
    public static boolean isPort80Active = false;
    protected static short httpPort = 80;

    /** Outcome of a command: the printer's error and alarm codes and the reply length. */
    public static class Response {
        public int errorCode;
        public int alarmCode;
        public int dataLength;
    }

    /** Raw reply header of a command. */
    public class DevRespHdr {
        public int errorCode;
        public int alarmCode;
        public int dataLength;
    }

    private final DeviceIO devIO;
    private AlarmHandler alarmHandler;

    public ZXPBase(DeviceIO devIO) {
        this.devIO = devIO;
    }

    /** Writes data as it is; a failed write sets error 65004. */
    public void writeData(byte[] data, int length, CardError err) {
        try {
            if (!devIO.write(data, length)) {
                err.ERRSET_ID(65004);
            }
        } catch (ConnectionException e) {
            err.ERRSET_DESC(65004, e.getLocalizedMessage());
        }
    }

    /** Reads the next reply into buffer and returns its length; a failed read sets error 65004. */
    public int readData(byte[] buffer, CardError err) {
        try {
            return devIO.read(buffer, buffer.length, true);
        } catch (ConnectionException e) {
            err.ERRSET_DESC(65004, e.getLocalizedMessage());
            return 0;
        }
    }

    /**
     * The SDK code for an error code the printer reported; the printer's codes are used as they
     * are, or the header's when none is given.
     */
    public static int mapErrorResponse(int errorCode, DevRespHdr header) {
        return errorCode != 0 ? errorCode : header.errorCode;
    }

    /** Opens the device stream (the connection keeps its own port); failure sets 65003. */
    public void open(short port, boolean http, CardError err, boolean readFeedback) {
        try {
            if (!devIO.open()) {
                err.ERRSET_ID(65003);
            }
        } catch (ConnectionException e) {
            err.ERRSET_DESC(65003, e.getLocalizedMessage());
        }
    }

    public void usePort80(boolean enable) {
        isPort80Active = enable;
    }

    public void setAlarmHandler(AlarmHandler handler) {
        this.alarmHandler = handler;
    }

    /** Tells the alarm handler about a non-zero alarm code. */
    public void notifyAlarmHandler(int alarmCode) {
        if (alarmCode == 0 || alarmHandler == null) {
            return;
        }
        AlarmInfo alarm = new AlarmInfo();
        alarm.value = alarmCode;
        alarmHandler.AlarmEvent(alarm);
    }

    public void setHttpPort(short port) {
        httpPort = port;
    }

    public void ejectCard(Response response, CardError err) {
        command("ejectCard", response, err);
    }

    public void encodeMag(Response response, CardError err) {
        command("encodeMag", response, err);
    }

    public void flipCard(Response response, CardError err) {
        command("flipCard", response, err);
    }

    public void flushMagRWBuffers(Response response, CardError err) {
        command("flushMagRWBuffers", response, err);
    }

    public void loadCard(Response response, CardError err) {
        command("loadCard", response, err);
    }

    public void loadContactSmartcard(Response response, CardError err) {
        command("loadContactSmartcard", response, err);
    }

    public void loadContactlessSmartcard(Response response, CardError err) {
        command("loadContactlessSmartcard", response, err);
    }

    public void reset(Response response, CardError err) {
        command("reset", response, err);
    }

    public void saveData(Response response, CardError err) {
        command("saveData", response, err);
    }

    public void sendE2(Response response, CardError err) {
        command("sendE2", response, err);
    }

    public void synchCard(Response response, CardError err) {
        command("synchCard", response, err);
    }

    public void unloadContactSmartcard(Response response, CardError err) {
        command("unloadContactSmartcard", response, err);
    }

    public void clearOCPMessage(Response response, CardError err) {
        command("clearOCPMessage", response, err);
    }

    public void flushImageBuffer(String value, Response response, CardError err) {
        command("flushImageBuffer", response, err);
    }

    public void loadMagTrackBuffer(String value, Response response, CardError err) {
        command("loadMagTrackBuffer", response, err);
    }

    public String readMagTrack(String track, Response response, CardError err) {
        return command("readMagTrack", response, err);
    }

    public void setATMFeedMode(String value, Response response, CardError err) {
        command("setATMFeedMode", response, err);
    }

    public void setBrightness(String value, Response response, CardError err) {
        command("setBrightness", response, err);
    }

    public void setCleanInterval(String value, Response response, CardError err) {
        command("setCleanInterval", response, err);
    }

    public void setContrast(String value, Response response, CardError err) {
        command("setContrast", response, err);
    }

    public void setMagCoercivity(String value, Response response, CardError err) {
        command("setMagCoercivity", response, err);
    }

    public void setMagEncodeType(String value, Response response, CardError err) {
        command("setMagEncodeType", response, err);
    }

    public void setMagEreMode(String value, Response response, CardError err) {
        command("setMagEreMode", response, err);
    }

    public void setMagVerify(String value, Response response, CardError err) {
        command("setMagVerify", response, err);
    }

    public void setMonoBias(String value, Response response, CardError err) {
        command("setMonoBias", response, err);
    }

    public void setMonoSize(String value, Response response, CardError err) {
        command("setMonoSize", response, err);
    }

    public void setPreFeedState(String value, Response response, CardError err) {
        command("setPreFeedState", response, err);
    }

    public void setPrintheadResistance(String value, Response response, CardError err) {
        command("setPrintheadResistance", response, err);
    }

    public void setSmartCardOffset(String value, Response response, CardError err) {
        command("setSmartCardOffset", response, err);
    }

    public void setOCPMessage(String value, Response response, CardError err) {
        command("setOCPMessage", response, err);
    }

    public void moveCard(String value, Response response, CardError err) {
        command("moveCard", response, err);
    }

    public void setHalfPanelOffsets(String value, Response response, CardError err) {
        command("setHalfPanelOffsets", response, err);
    }

    public void setPrintOptimizationMode(String value, Response response, CardError err) {
        command("setPrintOptimizationMode", response, err);
    }

    public void setECOffset(String first, String second, Response response, CardError err) {
        command("setECOffset", response, err);
    }

    public void setXOffset(String first, String second, Response response, CardError err) {
        command("setXOffset", response, err);
    }

    public void setYOffset(String first, String second, Response response, CardError err) {
        command("setYOffset", response, err);
    }

    public String getHardwareOptions(Response response, CardError err) {
        return command("getHardwareOptions", response, err);
    }

    public String getCleanInterval(Response response, CardError err) {
        return command("getCleanInterval", response, err);
    }

    public String getMagSensorOffset(Response response, CardError err) {
        return command("getMagSensorOffset", response, err);
    }

    public String getMagQuietZone(Response response, CardError err) {
        return command("getMagQuietZone", response, err);
    }

    public String getContrast(Response response, CardError err) {
        return command("getContrast", response, err);
    }

    public String getBrightness(Response response, CardError err) {
        return command("getBrightness", response, err);
    }

    public String getSmartCardSensor(Response response, CardError err) {
        return command("getSmartCardSensor", response, err);
    }

    public String getSensorStates(Response response, CardError err) {
        return command("getSensorStates", response, err);
    }

    public String getSensorValues(Response response, CardError err) {
        return command("getSensorValues", response, err);
    }

    public String getDeviceStatus(Response response, CardError err) {
        return command("getDeviceStatus", response, err);
    }

    public String getMagEncodingFormat(Response response, CardError err) {
        return command("getMagEncodingFormat", response, err);
    }

    public String getMagCoercivity(Response response, CardError err) {
        return command("getMagCoercivity", response, err);
    }

    public String getMagHeadPlacement(Response response, CardError err) {
        return command("getMagHeadPlacement", response, err);
    }

    public String getMonoBias(Response response, CardError err) {
        return command("getMonoBias", response, err);
    }

    public String getNetParams(Response response, CardError err) {
        return command("getNetParams", response, err);
    }

    public String getPrintOptimizationMode(Response response, CardError err) {
        return command("getPrintOptimizationMode", response, err);
    }

    public String getSmartCardSerialNumber(Response response, CardError err) {
        return command("getSmartCardSerialNumber", response, err);
    }

    public String getMagStartSentinelValue(int track, Response response, CardError err) {
        return command("getMagStartSentinelValue", response, err);
    }

    public void setMagStartSentinelOffset(TrackNumber track, String offset, Response response, CardError err) {
        command("setMagStartSentinelOffset", response, err);
    }

    public void setMagTrackDensity(TrackNumber track, String density, Response response, CardError err) {
        command("setMagTrackDensity", response, err);
    }

    private String command(String name, Response response, CardError err) {
        throw new ConnectionException("ZXP command " + name + " is not supported by this SDK build");
    }
}
