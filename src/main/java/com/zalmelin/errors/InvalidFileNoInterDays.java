package com.zalmelin.errors;

/**
 * A file to import holds no inter-days data.
 */
public class InvalidFileNoInterDays extends Exception
{
    private static final long serialVersionUID = 1L;

    public InvalidFileNoInterDays(String message)
    {
        super(message);
    }
}
