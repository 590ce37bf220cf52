/*
 * Checks RendererKase.getText. A titled Kase shows its title, and a quantity below its maximum
 * shows as "quantity / maximum". A quantity equal to its maximum, or a zero quantity, shows the
 * number alone. Integer.MIN_VALUE together with the extra true argument gives an empty string.
 */
package com.zalmelin.list.renderers;

import static org.junit.Assert.assertEquals;

import com.zalmelin.struct.Kase;

import org.junit.Test;

public class RendererKaseTest
{
    @Test
    public void textIsTheTitleOrTheQuantityAndItsMaximum()
    {
        assertEquals("ok", RendererKase.getText(new Kase(null, false, "ok")));
        assertEquals("1 / 3", RendererKase.getText(new Kase(null, 1, 3)));
        assertEquals("2", RendererKase.getText(new Kase(null, 2, 2)));
        assertEquals("0", RendererKase.getText(new Kase(null, 0, 1)));
        assertEquals("", RendererKase.getText(new Kase(null, Integer.MIN_VALUE, 5, true)));
    }
}
