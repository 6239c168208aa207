package com.zebra.sdk.zmotif.comm.internal;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.LogStreamException;
import com.zebra.sdk.common.card.comm.internal.CardError;
import com.zebra.sdk.common.card.comm.internal.DeviceIO;
import com.zebra.sdk.common.card.comm.internal.ZMTError;
import com.zebra.sdk.common.card.containers.AlarmHandler;
import com.zebra.sdk.common.card.containers.AlarmInfo;
import com.zebra.sdk.common.card.enumerations.CalibrationTable;
import com.zebra.sdk.device.ProgressMonitor;
import com.zebra.sdk.zmotif.common.internal.Common;
import com.zebra.sdk.zmotif.enumerations.internal.ZMCCancelType;
import com.zebra.sdk.zmotif.enumerations.internal.ZMCCapabilities;
import com.zebra.sdk.zmotif.enumerations.internal.ZMCCmd;
import com.zebra.sdk.zmotif.enumerations.internal.ZMCGetStatus;
import com.zebra.sdk.zmotif.enumerations.internal.ZMCGraphicsType;

import lombok.SneakyThrows;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * ZMCBase provides services common to most derived classes.
 */
public class ZMCBase {
    /**
     * Decoded reply header, filled by convertDeviceResponse. Flags are booleans, and the alarm
     * code is 0..65535.
     */
    public static class Response {
        boolean busyExecutingFlag;
        boolean initializingFlag;
        boolean cancelingFlag;
        boolean offline;
        public boolean passKeyActive;
        boolean errorConditionFlag;
        public boolean hostAuthenticationActive;
        public boolean dataEncryptionActive;
        public boolean hasClock;
        public boolean timeAlreadySet;
        boolean uhfConnected;
        boolean barcodeDataAvailable;

        byte recoveryMode;
        public int errorCode;
        public int reservationToken;
        public int alarmCode;
        public int additionalInfo;
        public int dataLength;
    }

    // the max write size will initially be the same as the max packet size
    private int MAX_WRITE_SIZE = maxPacketSize;
    /**
     * Static, so usePort80 on any instance switches every instance.
     */
    protected static boolean isPort80Active = false;
    // the maximum packet size set by the client
    public static int maxPacketSize = 65536;
    DeviceIO devIO;
    /**
     * Command Header
     */
    public class CmdHdr {
        int magicNumber;
        byte cmd;
        byte subCmd;
        byte param1;
        byte param2;
        int param3;
        int dataLen;
    }

    static short httpPort = 80;

    /**
     * Contructor for ZMCBase class.
     *
     * @param deviceIO device IO that is used for communication.
     */
    public ZMCBase(DeviceIO deviceIO) {

        devIO = deviceIO;
    }

    /**
     * Holds one ZMJ frame from buildZMJCmdHdr until it is sent. beginJob, endJob and sendGraphics
     * set it back to null after writeData.
     */
    private byte[] zmjCmdBuffer = null;

    // For sending messages to alarm handlers

    private AlarmHandler alarmHandler = null;

    static ZMTError zmtErr = new ZMTError();

    /**
     * Joins two bytes little-endian into a signed short. LSB 0x34 with MSB 0x12 gives 0x1234
     * (4660), but MSB 0xFF with LSB 0x00 gives -256. Mask with 65535 where an unsigned code is
     * needed, as the alarm code below does.
     */
    private int MAKE_ERR(byte lsb_byte, byte msb_byte) {

        ByteBuffer temp = ByteBuffer.wrap(new byte[]{lsb_byte, msb_byte});
        temp = temp.order(ByteOrder.LITTLE_ENDIAN);

        return temp.getShort();
    }

    /**
     * Device Result (Response) Status from an operation
     */
    public class DevRespHdr {
        int magicNumber;
        int cmdEcho;
        int param3Echo;
        byte busyExecuting;
        byte initializing;
        byte canceling;
        byte offline;
        byte passkeyActive;
        byte errorCondition;
        byte dataEncryption;
        byte hostAuthInEffect;
        byte errorCodeLSB;
        byte errorCodeMSB;
        byte recoveryMode;
        int reservationToken;
        byte timeSet;
        byte hasClock;
        byte uhfConnected;
        byte barcodeDataAvailable;
        byte tbd2;
        byte alarmCodeLSB;
        byte alarmCodeMSB;
        int additionalInfo;
        int dataLength;
    }

    /**
     * Builds the 16-byte binary header: magic, cmd, subCmd, param1, param2, param3 and dataLen.
     * ByteBuffer writes big-endian, while replies are read back little-endian. For that reason
     * sendCmd passes magic, param3 and dataLen through Common.swapInt before they get here.
     */
    private byte[] buildCmdHeader(CmdHdr hdr) {
        byte[] outBuff = new byte[16];

        int size = 0;
        System.arraycopy(ByteBuffer.allocate(4).putInt(hdr.magicNumber).array(), 0, outBuff, size, 4);
        size += 4;
        outBuff[size++] = hdr.cmd;
        outBuff[size++] = hdr.subCmd;
        outBuff[size++] = hdr.param1;
        outBuff[size++] = hdr.param2;
        System.arraycopy(ByteBuffer.allocate(4).putInt(hdr.param3).array(), 0, outBuff, size, 4);
        size += 4;
        System.arraycopy(ByteBuffer.allocate(4).putInt(hdr.dataLen).array(), 0, outBuff, size, 4);
        size += 4;

        return outBuff;
    }

