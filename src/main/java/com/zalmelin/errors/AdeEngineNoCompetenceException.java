package com.zalmelin.errors;

/**
 * No resource has the competence an object needs for the engine.
 */
public class AdeEngineNoCompetenceException extends Exception
{
    private static final long serialVersionUID = 1L;

    private final String msg;

    private final String name;

    /**
     * @param aMsg keyword key of the text
     * @param aName name of the object
     */
    public AdeEngineNoCompetenceException(String aMsg, String aName)
    {
        super(aName);
        msg = aMsg;
        name = aName;
    }

    public String getMsg()
    {
        return msg;
    }

    public String getName()
    {
        return name;
    }
}
