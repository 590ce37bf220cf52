package com.zalmelin.errors;

/**
 * The user may not act on the object.
 */
public class NoAccesException extends AdeException
{
    private static final long serialVersionUID = 1L;

    public NoAccesException(String message)
    {
        super(message);
    }
}
