package com.zalmelin.log;

import com.zalmelin.misc.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Configures the logs of a program from its command line (the key/value options of
 * {@link Util#parseCommandLine(String[], Map)}):
 * <ul>
 * <li><tt>-log debug|info|exception</tt>: the {@link LogMode} (default: info);</li>
 * <li><tt>-logfile PATH</tt>: the log file (default: the program's file name in the temporary folder, java.io.tmpdir).</li>
 * </ul>
 * Other options are ignored.
 */
public final class DefaultLogConfiguration
{
    private static final Category LOG = Category.getInstance("com.zalmelin.log.DefaultLogConfiguration");

    private static DefaultLogConfiguration instance = null;

    private DefaultLogConfiguration()
    {
    }

    public static synchronized DefaultLogConfiguration getInstance()
    {
        if (null == instance)
        {
            instance = new DefaultLogConfiguration();
        }
        return instance;
    }

    public void init(String[] argv, String logFileName)
    {
        Map options = new HashMap();
        Util.parseCommandLine(argv, options);

        String level = (String) options.get("log");
        if (null != level)
        {
            try
            {
                Category.setLogMode(LogMode.valueOf(level.toUpperCase(Locale.ROOT)));
            }
            catch (IllegalArgumentException e)
            {
                LOG.error("Unknown log mode : " + level);
            }
        }

        String path = (String) options.get("logfile");
        File file = (null != path) ? new File(path) : new File(System.getProperty("java.io.tmpdir"), logFileName);
        try
        {
            Category.setFile(new PrintStream(new FileOutputStream(file, true), true, "UTF-8"));
        }
        catch (IOException e)
        {
            LOG.error("Unable to open the log file " + file + " : " + e);
        }
    }
}
