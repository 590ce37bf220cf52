/*
 * Loads a resource bundle for the default locale, falling back to US English, and exposes its
 * strings one key at a time or all together as a map.
 */
package com.zalmelin.client;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

final public class Define
{

    protected ResourceBundle properties;

    public Define(final String bundleName) throws MissingResourceException {

        try {

            properties = ResourceBundle.getBundle(bundleName,Locale.getDefault());
        }
        catch (final MissingResourceException e) {

             // Reached only when the default-locale lookup fails; if this lookup fails too, the
             // MissingResourceException leaves the constructor.
             properties = ResourceBundle.getBundle(bundleName,new Locale("en","US"));

        }
    }

    public String get(final String key) throws Exception {

        return properties.getString(key);
    }

    /**
     * Copies every key the bundle reports, parent bundle keys included, into a new untyped
     * HashMap.
     */
    public Map getMap()
    {
    	Map map = new HashMap();
    	Enumeration keys = properties.getKeys();

    	while (keys.hasMoreElements())
    	{
    		String key = (String) keys.nextElement();
    		map.put(key, properties.getString(key));
    	}
    	return map;
    }

}
