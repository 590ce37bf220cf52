package com.zalmelin.errors;

/**
 * A file to import holds no sites.
 */
public class InvalidFileNoSites extends Exception
{
    private static final long serialVersionUID = 1L;

    private final String msg;

    /**
     * @param aMsg keyword key of the text
     */
    public InvalidFileNoSites(String aMsg)
    {
        super(aMsg);
        msg = aMsg;
    }

    public String getMsg()
    {
        return msg;
    }
}
