package com.zalmelin.errors;

/**
 * The old password given to change the password is wrong.
 */
public class WrongOldPasswordException extends AdeException
{
    private static final long serialVersionUID = 1L;

    public WrongOldPasswordException(String message)
    {
        super(message);
    }
}
