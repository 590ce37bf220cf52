package com.zalmelin.errors;

/**
 * The engine's XML answer could not be read.
 */
public class AdeXmlEngineException extends AdeException
{
    private static final long serialVersionUID = 1L;

    public AdeXmlEngineException(String message)
    {
        super(message);
    }
}
