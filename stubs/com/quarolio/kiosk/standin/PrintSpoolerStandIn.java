/*
 * Stand-in for the tablet's print system (the "print" system service and its spooler), which
 * Robolectric lacks: install() declares the printing feature and serves PrintManager's binder, so
 * PrintManager.print runs as on a device and hands over its job (attributes, the adapter's
 * binder). Job.spool(file) then does what the spooler does once a printer is picked: start,
 * layout, write into the file, finish, each through the app's adapter on the main looper.
 */
package com.quarolio.kiosk.standin;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.ICancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.ILayoutResultCallback;
import android.print.IPrintDocumentAdapter;
import android.print.IPrintManager;
import android.print.IWriteResultCallback;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentInfo;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PrintSpoolerStandIn {
    /** The print jobs PrintManager handed over, in order. */
    public final List<Job> jobs = new CopyOnWriteArrayList<>();

    private PrintSpoolerStandIn() {}

    /** Serves the print service to every PrintManager created after this. */
    public static PrintSpoolerStandIn install(Context context) {
        PrintSpoolerStandIn spooler = new PrintSpoolerStandIn();
        Shadows.shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_PRINTING, true);
        // Only print is called on the way to a job; the rest answer nothing.
        IPrintManager service = (IPrintManager) Proxy.newProxyInstance(IPrintManager.class.getClassLoader(),
                new Class<?>[] {IPrintManager.class}, (proxy, method, args) -> {
                    if (method.getName().equals("print")) {
                        spooler.jobs.add(new Job((IPrintDocumentAdapter) args[1], (PrintAttributes) args[2]));
                    }
                    return method.getReturnType() == boolean.class ? false : null;
                });
        ShadowServiceManager.addBinderService(Context.PRINT_SERVICE, IPrintManager.class, service);
        return spooler;
    }

    public static final class Job {
        public final PrintAttributes attributes;
        private final IPrintDocumentAdapter adapter;
        /** What the adapter's layout reported, and how its write ended. */
        public PrintDocumentInfo info;
        public String failure;
        public PageRange[] written;

        Job(IPrintDocumentAdapter adapter, PrintAttributes attributes) {
            this.adapter = adapter;
            this.attributes = attributes;
        }

        /** Lays the document out for the job's attributes and has it written, all pages, into [file]. */
        public void spool(File file) throws Exception {
            adapter.start();
            adapter.layout(null, attributes, new ILayoutResultCallback.Stub() {
                @Override public void onLayoutStarted(ICancellationSignal cancellation, int sequence) {}
                @Override public void onLayoutFinished(PrintDocumentInfo done, boolean changed, int sequence) { info = done; }
                @Override public void onLayoutFailed(CharSequence error, int sequence) { failure = String.valueOf(error); }
                @Override public void onLayoutCanceled(int sequence) { failure = "layout cancelled"; }
            }, new Bundle(), 1);
            ShadowLooper.idleMainLooper();
            if (info == null) throw new IOException("layout: " + failure);
            try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_WRITE_ONLY
                    | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE)) {
                adapter.write(new PageRange[] {PageRange.ALL_PAGES}, fd, new IWriteResultCallback.Stub() {
                    @Override public void onWriteStarted(ICancellationSignal cancellation, int sequence) {}
                    @Override public void onWriteFinished(PageRange[] pages, int sequence) { written = pages; }
                    @Override public void onWriteFailed(CharSequence error, int sequence) { failure = String.valueOf(error); }
                    @Override public void onWriteCanceled(int sequence) { failure = "write cancelled"; }
                }, 2);
                ShadowLooper.idleMainLooper();
            }
            adapter.finish();
            ShadowLooper.idleMainLooper();
            if (written == null) throw new IOException("write: " + failure);
        }
    }
}
