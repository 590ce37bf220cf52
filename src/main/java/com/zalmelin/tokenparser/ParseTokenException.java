package com.zalmelin.tokenparser;

/**
 * A text given to {@link TokenParser#parse(String)} holds an unknown token or an unclosed delimiter.
 */
public class ParseTokenException extends Exception
{
    private static final long serialVersionUID = 1L;

    public ParseTokenException(String message)
    {
        super(message);
    }
}
