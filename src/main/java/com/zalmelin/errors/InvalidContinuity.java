package com.zalmelin.errors;

/**
 * The events of an activity cannot be placed one after the other.
 */
public class InvalidContinuity extends Exception
{
    private static final long serialVersionUID = 1L;

    private final String msg;

    private final int oid;

    /**
     * @param aMsg keyword key of the text
     * @param anOid oid of the object, -1 if none
     * @param object name of the object (the message)
     */
    public InvalidContinuity(String aMsg, int anOid, String object)
    {
        super(object);
        msg = aMsg;
        oid = anOid;
    }

    public String getMsg()
    {
        return msg;
    }

    public int getOid()
    {
        return oid;
    }
}