    /**
     * Maps status, capabilities, configuration and printer ID requests to an XML resource.
     * Anything else requests "/". Only job status is a POST.
     */
    private String buildHttpCmd(byte cmd, byte subcmd, byte[] data, long dataLength) {
        String sCmd = "";
        String sBody = "";
        String uri = "/";

        if (cmd == (byte) ZMCCmd.zZMCCmdGetStatus.getValue()) {
            if (subcmd == (byte) ZMCGetStatus.zZMCReservationStatus.getValue()) {
                uri = "/ZmcHeader.xml";
            } else if (subcmd == (byte) ZMCGetStatus.zZMCJobStatus.getValue()) {
                uri = "/JobStatus.xml";
            } else if (subcmd == (byte) ZMCGetStatus.zZMCJobQueue.getValue()) {
                uri = "/JobList.xml";
            } else if (subcmd == (byte) ZMCGetStatus.zZMCGeneral.getValue()) {
                uri = "/Status.xml";
            } else if (subcmd == (byte) ZMCGetStatus.zZMCMediaStatus.getValue()) {
                uri = "/Media.xml";
            } else if (subcmd == (byte) ZMCGetStatus.zZMCRAMSpace.getValue()) {
                uri = "/FreeRam.xml";
            } else if (subcmd == (byte) ZMCGetStatus.zZMCFlashSpace.getValue()) {
                uri = "/FreeFlash.xml";
            } else if (subcmd == (byte) ZMCGetStatus.zZMCCardImpCount.getValue()) {
                uri = "/CardCOunt.xml";
            } else if (subcmd == (byte) ZMCGetStatus.zZMCSensorStatus.getValue()) {
                uri = "/Sensors.xml";
            }
        } else if (cmd == (byte) ZMCCmd.zZMCCmdGetCapabilities.getValue()) {
            if (subcmd == (byte) ZMCCapabilities.zZMCStandard.getValue()) {
                uri = "/Capabiltities.xml";
            } else {
                uri = "/AllMedia.xml";
            }
        } else if (cmd == (byte) ZMCCmd.zZMCCmdGetConfiguration.getValue()) {
            uri = "/Config.xml";
        } else if (cmd == (byte) ZMCCmd.zZMCCmdGetPrinterID.getValue()) {
            uri = "/PrinterId.xml";
        }

        String sHeader = (cmd == (byte) ZMCCmd.zZMCCmdGetStatus.getValue() && subcmd == (byte) ZMCGetStatus.zZMCJobStatus.getValue()) ? "POST " : "GET ";
        sHeader += uri;
        sHeader += " HTTP/1.1\r\n";
        sHeader += "Host: ";
        sHeader += devIO.getDeviceAddress();
        sHeader += "\r\n";

        if (cmd == (byte) ZMCCmd.zZMCCmdGetStatus.getValue() && subcmd == (byte) ZMCGetStatus.zZMCJobStatus.getValue()) {
            sHeader += "Content-Length: ";
            // The action id is read little-endian from the first 4 bytes of data, so data must
            // hold at least 4 bytes. For example, bytes 07 00 00 00 give the body "ActionId=7"
            // with Content-Length 10.
            sBody = String.format("ActionId=%d", ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getInt());
            sHeader += String.format("%d\r\n", sBody.length());
        }

        sHeader += "\r\n";
        sCmd = sHeader;
        if (!sBody.isEmpty())
            sCmd += sBody;
        return sCmd;
    }

    /**
     * deviceBuf must hold at least the 32 bytes described on DevRespHdr, or arraycopy throws.
     */
    private void buildRespHeader(byte[] deviceBuf, DevRespHdr devRespHdr) {
        byte tempBuf[] = new byte[4];

        int i = 0;

        System.arraycopy(deviceBuf, i, tempBuf, 0, 4);
        devRespHdr.magicNumber = ByteBuffer.wrap(tempBuf).order(ByteOrder.LITTLE_ENDIAN).getInt();
        i += 4;

        System.arraycopy(deviceBuf, i, tempBuf, 0, 4);
        devRespHdr.cmdEcho = ByteBuffer.wrap(tempBuf).order(ByteOrder.LITTLE_ENDIAN).getInt();
        i += 4;

        System.arraycopy(deviceBuf, i, tempBuf, 0, 4);
        devRespHdr.param3Echo = ByteBuffer.wrap(tempBuf).order(ByteOrder.LITTLE_ENDIAN).getInt();
        i += 4;

        // Bits 0 through 7 of byte 12 map in order to busy, initializing, canceling, offline,
        // passkey, error condition, encryption and host authentication. Each is stored as 0 or 1.
        devRespHdr.busyExecuting = (byte) (((deviceBuf[i] & 0x01) == 0x01) ? 1 : 0);
        devRespHdr.initializing = (byte) (((deviceBuf[i] & 0x02) == 0x02) ? 1 : 0);
        devRespHdr.canceling = (byte) (((deviceBuf[i] & 0x04) == 0x04) ? 1 : 0);
        devRespHdr.offline = (byte) (((deviceBuf[i] & 0x08) == 0x08) ? 1 : 0);
        devRespHdr.passkeyActive = (byte) (((deviceBuf[i] & 0x10) == 0x10) ? 1 : 0);
        devRespHdr.errorCondition = (byte) (((deviceBuf[i] & 0x20) == 0x20) ? 1 : 0);
        devRespHdr.dataEncryption = (byte) (((deviceBuf[i] & 0x40) == 0x40) ? 1 : 0);
        devRespHdr.hostAuthInEffect = (byte) (((deviceBuf[i] & 0x80) == 0x80) ? 1 : 0);
        i++;

        devRespHdr.errorCodeLSB = deviceBuf[i++];
        devRespHdr.errorCodeMSB = deviceBuf[i++];
        devRespHdr.recoveryMode = deviceBuf[i++];

        System.arraycopy(deviceBuf, i, tempBuf, 0, 4);
        devRespHdr.reservationToken = ByteBuffer.wrap(tempBuf).order(ByteOrder.LITTLE_ENDIAN).getInt();
        i += 4;

        // Only the low four bits of byte 20 are decoded. The upper four are ignored.
        devRespHdr.timeSet = (byte) (((deviceBuf[i] & 0x01) == 0x01) ? 1 : 0);
        devRespHdr.hasClock = (byte) (((deviceBuf[i] & 0x02) == 0x02) ? 1 : 0);
        devRespHdr.uhfConnected = (byte) (((deviceBuf[i] & 0x04) == 0x04) ? 1 : 0);
        devRespHdr.barcodeDataAvailable = (byte) (((deviceBuf[i] & 0x08) == 0x08) ? 1 : 0);
        i++;

        // Byte 21 is consumed so that the alarm code stays at offsets 22-23.
        devRespHdr.tbd2 = deviceBuf[i++];
        devRespHdr.alarmCodeLSB = deviceBuf[i++];
        devRespHdr.alarmCodeMSB = deviceBuf[i++];

        System.arraycopy(deviceBuf, i, tempBuf, 0, 4);
        devRespHdr.additionalInfo = ByteBuffer.wrap(tempBuf).order(ByteOrder.LITTLE_ENDIAN).getInt();
        i += 4;

        // Last field of the 32 bytes, so the offset is not advanced.
        System.arraycopy(deviceBuf, i, tempBuf, 0, 4);
        devRespHdr.dataLength = ByteBuffer.wrap(tempBuf).order(ByteOrder.LITTLE_ENDIAN).getInt();

    }

