/*
 * Checks that a queue runs its commands in the order they were added, goes on past a command that
 * throws, and keeps its commands for the next run.
 */
package com.zalmelin.thread;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SimpleQueueTest
{
    @Test
    public void runsEveryCommandInOrderEvenAfterAFailure()
    {
        final StringBuilder trace = new StringBuilder();
        SimpleQueue queue = new SimpleQueue();
        queue.add(new SimpleCommand("first")
        {
            public void execute()
            {
                trace.append('1');
            }
        });
        queue.add(new SimpleCommand("failing")
        {
            public void execute()
            {
                throw new IllegalStateException("expected by the test");
            }
        });
        queue.add(new SimpleCommand("third")
        {
            public void execute()
            {
                trace.append('3');
            }
        });
        queue.execute();
        // Both runs append 1 and 3, so executing does not empty the queue, and the exception of
        // the second command does not stop the third.
        queue.execute();
        assertEquals("1313", trace.toString());
    }
}
