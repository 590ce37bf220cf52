package com.zalmelin.errors;

/**
 * An operation not allowed on a group of resources.
 */
public class EntityGroupError extends AdeException
{
    private static final long serialVersionUID = 1L;

    public EntityGroupError(String message)
    {
        super(message);
    }
}
