package com.zalmelin.errors;

import com.zalmelin.javaengine.InfoConflictGroup;

/**
 * The change was refused because of conflicts (a resource used twice at once, a broken link, ...).
 */
public class ConflictException extends Exception
{
    private static final long serialVersionUID = 1L;

    private final InfoConflictGroup conflicts;

    public ConflictException(InfoConflictGroup someConflicts)
    {
        super();
        conflicts = someConflicts;
    }

    public InfoConflictGroup getConflicts()
    {
        return conflicts;
    }
}
