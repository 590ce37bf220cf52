/*
 * Wraps a remote activity selection with its size; getObjects returns an empty array when no list
 * is held, and otherwise asks the list, which may throw RemoteException.
 */
package com.zalmelin.proxy;

import com.zalmelin.struct.Course;

import java.rmi.RemoteException;

/**
 * A selection of activities.
 */
public class ListCourseInfo extends ListLockableInfo {

    private static final long serialVersionUID = 1L;

    public ListCourseInfo(final ListCourse list, final int size) {
        super(list, size);
    }

    public ListCourse getList() {
        return (ListCourse) getListLockable();
    }

    public Course[] getObjects() throws RemoteException {
        return (null == getList()) ? new Course[0] : getList().getObjects();
    }
}
