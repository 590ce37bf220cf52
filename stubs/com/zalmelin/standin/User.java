/*
 * Stand-in for the ADE timetabling server (see StandInServer): a user account.
 */
package com.zalmelin.standin;

import com.zalmelin.server.Permission;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A user of the server: his login and password (and the passwords he had before), his global permissions and the
 * profiles given by default to what he creates.
 */
final class User extends Directory.Node {
    private String password;
    private final boolean root;
    final Set permissions = new HashSet();

    /** the passwords he had, the current one last */
    final List passwords = new ArrayList();

    String email = "";
    boolean active = true;
    Date startDate;
    Date endDate;

    /** the profile (id) given by default to what he creates, by kind (Directory.defaultProfile), -1 for none */
    final int[] profiles = new int[Directory.KINDS];

    User(final int oid, final String name, final String password, final boolean root) {
        super(oid, Directory.USERS, name, -1, false);
        this.root = root;
        Arrays.fill(profiles, -1);
        setPassword(password);
    }

    int getOid() {
        return oid;
    }

    String getName() {
        return name;
    }

    String getPassword() {
        return password;
    }

    void setPassword(final String password) {
        this.password = password;
        passwords.add(password);
    }

    boolean isRoot() {
        return root;
    }

    boolean hasPermission(final Permission permission) {
        return permissions.contains(permission);
    }
}
