package com.zalmelin.errors;

/**
 * The new password is too short; the message is the minimum length.
 */
public class PasswordTooSmallException extends AdeException
{
    private static final long serialVersionUID = 1L;

    public PasswordTooSmallException(String message)
    {
        super(message);
    }
}
