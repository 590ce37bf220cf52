package com.zalmelin.struct;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The weights the user gives to the costs, sent with each placement so that the server weighs the costs
 * of the slots. A cost without a weight weighs 1.
 */
public final class CostWeights implements Serializable {
    private static final long serialVersionUID = 520L;

    private final Map<Integer, Double> weights = new HashMap<Integer, Double>();
    private double weightMovingSite = 1.0;

    public CostWeights() {
        super();
    }

    /**
     * @param costId the id of a cost
     * @return its weight
     */
    public double getWeight(final int costId) {
        final Double weight = weights.get(costId);
        return null == weight ? 1.0 : weight.doubleValue();
    }

    public void setWeight(final int costId, final double weight) {
        weights.put(costId, weight);
    }

    /**
     * @return the ids of the costs given a weight with {@link #setWeight(int, double)}, in increasing order
     */
    public int[] getCostIds() {
        final int[] ids = new int[weights.size()];
        int i = 0;
        for (final Integer id : weights.keySet()) {
            ids[i++] = id.intValue();
        }
        java.util.Arrays.sort(ids);
        return ids;
    }

    /**
     * @return the weight of a change of site between two events
     */
    public double getWeightMovingSite() {
        return weightMovingSite;
    }

    public void setWeightMovingSite(final double weightMovingSite) {
        this.weightMovingSite = weightMovingSite;
    }
}