    /**
     * use to build a ZMJ Cmd Header.
     *
     * @param magicNum  the magic num
     * @param operation the operation
     * @param data      the data
     * @param length    the length
     * @return the int
     */
    private int buildZMJCmdHdr(int magicNum, int operation, byte[] data, int length) {
        // A ZMJ frame is a 16-byte header plus payload, so a 100-byte payload returns 116. data
        // may be null only when length is 0. The first word and the length pass through
        // Common.swapInt. magicNum and operation are written as given.
        int cmdLength = 16 + length;

        zmjCmdBuffer = new byte[cmdLength];
        int size = 0;

        System.arraycopy(ByteBuffer.allocate(4).putInt(Common.swapInt(827474522)).array(), 0, zmjCmdBuffer, size, 4);
        size += 4;
        System.arraycopy(ByteBuffer.allocate(4).putInt(magicNum).array(), 0, zmjCmdBuffer, size, 4);
        size += 4;
        System.arraycopy(ByteBuffer.allocate(4).putInt(operation).array(), 0, zmjCmdBuffer, size, 4);
        size += 4;
        System.arraycopy(ByteBuffer.allocate(4).putInt(Common.swapInt(length)).array(), 0, zmjCmdBuffer, size, 4);
        size += 4;

        if (length > 0) {
            System.arraycopy(data, 0, zmjCmdBuffer, size, length);
        }

        return cmdLength;
    }

    private void convertDeviceResponse(DevRespHdr devReply, Response response, CardError error) {
        int errorCode = MAKE_ERR(devReply.errorCodeLSB, devReply.errorCodeMSB);
        if (errorCode != 0) {
            error.ERRSET_ID(errorCode);
        }
        // The error code above is left signed, while the alarm code is masked to 0..65535. MSB
        // 0xFF with LSB 0xFE gives error -2 but alarm 65534.
        int alarmCode = MAKE_ERR(devReply.alarmCodeLSB, devReply.alarmCodeMSB) & 65535;

        response.dataLength = devReply.dataLength;
        response.errorCode = errorCode;
        response.recoveryMode = devReply.recoveryMode;
        response.reservationToken = devReply.reservationToken;
        response.alarmCode = alarmCode;

        response.busyExecutingFlag = (devReply.busyExecuting != 0);
        response.initializingFlag = (devReply.initializing != 0);
        response.cancelingFlag = (devReply.canceling != 0);
        response.offline = (devReply.offline != 0);
        response.passKeyActive = (devReply.passkeyActive != 0);
        response.errorConditionFlag = (devReply.errorCondition != 0);
        response.hostAuthenticationActive = (devReply.hostAuthInEffect != 0);
        response.dataEncryptionActive = (devReply.dataEncryption != 0);

        response.additionalInfo = devReply.additionalInfo;

        response.hasClock = (devReply.hasClock != 0);
        response.timeAlreadySet = (devReply.timeSet != 0);
        response.uhfConnected = (devReply.uhfConnected != 0);
        response.barcodeDataAvailable = (devReply.barcodeDataAvailable != 0);

    }

    /**
     * Only GetStatus subcommands qualify. Capabilities, configuration and printer ID have URIs in
     * buildHttpCmd but are still sent in binary.
     */
    private boolean isHttpCmd(byte cmd, byte sCmd) {
        return cmd == (byte) ZMCCmd.zZMCCmdGetStatus.getValue()
                && (sCmd == (byte) ZMCGetStatus.zZMCReservationStatus.getValue() || sCmd == (byte) ZMCGetStatus.zZMCJobStatus.getValue() || sCmd == (byte) ZMCGetStatus.zZMCGeneral.getValue() ||
                sCmd == (byte) ZMCGetStatus.zZMCJobQueue.getValue() || sCmd == (byte) ZMCGetStatus.zZMCMediaStatus.getValue() || sCmd == (byte) ZMCGetStatus.zZMCRAMSpace.getValue()
                || sCmd == (byte) ZMCGetStatus.zZMCFlashSpace.getValue() || sCmd == (byte) ZMCGetStatus.zZMCCardImpCount.getValue() || sCmd == (byte) ZMCGetStatus.zZMCSensorStatus.getValue());
    }

    /**
     * Reads the zmc* fields and content-length from the HTTP reply in a fixed order; the switch
     * index must match plist. A missing field yields 0. A present field must be a decimal number
     * ending in CRLF, otherwise parseInt or substring throws.
     */
    private void parseHttpHeaderData(String deviceResp, DevRespHdr devReply) {
        int index = 0;
        short zmcCmd = 0;
        int value = 0;
        String plist[] = {"zmccmd: ", "zmcsubcmd: ", "zmcflagbits: ", "zmcerrorcode: ", "zmcprintererror: ", "zmchosttoken: ", "content-length: "};

        for (int i = 0; i < 7; i++) {
            value = 0;
            index = deviceResp.indexOf(plist[i]);
            if (index != -1) {
                int endIndex = deviceResp.indexOf("\r\n", index);
                String sValue = deviceResp.substring(index + plist[i].length(), endIndex);
                value = Integer.parseInt(sValue);
            }
            switch (i) {
                case 0:
                    zmcCmd = (short) (value & 0xFF);
                    break;
                case 1:
                    // Rebuilds the echo as cmd plus subcmd<<8. zmccmd 5 with zmcsubcmd 2 gives
                    // 0x0205 (517), which matches the command word of the HTTP header, whose
                    // params are all 0.
                    value = (short) (value & 0xFF);
                    byte[] temp = {(byte) zmcCmd, (byte) value};
                    devReply.cmdEcho = ByteBuffer.wrap(temp).order(ByteOrder.LITTLE_ENDIAN).getShort();
                    break;
                case 2:
                    devReply.busyExecuting = (byte) (((value & 0x01) == 0x01) ? 1 : 0);
                    devReply.initializing = (byte) (((value & 0x02) == 0x02) ? 1 : 0);
                    devReply.canceling = (byte) (((value & 0x04) == 0x04) ? 1 : 0);
                    devReply.offline = (byte) (((value & 0x08) == 0x08) ? 1 : 0);
                    devReply.passkeyActive = (byte) (((value & 0x10) == 0x10) ? 1 : 0);
                    devReply.errorCondition = (byte) (((value & 0x20) == 0x20) ? 1 : 0);
                    devReply.dataEncryption = (byte) (((value & 0x40) == 0x40) ? 1 : 0);
                    devReply.hostAuthInEffect = (byte) (((value & 0x80) == 0x80) ? 1 : 0);
                    break;
                case 3:
                    // The code is split into bytes so that convertDeviceResponse rebuilds it with
                    // MAKE_ERR just as in the binary path.
                    devReply.errorCodeMSB = (byte) ((value & 0xFF00) >> 8);
                    devReply.errorCodeLSB = (byte) (value & 0x00FF);
                    break;
                case 4:
                    devReply.alarmCodeMSB = (byte) ((value & 0xFF00) >> 8);
                    devReply.alarmCodeLSB = (byte) (value & 0x00FF);
                    break;
                case 5:
                    devReply.reservationToken = value;
                    break;
                case 6:
                    devReply.dataLength = value;
                    break;
            }
        }
    }

