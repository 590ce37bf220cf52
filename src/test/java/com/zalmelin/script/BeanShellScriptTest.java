/*
 * Evaluates a BeanShell expression with each map entry bound as a script variable: 7 * 2 plus an
 * args array of length 2 gives 16, which compares equal to the boxed Integer 16.
 */
package com.zalmelin.script;

import static org.junit.Assert.assertEquals;

import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

public class BeanShellScriptTest
{
    @Test
    public void mapEntriesAreScriptVariables() throws Exception
    {
        Map<Object, Object> vars = new TreeMap<Object, Object>();
        vars.put("connectedId", 7);
        vars.put("args", new String[] { "-host", "h" });
        Object result = BeanShellScript.getInstance().eval("connectedId * 2 + args.length;", vars);
        assertEquals(16, result);
    }
}
