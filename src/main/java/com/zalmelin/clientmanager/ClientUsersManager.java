/*
 * Client-side gateway to the remote users service: a lazily created singleton that obtains a
 * UsersProxy from the configured Server once, in its constructor, and then forwards operations on
 * users, groups, profiles, grants and admin folders to that proxy. Each forwarded call prepends
 * the Identifier that TransactionManager reports at the moment of the call, so the proxy stays
 * fixed for the life of the instance while the identifier does not. Calling clear() discards the
 * instance, and the next getInstance() builds a new one that asks the server for a fresh proxy.
 * Remote and server-side exceptions are not caught here and reach the caller unchanged.
 */
package com.zalmelin.clientmanager;

import com.zalmelin.config.ConfigManager;
import com.zalmelin.errors.AccesException;
import com.zalmelin.errors.AdeException;
import com.zalmelin.errors.ConflictException;
import com.zalmelin.errors.WrongOldPasswordException;
import com.zalmelin.fields.Filterable;
import com.zalmelin.info.InfoGroup;
import com.zalmelin.info.InfoProfile;
import com.zalmelin.info.InfoUser;
import com.zalmelin.proxy.UsersProxy;
import com.zalmelin.security.EncryptedPassword;
import com.zalmelin.server.Identifier;
import com.zalmelin.server.Server;
import com.zalmelin.server.UsersTree;
import com.zalmelin.struct.AccessLevel;
import com.zalmelin.struct.AdminFolder;
import com.zalmelin.struct.AdminFolderNode;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.FieldModification;
import com.zalmelin.struct.selection.SelectionGroups;
import com.zalmelin.struct.selection.SelectionProfiles;
import com.zalmelin.struct.selection.SelectionUsers;

import java.rmi.RemoteException;
import java.security.GeneralSecurityException;
import java.sql.SQLException;

public final class ClientUsersManager {

    /**
     * Only drops the static reference; code that kept the old instance still holds it, and the
     * next getInstance() constructs a new manager that looks up a new proxy.
     */
    public static void clear() {
        instance = null;
    }

    /**
     * The proxy is fetched once here, so a failing getUsersProxy makes construction fail with an
     * unchecked RuntimeException in place of the RemoteException; getInstance then leaves instance
     * null and a later call tries again.
     */
    private ClientUsersManager() {
        super();

        try {
            proxy = ((Server)(ConfigManager.getInstance()).getServer()).getUsersProxy();
        } catch (RemoteException e) {
            throw new RuntimeException("Impossible to get UsersProxy");
        }
    }

    /**
     * Synchronized so that concurrent first calls create only one manager, and so only one proxy
     * lookup happens.
     */
    public static synchronized ClientUsersManager getInstance() {
        if (null == instance) {
            instance = new ClientUsersManager();
        }
        return instance;
    }


    /**
     * Lookups by index, by oid and by string all pass the argument through unchanged; the proxy
     * decides how each one is resolved.
     */
    public InfoUser getUserInfo(int index) throws RemoteException {
        return getProxy().getUserInfo(getId(), index);
    }

    public InfoUser getUserInfoByOid(int index) throws RemoteException {
        return getProxy().getUserInfoByOid(getId(), index);
    }

    public InfoUser getUserInfo(String string) throws RemoteException {
        return getProxy().getUserInfo(getId(), string);
    }

    public void setDefaultProfile(int index, int index2, int i, boolean flag)
                           throws RemoteException, SQLException, AccesException, ConflictException {
        getProxy().setDefaultProfile(getId(), index, index2, i, flag);
    }

    /**
     * Asks the server for its public key on every call and ciphers both char arrays with it before
     * they leave the client, so the proxy receives only EncryptedPassword.cipher output; a
     * GeneralSecurityException from ciphering stops the call before setPassword is sent.
     */
    public void setPassword(int index, char[] chars, char[] chars2)
                     throws RemoteException, AdeException, SQLException, WrongOldPasswordException, GeneralSecurityException {
        byte[] publicKey = getProxy().getPublicKey();

        getProxy().setPassword(getId(), index, EncryptedPassword.cipher(publicKey, chars), EncryptedPassword.cipher(publicKey, chars2));
    }

    /**
     * Same ciphering as setPassword, with a fresh public-key request each call, but the result is
     * wrapped in an EncryptedPassword and returned to the caller.
     */
    public EncryptedPassword getPassword(char[] chars) throws RemoteException, GeneralSecurityException {
        return new EncryptedPassword(EncryptedPassword.cipher(getProxy().getPublicKey(), chars));
    }

    /**
     * The three getAll* and three *FirstLevel queries forward the Field and the boolean flag as
     * given, and their results come straight from the proxy.
     */
    public InfoUser[] getAllUsers(Field field, boolean flag) throws RemoteException {
        return getProxy().getAllUsers(getId(), field, flag);
    }

    public InfoGroup[] getAllGroups(Field field, boolean flag) throws RemoteException {
        return getProxy().getAllGroups(getId(), field, flag);
    }

    public InfoProfile[] getAllProfiles(Field field, boolean flag) throws RemoteException {
        return getProxy().getAllProfiles(getId(), field, flag);
    }

    public InfoUser[] getUsersFirstLevel(Field field, boolean flag)
                                  throws RemoteException {
        return getProxy().getUsersFirstLevel(getId(), field, flag);
    }

    public InfoGroup[] getGroupsFirstLevel(Field field, boolean flag)
                                    throws RemoteException {
        return getProxy().getGroupsFirstLevel(getId(), field, flag);
    }

    public InfoProfile[] getProfilesFirstLevel(Field field, boolean flag)
                                        throws RemoteException {
        return getProxy().getProfilesFirstLevel(getId(), field, flag);
    }