    /**
     * read the data into data buffer
     *
     */
    private boolean read(byte[] buffer, long len, CardError error) {
        return read(buffer, len, error, false);
    }

    /**
     * A length of zero or less reads nothing and reports success. A short read of zero or fewer
     * bytes fails without setting an error id, and callers then set 65004. An exception is
     * recorded only if no error id is set yet.
     */
    private boolean read(byte[] buffer, long len, CardError error, boolean httpCmd) {
        boolean readOK = true;
        if (len > 0) {
            try {
                int bytesRead = devIO.read(buffer, (int) len, httpCmd);

                if (bytesRead <= 0)
                    readOK = false;
            } catch (Exception exception) {
                if (error.getID() == 0)
                    error.ERRSET_DESC(65535, exception.getLocalizedMessage());
                readOK = false;
            }
        }

        return readOK;
    }

    /**
     * Read the response header from the data stream.
     *
     * @return true if the header is read, else false
     */
    private boolean readResponseHeader(DevRespHdr response, CardError error) {
        return readResponseHeader(response, error, false);
    }

    private boolean readResponseHeader(DevRespHdr response, CardError error, boolean httpCmd) {
        return readRespHdr(response, error, httpCmd);
    }

    /**
     * The binary path reads exactly 32 header bytes. The HTTP path reads up to 1024 bytes of text.
     */
    private boolean readRespHdr(DevRespHdr response, CardError error, boolean httpCmd) {
        byte[] buf = new byte[32];
        byte[] httpBuffer = new byte[1024];
        boolean status = false;

        // read the data from stream
        if (!httpCmd)
            status = read(buf, buf.length, error);
        else
            status = read(httpBuffer, httpBuffer.length, error, httpCmd);

        if (status) {
            if (!httpCmd)
                buildRespHeader(buf, response);
            else {
                // The text is lowercased before parsing, so the lowercase keys in
                // parseHttpHeaderData match. The reply counts as good only if "ok" appears
                // anywhere in it.
                String resp = new String(httpBuffer).toLowerCase();
                int index = resp.indexOf("ok");
                parseHttpHeaderData(resp, response);
                // HTTP replies carry no magic number, so the binary one is filled in to pass
                // verifyResponseData.
                response.magicNumber = 0x31434D5A;
                if (index == -1)
                    status = false;
            }
        } else {
            // On a failed read the header reports no payload.
            response.dataLength = 0;
        }

        return status;
    }

    /**
     * Send command to the card.
     *
     * @param cmd        Command being sent
     * @param sub_cmd    Sub command being sent
     * @param param1     Parameter #1
     * @param param2     Parameter #2
     * @param param3     Parameter #3
     * @param dataBuffer Buffer containing the data (if any)
     * @param dataLen    Length of the data
     * @param response   Response information
     * @param err        Error information
     * @param monitor    Progress monitor for the data transfer (may be null)
     */
    private void sendCmd(byte cmd, byte sub_cmd, byte param1, byte param2, int param3, byte[] dataBuffer, int dataLen, Response response, CardError err, ProgressMonitor monitor) {
        CmdHdr cmdHdr = new CmdHdr();
        DevRespHdr devRespHdr = new DevRespHdr();
        boolean reply = true;
        boolean rc = false;

        err.setID(0);
        try {
            cmdHdr.magicNumber = Common.swapInt(0x31434D5A);
            cmdHdr.cmd = cmd;
            cmdHdr.subCmd = sub_cmd;
            cmdHdr.param1 = param1;
            cmdHdr.param2 = param2;
            cmdHdr.param3 = Common.swapInt(param3);
            cmdHdr.dataLen = Common.swapInt(dataLen);

            // Only the last block of a WriteData command gets a reply
            byte zbyte = cmdHdr.cmd;
            if (zbyte == (byte) ZMCCmd.zZMCCmdWriteData.getValue() && cmdHdr.param1 != 1) {
                reply = false;
            }

            // Send the command header
            rc = devIO.write(buildCmdHeader(cmdHdr), 16);

            //If there is data to send, write it
            if (rc && dataLen > 0) {
                ByteBuffer buffer = ByteBuffer.allocate(MAX_WRITE_SIZE);
                int nib, nrb;
                int offset = 0;
                nrb = dataLen;
                // Sends the payload in chunks of MAX_WRITE_SIZE, which must be positive. For
                // example, 150000 bytes with a size of 65536 go as 65536, 65536 and 18928 bytes.
                // The monitor sees 65536, 131072 and 150000 of 150000. dataBuffer must hold at
                // least dataLen bytes.
                while (nrb > 0) {
                    buffer.clear();
                    nib = offset++ * MAX_WRITE_SIZE;
                    if (nrb >= MAX_WRITE_SIZE) {
                        buffer.put(dataBuffer, nib, MAX_WRITE_SIZE);
                        rc = devIO.write(buffer.array(), MAX_WRITE_SIZE);
                        if (!rc)
                            break;
                        nrb -= MAX_WRITE_SIZE;
                    } else {
                        buffer.put(dataBuffer, nib, nrb);
                        rc = devIO.write(buffer.array(), nrb);
                        if (!rc)
                            break;
                        nrb -= nrb;
                    }
                    if (monitor != null)
                        monitor.updateProgress(dataLen - nrb, dataLen);
                }
            }
            if (rc) {
                if (reply)
                    rc = readResponseHeader(devRespHdr, err);
            } else
                err.ERRSET_ID(65004);

            // if the write was sucessful and did not generate an error, get the status response.
            if (err.getID() == 0) {
                if (reply && rc) {
                    verifyResponseData(cmdHdr, devRespHdr, response, err);
                    notifyAlarmHandler(response.alarmCode);
                } else if (reply)
                    err.ERRSET_ID(65004);
            }
        } catch (Exception e) {
            // wrap exception into the error
            if (err.getID() == 0)
                err.ERRSET_DESC(65535, e.getLocalizedMessage());
        }
    }

