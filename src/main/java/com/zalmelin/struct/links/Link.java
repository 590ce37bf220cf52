package com.zalmelin.struct.links;

import com.zalmelin.struct.Lockable;

import java.rmi.Remote;

/**
 * A link between activities, kept by the server.
 */
public interface Link extends Lockable, Remote {
}
