/*
 * Checks that a new CostWeights gives every weight, including the moving-site weight, 1.0. Setting
 * weight 7 to 2.5 leaves weight 8 at its default.
 */
package com.zalmelin.struct;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CostWeightsTest {
    @Test
    public void aCostWeighsOneUntilGivenAWeight() {
        final CostWeights weights = new CostWeights();

        assertEquals(1.0, weights.getWeight(7), 0.0);
        assertEquals(1.0, weights.getWeightMovingSite(), 0.0);

        weights.setWeight(7, 2.5);
        weights.setWeightMovingSite(0.5);

        assertEquals(2.5, weights.getWeight(7), 0.0);
        assertEquals(1.0, weights.getWeight(8), 0.0);
        assertEquals(0.5, weights.getWeightMovingSite(), 0.0);
    }
}
