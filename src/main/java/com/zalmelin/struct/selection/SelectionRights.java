/*
 * Holds a representative profile and owner for a selection, each with a flag telling whether every
 * selected object shares it, and merge combines two such values. merge keeps the first value's
 * profile and owner and recomputes both flags, comparing identities through the private sameOid
 * overloads.
 */
package com.zalmelin.struct.selection;

import com.zalmelin.info.InfoProfile;
import com.zalmelin.info.InfoUser;

import java.io.Serializable;

/**
 * The profile and owner of the selected objects: <code>allSameProfile</code> and
 * <code>allSameOwner</code> tell if they all have the ones given.
 */
public class SelectionRights implements Serializable {
    private static final long serialVersionUID = 520L;

    private final InfoProfile profile;
    private final boolean allSameProfile;
    private final InfoUser owner;
    private final boolean allSameOwner;

    public SelectionRights(InfoProfile profile, boolean allSameProfile, InfoUser owner, boolean allSameOwner) {
        this.profile = profile;
        this.allSameProfile = allSameProfile;
        this.owner = owner;
        this.allSameOwner = allSameOwner;
    }

    public InfoProfile getProfile() {
        return profile;
    }

    public boolean isAllSameProfile() {
        return allSameProfile;
    }

    public InfoUser getOwner() {
        return owner;
    }

    public boolean isAllSameOwner() {
        return allSameOwner;
    }

    /**
     * @return the rights of the two selections together (one of them may be <code>null</code>)
     */
    public static SelectionRights merge(SelectionRights rights1, SelectionRights rights2) {
        // With both arguments null the result is null, through this first return.
        if (null == rights1) {
            return rights2;
        }
        if (null == rights2) {
            return rights1;
        }
        // A flag stays true only if both sides were uniform and name the same object: oid 7 on
        // both sides gives true, oid 7 against oid 9 gives false, and a side already mixed gives
        // false whatever the oids.
        boolean sameProfile = rights1.isAllSameProfile() && rights2.isAllSameProfile()
                && sameOid(rights1.getProfile(), rights2.getProfile());
        boolean sameOwner = rights1.isAllSameOwner() && rights2.isAllSameOwner()
                && sameOid(rights1.getOwner(), rights2.getOwner());
        return new SelectionRights(rights1.getProfile(), sameProfile, rights1.getOwner(), sameOwner);
    }

    private static boolean sameOid(InfoProfile profile1, InfoProfile profile2) {
        // Two nulls count as the same and exactly one null as different; otherwise the getOid()
        // values are compared with ==.
        return (null == profile1) ? null == profile2 : null != profile2 && profile1.getOid() == profile2.getOid();
    }

    private static boolean sameOid(InfoUser user1, InfoUser user2) {
        return (null == user1) ? null == user2 : null != user2 && user1.getOid() == user2.getOid();
    }
}
