package com.zalmelin.errors;

/**
 * A file to read or write was not found (the message is its path).
 */
public class AdeFileNotFound extends AdeException
{
    private static final long serialVersionUID = 1L;

    public AdeFileNotFound(String message)
    {
        super(message);
    }
}
