/*
 * Permission.get looks a permission up by name, giving back the very constant or null for an
 * unknown or empty name. A serialization round trip must also return the same constant, so
 * permissions can be compared with ==. The second test checks that global and project permissions
 * form disjoint lists and that every global label starts with "$".
 */
package com.zalmelin.server;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class PermissionTest {
    @Test
    public void permissionsAreFoundByNameAndStayUnique() throws Exception {
        assertSame(Permission.PROJECTS_CREATE_LINK, Permission.get("PROJECTS_CREATE_LINK"));
        // A constant's toString is a name that get accepts.
        assertSame(Permission.GLOBAL_CREATE_PROJECT, Permission.get(Permission.GLOBAL_CREATE_PROJECT.toString()));
        assertNull(Permission.get("NO_SUCH_PERMISSION"));
        assertNull(Permission.get(""));

        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(Permission.PROJECTS_CREATE_TIMEFRAME);
        out.close();
        final ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        // assertSame rather than assertEquals: the object read back must be the constant itself,
        // not a copy.
        assertSame(Permission.PROJECTS_CREATE_TIMEFRAME, in.readObject());
    }

    @Test
    public void permissionsAreGlobalOrOfProjects() {
        final List<Permission> global = Arrays.asList(Permission.getGlobalPermissions());
        final List<Permission> project = Arrays.asList(Permission.getProjectPermissions());

        assertTrue(global.contains(Permission.GLOBAL_CREATE_PROJECT));
        assertTrue(project.contains(Permission.PROJECTS_START_OPTIMIZATION));
        // Only the global permissions are checked here, both for being absent from the project
        // list and for the "$" label prefix.
        for (Permission permission : global) {
            assertTrue(!project.contains(permission));
            assertTrue(permission.getLabel().startsWith("$"));
        }
    }
}
