package com.zalmelin.errors;

/**
 * Base of the unchecked errors of ADE.
 */
public class AdeException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public AdeException()
    {
        super();
    }

    public AdeException(String message)
    {
        super(message);
    }
}
