package com.zalmelin.errors;

/**
 * The new password was already used before.
 */
public class PasswordAllreadyUsedException extends AdeException
{
    private static final long serialVersionUID = 1L;

    public PasswordAllreadyUsedException(String message)
    {
        super(message);
    }
}