    public UsersTree getUsersTree() throws RemoteException {
        return getProxy().getUsersTree(getId());
    }

    public Filterable getField(int index, Field field) throws RemoteException {
        return getProxy().getField(getId(), index, field);
    }

    /**
     * Selections are built on the server side from the given index array, which is passed as is
     * with no null or duplicate check here.
     */
    public SelectionUsers getSelectionUsers(int[] aindex) throws RemoteException {
        return getProxy().getSelectionUsers(getId(), aindex);
    }

    public SelectionGroups getSelectionGroups(int[] aindex)
                                       throws RemoteException {
        return getProxy().getSelectionGroups(getId(), aindex);
    }

    public SelectionProfiles getSelectionProfiles(int[] aindex)
                                           throws RemoteException {
        return getProxy().getSelectionProfiles(getId(), aindex);
    }

    /**
     * Create methods return the Info object the proxy builds for the new item; the declared
     * SQLException and AccesException come from the proxy call.
     */
    public InfoUser createUser(String string, int index)
                        throws RemoteException, SQLException, AccesException {
        return getProxy().createUser(getId(), string, index);
    }

    public InfoGroup createGroup(String string, int index) throws RemoteException, SQLException, AccesException {
        return getProxy().createGroup(getId(), string, index);
    }

    public InfoProfile createProfile(String string, int index)
                              throws RemoteException, SQLException, AccesException {
        return getProxy().createProfile(getId(), string, index);
    }

    /**
     * Copy, delete, update and membership methods take index arrays and return nothing, so the
     * caller learns of a failure only through the declared exceptions.
     */
    public void copyUser(int[] aindex) throws RemoteException, SQLException, AccesException {
        getProxy().copyUser(getId(), aindex);
    }

    public void copyGroup(int[] aindex) throws RemoteException, SQLException, AccesException {
        getProxy().copyGroup(getId(), aindex);
    }

    public void copyProfile(int[] aindex) throws RemoteException, SQLException, AccesException {
        getProxy().copyProfile(getId(), aindex);
    }

    public void delete(int[] aindex) throws RemoteException, SQLException, AdeException {
        getProxy().delete(getId(), aindex);
    }

    public void updateGroups(int[] aindex, FieldModification[] afieldmodification) throws RemoteException, SQLException, AdeException {
        getProxy().updateGroups(getId(), aindex, afieldmodification);
    }

    /**
     * Unlike the group and profile updates, the user update also forwards a boolean and can raise
     * ConflictException.
     */
    public void updateUsers(int[] aindex, FieldModification[] afieldmodification, boolean flag) throws RemoteException, SQLException, AdeException, ConflictException {
        getProxy().updateUsers(getId(), aindex, afieldmodification, flag);
    }

    public void updateProfiles(int[] aindex, FieldModification[] afieldmodification) throws RemoteException, SQLException, AdeException {
        getProxy().updateProfiles(getId(), aindex, afieldmodification);
    }

    public void addUsers(int[] aindex, int[] aindex2) throws RemoteException, SQLException, AdeException {
        getProxy().addUsers(getId(), aindex, aindex2);
    }

    public void removeUsers(int[] aindex, int[] aindex2) throws RemoteException, SQLException, AdeException {
        getProxy().removeUsers(getId(), aindex, aindex2);
    }

    public void removeGrants(int[] aindex, int[] aindex1) throws RemoteException, SQLException, AdeException {
        getProxy().removeGrants(getId(), aindex, aindex1);
    }

    /**
     * Group and user grants take two index arrays plus an AccessLevel; addOtherGrants takes a
     * single int in place of the second array.
     */
    public void addGroupGrants(int[] aindex, int[] aindex1, AccessLevel accesslevel) throws RemoteException, SQLException, AdeException {
        getProxy().addGroupGrants(getId(), aindex, aindex1, accesslevel);
    }

    public void addUserGrants(int[] aindex, int[] aindex1, AccessLevel accesslevel) throws RemoteException, SQLException, AdeException {
        getProxy().addUserGrants(getId(), aindex, aindex1, accesslevel);
    }

    public void addOtherGrants(int[] aindex, int index, AccessLevel accesslevel) throws RemoteException, SQLException, AdeException {
        getProxy().addOtherGrants(getId(), aindex, index, accesslevel);
    }


    /**
     * Folder creation for users, groups and profiles forwards a string and an int and returns the
     * AdminFolder the proxy creates.
     */
    public AdminFolder createFolderUser(String s, int index1)
                                 throws AccesException, RemoteException, SQLException {
        return getProxy().createFolderUser(getId(), s, index1);
    }

    public AdminFolder createFolderGroup(String s, int index1)
                                  throws AccesException, RemoteException, SQLException {
        return getProxy().createFolderGroup(getId(), s, index1);
    }

    public AdminFolder createFolderProfile(String s, int index1)
                                    throws AccesException, RemoteException, SQLException {
        return getProxy().createFolderProfile(getId(), s, index1);
    }

    public AdminFolderNode getAdminsTree(Field f, boolean group)
                                  throws RemoteException {
        return getProxy().getAdminsTree(getId(), f, group);
    }

    public void setFather(int index, int index1) throws AccesException, RemoteException, SQLException {
        getProxy().setFather(getId(), index, index1);
    }


    private UsersProxy getProxy() {
        return proxy;
    }

    /**
     * Read on each call rather than cached, so every request carries the identifier of the
     * transaction that is current at that moment.
     */
    private Identifier getId() {
        return TransactionManager.getInstance().getId();
    }


    /**
     * Set lazily by getInstance and reset to null by clear.
     */
    private static ClientUsersManager   instance;

    /**
     * Set once in the constructor; every forwarding method reaches it through getProxy.
     */
    private final UsersProxy            proxy;
}
