package com.zalmelin.errors;

/**
 * A variable of the link wizard was not found (the message is its name).
 */
public class LinkWizardVarNotFound extends Exception
{
    private static final long serialVersionUID = 1L;

    public LinkWizardVarNotFound(String message)
    {
        super(message);
    }
}
