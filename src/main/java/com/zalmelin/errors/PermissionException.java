package com.zalmelin.errors;

import com.zalmelin.server.Permission;

/**
 * The user lacks a permission (or one of several permissions) for the action.
 */
public class PermissionException extends AdeError
{
    private static final long serialVersionUID = 1L;

    private final Permission permissionId;

    private final Permission[] permissionsIds;

    /**
     * @param aMsg keyword key of the text
     * @param resource name of the object the action was on, or null
     * @param aPermissionId the permission lacking (when permissionsIds is null)
     * @param somePermissionsIds the permissions of which one is needed, or null
     */
    public PermissionException(String aMsg, String resource, Permission aPermissionId, Permission[] somePermissionsIds)
    {
        super(aMsg, resource);
        permissionId = aPermissionId;
        permissionsIds = somePermissionsIds;
    }

    public Permission getPermissionId()
    {
        return permissionId;
    }

    public Permission[] getPermissionsIds()
    {
        return permissionsIds;
    }
}
