/*
 * Checked exception for a locked object; its only data is the message.
 */
package com.zalmelin.errors;

/**
 * The object is locked.
 */
public class LockedException extends Exception
{
    private static final long serialVersionUID = 1L;

    public LockedException(String message)
    {
        super(message);
    }
}
