package com.zalmelin.errors;

/**
 * No more engine may be started (licence).
 */
public class EngineLicenceException extends Exception
{
    private static final long serialVersionUID = 1L;

    public EngineLicenceException(String message)
    {
        super(message);
    }
}
