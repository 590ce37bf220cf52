package com.zalmelin.errors;

/**
 * No free room was found for the event.
 */
public class NoFreeRoom extends Exception
{
    private static final long serialVersionUID = 1L;

    public NoFreeRoom(String message)
    {
        super(message);
    }
}
