package com.zalmelin.errors;

/**
 * The server accepts no more connection.
 */
public class TooManyConnections extends Exception
{
    private static final long serialVersionUID = 1L;

    private final String msg;

    /**
     * @param aMsg keyword key of the text
     */
    public TooManyConnections(String aMsg)
    {
        super(aMsg);
        msg = aMsg;
    }

    public String getMsg()
    {
        return msg;
    }
}