    private void sendCmdAndReadBuffer(byte cmd, byte sub_cmd, byte param1, byte param2, int param3, byte[] dataBuffer, int dataLen, byte[] response, Response resposeInfo, CardError err) {
        sendCmdAndReadBuffer(cmd, sub_cmd, param1, param2, param3, dataBuffer, dataLen, response, resposeInfo, err, null);
    }

    /**
     * HTTP variant. params 1-3 are zeroed so the command word compared in verifyResponseData is
     * just cmd and subCmd.
     */
    private void sendCmd(byte cmd, byte subCmd, byte[] dataBuffer, int dataLen, Response resposeInfo, CardError err) throws LogStreamException, UnsupportedEncodingException {
        CmdHdr header = new CmdHdr();
        DevRespHdr devRespHdr = new DevRespHdr();
        err.setID(0);

        //set up the magic number and cmd bytes of the header so we can compare it
        //to the echoed values in the response header
        header.magicNumber = Common.swapInt(0x31434D5A);
        header.cmd = cmd;
        header.subCmd = subCmd;
        header.param1 = 0;
        header.param2 = 0;
        header.param3 = 0;

        String sCmd = buildHttpCmd(cmd, subCmd, dataBuffer, dataLen);

        // ISO-8859-1 is a standard charset that encodes each char as one byte, so sCmd.length()
        // equals the byte count.
        if (!devIO.write(sCmd.getBytes("ISO-8859-1"), sCmd.length())) {
            err.ERRSET_ID(65004);
            return;
        }

        //read response header from device and analyze the data
        if (readResponseHeader(devRespHdr, err, true)) {
            verifyResponseData(header, devRespHdr, resposeInfo, err);
            notifyAlarmHandler(resposeInfo.alarmCode);
        } else {
            err.ERRSET_ID(65004);
        }

    }

    /**
     * Send a command to the device and return the buffer in which the response may be found.  Client is responsible
     * for knowing where to find the different elements of the response that is stored in the buffer.
     *
     * @param cmd         Command being sent
     * @param sub_cmd     Sub command being sent
     * @param param1      Parameter #1
     * @param param2      Parameter #2
     * @param param3      Parameter #3
     * @param dataBuffer  Buffer containing the data (if any)
     * @param dataLen     Length of the data
     * @param response    buffer in which to store the response
     * @param resposeInfo Response information
     * @param err         Error information
     * @param monitor     Progress monitor for the data transfer (may be null)
     */
    @SneakyThrows
    private void sendCmdAndReadBuffer(byte cmd, byte sub_cmd, byte param1, byte param2,
                                      int param3, byte[] dataBuffer, int dataLen,
                                      byte[] response, Response resposeInfo, CardError err,
                                      ProgressMonitor monitor) {
        // Over Ethernet the connection is opened for each command. Only the status subcommands
        // accepted by isHttpCmd go over HTTP, and only while usePort80 is on. Every other command,
        // and every command on other links, goes straight to the binary path without an open call.
        boolean httpCmd = false;
        boolean abinaryCmd = true;

        // Open the connection for the duration of the command.
        if (devIO.getComType().contentEquals("ENET")) {
            httpCmd = (isPort80Active && isHttpCmd(cmd, sub_cmd)) ? true : false;
            abinaryCmd = !httpCmd;
            if (!devIO.open())
                err.ERRSET_ID(65003);
        }

        if (err.getID() == 0) {
            if (httpCmd) {
                try {
                    sendCmd(cmd, sub_cmd, dataBuffer, dataLen, resposeInfo, err);
                } catch (Exception e) {
                    throw new ConnectionException(e.getLocalizedMessage(), e);
                }

                // on a communication failure reopen the connection and retry with the binary command
                if (err.getID() == 65003 || err.getID() == 65004 || err.getID() == 65007 || err.getID() == 1001) {
                    devIO.close();
                    devIO.open();
                    abinaryCmd = true;
                } else {
                    abinaryCmd = false;
                }
            }

            if (abinaryCmd) {
                //send cmd and get response header to determine if there is additional response data
                sendCmd(cmd, sub_cmd, param1, param2, param3, dataBuffer, dataLen, resposeInfo, err, monitor);
            }

            //read response data
            if (resposeInfo.dataLength > 0) {
                // buffer length must be large enough to handle the response
                if (resposeInfo.dataLength <= param3) {
                    if (!read(response, resposeInfo.dataLength, err) && err.getID() == 0)
                        err.ERRSET_ID(65004);
                } else if (err.getID() == 0) {
                    err.ERRSET_ID(65012);
                }
            }
        }
    }

    /**
     * Verfies the response data.
     */
    private void verifyResponseData(CmdHdr cmdHdr, DevRespHdr devRespHdr, Response response, CardError err) {
        // The device echoes the command portion of the command header back.  So do a comparisson to
        // verify that the command and response match.
        if (devRespHdr.magicNumber != 0x31434D5A)         //"ZMC1"
        {
            err.ERRSET_ID(65005);
        } else {
            // Magic number is correct, now check for matching command
            byte b[] = new byte[4];
            b[0] = cmdHdr.cmd;
            b[1] = cmdHdr.subCmd;
            b[2] = cmdHdr.param1;
            b[3] = cmdHdr.param2;
            // The command word is cmd, subCmd, param1 and param2 read little-endian. cmd 0x05 with
            // subCmd 0x02 and zero params gives 0x00000205, which the device must echo back.
            int cmdWord = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getInt();
            if (devRespHdr.cmdEcho != cmdWord)
                err.ERRSET_ID(65006);
        }

        //Convert the device response header into the response.
        convertDeviceResponse(devRespHdr, response, err);
    }

