package com.zalmelin.tokenparser;

/**
 * Gives the text that replaces a token of a {@link TokenParser}.
 */
public abstract class ReplaceAction
{
    /**
     * @param token the token's name (the text between the two delimiters)
     * @return the text put in place of the token
     */
    public abstract String getValue(String token);
}
