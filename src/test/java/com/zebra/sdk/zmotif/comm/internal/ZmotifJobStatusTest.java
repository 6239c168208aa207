/*
 * Runs the card printer SDK's job status poll over a scripted device link. getJobStatus writes its
 * request and parses the reply's XML into a string map, and buildJobStatusInfo turns that map into
 * fields. A second case sends a header announcing data that never arrives and expects an error id
 * and an empty map.
 */
package com.zebra.sdk.zmotif.comm.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.common.card.comm.internal.CardError;
import com.zebra.sdk.common.card.comm.internal.DeviceIO;
import com.zebra.sdk.common.card.containers.JobStatusInfo;
import com.zebra.sdk.zmotif.job.internal.ZmotifJobVariables;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The job status poll the badge print waits on: one ZMC GetStatus(JobStatus) request for the job
 * id, and the printer's XML reply mapped to JobStatusInfo.
 */
public class ZmotifJobStatusTest {

    /** A printer link that keeps what the host writes and answers with one scripted reply. */
    private static class ScriptedDevice implements DeviceIO {
        /**
         * Collects every byte that getJobStatus writes so the whole request can be compared.
         */
        final ByteArrayOutputStream written = new ByteArrayOutputStream();
        byte[] reply;
        /**
         * Read position in reply; each read continues from where the previous one stopped.
         */
        int replyPos;

        public void close() { }
        public String getComType() { return "ENET"; }
        public Connection getConnection() { return null; }
        public String getDeviceAddress() { return "127.0.0.1"; }
        public int getReadTimeout() { return 1000; }
        /**
         * Port 9100 is returned whatever protocol is asked for.
         */
        public int getTcpPort(int protocol) { return 9100; }
        public boolean isOpen() { return true; }
        public boolean open() { return true; }
        public void setConnection(Connection connection) { }
        public void setReadTimeout(int timeout) { }

        public boolean write(byte[] buffer, int length) {
            written.write(buffer, 0, length);
            return true;
        }

        public int read(byte[] buffer, int maxLength, boolean readFeedback) {
            // Hands out at most maxLength bytes of what is left. Once reply is used up, every read
            // returns 0, which is how the second test starves the parser.
            int n = Math.min(maxLength, reply.length - replyPos);
            System.arraycopy(reply, replyPos, buffer, 0, n);
            replyPos += n;
            return n;
        }
    }

    /**
     * Reply header: magic, echoed command word (GetStatus 5, JobStatus 2), param3 echo, flags,
     * error 0, recovery, token, clock bits, spare, alarm 0, additional info, data length.
     */
    private static byte[] header(int dataLength) {
        // The fields add up to 32 bytes (4+4+4+1+2+1+4+1+1+2+4+4), and the data length is the last
        // int. Written little-endian, the command word 0x0205 lays down 5 then 2, the same order
        // the request uses.
        return ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(0x31434D5A).putInt(0x0205).putInt(4096).put((byte) 0).putShort((short) 0).put((byte) 0)
                .putInt(0).put((byte) 0).put((byte) 0).putShort((short) 0).putInt(0).putInt(dataLength).array();
    }

    @Test
    public void jobStatusRequestCarriesTheJobIdAndTheReplyMapsToJobStatusInfo() throws Exception {
        byte[] xml = ("<job_status><status_printing><print_state>done_ok</print_state><error_code>0</error_code>"
                + "<copies_done>1</copies_done><copies_total_specified>1</copies_total_specified>"
                + "<position_in_transport>exit</position_in_transport></status_printing>"
                + "<status_mag><mag_state>none</mag_state></status_mag>"
                + "<ready_for_next_job>yes</ready_for_next_job></job_status>").getBytes(StandardCharsets.ISO_8859_1);
        ScriptedDevice device = new ScriptedDevice();
        // The reply is the header followed immediately by the XML it announces, so the announced
        // length equals the bytes available.
        device.reply = ByteBuffer.allocate(32 + xml.length).put(header(xml.length)).put(xml).array();

        ZMTPrn printer = new ZMTPrn(device);
        CommandHelperUtil helpers = new CommandHelperUtil(device, printer, new ZmotifJobVariables());
        ZMCBase.Response response = new ZMCBase.Response();
        CardError error = new CardError("jobStatus");
        Map<String, String> status = helpers.getJobStatus(7, response, error);
        JobStatusInfo info = helpers.buildJobStatusInfo(status, response);

        // Eight leading bytes, then three little-endian ints: 4096, which the reply header echoes
        // as param3; 4; and 7, the job id given to getJobStatus.
        byte[] expectedRequest = ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN)
                .put(new byte[]{'Z', 'M', 'C', '1', 5, 2, 0, 0}).putInt(4096).putInt(4).putInt(7).array();
        assertArrayEquals(expectedRequest, device.written.toByteArray());
        assertEquals(0, error.getID());
        // print_state, the two copy counts, error_code and position_in_transport are carried over
        // as they are, and ready_for_next_job "yes" becomes true.
        assertEquals("done_ok", info.printStatus);
        assertEquals(1, info.copiesCompleted);
        assertEquals(1, info.copiesRequested);
        assertEquals(0, info.errorInfo.value);
        assertEquals("exit", info.cardPosition);
        assertTrue(info.readyForNextJob);
    }

    @Test
    public void aReplyWhoseAnnouncedDataNeverComesIsAReadError() throws Exception {
        ScriptedDevice device = new ScriptedDevice();
        // The header announces 64 bytes of status XML; the link delivers none.
        device.reply = header(64);

        ZMTPrn printer = new ZMTPrn(device);
        CommandHelperUtil helpers = new CommandHelperUtil(device, printer, new ZmotifJobVariables());
        CardError error = new CardError("jobStatus");
        Map<String, String> status = helpers.getJobStatus(7, new ZMCBase.Response(), error);

        // After 32 header bytes are read and the 64 promised bytes never come, the call sets error
        // id 65004 and returns no status entries.
        assertEquals(65004, error.getID());
        assertTrue(status.isEmpty());
    }
}
