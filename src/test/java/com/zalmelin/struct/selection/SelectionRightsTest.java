package com.zalmelin.struct.selection;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zalmelin.info.InfoProfile;
import com.zalmelin.info.InfoUser;

import org.junit.Test;

/**
 * Checks SelectionRights.merge: a same-profile or same-owner flag survives only when both sides
 * hold it and share the value, and a null side returns the other side unchanged.
 */
public class SelectionRightsTest {
    @Test
    public void mergeKeepsWhatBothSelectionsShare() {
        InfoProfile profile = new InfoProfile(4, 4, "Teachers");
        InfoUser ann = new InfoUser(1, 1, "ann", "");
        InfoUser bob = new InfoUser(2, 2, "bob", "");
        SelectionRights courses = new SelectionRights(profile, true, ann, true);
        SelectionRights folders = new SelectionRights(new InfoProfile(4, 4, "Teachers"), true, bob, true);

        // The two profiles are separate objects with equal ids and name, so they count as the same
        // profile and the first instance is kept; ann and bob differ, so the owners are not the
        // same.
        SelectionRights merged = SelectionRights.merge(courses, folders);
        assertTrue(merged.isAllSameProfile());
        assertFalse(merged.isAllSameOwner());
        assertSame(profile, merged.getProfile());
        assertSame(courses, SelectionRights.merge(courses, null));
        assertSame(folders, SelectionRights.merge(null, folders));
        // A side already marked as not sharing one profile makes the merge false as well.
        assertFalse(SelectionRights.merge(new SelectionRights(profile, false, ann, true), courses).isAllSameProfile());
    }
}
