/*
 * Stand-in for a card printer (a device): a ZMotif printer on a TCP port of 127.0.0.1 that
 * answers the ZMC requests the card SDK sends and keeps the jobs it was sent.
 */
package com.quarolio.kiosk.standin;

import com.zebra.sdk.zmotif.enumerations.internal.ZMCCancelType;
import com.zebra.sdk.zmotif.enumerations.internal.ZMCCapabilities;
import com.zebra.sdk.zmotif.enumerations.internal.ZMCCmd;
import com.zebra.sdk.zmotif.enumerations.internal.ZMCGetStatus;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A ZMotif card printer (model ZC300, single sided, colour ribbon, no encoders or laminator).
 * <p>
 * Requests are the 16-byte ZMC header ("ZMC1", cmd, subCmd, param1, param2, param3 and data
 * length little-endian) plus data; replies are the 32-byte reply header plus XML. A job arrives as
 * StartAction (param3 = job length; the reply's additionalInfo is the new job id, counting from
 * 1) followed by WriteData frames: begin job (job control XML), one bitmap per image layer, end
 * job. Only the WriteData with param1 = 1 gets a reply. A job reports in_progress at its first
 * status request and done_ok after that; a cancelled job reports cancelled_by_user.
 */
public class CardPrinterStandIn implements Closeable {
    private static final int MAGIC = 0x31434D5A;
    private static final int FRAME_MAGIC = 0x3152425A;
    /** Frame types as the big-endian words "BGJB", "ENJB" and "BTMP". */
    private static final int BEGIN_JOB = 0x42474A42;
    private static final int END_JOB = 0x454E4A42;
    private static final int BITMAP = 0x42544D50;

    /** A job as the printer received it. */
    public static class Job {
        public final int id;
        /** The job length announced by StartAction and the bytes of frames that followed. */
        public final int declaredLength;
        public int receivedLength;
        public String jobControl = "";
        public final List<byte[]> images = new ArrayList<>();
        public boolean complete;
        public boolean cancelled;
        int statusRequests;

        Job(int id, int declaredLength) {
            this.id = id;
            this.declaredLength = declaredLength;
        }
    }

    private final ServerSocket server;
    private final List<Job> jobs = Collections.synchronizedList(new ArrayList<>());
    private final List<Integer> commands = Collections.synchronizedList(new ArrayList<>());
    private int nextJobId = 1;

