package com.zalmelin.errors;

/**
 * The data sent to the engine is not valid.
 */
public class EngineDataNotValid extends Exception
{
    private static final long serialVersionUID = 1L;

    public EngineDataNotValid(String message)
    {
        super(message);
    }
}
