/*
 * Mutex subclass that acquires its lock during construction, using "Global_Lock" and LOCK_TIMEOUT
 * unless a name or timeout is given, and throws on timeout.
 */
package com.zebra.sdk.common.card.mutex.internal;

public class MutexLock extends Mutex {
    private static String defMutexLockName = "Global_Lock";

    public MutexLock() {
        super(defMutexLockName);
        lock();
    }

    public MutexLock(String lock) {
        super(lock);
        lock();
    }

    public MutexLock(String lock, int timeout) {
        super(lock);
        lock(timeout);
    }
}
