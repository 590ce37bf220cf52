package com.zalmelin.tokenparser;

/**
 * Replaces a token by a fixed text (null gives an empty text).
 */
public class ConstAction extends ReplaceAction
{
    private final String value;

    public ConstAction(String aValue)
    {
        value = aValue;
    }

    public String getValue(String token)
    {
        return (null != value) ? value : "";
    }
}
