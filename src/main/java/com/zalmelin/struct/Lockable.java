package com.zalmelin.struct;

import java.rmi.Remote;

/**
 * An object of a project that a transaction locks: an activity, a folder of activities, a resource or an
 * event.
 */
public interface Lockable extends Remote {
}
