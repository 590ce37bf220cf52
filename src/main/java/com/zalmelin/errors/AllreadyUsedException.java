package com.zalmelin.errors;

/**
 * The name given to a new object is already used.
 */
public class AllreadyUsedException extends AdeError
{
    private static final long serialVersionUID = 1L;

    public AllreadyUsedException(String message)
    {
        super("MsgNameUsed", message);
    }
}
