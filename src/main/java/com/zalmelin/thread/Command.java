package com.zalmelin.thread;

/**
 * An action run later, by a queue or by the thread pool.
 */
public interface Command
{
    void execute(Object argument);
}
