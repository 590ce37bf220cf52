package com.zalmelin.clientmanager;

import com.zalmelin.info.InfoCosts;
import com.zalmelin.struct.CostWeights;

/**
 * Manage weights for costs.
 */
public final class WeightsManager
{
    /** Unique instance of this manager */
    private static WeightsManager instance;

    /** Weights*/
    private CostWeights weights;

    /**
     * Default constructor
     */
    private WeightsManager()
    {
        weights = new CostWeights();
    }

    /**
     * Retourne les CostWeights
     */
    public CostWeights getWeights()
    {
        return weights;
    }

    /**
     * Get weights for costs.
     * @param costs the costs you need the weights for.
     * @return the array of weights for costs found in info.
     */
    public double[] getWeights(InfoCosts costs)
    {
        // Entry i of the result is the weight of cost i in costs. A count of 0 gives an empty
        // array.
        int count = costs.getCount();

        double[] weight = new double[count];

        for(int i = 0; i < count; ++i)
        {
            // Goes through getWeights(), so a set installed later by setWeights is the one read.
            weight[i] = getWeights().getWeight(costs.getCostId(i));
        }

        return weight;
    }

    /**
     * Get weight for moving event site.
     * @return the weight of the moving site.
     */
    public double getWeightMovingSite()
    {
        return getWeights().getWeightMovingSite();
    }

    /**
     * Set the weight of the moving site.
     * @param weight the weight to set.
     */
    public void setWeightMovingSite(double weight)
    {
        getWeights().setWeightMovingSite(weight);
    }

    /**
     * Definit les weights
     */
    public void setWeights(CostWeights weights)
    {
        // Replaces the whole set. Every later get or set on this manager acts on the new object.
        this.weights = weights;
    }
    
    /**
     * Définit un poids.
     * @param index Index du poids.
     * @param value Valeur du poids.
     */
    public void setWeight(int index, double value)
    {
        getWeights().setWeight(index, value);
    }

    /**
     * Get the unique instance of this manager class.
     * @return the unique instance of this manager class.
     */
    public static synchronized WeightsManager getInstance()
    {
        // Synchronized, so concurrent first calls still create a single instance.
        if(null == instance)
        {
            instance = new WeightsManager();
        }

        return instance;
    }
}
