/*
 * Covers several helpers: parseCommandLine's dash-key parsing, getDuration's hour and minute text,
 * array concatenation, membership by equality, line breaks turned into HTML breaks, and
 * HttpUrlParam splitting an address from its query.
 */
package com.zalmelin.misc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class UtilTest
{
    @Test
    public void parseCommandLineReadsDashKeyValuePairs()
    {
        Map<String, String> options = new HashMap<String, String>();
        // "stray" has no dash and "-log" has no value after it, so only host and port become
        // entries, stored without their dash.
        Util.parseCommandLine(new String[] { "stray", "-host", "127.0.0.1", "-port", "1099", "-log" }, options);
        assertEquals(2, options.size());
        assertEquals("127.0.0.1", options.get("host"));
        assertEquals("1099", options.get("port"));
    }

    @Test
    public void getDurationShowsHoursAndMinutes()
    {
        // 90 minutes gives "1h30". A whole number of hours drops the minutes, and minutes below
        // ten get a leading zero, as in "0h05".
        assertEquals("1h30", Util.getDuration(90));
        assertEquals("2h", Util.getDuration(120));
        assertEquals("0h05", Util.getDuration(5));
        assertEquals("0h", Util.getDuration(0));
    }

    @Test
    public void concatAndParamContained()
    {
        assertArrayEquals(new int[] { 1, 2, 3 }, Util.concat(new int[] { 1 }, new int[] { 2, 3 }));
        // new String("a") is a distinct instance, so paramContained is expected to compare with
        // equals, not by identity.
        assertTrue(Util.paramContained(new String("a"), new Object[] { "b", "a" }));
        assertFalse(Util.paramContained("c", new Object[] { "b", "a" }));
        // Both "\n" and "\r\n" become a single "<BR>".
        assertEquals("a<BR>b<BR>c", Util.getWithHtmlBr("a\nb\r\nc"));
    }

    @Test
    public void httpUrlParamMovesTheQueryOfTheAddressToTheParameters()
    {
        // The address's own query "a=1" is moved in front of the extra parameters. The leading "&"
        // and the empty pair from "&&" are dropped. Percent escapes pass through untouched.
        HttpUrlParam param = new HttpUrlParam("http://host/page.jsp?a=1", "&b=2&&c=3");
        assertEquals("http://host/page.jsp", param.getUrl());
        assertEquals("a=1&b=2&c=3", param.getParameters());
        assertEquals("x=%20", new HttpUrlParam("http://host/p", "x=%20").getParameters());
    }
}
