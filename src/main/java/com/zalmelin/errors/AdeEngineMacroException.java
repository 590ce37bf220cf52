package com.zalmelin.errors;

/**
 * A macro of the engine failed on an object.
 */
public class AdeEngineMacroException extends Exception
{
    private static final long serialVersionUID = 1L;

    private final String msg;

    private final int oid;

    private final String name;

    /**
     * @param aMsg keyword key of the text
     * @param anOid oid of the object, -1 if none
     * @param aName name of the object
     */
    public AdeEngineMacroException(String aMsg, int anOid, String aName)
    {
        super(aName);
        msg = aMsg;
        oid = anOid;
        name = aName;
    }

    public String getMsg()
    {
        return msg;
    }

    public int getOid()
    {
        return oid;
    }

    public String getName()
    {
        return name;
    }
}