    private void setMaxWriteSize() {
        MAX_WRITE_SIZE = maxPacketSize;
    }

    /**
     * Calls BeginJob on ZMCBase
     *
     * @param irc        iRC
     * @param action     the action
     * @param job        the job
     * @param buffer     the buffer
     * @param length     the length
     * @param resposeInfo the response info
     * @param response   the response
     * @param err        the err
     */
    public void beginJob(boolean irc, short action, short job, byte[] buffer, int length, byte[] resposeInfo,
                         Response response, CardError err) {
        err.clear();
        // The swapped action goes in the high 16 bits and the swapped job in the low 16 bits of
        // the operation word.
        int data = ((Common.swapShort(action) << 16) | (Common.swapShort(job) & 0xFFFF));
        buildZMJCmdHdr(1111968322, data, buffer, buffer.length);

        // Sent as param1, so a reply is read only when irc is true.
        byte flags = irc ? (byte) 1 : (byte) 0;

        boolean isENET = devIO.getComType().contentEquals("ENET");

        writeData(flags, zmjCmdBuffer, zmjCmdBuffer.length, resposeInfo, response, err, !isENET);

        zmjCmdBuffer = null;
    }

    /**
     * Calls Cancel Action on ZMCBase
     *
     * @param type         Type
     * @param action       the action.  0 if there is no action
     * @param responseInfo the response info
     * @param response     the response
     * @param err          the err
     */
    public void cancelAction(int type, int action, byte[] responseInfo, Response response, CardError err) {
        int param3 = 0;
        byte type_param2;

        err.setID(0);

        if (type == ZMCCancelType.ActionID.getValue()) {
            // param3 carries the action id only for the ActionID cancel type; otherwise it is 0.
            // The type always goes in subCmd.
            param3 = action;
            type_param2 = (byte) type;
        } else {
            type_param2 = (byte) type;
        }

        sendCmdAndReadBuffer((byte) ZMCCmd.zZMCCmdCancelAction.getValue(), type_param2, (byte) 0, (byte) 0,
                param3, null, 0, responseInfo, response, err);
    }

    /**
     * Calls clear error on ZMCBase
     *
     * @param responseInfo the response info
     * @param response     the response
     * @param err          the err
     */
    public void clearError(byte[] responseInfo, Response response, CardError err) {
        err.setID(0);

        sendCmdAndReadBuffer((byte) ZMCCmd.zZMCCmdClearError.getValue(), (byte) 0, (byte) 0, (byte) 0, 0, null, 0,
                responseInfo, response, err);

    }

    /**
     * Calls DeviceControl on ZMCBase
     *
     * @param data         the data
     * @param length       the length
     * @param responseInfo the response info
     * @param response     the response
     * @param err          the err
     */
    public void deviceControl(byte[] data, int length, byte[] responseInfo, Response response, CardError err) {
        err.setID(0);

        sendCmdAndReadBuffer((byte) ZMCCmd.zZMCCmdDeviceControl.getValue(), (byte) 0, (byte) 0, (byte) 0, 0, data,
                length, responseInfo, response, err);

    }

    /**
     * Calls DisplayMessage on ZMCBase
     *
     * @param buffer     the buffer
     * @param resposeInfo the response info
     * @param response   the response
     * @param err        the err
     */
    public void displayOCPMessage(byte[] buffer, byte[] resposeInfo, Response response, CardError err) {
        err.setID(0);
        sendCmdAndReadBuffer((byte) ZMCCmd.zZMCCmdDisplayMessage.getValue(), (byte) 0, (byte) 0, (byte) 0, 0,
                buffer, buffer.length, resposeInfo, response, err);
    }

    /**
     * Calls endAction on ZMCBase
     *
     * @param responseInfo the response info
     * @param response     the response
     * @param err          the err
     */
    public void endAction(byte[] responseInfo, Response response, CardError err) {
        err.clear();

        sendCmdAndReadBuffer((byte) ZMCCmd.zZMCCmdEndAction.getValue(), (byte) 0, (byte) 0, (byte) 0, 0, null, 0,
                responseInfo, response, err);

    }

    /**
     * Calls endJob on ZMCBase
     *
     * @param action       the action
     * @param responseInfo the response info
     * @param response     the response
     * @param err          the err
     */
    public void endJob(byte action, byte[] responseInfo, Response response, CardError err) {
        err.clear();
        // An empty frame. The action byte travels as param1, so a reply header is read only when
        // action is 1.
        buildZMJCmdHdr(1162758722, 0, null, 0);

        boolean isENET = devIO.getComType().contentEquals("ENET");

        writeData(action, zmjCmdBuffer, zmjCmdBuffer.length, responseInfo, response, err, !isENET);

        zmjCmdBuffer = null;
    }

    /**
     * Calls GetCalibrationLUT on ZMCBase
     *
     * @param type         Type
     * @param buffer       the buffer receiving the calibration data
     * @param bufferLength the buffer length
     * @param response     the response
     * @param err          the err
     */
    public void getCalibrationLutData(CalibrationTable type, byte[] buffer, int bufferLength, Response response,
                                      CardError err) {
        err.setID(0);

        sendCmdAndReadBuffer((byte) ZMCCmd.zZMCCmdGetCalLUTData.getValue(), (byte) type.getValue(), (byte) 0,
                (byte) 0, bufferLength, null, 0, buffer, response, err);
    }

    /**
     * Reads the capabilities
     *
     * @param Type           Type
     * @param capabilityData capability data
     * @param length         length
     * @param response       response
     * @param err            error object
     */
    public void getCapabilities(int Type, byte[] capabilityData, int length, Response response, CardError err) {
        err.setID(0);
        sendCmdAndReadBuffer((byte) ZMCCmd.zZMCCmdGetCapabilities.getValue(), (byte) Type, (byte) 0, (byte) 0, length, null, 0, capabilityData, response, err);
    }

