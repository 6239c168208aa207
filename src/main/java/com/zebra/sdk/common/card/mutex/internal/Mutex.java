/*
 * Provides a named lock shared across processes by holding an OS file lock on a per-name file in a
 * common temp directory. The constructor turns the name into a file name and creates the file.
 * lock() first waits on this instance's monitor until the instance no longer holds the lock, then
 * polls FileChannel.tryLock every 10 ms until the deadline. unlock() releases the lock, closes the
 * file and wakes one waiter. A shutdown hook is registered only while the lock is held, so each
 * successful lock should be followed by unlock.
 */
package com.zebra.sdk.common.card.mutex.internal;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.comm.internal.ZMTError;
import com.zebra.sdk.util.internal.Sleeper;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

import lombok.SneakyThrows;

public class Mutex {
    /**
     * Default wait in milliseconds used by lock(); it is public and non-final, so changing it
     * affects every later lock() call.
     */
    public static int LOCK_TIMEOUT = 30000;

    private static final String defMutexName = "Global_Mutex";

    /**
     * Processes whose java.io.tmpdir resolves to the same place share this directory, which is
     * what makes equal names contend.
     */
    private static File lockTempDir = new File(System.getProperty("java.io.tmpdir") + File.separator + "ZebraTechnologies" + File.separator + "zebra_card_mutex_locks");
    private FileLock fileLock = null;
    private File file = null;
    private OnShuttingDown onShuttingDown = null;
    private RandomAccessFile randomAccessFile = null;

    static {
        if (!lockTempDir.exists()) {
            lockTempDir.mkdirs();
        }

        initLockDirectory();
    }

    public Mutex(String name) {
        // One shutdown hook per instance, registered while the lock is held, so a held lock is
        // released when the JVM exits.
        init();

        String mutexName = name;
        if (mutexName.isEmpty()) {
            mutexName = defMutexName;
        }

        // Strips commas, periods, question marks and both kinds of slash, then turns colons into
        // underscores; "COM3:usb/1.0" becomes "COM3_usb10". Names that differ only in these
        // characters share one lock file, and a null name fails at isEmpty.
        mutexName = mutexName.replaceAll("[,.,?,/\\\\,]", "");
        mutexName = mutexName.replace(":", "_");

        initLockFile(mutexName);
    }

    private void init() {
        onShuttingDown = new OnShuttingDown();
        onShuttingDown.setMutex(this);
    }

    public static synchronized void initLockDirectory() {
        // The false argument grants the permission to all users, so processes run by other
        // accounts can open the same lock files.
        lockTempDir.setReadable(true, false);
        if (!System.getProperty("os.name").toLowerCase().contains("windows")) {
            lockTempDir.setWritable(true, false);
        }
    }

    @Override
    public void finalize() throws Throwable {
        try {
            Runtime.getRuntime().removeShutdownHook(onShuttingDown);
        } finally {
            super.finalize();
        }
    }

    /**
     * Creates the file when missing so the permissions below apply to it. lock() opens it in "rw" mode.
     */
    public synchronized void initLockFile(String name) {
        file = new File(lockTempDir, name + ".lock");
        try {
            file.createNewFile();
        } catch (IOException e) {
            // lock() reports the failure when it opens the file
        }
        file.setReadable(true, false);
        if (!System.getProperty("os.name").toLowerCase().contains("windows")) {
            file.setWritable(true, false);
        }
    }

    /**
     * Lets the checked ConnectionException escape although lock() declares no exception. The
     * method either returns true or throws, so false is never returned.
     */
    @SneakyThrows
    public boolean lock(int timeout) {
        boolean hasLock = false;

        synchronized (this) {
            // One deadline covers both phases: with a timeout of 30000, if waiting for this
            // instance's own release takes 5000 ms, tryLock gets the remaining 25000 ms. A timeout
            // of zero or less skips both loops and throws.
            long endTime = System.currentTimeMillis() + (long) timeout;

            while (fileLock != null && System.currentTimeMillis() < endTime) {
                try {
                    // Clamped to at least 1 ms because wait(0) would block until notified and
                    // ignore the deadline.
                    this.wait(Math.max(1L, endTime - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    throw new ConnectionException(e.getLocalizedMessage(), e);
                }
            }

            try {
                if (fileLock != null) {
                    throw new ConnectionException(ZMTError.errorMap.get(65017));
                }

                randomAccessFile = new RandomAccessFile(file, "rw");

                FileChannel fileChannel = randomAccessFile.getChannel();

                while (System.currentTimeMillis() < endTime) {
                    try {
                        // tryLock yields null while another process holds the file.
                        // OverlappingFileLockException means another channel in this JVM holds the
                        // lock, such as another instance with the same name.
                        fileLock = fileChannel.tryLock();
                        if (fileLock != null) {
                            break;
                        }
                    } catch (OverlappingFileLockException e) {
                        // Ignore it
                    }

                    Sleeper.sleep(10);
                }

                if (fileLock == null) {
                    randomAccessFile.close();
                    throw new ConnectionException(ZMTError.errorMap.get(65017));
                }

                hasLock = fileLock != null;
                Runtime.getRuntime().addShutdownHook(onShuttingDown);
            } catch (IOException e) {
                throw new ConnectionException(e.getLocalizedMessage(), e);
            }
        }

        return hasLock;
    }

    public boolean lock() {
        return lock(LOCK_TIMEOUT);
    }

    @SneakyThrows
    public synchronized void unlock() {
        try {
            if (fileLock != null) {
                try {
                    // Removing a hook while the JVM is shutting down throws IllegalStateException,
                    // which is exactly the case when the hook itself calls unlock.
                    Runtime.getRuntime().removeShutdownHook(onShuttingDown);
                } catch (IllegalStateException e) {
                }
                if (fileLock.isValid()) {
                    fileLock.release();
                }
                fileLock = null;
                randomAccessFile.close();
                // Wakes one thread blocked in lock() on this instance, which then re-checks
                // fileLock.
                this.notify();
            }
        } catch (IOException e) {
            throw new ConnectionException(e.getLocalizedMessage(), e);
        }
    }

    public class OnShuttingDown extends Thread {
        private Mutex mutex;

        private OnShuttingDown() {
        }

        @Override
        public void run() {
            try {
                // unlock() throws ConnectionException undeclared; this lets the catch below compile
                if (false)
                    throw (ConnectionException) null;

                mutex.unlock();
            } catch (ConnectionException e) {
            }
        }

        public void setMutex(Mutex mutex) {
            this.mutex = mutex;
        }
    }
}
