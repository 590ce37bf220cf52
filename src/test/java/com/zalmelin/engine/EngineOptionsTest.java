/*
 * Checks that EngineOptions survives a round trip through a Configuration. An empty buffer yields
 * the defaults. Every option set is written into a Configuration and read back unchanged. A new
 * parse resets every option.
 */
package com.zalmelin.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalmelin.struct.configurations.Configuration;

import org.junit.Test;

public class EngineOptionsTest {

    /**
     * Wraps a text buffer in a Configuration, with its other constructor arguments fixed.
     */
    private static Configuration configuration(String buffer) {
        return new Configuration(1, "engine", 0, buffer, false);
    }

    @Test
    public void emptyConfigurationGivesDefaults() {
        final EngineOptions options = new EngineOptions(configuration(""));

        // The defaults are Dara on, optimization off, no partial run and a last week of -1, and
        // any optimization name reads 50.
        assertTrue(options.isRunDara());
        assertFalse(options.isRunOptim());
        assertFalse(options.isPartial());
        assertEquals(0, options.getPartialOids().length);
        assertEquals(-1, options.getLastWeek());
        assertEquals(50, options.getOptimValueOf("any"));
        // An empty configuration produces the same buffer as the no-argument constructor.
        assertEquals(new EngineOptions().getBuffer(), options.getBuffer());
    }

    @Test
    public void bufferIsReadBackAsWritten() {
        final EngineOptions options = new EngineOptions();
        options.setClearSchedule(true);
        options.setRunDara(false);
        options.setRunOptimCosts(true);
        // The text holds a newline, a tab, angle brackets, an ampersand and quotes, all of which
        // the buffer must carry without loss.
        options.setMoreField("a=1\n<b> & \"c\"\tend");
        options.setEngineHost("host");
        options.setQualityWeight(0.25f);
        options.setTemperature(12.5f);
        options.setQualityMaxGap(4);
        options.setOptimValueOf("swap", 70);
        options.setOptimValueOf("move", 20);
        options.setPartial(true);
        // The partial oids come back in the order given, 12, 5, 40, not sorted.
        options.setPartialOids(new int[] { 12, 5, 40 });
        options.setFirstWeek(2);
        options.setLastWeek(9);
        options.getWeights().setWeight(4, 2.5);
        options.getWeights().setWeight(1, 0.5);
        options.getWeights().setWeightMovingSite(3.0);

        final Configuration conf = configuration("");
        // update returns true when it changes the configuration and false when the buffer is
        // already the same.
        assertTrue(conf.update(options));
        assertFalse(conf.update(options));

        final EngineOptions read = new EngineOptions(conf);
        assertEquals(options.getBuffer(), read.getBuffer());
        assertTrue(read.isClearSchedule());
        assertFalse(read.isRunDara());
        // Setting the cost optimization on is enough to make isRunOptim true.
        assertTrue(read.isRunOptim());
        assertEquals("a=1\n<b> & \"c\"\tend", read.getMoreField());
        assertEquals("host", read.getEngineHost());
        assertEquals(0.25f, read.getQualityWeight(), 0f);
        assertEquals(12.5f, read.getTemperature(), 0f);
        assertEquals(4, read.getQualityMaxGap());
        assertEquals(70, read.getOptimValueOf("swap"));
        assertEquals(20, read.getOptimValueOf("move"));
        assertTrue(read.isPartial());
        assertArrayEquals(new int[] { 12, 5, 40 }, read.getPartialOids());
        assertEquals(2, read.getFirstWeek());
        assertEquals(9, read.getLastWeek());
        assertEquals(2.5, read.getWeights().getWeight(4), 0.0);
        assertEquals(0.5, read.getWeights().getWeight(1), 0.0);
        // Weight 7 was never set and reads 1.0. Only the weights set at indexes 4 and 1 change.
        assertEquals(1.0, read.getWeights().getWeight(7), 0.0);
        assertEquals(3.0, read.getWeights().getWeightMovingSite(), 0.0);

        // a new parse replaces everything, the weights too
        read.parseConfiguration(configuration(""));
        assertEquals(new EngineOptions().getBuffer(), read.getBuffer());
    }
}
