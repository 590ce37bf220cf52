/*
 * Checks the semaphore's locking rules: the holder taking it again fails at once instead of
 * deadlocking, a waiter wakes when another thread releases it, and a blocked taker gets the lock
 * after the release.
 */
package com.zalmelin.thread;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SemaphoreTest
{
    @Test
    public void nestedTakeByTheHolderFailsWithoutBlocking()
    {
        Semaphore semaphore = new Semaphore();
        assertTrue(semaphore.p());
        assertTrue(semaphore.isLocked());
        // A second p() by the thread that already holds the lock returns false instead of
        // blocking.
        assertFalse(semaphore.p());
        assertFalse(semaphore.pNotBlocking());
        semaphore.v();
        assertFalse(semaphore.isLocked());
        assertTrue(semaphore.pNotBlocking());
    }

    @Test(timeout = 5000)
    public void anotherThreadReleasesTheWaiter() throws InterruptedException
    {
        final Semaphore semaphore = new Semaphore();
        assertTrue(semaphore.p());
        Thread other = new Thread()
        {
            public void run()
            {
                try
                {
                    // The pause gives the main thread time to reach waitUnlocked() while the lock
                    // is still held.
                    Thread.sleep(100);
                }
                catch (InterruptedException e)
                {
                    return;
                }
                semaphore.v();
            }
        };
        other.start();
        semaphore.waitUnlocked();
        assertFalse(semaphore.isLocked());
        other.join();
    }

    @Test(timeout = 5000)
    public void takeWaitsWhileAnotherThreadHoldsIt() throws InterruptedException
    {
        final Semaphore semaphore = new Semaphore();
        final boolean[] taken = new boolean[1];
        assertTrue(semaphore.p());
        Thread other = new Thread()
        {
            public void run()
            {
                taken[0] = semaphore.p();
            }
        };
        other.start();
        // The join times out because the other thread is still blocked in p(), so isAlive() proves
        // that p() waits.
        other.join(200);
        assertTrue(other.isAlive());
        semaphore.v();
        other.join();
        assertTrue(taken[0]);
        // After v(), the lock passes to the other thread and stays taken.
        assertTrue(semaphore.isLocked());
    }
}
