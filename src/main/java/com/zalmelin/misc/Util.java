package com.zalmelin.misc;

import java.lang.reflect.Constructor;
import java.util.List;

/**
 * Small helpers shared by the client.
 */
public final class Util
{
    private Util()
    {
    }

    /**
     * Reads the command line as key/value options: each <tt>-key value</tt> pair puts <tt>key</tt> (without the
     * dash) mapped to <tt>value</tt> into <tt>options</tt>, e.g. <tt>-host 127.0.0.1 -port 1099</tt>.
     * A word that does not start with '-' outside a pair, and a key without a value at the end, are ignored.
     */
    public static void parseCommandLine(String[] args, java.util.Map options)
    {
        for (int i = 0; i < args.length; i++)
        {
            // A lone "-" is not a key, and a last key has no value. The next word is taken even if
            // it starts with '-': "-a -b" maps a to "-b".
            if (args[i].startsWith("-") && 1 < args[i].length() && i + 1 < args.length)
            {
                options.put(args[i].substring(1), args[i + 1]);
                // Skips the value so it is not read as a key.
                i++;
            }
        }
    }

    /**
     * Sleeps the current thread for the given number of milliseconds (an interruption ends the pause).
     */
    public static void pause(long ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch (InterruptedException e)
        {
            // Restores the interrupt flag so callers can still see the interruption.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Appends the elements of the array (none if it is null) to the list.
     */
    public static void addAll(List list, Object[] values)
    {
        if (null != values)
        {
            for (int i = 0; i < values.length; i++)
            {
                list.add(values[i]);
            }
        }
    }

    public static int[] concat(int[] first, int[] second)
    {
        // Neither array may be null; {1, 2} and {3} give {1, 2, 3}.
        int[] result = new int[first.length + second.length];
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    /**
     * Formats a number of minutes as hours and minutes: 90 gives "1h30", 120 gives "2h", 5 gives "0h05".
     */
    public static String getDuration(int minutes)
    {
        // Hours are not capped: 1500 gives "25h".
        int hours = minutes / 60;
        int rest = minutes % 60;
        if (0 == rest)
        {
            return hours + "h";
        }
        return hours + "h" + (rest < 10 ? "0" : "") + rest;
    }

    /**
     * Returns the text with its line breaks as HTML line breaks.
     */
    public static String getWithHtmlBr(String text)
    {
        // "\r\n" goes first so a Windows break becomes one <BR> with no '\r' left; a lone '\r' is
        // kept.
        return text.replace("\r\n", "<BR>").replace("\n", "<BR>");
    }

    /**
     * Creates an instance of the named class with the constructor of the given parameter types
     * (null: the constructor without parameters) and arguments.
     */
    public static Object newInstance(String className, Class[] types, Object[] args) throws Exception
    {
        // getConstructor finds public constructors only; null types means the one without
        // parameters.
        Constructor constructor = Class.forName(className).getConstructor(types);
        return constructor.newInstance(args);
    }

    /**
     * Tells if the value is one of the values of the array (by equals).
     */
    public static boolean paramContained(Object value, Object[] values)
    {
        // The value must not be null; null elements of the array are fine.
        for (int i = 0; i < values.length; i++)
        {
            if (value.equals(values[i]))
            {
                return true;
            }
        }
        return false;
    }
}
