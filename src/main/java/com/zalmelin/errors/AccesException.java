package com.zalmelin.errors;

/**
 * The object cannot be reached (e.g. it is locked by another user).
 */
public class AccesException extends AdeError
{
    private static final long serialVersionUID = 1L;

    private final int oid;

    private final String name;

    private final String locker;

    /**
     * @param aMsg keyword key of the text
     * @param anOid oid of the object, -1 if none
     * @param aName name of the object
     * @param aLocker name of the user who locks it, or null
     */
    public AccesException(String aMsg, int anOid, String aName, String aLocker)
    {
        super(aMsg, aName);
        oid = anOid;
        name = aName;
        locker = aLocker;
    }

    public int getOid()
    {
        return oid;
    }

    public String getName()
    {
        return name;
    }

    public String getLocker()
    {
        return locker;
    }
}