    /**
     * Handle the Configuration Command of the ZMC return printer configuration information.
     *
     * @param data         Buffer containing the configuration information
     * @param length       Length of the size
     * @param response     Response information
     * @param err          Error Information
     */
    public void getConfiguration(byte[] data, int length, Response response, CardError err) {
        err.setID(0);

        sendCmdAndReadBuffer((byte) ZMCCmd.zZMCCmdGetConfiguration.getValue(), (byte) 0, (byte) 0, (byte) 0, length,
                null, 0, data, response, err);
    }

    /**
     * Calls GetData on ZMCBase
     *
     * @param Type         Type
     * @param data         the data
     * @param length       the length
     * @param response     the response
     * @param err          the err
     */
    public void getData(int Type, byte[] data, int length, Response response, CardError err) {
        err.setID(0);
        sendCmdAndReadBuffer((byte) ZMCCmd.zZMCCmdGetData.getValue(), (byte) 0, (byte) Type, (byte) 0, length,
                null, 0, data, response, err);
    }

    /**
     * Handle the GetLog command of the ZMC to retrieve log data for processing by the client.
     *
     * @param start_position Starting position of Log data
     * @param log_type       Encoding Type
     * @param log_data       Buffer containing the log data
     * @param response       Response information
     * @param err            Error Information
     */
    public void getLog(int start_position, int log_type, byte[] log_data, Response response, CardError err) {
        err.setID(0);
        // start_position is cast to a byte, so only its low 8 bits are sent. The whole log_data
        // array is the reply capacity.
        sendCmdAndReadBuffer((byte) ZMCCmd.zZMCCmdGetLog.getValue(), (byte) start_position, (byte) log_type, (byte) 0, log_data.length,
                null, 0, log_data, response, err);
    }

    /**
     * Calls getNONCE on ZMCBase
     *
     * @param length     the length
     * @param data       the data
     * @param size       the size of the data buffer
     * @param response   the response
     * @param err        the err
     */
    public void getNonce(int length, byte[] data, int size, Response response, CardError err) {
        err.setID(0);

        // length is cast to a byte for subCmd, and size is the reply capacity.
        sendCmdAndReadBuffer((byte) ZMCCmd.zZMCCmdGetNONCE.getValue(), (byte) length, (byte) 0, (byte) 0, size, null,
                0, data, response, err);
    }

    /**
     * Handle the OCP display command of the ZMC to retrieve the OCP from the printer.
     *
     * @param responseData Buffer containing the OCP Text
     * @param response     Response information
     * @param err          Error information
     */
    public void getOCPDisplay(byte[] responseData, Response response, CardError err) {
        err.setID(0);
        sendCmdAndReadBuffer((byte) ZMCCmd.zZMCCmdGetDisplay.getValue(), (byte) 0, (byte) 0, (byte) 0, responseData.length,
                null, 0, responseData, response, err);
    }

    /**
     * Calls GetPrinterID on ZMCBase
     *
     * @param responseInfo the response info
     * @param nLen         the n len
     * @param response     the response
     * @param err          the err
     */
    public void getPrinterID(byte[] responseInfo, int nLen, Response response, CardError err) {
        err.setID(0);

        sendCmdAndReadBuffer((byte) ZMCCmd.zZMCCmdGetPrinterID.getValue(), (byte) 0, (byte) 0, (byte) 0, nLen,
                null, 0, responseInfo, response, err);
    }

    /**
     * Calls getStatus on ZMCBase
     *
     * @param Type         Type
     * @param sendBuffer   the send buffer
     * @param sendSize     the send size
     * @param responseInfo the response info
     * @param readLength   the read length
     * @param response     the response
     * @param err          the err
     */
    public void getStatus(int Type, byte[] sendBuffer, int sendSize, byte[] responseInfo, int readLength,
                          Response response, CardError err) {
        err.setID(0);

        sendCmdAndReadBuffer((byte) ZMCCmd.zZMCCmdGetStatus.getValue(), (byte) Type, (byte) 0, (byte) 0, readLength,
                sendBuffer, sendSize, responseInfo, response, err);
    }

    /**
     * Calls nvmBackup on ZMCBase
     *
     * @param Type         Type
     * @param nvmData      the nvm data
     * @param nLen         the n len
     * @param response     the response
     * @param err          the err
     */
    public void nvmBackup(int Type, byte[] nvmData, int nLen, Response response, CardError err) {
        err.setID(0);
        byte Type_byte = (byte) Type;

        sendCmdAndReadBuffer((byte) ZMCCmd.zZMCCmdNVMBackup.getValue(), Type_byte, (byte) 0, (byte) 0, nLen, null,
                0, nvmData, response, err);
    }

    /**
     * Calls processControl on ZMCBase
     *
     * @param type         Type
     * @param responseInfo the response info
     * @param response     the response
     * @param err          the err
     */
    public void processControl(int type, byte[] responseInfo, Response response, CardError err) {
        err.setID(0);
        sendCmdAndReadBuffer((byte) ZMCCmd.zZMCCmdJobControl.getValue(), (byte) type, (byte) 0, (byte) 0, 0, null,
                0, responseInfo, response, err);
    }

    /**
     * Calls the Reprint Last command on the ZMC
     *
     * @param type         Type
     * @param responseInfo the response info
     * @param response     the response
     * @param err          the err
     */
    public void reprintLast(int type, byte[] responseInfo, Response response, CardError err) {
        err.setID(0);
        sendCmdAndReadBuffer((byte) ZMCCmd.zZMCCmdReprintLast.getValue(), (byte) 0, (byte) type, (byte) 0, 0, null,
                0, responseInfo, response, err);
    }

    /**
     * Calls reserveDevice on ZMCBase
     *
     * @param token        Token
     * @param Type         Type
     * @param responseInfo the response info
     * @param response     the response
     * @param err          the err
     */
    public void reserveDevice(int token, int Type, byte[] responseInfo, Response response, CardError err) {
        err.setID(0);

        sendCmdAndReadBuffer((byte) ZMCCmd.zZMCCmdDeviceReservation.getValue(), (byte) Type, (byte) 0, (byte) 0,
                token, null, 0, responseInfo, response, err);
    }

