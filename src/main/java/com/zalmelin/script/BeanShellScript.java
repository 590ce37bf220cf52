package com.zalmelin.script;

import bsh.EvalError;
import bsh.Interpreter;

import java.util.Iterator;
import java.util.Map;

/**
 * Runs BeanShell scripts (the start-up plug-in, the script actions of the menus).
 */
public final class BeanShellScript
{
    private static BeanShellScript instance = null;

    private BeanShellScript()
    {
    }

    public static synchronized BeanShellScript getInstance()
    {
        if (null == instance)
        {
            instance = new BeanShellScript();
        }
        return instance;
    }

    /**
     * Evaluates the script in a new interpreter, in which each entry of <tt>variables</tt> is a variable
     * (its key as name).
     *
     * @return the value of the script's last statement
     */
    public Object eval(String script, Map variables) throws EvalError
    {
        Interpreter interpreter = new Interpreter();
        for (Iterator it = variables.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry entry = (Map.Entry) it.next();
            interpreter.set(String.valueOf(entry.getKey()), entry.getValue());
        }
        return interpreter.eval(script);
    }
}
