package com.zalmelin.errors;

/**
 * The engine could not be found.
 */
public class EngineNotFound extends Exception
{
    private static final long serialVersionUID = 1L;

    public EngineNotFound(String message)
    {
        super(message);
    }
}
