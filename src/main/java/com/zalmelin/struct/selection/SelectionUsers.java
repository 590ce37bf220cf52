/*
 * Holds, for one selection of users, the permitted actions, the count nb, the oids of the selected
 * users, and each shared attribute paired with an italic flag: name, email, active state, start
 * and end dates, and eleven profiles (configuration, activities, links and eight categories). The
 * constructor sets every field once and the getters return them; no value is derived here. Arrays
 * and Dates are kept and returned by reference, so a change made through one reader reaches every
 * other holder.
 */
package com.zalmelin.struct.selection;

import com.zalmelin.info.InfoProfile;
import com.zalmelin.struct.GroupItalic;

import java.io.Serializable;
import java.util.Date;

/**
 * What the selected users have in common, and what the user may do on them.
 * The "Italic" flags tell that the value differs between the selected objects (the value
 * shown is then the first one).
 */
public class SelectionUsers implements Serializable {
    /**
     * Java serialization checks this on reading; it should change only when previously serialized
     * instances are meant to be rejected.
     */
    private static final long serialVersionUID = 520L;

    /**
     * These three are public final fields read directly; hasRootCategorySelected also has a method
     * of the same name, which Java allows beside a field.
     */
    public final boolean canCreate;
    public final boolean canMove;
    public final boolean hasRootCategorySelected;
    /**
     * From here on the state is private and read only through the getters below.
     */
    private final boolean folderSelected;
    private final boolean canModify;
    private final boolean canDelete;
    private final boolean rootSelected;
    /**
     * nb and allUsersOids are passed separately; the constructor does not tie nb to the array
     * length.
     */
    private final int nb;
    private final int[] allUsersOids;
    private final String name;
    private final boolean nameItalic;
    /**
     * The email and the name each come with a flag, so a mixed selection still shows one concrete
     * value.
     */
    private final String email;
    private final boolean emailItalic;
    private final boolean active;
    private final boolean activeItalic;
    /**
     * java.util.Date is mutable and is stored as given, so changing the Date returned by
     * getStartDate or getEndDate changes this object's value.
     */
    private final Date startDate;
    private final boolean startDateItalic;
    private final Date endDate;
    private final boolean endDateItalic;
    /**
     * Each profile field is followed by its italic flag; this order, value then flag, is also the
     * order the constructor expects.
     */
    private final InfoProfile profileConfig;
    private final boolean profileConfigItalic;
    private final InfoProfile profileActivities;
    private final boolean profileActivitiesItalic;
    private final InfoProfile profileLinks;
    private final boolean profileLinksItalic;
    /**
     * Eight category profiles, numbered 1 to 8, each with its own flag; a ninth would need a new
     * field pair, a constructor argument pair and two getters.
     */
    private final InfoProfile profileCategory1;
    private final boolean profileCategory1Italic;
    private final InfoProfile profileCategory2;
    private final boolean profileCategory2Italic;
    private final InfoProfile profileCategory3;
    private final boolean profileCategory3Italic;
    private final InfoProfile profileCategory4;
    private final boolean profileCategory4Italic;
    private final InfoProfile profileCategory5;
    private final boolean profileCategory5Italic;
    private final InfoProfile profileCategory6;
    private final boolean profileCategory6Italic;
    private final InfoProfile profileCategory7;
    private final boolean profileCategory7Italic;
    private final InfoProfile profileCategory8;
    private final boolean profileCategory8Italic;
    /**
     * Returned by reference through getGroups, like the other arrays here.
     */
    private final GroupItalic[] groups;

    /**
     * Forty-two positional arguments, mostly alternating value and italic flag: the compiler
     * cannot catch a swapped flag pair or two swapped profiles, so callers must follow the field
     * order exactly.
     */
    public SelectionUsers(boolean canCreate, boolean canMove, boolean hasRootCategorySelected,
            boolean folderSelected, boolean canModify, boolean canDelete, boolean rootSelected, int nb,
            int[] allUsersOids, String name, boolean nameItalic, String email, boolean emailItalic,
            boolean active, boolean activeItalic, Date startDate, boolean startDateItalic, Date endDate,
            boolean endDateItalic, InfoProfile profileConfig, boolean profileConfigItalic,
            InfoProfile profileActivities, boolean profileActivitiesItalic, InfoProfile profileLinks,
            boolean profileLinksItalic, InfoProfile profileCategory1, boolean profileCategory1Italic,
            InfoProfile profileCategory2, boolean profileCategory2Italic, InfoProfile profileCategory3,
            boolean profileCategory3Italic, InfoProfile profileCategory4, boolean profileCategory4Italic,
            InfoProfile profileCategory5, boolean profileCategory5Italic, InfoProfile profileCategory6,
            boolean profileCategory6Italic, InfoProfile profileCategory7, boolean profileCategory7Italic,
            InfoProfile profileCategory8, boolean profileCategory8Italic, GroupItalic[] groups) {
        this.canCreate = canCreate;
        this.canMove = canMove;
        this.hasRootCategorySelected = hasRootCategorySelected;
        this.folderSelected = folderSelected;
        this.canModify = canModify;
        this.canDelete = canDelete;
        this.rootSelected = rootSelected;
        this.nb = nb;
        this.allUsersOids = allUsersOids;
        this.name = name;
        this.nameItalic = nameItalic;
        this.email = email;
        this.emailItalic = emailItalic;
        this.active = active;
        this.activeItalic = activeItalic;
        this.startDate = startDate;
        this.startDateItalic = startDateItalic;
        this.endDate = endDate;
        this.endDateItalic = endDateItalic;
        this.profileConfig = profileConfig;
        this.profileConfigItalic = profileConfigItalic;
        this.profileActivities = profileActivities;
        this.profileActivitiesItalic = profileActivitiesItalic;
        this.profileLinks = profileLinks;
        this.profileLinksItalic = profileLinksItalic;
        this.profileCategory1 = profileCategory1;
        this.profileCategory1Italic = profileCategory1Italic;
        this.profileCategory2 = profileCategory2;
        this.profileCategory2Italic = profileCategory2Italic;
        this.profileCategory3 = profileCategory3;
        this.profileCategory3Italic = profileCategory3Italic;
        this.profileCategory4 = profileCategory4;
        this.profileCategory4Italic = profileCategory4Italic;
        this.profileCategory5 = profileCategory5;
        this.profileCategory5Italic = profileCategory5Italic;
        this.profileCategory6 = profileCategory6;
        this.profileCategory6Italic = profileCategory6Italic;
        this.profileCategory7 = profileCategory7;
        this.profileCategory7Italic = profileCategory7Italic;
        this.profileCategory8 = profileCategory8;
        this.profileCategory8Italic = profileCategory8Italic;
        this.groups = groups;
    }

