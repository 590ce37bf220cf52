/*
 * Process-wide lookup of localized keyword strings, loaded once for the default locale when
 * getContext is first called. Unknown keys are cached under a marker value, so each one is logged
 * as undefined only once. reload drops the instance, so the next getContext reads the keywords
 * again.
 */
package com.zalmelin.widgets;

import com.zalmelin.config.ConfigManager;
import com.zalmelin.log.Category;

import java.awt.Color;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;

public final class Context {
	private static final Category LOG = Category.getInstance(Context.class.getName());
	private static Context instance;
	private final TreeMap keywords;
	private final TreeSet notFound;

	private Context() {
		LOG.info("Fetching keywords for locale " + Locale.getDefault() + "...");
		keywords = ConfigManager.getInstance().readKeywords("Keywords", Locale.getDefault());
		LOG.info("Done.");
		notFound = new TreeSet();
	}

	public static int atoi(final String s) {
		int i;
		try {
			i = Integer.parseInt(s);
		} catch (NumberFormatException ___) {
			i = 0;
		}
		return i;
	}

	public void fill(final String[] str) {
		for (int i = str.length - 1; i >= 0; i--) {
			// Null or empty entries are left as they are, and every other entry is replaced in
			// place by its looked-up value.
			if (null == str[i] || 0 == str[i].length()) {
				continue;
			}
			str[i] = get(str[i]);
		}
	}

	public final void logWrongKeywords() {
		if (!notFound.isEmpty()) {
			LOG.debug("Keywords not found :");
			Iterator ite = notFound.iterator();
			while (ite.hasNext()) {
				String str = (String) ite.next();
				LOG.debug(str);
			}
		}
	}

	public String get(final String key) {
		String value = (String) keywords.get(key);
		if (null == value) {
			LOG.debug("Resource undefined : " + key);
			// Missing keys are shown with a marker and remembered
			value = "@@" + key;
			notFound.add(key);
			keywords.put(key, value);
		}
		return value;
	}

	public Color getColor(final String key) {
		String color = get("color." + key);
		Color result;

		// For example, "#FF0000" decodes directly and "255,0,0" goes through the tokenizer.
		// Anything else is read as the name of a system property holding a color, which gives null
		// when no such property exists.
		if (color.startsWith("#")) result = Color.decode(color);

		else if (-1 != color.indexOf(',')) {
			StringTokenizer stringtokenizer;
			int red = 0, green = 0, blue = 0;

			stringtokenizer = new StringTokenizer(get("color." + key), ",");
			if (stringtokenizer.hasMoreTokens())
				red = atoi(stringtokenizer.nextToken());
			if (stringtokenizer.hasMoreTokens())
				green = atoi(stringtokenizer.nextToken());
			if (stringtokenizer.hasMoreTokens())
				blue = atoi(stringtokenizer.nextToken());
			result = new Color(red, green, blue);
		} else result = Color.getColor(color);

		return result;
	}

	public static synchronized Context getContext() {
		if (null == instance) instance = new Context();
		return instance;
	}

	public static void reload() {
		instance = null;
	}
}
