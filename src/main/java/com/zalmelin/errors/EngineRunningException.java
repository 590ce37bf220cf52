package com.zalmelin.errors;

/**
 * The engine is already running.
 */
public class EngineRunningException extends Exception
{
    private static final long serialVersionUID = 1L;

    public EngineRunningException(String message)
    {
        super(message);
    }
}