    /**
     * Calls reset on ZMCBase
     *
     * @param type         Type
     * @param responseInfo the response info
     * @param response     the response
     * @param err          the err
     */
    public void reset(int type, byte[] responseInfo, Response response, CardError err) {
        err.setID(0);
        sendCmdAndReadBuffer((byte) ZMCCmd.zZMCCmdResetPrinter.getValue(), (byte) type, (byte) 0, (byte) 0, 0, null,
                0, responseInfo, response, err);
    }

    /**
     * Calls sendgraphics on ZMCBase
     *
     * @param irc        IRC
     * @param X          X Coordinate
     * @param Y          Y Coordinate
     * @param type       Type
     * @param buffer     the buffer
     * @param resposeInfo the response info
     * @param response   the response
     * @param err        the err
     */
    public void sendGraphics(byte irc, short X, short Y, int type, byte[] buffer, byte[] resposeInfo, Response response,
                             CardError err) {
        err.clear();

        // X and Y go through Common.swapShort twice before packing: here and again in the
        // expression two lines down. Y lands in the high 16 bits.
        X = Common.swapShort(X);
        Y = Common.swapShort(Y);
        // Non-bitmap types send a magic number of 0.
        int magicNum = (type == ZMCGraphicsType.zZMCBitmap.getValue() ? 1112821072 : 0);
        int data = ((Common.swapShort(Y) << 16) | (Common.swapShort(X) & 0xFFFF));

        buildZMJCmdHdr(magicNum, data, buffer, buffer.length);

        boolean isENET = devIO.getComType().contentEquals("ENET");

        writeData(irc, zmjCmdBuffer, zmjCmdBuffer.length, resposeInfo, response, err, !isENET);

        zmjCmdBuffer = null;
    }

    /**
     * Sends a string or ASCII binary data to the printer.
     *
     * @param irc          1 if this is the last block of data, 0 otherwise
     * @param data         data being sent to the printer
     * @param length       length of the data
     * @param responseInfo the response info
     * @param response     the response
     * @param err          the err
     * @param monitor      progress monitor for the data transfer (may be null)
     */
    public void writeData(byte irc, byte[] data, int length, byte[] responseInfo, Response response, CardError err, ProgressMonitor monitor) {
        // irc travels as param1. Only 1, the last block, makes sendCmd read a reply.
        err.clear();

        sendCmdAndReadBuffer((byte) ZMCCmd.zZMCCmdWriteData.getValue(), (byte) 0, irc, (byte) 0, 0, data,
                length, responseInfo, response, err, monitor);
    }

    /**
     * Calls WriteData on ZMCBase
     *
     * @param irc        IRC
     * @param buffer     the buffer
     * @param length     the length
     * @param resposeInfo the response info
     * @param response   the response
     * @param err        the err
     * @param isBinary   the is binary
     */
    public void writeData(byte irc, byte[] buffer, int length, byte[] resposeInfo, Response response,
                          CardError err, boolean isBinary) {
        err.clear();

        sendCmdAndReadBuffer((byte) ZMCCmd.zZMCCmdWriteData.getValue(), (byte) 0, irc, (byte) 0, 0, buffer, length,
                resposeInfo, response, err);
    }

    /**
     * Calls StartAction on ZMCBase
     *
     * @param width      the width
     * @param buffer     the buffer
     * @param length     the length
     * @param resposeInfo the response info
     * @param response   the response
     * @param err        the err
     */
    public void startAction(int width, byte[] buffer, int length, byte[] resposeInfo, Response response,
                            CardError err) {
        err.clear();

        sendCmdAndReadBuffer((byte) ZMCCmd.zZMCCmdStartAction.getValue(), (byte) 0, (byte) 0, (byte) 0, width,
                buffer, length, resposeInfo, response, err);
    }

    /**
     * Handle the test print command of the ZMC to perform a test print on the printer.
     *
     * @param data         Data
     * @param only_pq      Print quality
     * @param remote_view  Remote view
     * @param length       Length of data
     * @param responseData Buffer containing the responses
     * @param response     Response information
     * @param err          Error Information
     */
    public void testPrint(byte data, int only_pq, int remote_view, int length, byte[] responseData, Response response,
                          CardError err) {
        err.setID(0);
        sendCmdAndReadBuffer((byte) ZMCCmd.zZMCCmdTestPrint.getValue(), (byte) data, (byte) only_pq, (byte) remote_view,
                length, null, 0, responseData, response, err);
    }

    /**
     * Calls UsePort80 on ZMCBase
     *
     * @param enable the enable
     */
    public void usePort80(boolean enable) {
        isPort80Active = enable;
    }

    /**
     * Calls SetConfiguration on ZMCBase
     *
     * @param data         the data
     * @param length       the length
     * @param responseInfo the response info
     * @param response     the response
     * @param err          the err
     */
    public void setConfiguration(byte[] data, int length, byte[] responseInfo, Response response, CardError err) {
        err.setID(0);
        sendCmdAndReadBuffer((byte) ZMCCmd.zZMCCmdSetConfiguration.getValue(), (byte) 0, (byte) 0, (byte) 0, 0,
                data, length, responseInfo, response, err);
    }

    public void setHttpPort(short sHttpPort) {
        httpPort = sHttpPort;
    }

    /**
     * Sets the maximum packet size
     *
     * @param size the maximum packet size
     */
    public void setMaxPacketSize(int size) {
        // size must be positive, or the chunked write loop in sendCmd cannot make progress.
        maxPacketSize = size;
        setMaxWriteSize();
    }

    /**
     * Internal alarm notification
     *
     * @param alarmCode the alarm code reported by the device
     */
    public void notifyAlarmHandler(int alarmCode) {
        // A zero alarm code or no handler means no event.
        if (alarmCode == 0 || alarmHandler == null) {
            return;
        }

        // Keeps the low 16 bits, so -1 is reported as 65535.
        int alarmVal = alarmCode & 0xffff;


        AlarmInfo alarmInfo = new AlarmInfo();
        alarmInfo.value = alarmVal;
        alarmInfo.description = CommandHelperUtil.getStatusMessageString(alarmVal);

        if (alarmHandler != null)
            alarmHandler.AlarmEvent(alarmInfo);
    }

    /**
     * Sets the alarm handler
     *
     * @param handler the handler that receives alarm notifications
     */
    public void setAlarmHandler(AlarmHandler handler) {
        alarmHandler = handler;
    }

}
