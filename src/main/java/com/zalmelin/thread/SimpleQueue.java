package com.zalmelin.thread;

import com.zalmelin.log.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * Commands run together, in the order they were added, each time {@link #execute()} is called
 * (e.g. the client's log-off actions). A command that fails does not stop the others.
 */
public final class SimpleQueue
{
    private static final Category LOG = Category.getInstance("com.zalmelin.thread.SimpleQueue");

    private final List<Command> commands = new ArrayList<Command>();

    public synchronized void add(Command command)
    {
        commands.add(command);
    }

    public void execute()
    {
        Command[] all;
        synchronized (this)
        {
            all = commands.toArray(new Command[commands.size()]);
        }
        for (int i = 0; i < all.length; i++)
        {
            try
            {
                all[i].execute(null);
            }
            catch (Throwable error)
            {
                LOG.error(error);
            }
        }
    }
}
