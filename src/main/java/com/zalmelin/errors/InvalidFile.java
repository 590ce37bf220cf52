package com.zalmelin.errors;

/**
 * A file read or written is invalid (e.g. truncated); the message says why.
 */
public class InvalidFile extends AdeException
{
    private static final long serialVersionUID = 1L;

    public InvalidFile(String message)
    {
        super(message);
    }
}
