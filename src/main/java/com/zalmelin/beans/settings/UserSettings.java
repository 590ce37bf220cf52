package com.zalmelin.beans.settings;

import java.io.Serializable;

/**
 * A user to create (<code>AdeApi.createUser</code>). A group or profile never set is -1 (none).
 */
public class UserSettings implements Serializable {

    private static final long serialVersionUID = 520L;

    private String name;

    private String email;

    private int folderId = -1;

    private int groupId = -1;

    private final int[] profileCategories = { -1, -1, -1, -1, -1, -1, -1, -1 };

    private int profileActivities = -1;

    private int profileLinks = -1;

    private int profileConfig = -1;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /** The folder to create it in, -1 for the root folder of the users. */
    public int getFolderId() {
        return folderId;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    /** A group (oid) to put the user in. */
    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    /**
     * @param category the category of resources, 1 to 8
     * @return the oid of the profile given by default to the resources of this category the user creates
     */
    public int getProfileCategory(int category) {
        return profileCategories[category - 1];
    }

    public void setProfileCategory1(int profile) {
        profileCategories[0] = profile;
    }

    public void setProfileCategory2(int profile) {
        profileCategories[1] = profile;
    }

    public void setProfileCategory3(int profile) {
        profileCategories[2] = profile;
    }

    public void setProfileCategory4(int profile) {
        profileCategories[3] = profile;
    }

    public void setProfileCategory5(int profile) {
        profileCategories[4] = profile;
    }

    public void setProfileCategory6(int profile) {
        profileCategories[5] = profile;
    }

    public void setProfileCategory7(int profile) {
        profileCategories[6] = profile;
    }

    public void setProfileCategory8(int profile) {
        profileCategories[7] = profile;
    }

    /** The oid of the profile given by default to the activities the user creates. */
    public int getProfileActivities() {
        return profileActivities;
    }

    public void setProfileActivities(int profileActivities) {
        this.profileActivities = profileActivities;
    }

    /** The oid of the profile given by default to the links the user creates. */
    public int getProfileLinks() {
        return profileLinks;
    }

    public void setProfileLinks(int profileLinks) {
        this.profileLinks = profileLinks;
    }

    /** The oid of the profile given by default to the configurations the user creates. */
    public int getProfileConfig() {
        return profileConfig;
    }

    public void setProfileConfig(int profileConfig) {
        this.profileConfig = profileConfig;
    }
}
