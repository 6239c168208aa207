/*
 * Hands an existing PDF file to the Android print framework. onLayout reports one document named
 * roll-call.pdf, onWrite copies the file's bytes into the descriptor the framework supplies, and
 * onFinish deletes the file. Because of that delete, each adapter and its file serve a single
 * print job, and the file must exist until writing is done.
 */
package com.quarolio.kiosk.ui.onsite;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;

final class PdfFileAdapter extends PrintDocumentAdapter {
    private final File file;

    /**
     * The adapter takes over the file: it is deleted when the print job finishes.
     */
    public PdfFileAdapter(File file) {
        file.getClass();
        this.file = file;
    }

    @Override
    public void onFinish() {
        // The result of delete is ignored, so a file that cannot be removed stays on disk without
        // any error.
        this.file.delete();
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, PrintDocumentAdapter.LayoutResultCallback layoutResultCallback, Bundle bundle) {
        newAttributes.getClass();
        layoutResultCallback.getClass();
        // A null signal counts as not cancelled.
        if (cancellationSignal != null && cancellationSignal.isCanceled()) {
            layoutResultCallback.onLayoutCancelled();
            return;
        }
        // No page count is set.
        PrintDocumentInfo printDocumentInfoBuild = new PrintDocumentInfo.Builder("roll-call.pdf").setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build();
        printDocumentInfoBuild.getClass();
        // Content is reported as changed whenever the attributes differ; a null oldAttributes
        // never equals the non-null new ones, so the flag is then true.
        layoutResultCallback.onLayoutFinished(printDocumentInfoBuild, !Intrinsics.areEqual(oldAttributes, newAttributes));
    }

    @Override
    public void onWrite(PageRange[] pageRanges, ParcelFileDescriptor parcelFileDescriptor, CancellationSignal cancellationSignal, PrintDocumentAdapter.WriteResultCallback writeResultCallback) {
        pageRanges.getClass();
        parcelFileDescriptor.getClass();
        writeResultCallback.getClass();
        try {
            File file = this.file;
            FileInputStream fileInputStream = new FileInputStream(file);
            try {
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                FileOutputStream fileOutputStream = new FileOutputStream(fileDescriptor);
                try {
                    // Copies the whole file in 8192-byte chunks, whatever page ranges were
                    // requested.
                    ByteStreamsKt.copyTo(fileInputStream, fileOutputStream, 8192);
                } catch (Throwable th) {
                    // closeFinally closes the stream while keeping th as the primary exception,
                    // and the rethrow then reaches the outer handler.
                    CloseableKt.closeFinally(fileOutputStream, th);
                    throw th;
                }
                fileOutputStream.close();
            } catch (Throwable th) {
                CloseableKt.closeFinally(fileInputStream, th);
                throw th;
            }
            // Success is reported only after both streams are closed, and it covers all pages.
            fileInputStream.close();
            writeResultCallback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
        } catch (Exception e) {
            // Only Exception subclasses become a write failure; the message passed on may be null.
            writeResultCallback.onWriteFailed(e.getMessage());
        }
    }
}
