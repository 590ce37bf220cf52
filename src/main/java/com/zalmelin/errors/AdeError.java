package com.zalmelin.errors;

/**
 * An error shown to the user: {@link #getMsg()} is the keyword key of its text, and the message (if any)
 * is the detail put into that text (at its "%s", or after it).
 */
public class AdeError extends AdeException
{
    private static final long serialVersionUID = 1L;

    private final String msg;

    public AdeError(String aMsg, String message)
    {
        super(message);
        msg = aMsg;
    }

    /**
     * @return the keyword key of the error's text
     */
    public String getMsg()
    {
        return msg;
    }
}
