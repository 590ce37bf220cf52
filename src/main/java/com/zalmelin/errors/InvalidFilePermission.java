package com.zalmelin.errors;

/**
 * A file could not be imported for lack of a permission.
 */
public class InvalidFilePermission extends Exception
{
    private static final long serialVersionUID = 1L;

    private final PermissionException permissionException;

    public InvalidFilePermission(PermissionException aPermissionException)
    {
        super();
        permissionException = aPermissionException;
    }

    public PermissionException getPermissionException()
    {
        return permissionException;
    }
}
