/*
 * Checks that StringUtil.replace and replaceFirst treat both the target and the replacement as
 * plain text, so "$1" and ".*" go in unchanged, and that an input with no match comes back as it
 * was.
 */
package com.zalmelin.keywords;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringUtilTest
{
    @Test
    public void replacementsAreLiteral()
    {
        assertEquals("a $1 b $1", StringUtil.replace("a %s b %s", "%s", "$1"));
        assertEquals("a x.* b %s", StringUtil.replaceFirst("a %s b %s", "%s", "x.*"));
        assertEquals("none", StringUtil.replaceFirst("none", "%s", "x"));
    }
}
