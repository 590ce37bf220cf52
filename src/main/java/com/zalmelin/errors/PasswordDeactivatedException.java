/*
 * Checked exception carrying only its message, so callers must catch or declare it.
 */
package com.zalmelin.errors;

/**
 * The user's password is deactivated.
 */
public class PasswordDeactivatedException extends Exception
{
    private static final long serialVersionUID = 1L;

    public PasswordDeactivatedException(String message)
    {
        super(message);
    }
}
