package com.zalmelin.log;

import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Named logger (log4j 1 style). Every message goes to the standard error stream and, once
 * {@link DefaultLogConfiguration} has opened one, to the log file, if its level is not below the current {@link LogMode}.
 * A Throwable given as message is written with its stack trace.
 */
public final class Category
{
    private static final Map<String, Category> INSTANCES = new HashMap<String, Category>();

    private static LogMode mode = LogMode.INFO;

    private static PrintStream file = null;

    private final String name;

    private Category(String aName)
    {
        name = aName;
    }

    public static synchronized Category getInstance(String name)
    {
        Category category = INSTANCES.get(name);
        if (null == category)
        {
            category = new Category(name);
            INSTANCES.put(name, category);
        }
        return category;
    }

    /**
     * Sets the level below which messages are dropped, for every category.
     */
    public static synchronized void setLogMode(LogMode aMode)
    {
        mode = aMode;
    }

    /**
     * Sets the file stream every category also writes to (null: standard error only).
     */
    static synchronized void setFile(PrintStream aFile)
    {
        if (null != file)
        {
            file.close();
        }
        file = aFile;
    }

    public void debug(Object message)
    {
        log(LogMode.DEBUG, "DEBUG", message);
    }

    public void info(Object message)
    {
        log(LogMode.INFO, "INFO", message);
    }

    public void security(Object message)
    {
        log(LogMode.INFO, "SECURITY", message);
    }

    public void error(Object message)
    {
        log(LogMode.EXCEPTION, "ERROR", message);
    }

    private void log(LogMode level, String label, Object message)
    {
        synchronized (Category.class)
        {
            if (level.ordinal() < mode.ordinal())
            {
                return;
            }
            String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS").format(new Date()) + ' ' + label
                + " [" + Thread.currentThread().getName() + "] " + name + " - " + message;
            write(System.err, line, message);
            if (null != file)
            {
                write(file, line, message);
                file.flush();
            }
        }
    }

    private static void write(PrintStream out, String line, Object message)
    {
        out.println(line);
        if (message instanceof Throwable)
        {
            ((Throwable) message).printStackTrace(out);
        }
    }
}
