package com.zebra.sdk.common.card.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.quarolio.kiosk.standin.CardPrinterStandIn;
import com.zebra.sdk.comm.TcpConnection;
import com.zebra.sdk.common.card.containers.GraphicsInfo;
import com.zebra.sdk.common.card.enumerations.CardSide;
import com.zebra.sdk.common.card.enumerations.GraphicType;
import com.zebra.sdk.common.card.enumerations.OrientationType;
import com.zebra.sdk.common.card.enumerations.PrintType;
import com.zebra.sdk.common.card.graphics.ZebraCardGraphics;
import com.zebra.sdk.common.card.graphics.enumerations.RotationType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import javax.imageio.ImageIO;

/**
 * A badge card printed through the SDK over TCP: the printer gets one job with the job control
 * and the card image, and the job's status is polled until it is done.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZmotifCardPrintTest {

    @Test
    public void aPrintedCardReachesThePrinterAsOneJobThatEndsDone() throws Exception {
        try (CardPrinterStandIn standIn = new CardPrinterStandIn()) {
            TcpConnection connection = new TcpConnection("127.0.0.1", standIn.getPort());
            connection.open();
            ZebraCardPrinter printer = ZebraCardPrinterFactory.getInstance(connection);
            assertEquals(0, printer.getPrinterStatus().errorInfo.value);

            ZebraCardGraphics graphics = new ZebraCardGraphics(printer);
            graphics.initialize(RuntimeEnvironment.getApplication(), 0, 0, OrientationType.Landscape, PrintType.Color, -1);
            graphics.drawImage(png(1006, 640), 0, 0, 0, 0, RotationType.RotateNoneFlipNone);
            GraphicsInfo color = new GraphicsInfo();
            color.side = CardSide.Front;
            color.printType = PrintType.Color;
            color.graphicType = GraphicType.BMP;
            color.graphicData = graphics.createImage();
            GraphicsInfo overlay = new GraphicsInfo();
            overlay.side = CardSide.Front;
            overlay.printType = PrintType.Overlay;
            overlay.graphicType = GraphicType.NA;

            int jobId = printer.print(1, Arrays.asList(color, overlay));
            assertEquals("in_progress", printer.getJobStatus(jobId).printStatus);
            assertEquals("done_ok", printer.getJobStatus(jobId).printStatus);
            graphics.close();
            printer.destroy();
            connection.close();

            assertEquals(1, standIn.getJobs().size());
            CardPrinterStandIn.Job job = standIn.getJobs().get(0);
            assertEquals(jobId, job.id);
            assertTrue(job.complete);
            assertEquals(job.declaredLength, job.receivedLength);
            assertTrue(job.jobControl, job.jobControl.contains("<graphic print_type=\"color\" format=\"BMP\" reference=\"1\""));
            assertTrue(job.jobControl, job.jobControl.contains("<print type=\"overlay\""));
            assertEquals(1, job.images.size());
            ByteBuffer bmp = ByteBuffer.wrap(job.images.get(0)).order(ByteOrder.LITTLE_ENDIAN);
            assertEquals(0x4D42, bmp.getShort(0));
            assertEquals(1006, bmp.getInt(18));
            assertEquals(640, bmp.getInt(22));
            assertEquals(24, bmp.getShort(28));
        }
    }

    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }
}
