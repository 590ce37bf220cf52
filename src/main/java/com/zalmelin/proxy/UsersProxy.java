package com.zalmelin.proxy;

import com.zalmelin.errors.ConflictException;
import com.zalmelin.fields.Filterable;
import com.zalmelin.info.InfoGroup;
import com.zalmelin.info.InfoProfile;
import com.zalmelin.info.InfoUser;
import com.zalmelin.server.Identifier;
import com.zalmelin.server.UsersTree;
import com.zalmelin.struct.AccessLevel;
import com.zalmelin.struct.AdminFolder;
import com.zalmelin.struct.AdminFolderNode;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.FieldModification;
import com.zalmelin.struct.selection.SelectionGroups;
import com.zalmelin.struct.selection.SelectionProfiles;
import com.zalmelin.struct.selection.SelectionUsers;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.SQLException;

/**
 * The administration of users, groups and profiles, and of the grants they have on each other.
 */
public interface UsersProxy extends Remote {

    /** The X.509-encoded RSA public key passwords are ciphered with. */
    byte[] getPublicKey() throws RemoteException;

    InfoUser getUserInfo(Identifier id, int userId) throws RemoteException;

    InfoUser getUserInfo(Identifier id, String userName) throws RemoteException;

    InfoUser getUserInfoByOid(Identifier id, int oid) throws RemoteException;

    /** @param oldPassword and newPassword ciphered with {@link #getPublicKey()} */
    void setPassword(Identifier id, int userId, byte[] oldPassword, byte[] newPassword)
            throws RemoteException, SQLException;

    void setDefaultProfile(Identifier id, int userId, int category, int profileId, boolean force)
            throws RemoteException, SQLException, ConflictException;

    InfoUser[] getAllUsers(Identifier id, Field sortField, boolean ascend) throws RemoteException;

    InfoGroup[] getAllGroups(Identifier id, Field sortField, boolean ascend) throws RemoteException;

    InfoProfile[] getAllProfiles(Identifier id, Field sortField, boolean ascend) throws RemoteException;

    InfoUser[] getUsersFirstLevel(Identifier id, Field sortField, boolean ascend) throws RemoteException;

    InfoGroup[] getGroupsFirstLevel(Identifier id, Field sortField, boolean ascend) throws RemoteException;

    InfoProfile[] getProfilesFirstLevel(Identifier id, Field sortField, boolean ascend) throws RemoteException;

    UsersTree getUsersTree(Identifier id) throws RemoteException;

    /**
     * @return a node holding the root folders of the users, of the groups and of the profiles, each with its
     *         sub-folders and what it holds, sorted by the field
     */
    AdminFolderNode getAdminsTree(Identifier id, Field sortField, boolean ascend) throws RemoteException;

    /** The value of a field of a user, group, profile or folder. */
    Filterable getField(Identifier id, int oid, Field field) throws RemoteException;

    SelectionUsers getSelectionUsers(Identifier id, int[] oids) throws RemoteException;

    SelectionGroups getSelectionGroups(Identifier id, int[] oids) throws RemoteException;

    SelectionProfiles getSelectionProfiles(Identifier id, int[] oids) throws RemoteException;

    /** @param fatherOid the folder to create it in */
    InfoUser createUser(Identifier id, String name, int fatherOid) throws RemoteException, SQLException;

    InfoGroup createGroup(Identifier id, String name, int fatherOid) throws RemoteException, SQLException;

    InfoProfile createProfile(Identifier id, String name, int fatherOid) throws RemoteException, SQLException;

    AdminFolder createFolderUser(Identifier id, String name, int fatherOid) throws RemoteException, SQLException;

    AdminFolder createFolderGroup(Identifier id, String name, int fatherOid) throws RemoteException, SQLException;

    AdminFolder createFolderProfile(Identifier id, String name, int fatherOid) throws RemoteException, SQLException;

    void copyUser(Identifier id, int[] oids) throws RemoteException, SQLException;

    void copyGroup(Identifier id, int[] oids) throws RemoteException, SQLException;

    void copyProfile(Identifier id, int[] oids) throws RemoteException, SQLException;

    /** Deletes users, groups, profiles or folders. */
    void delete(Identifier id, int[] oids) throws RemoteException, SQLException;

    /** Moves an object to another folder. */
    void setFather(Identifier id, int oid, int fatherOid) throws RemoteException, SQLException;

    void updateUsers(Identifier id, int[] oids, FieldModification[] modifications, boolean force)
            throws RemoteException, SQLException, ConflictException;

    void updateGroups(Identifier id, int[] oids, FieldModification[] modifications)
            throws RemoteException, SQLException;

    void updateProfiles(Identifier id, int[] oids, FieldModification[] modifications)
            throws RemoteException, SQLException;

    /** Adds the users to the groups. */
    void addUsers(Identifier id, int[] groupOids, int[] userOids) throws RemoteException, SQLException;

    void removeUsers(Identifier id, int[] groupOids, int[] userOids) throws RemoteException, SQLException;

    /** Grants the profiles to the users at this level. */
    void addUserGrants(Identifier id, int[] profileOids, int[] userOids, AccessLevel level)
            throws RemoteException, SQLException;

    void addGroupGrants(Identifier id, int[] profileOids, int[] groupOids, AccessLevel level)
            throws RemoteException, SQLException;

    /** @param other 2 all users, 3 the owner, 4 the owner's groups */
    void addOtherGrants(Identifier id, int[] profileOids, int other, AccessLevel level)
            throws RemoteException, SQLException;

    void removeGrants(Identifier id, int[] profileOids, int[] grantOids) throws RemoteException, SQLException;
}
