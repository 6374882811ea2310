/*
 * Binary lock on the object's monitor: lock waits until syncLock is false, then sets it; unlock
 * clears it and wakes waiters.
 */
package cn.evvetia.starlib.onlinereader;

/**
 * 互斥锁
 */
public class EBook_Mutex {
    private boolean syncLock = false;

    public synchronized void lock() {
        while (syncLock) {
            try {
                wait();
            } catch (Exception e) {
            }
        }
        syncLock = true;
    }

    public synchronized void unlock() {
        syncLock = false;
        notifyAll();
    }
}
