package com.zalmelin.keywords;

/**
 * Literal (not regular expression) replacements in keyword texts.
 */
public final class StringUtil
{
    private StringUtil()
    {
    }

    /**
     * Replaces every occurrence of <tt>what</tt> in <tt>text</tt> by <tt>by</tt>.
     */
    public static String replace(String text, String what, String by)
    {
        return text.replace(what, by);
    }

    /**
     * Replaces the first occurrence of <tt>what</tt> in <tt>text</tt> by <tt>by</tt>.
     */
    public static String replaceFirst(String text, String what, String by)
    {
        int index = text.indexOf(what);
        if (-1 == index)
        {
            return text;
        }
        return text.substring(0, index) + by + text.substring(index + what.length());
    }
}
