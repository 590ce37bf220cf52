package com.zalmelin.errors;

/**
 * The user may not log on.
 */
public class InvalidLoginPermission extends Exception
{
    private static final long serialVersionUID = 1L;

    public InvalidLoginPermission(String message)
    {
        super(message);
    }
}
