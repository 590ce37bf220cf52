/*
 * Keeps one process-wide pool, created on first request, that runs commands on reused background
 * threads. Each command is wrapped so that any error it throws is logged rather than lost.
 */
package com.zalmelin.thread;

import com.zalmelin.log.Category;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs commands in background (daemon) threads, reused between commands.
 */
public final class ThreadPool
{
    private static final Category LOG = Category.getInstance("com.zalmelin.thread.ThreadPool");

    private static ThreadPool instance = null;

    /**
     * A new thread is made only when no idle one is free. The threads are daemons, so commands
     * still running do not keep the JVM alive.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory()
    {
        public Thread newThread(Runnable runnable)
        {
            Thread thread = new Thread(runnable, "ADE Client pool");
            thread.setDaemon(true);
            return thread;
        }
    });

    private ThreadPool()
    {
    }

    /**
     * Synchronized so that two first callers cannot each create their own pool.
     */
    public static synchronized ThreadPool getInstance()
    {
        if (null == instance)
        {
            instance = new ThreadPool();
        }
        return instance;
    }

    public void execute(Command command)
    {
        execute(command, null);
    }

    /**
     * Runs <tt>command.execute(argument)</tt> in a pool thread; an error is logged.
     */
    public void execute(final Command command, final Object argument)
    {
        executor.execute(new Runnable()
        {
            public void run()
            {
                // Catching Throwable means a failing command is only logged, with its toString (a
                // SimpleCommand's name) and then its stack.
                try
                {
                    command.execute(argument);
                }
                catch (Throwable error)
                {
                    LOG.error("Error in " + command + " : " + error);
                    LOG.error(error);
                }
            }
        });
    }
}