    public boolean hasRootCategorySelected() {
        return hasRootCategorySelected;
    }

    /**
     * Backed by the private field folderSelected, not by a public field like the root-category
     * flag.
     */
    public boolean hasFolderSelected() {
        return folderSelected;
    }

    public boolean canModify() {
        return canModify;
    }

    public boolean canDelete() {
        return canDelete;
    }

    public boolean isRootSelected() {
        return rootSelected;
    }

    public int getNb() {
        return nb;
    }

    /**
     * Returns the stored array itself; its length is not checked against getNb().
     */
    public int[] getAllUsersOids() {
        return allUsersOids;
    }

    public String getName() {
        return name;
    }

    /**
     * True when the selected users do not all share the name returned by getName.
     */
    public boolean isNameItalic() {
        return nameItalic;
    }

    public String getEmail() {
        return email;
    }

    public boolean isEmailItalic() {
        return emailItalic;
    }

    /**
     * Read it with isActiveItalic: when that is true, this is only the first selected user's
     * value.
     */
    public boolean isActive() {
        return active;
    }

    public boolean isActiveItalic() {
        return activeItalic;
    }

    public Date getStartDate() {
        return startDate;
    }

    public boolean isStartDateItalic() {
        return startDateItalic;
    }

    /**
     * Shares the stored reference the same way getStartDate does: the caller receives the Date
     * held here.
     */
    public Date getEndDate() {
        return endDate;
    }

    public boolean isEndDateItalic() {
        return endDateItalic;
    }

    /**
     * Each profile getter pairs with the Italic method that follows it, which tells whether the
     * selected users differ on that profile.
     */
    public InfoProfile getProfileConfig() {
        return profileConfig;
    }

    public boolean isProfileConfigItalic() {
        return profileConfigItalic;
    }

    public InfoProfile getProfileActivities() {
        return profileActivities;
    }

    public boolean isProfileActivitiesItalic() {
        return profileActivitiesItalic;
    }

    public InfoProfile getProfileLinks() {
        return profileLinks;
    }

    public boolean isProfileLinksItalic() {
        return profileLinksItalic;
    }

    /**
     * The category getters 1 to 8 differ only in the field they read.
     */
    public InfoProfile getProfileCategory1() {
        return profileCategory1;
    }

    public boolean isProfileCategory1Italic() {
        return profileCategory1Italic;
    }

    public InfoProfile getProfileCategory2() {
        return profileCategory2;
    }

    public boolean isProfileCategory2Italic() {
        return profileCategory2Italic;
    }

    public InfoProfile getProfileCategory3() {
        return profileCategory3;
    }

    public boolean isProfileCategory3Italic() {
        return profileCategory3Italic;
    }

    public InfoProfile getProfileCategory4() {
        return profileCategory4;
    }

    public boolean isProfileCategory4Italic() {
        return profileCategory4Italic;
    }

    public InfoProfile getProfileCategory5() {
        return profileCategory5;
    }

    public boolean isProfileCategory5Italic() {
        return profileCategory5Italic;
    }

    public InfoProfile getProfileCategory6() {
        return profileCategory6;
    }

    public boolean isProfileCategory6Italic() {
        return profileCategory6Italic;
    }

    public InfoProfile getProfileCategory7() {
        return profileCategory7;
    }

    public boolean isProfileCategory7Italic() {
        return profileCategory7Italic;
    }

    public InfoProfile getProfileCategory8() {
        return profileCategory8;
    }

    public boolean isProfileCategory8Italic() {
        return profileCategory8Italic;
    }

    /**
     * The groups array as it was passed to the constructor, elements included.
     */
    public GroupItalic[] getGroups() {
        return groups;
    }
}
