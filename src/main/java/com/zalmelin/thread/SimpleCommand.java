package com.zalmelin.thread;

/**
 * A named command that needs no argument: subclasses write {@link #execute()}.
 */
public abstract class SimpleCommand implements Command
{
    private final String name;

    public SimpleCommand(String aName)
    {
        name = aName;
    }

    public abstract void execute();

    public final void execute(Object argument)
    {
        execute();
    }

    public String toString()
    {
        return name;
    }
}
