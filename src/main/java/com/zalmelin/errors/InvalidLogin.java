package com.zalmelin.errors;

/**
 * The login or the password is wrong.
 */
public class InvalidLogin extends AdeException
{
    private static final long serialVersionUID = 1L;

    public InvalidLogin()
    {
        super();
    }
}
