/*
 * Lazily created single shared HyperlinksGlobalList; getInstance is synchronized, so concurrent
 * first calls create only one object.
 */
package com.zalmelin.clientmanager;

public final class ConflictsGlobalList extends HyperlinksGlobalList {

    private ConflictsGlobalList() {
        super();
        
    }

    public static synchronized ConflictsGlobalList getInstance() {
        if (null == instance) {
			instance = new ConflictsGlobalList();
		}
		return instance;
    }
    
    
    private static ConflictsGlobalList instance;
}
