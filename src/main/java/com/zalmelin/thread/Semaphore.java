package com.zalmelin.thread;

/**
 * A lock that guards one action at a time. It is not bound to a thread for its release: any thread may call
 * {@link #v()} (e.g. the engine's results thread releases what the engine's thread took).
 */
public final class Semaphore
{
    private Thread owner = null;

    /**
     * Takes the lock, waiting while another thread holds it.
     *
     * @return true if taken; false if the calling thread already holds it (a nested action, which must not
     *         release it) or if the wait was interrupted
     */
    public synchronized boolean p()
    {
        if (Thread.currentThread() == owner)
        {
            return false;
        }
        while (null != owner)
        {
            try
            {
                wait();
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        owner = Thread.currentThread();
        return true;
    }

    /**
     * Takes the lock only if nobody holds it.
     *
     * @return true if taken
     */
    public synchronized boolean pNotBlocking()
    {
        if (null != owner)
        {
            return false;
        }
        owner = Thread.currentThread();
        return true;
    }

    /**
     * Releases the lock.
     */
    public synchronized void v()
    {
        owner = null;
        notifyAll();
    }

    public synchronized boolean isLocked()
    {
        return null != owner;
    }

    /**
     * Waits until the lock is released (an interruption ends the wait).
     */
    public synchronized void waitUnlocked()
    {
        while (null != owner)
        {
            try
            {
                wait();
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
