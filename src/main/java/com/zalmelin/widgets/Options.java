package com.zalmelin.widgets;

import java.util.HashMap;
import java.util.Map;

/**
 * Contains the options of the client.<br>
 */
public final class Options {

	/**
	 * Created lazily by getInstance, which is synchronized. getOption, setOption and clear are not
	 * synchronized.
	 */
	private static Options instance;
	
	private final Map options = new HashMap();
	
	private Options() {}
	
	public void clear() {	
		this.options.clear();
	}
	
	/**
	 * Returns an instance of this class uniquely.
	 * @return Options
	 */
	public static synchronized Options getInstance() {	
		
		if(null == instance)
			instance = new Options();
		
		return instance;
	}
	
	/**
	 * Gets an option.<br>
	 * @param key The name of the needed option.
	 * @return Object
	 */
	public Object getOption(Object key) {
		return this.options.get(key);
	}
	
	/**
	 * Sets an option.<br>
	 * @param key Name of the option you want to insert.
	 * @param value Value of the option.
	 */
	public void setOption(Object key, Object value) {
		
		// A null value removes the key, so the map never holds nulls. getOption returns null both
		// for unset and for removed keys.
		if(null != value)
			this.options.put(key, value);
		else
			this.options.remove(key);
	}
}
