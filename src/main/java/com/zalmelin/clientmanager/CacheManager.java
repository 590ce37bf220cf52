/*
 * Lazily created singleton that hands out LocalCache wrappers around remote caches: one per
 * category mask for the current project, plus one for users. The project and identifier are
 * fetched from RMICache and TransactionManager on each call rather than stored. clear drops the
 * singleton, so the next getInstance starts with no caches.
 */
package com.zalmelin.clientmanager;

import com.zalmelin.cache.LocalCache;
import com.zalmelin.cache.RemoteCache;
import com.zalmelin.collections.MyHashTable;
import com.zalmelin.config.ConfigManager;
import com.zalmelin.log.Category;
import com.zalmelin.server.Identifier;
import com.zalmelin.server.Server;
import com.zalmelin.struct.Project;

public final class CacheManager {

	private static final Category LOG = Category.getInstance("com.zalmelin.cache.CacheManager");

	private static CacheManager instance;

	private Project previousProject = getProject();
	private final MyHashTable caches = new MyHashTable();

	private LocalCache usersCache;

	private CacheManager(){

	}

	public static synchronized CacheManager getInstance()
	{
		if (null == instance)
		{
			instance = new CacheManager();
		}
		return instance;
	}

	public static synchronized void clear()
	{
		instance = null;
	}

	public LocalCache getCache(int categoryMask){

		// Compares by reference: when RMICache returns a different Project object, all per-mask
		// caches are discarded.
		if (getProject() != previousProject)
		{
			caches.clear();
			previousProject = getProject();
		}

		LocalCache cache = (LocalCache)caches.get(categoryMask);

		if (null == cache)
		{
			RemoteCache remote = null;

			try
			{
				remote = getProject().getCache(getId());
			}
			catch (Throwable t)
			{
				LOG.error(t);
			}

			// If fetching the remote cache failed, a LocalCache with a null remote is still stored
			// and reused for this mask.
			cache = new LocalCache(remote);
			caches.put(categoryMask, cache);
		}
		return cache;
	}
 
	public LocalCache getUsersCache(){

		// Unlike the per-mask caches, this one is not reset on a project change; only clear
		// discards it.
		if (null == usersCache)
		{
			RemoteCache remote = null;

			try
			{
				remote = ((Server) ConfigManager.getInstance().getServer()).getUsersCache(getId());
			}
			catch (Throwable t)
			{
				LOG.error(t);
			}
			usersCache = new LocalCache(remote);
		}
		return usersCache;
	}

	private Project getProject(){
		return RMICache.getInstance().getProject();
	}

	private Identifier getId(){
		return TransactionManager.getInstance().getId();
	}


}