    public CardPrinterStandIn() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "card-printer-stand-in");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** The jobs received so far, oldest first. */
    public List<Job> getJobs() {
        synchronized (jobs) {
            return new ArrayList<>(jobs);
        }
    }

    /** The ZMC command codes received so far, in order. */
    public List<Integer> getCommands() {
        synchronized (commands) {
            return new ArrayList<>(commands);
        }
    }

    /** Stops listening; connection attempts are refused from then on. */
    @Override
    public void close() throws IOException {
        server.close();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread session = new Thread(() -> serve(socket), "card-printer-stand-in-session");
                session.setDaemon(true);
                session.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            byte[] header = new byte[16];
            while (true) {
                try {
                    in.readFully(header);
                } catch (EOFException closed) {
                    return;
                }
                ByteBuffer request = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
                if (request.getInt(0) != MAGIC) {
                    return;
                }
                byte[] data = new byte[request.getInt(12)];
                in.readFully(data);
                byte[] reply = handle(header[4] & 0xFF, header[5] & 0xFF, header[6], request.getInt(8), data);
                if (reply != null) {
                    out.write(reply);
                    out.flush();
                }
            }
        } catch (IOException e) {
            // The host closed the connection.
        }
    }

    /** The reply to one request, or null when the request gets none. */
    private synchronized byte[] handle(int cmd, int subCmd, byte param1, int param3, byte[] data) {
        commands.add(cmd);
        int additionalInfo = 0;
        String xml = "";
        if (cmd == ZMCCmd.zZMCCmdGetPrinterID.getValue()) {
            xml = "<printer_id><vendor>Zebra</vendor><printer_model>ZC300</printer_model>"
                    + "<printer_serial>C3J000000001</printer_serial><physical_address>00:00:5E:00:53:01</physical_address>"
                    + "<oem_country>US</oem_country><firmware_version>1.0.0</firmware_version></printer_id>";
        } else if (cmd == ZMCCmd.zZMCCmdGetCapabilities.getValue()) {
            xml = subCmd == ZMCCapabilities.zZMCStandard.getValue()
                    ? "<capabilities><print_type>1_side</print_type><mag_encoder>none</mag_encoder>"
                    + "<laminator>none</laminator><lcd_display_available>no</lcd_display_available></capabilities>"
                    : "<media><cards/></media>";
        } else if (cmd == ZMCCmd.zZMCCmdGetConfiguration.getValue()) {
            xml = "<config><ethernet><ip_address>127.0.0.1</ip_address></ethernet></config>";
        } else if (cmd == ZMCCmd.zZMCCmdGetStatus.getValue()) {
            xml = status(subCmd, data);
        } else if (cmd == ZMCCmd.zZMCCmdStartAction.getValue()) {
            Job job = new Job(nextJobId++, param3);
            jobs.add(job);
            additionalInfo = job.id;
        } else if (cmd == ZMCCmd.zZMCCmdWriteData.getValue()) {
            receiveFrame(data);
            if (param1 != 1) {
                return null;
            }
        } else if (cmd == ZMCCmd.zZMCCmdCancelAction.getValue()) {
            for (Job job : getJobs()) {
                if (subCmd == ZMCCancelType.All.getValue() || job.id == param3) {
                    job.cancelled = true;
                }
            }
        }
        byte[] body = xml.getBytes(StandardCharsets.ISO_8859_1);
        return ByteBuffer.allocate(32 + body.length).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(MAGIC).put((byte) cmd).put((byte) subCmd).put(param1).put((byte) 0).putInt(param3)
                // flags, error code, recovery mode, reservation token, clock bits, spare, alarm
                .put((byte) 0).putShort((short) 0).put((byte) 0).putInt(0).put((byte) 0).put((byte) 0).putShort((short) 0)
                .putInt(additionalInfo).putInt(body.length).put(body).array();
    }

    private String status(int subCmd, byte[] data) {
        if (subCmd == ZMCGetStatus.zZMCGeneral.getValue()) {
            int done = 0;
            for (Job job : getJobs()) {
                done += job.complete && !job.cancelled ? 1 : 0;
            }
            return "<get_general_status><printer_state>idle</printer_state><error>0</error><alarms>0x0</alarms>"
                    + "<num_jobs_receiving_or_pending>0</num_jobs_receiving_or_pending><num_jobs_inprogress>0</num_jobs_inprogress>"
                    + "<num_jobs_done_ok>" + done + "</num_jobs_done_ok><num_jobs_done_error>0</num_jobs_done_error>"
                    + "<num_jobs_cancelled>0</num_jobs_cancelled><num_jobs_total>" + getJobs().size() + "</num_jobs_total>"
                    + "<action_id_next>" + nextJobId + "</action_id_next></get_general_status>";
        } else if (subCmd == ZMCGetStatus.zZMCMediaStatus.getValue()) {
            return "<media><ribbon><description>YMCKO</description><panels_remaining>200</panels_remaining>"
                    + "<initial_size>200</initial_size><oem_country>US</oem_country></ribbon></media>";
        } else if (subCmd == ZMCGetStatus.zZMCJobStatus.getValue() && data.length >= 4) {
            int id = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getInt();
            for (Job job : getJobs()) {
                if (job.id == id) {
                    String state = job.cancelled ? "cancelled_by_user" : job.statusRequests++ == 0 ? "in_progress" : "done_ok";
                    boolean done = state.equals("done_ok");
                    return "<job_status><status_printing><print_state>" + state + "</print_state><error_code>0</error_code>"
                            + "<copies_done>" + (done ? 1 : 0) + "</copies_done><copies_total_specified>1</copies_total_specified>"
                            + "<position_in_transport>" + (done ? "exit" : "print") + "</position_in_transport></status_printing>"
                            + "<status_mag><mag_state>none</mag_state></status_mag>"
                            + "<status_contact><contact_state>none</contact_state></status_contact>"
                            + "<status_contactless><contactless_state>none</contactless_state></status_contactless>"
                            + "<ready_for_next_job>" + (done ? "yes" : "no") + "</ready_for_next_job></job_status>";
                }
            }
        }
        return "";
    }

    /** One ZMJ frame: "ZBR1", frame type, operation word, payload length (LE) and payload. */
    private void receiveFrame(byte[] frame) {
        List<Job> all = getJobs();
        if (all.isEmpty() || frame.length < 16) {
            return;
        }
        Job job = all.get(all.size() - 1);
        job.receivedLength += frame.length;
        ByteBuffer header = ByteBuffer.wrap(frame).order(ByteOrder.LITTLE_ENDIAN);
        if (header.getInt(0) != FRAME_MAGIC) {
            return;
        }
        // The frame type is written big-endian, the payload length little-endian.
        int type = Integer.reverseBytes(header.getInt(4));
        byte[] payload = new byte[Math.max(0, Math.min(header.getInt(12), frame.length - 16))];
        System.arraycopy(frame, 16, payload, 0, payload.length);
        if (type == BEGIN_JOB) {
            job.jobControl = new String(payload, StandardCharsets.ISO_8859_1);
        } else if (type == BITMAP) {
            job.images.add(payload);
        } else if (type == END_JOB) {
            job.complete = true;
        }
    }
}
