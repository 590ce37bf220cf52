package com.zalmelin.struct.participants;

import java.util.HashMap;
import java.util.Map;

/**
 * A participant of the and/or tree: a resource or a dynamic list.
 */
public abstract class NodeOrChild extends AbstractNodeAndOr {
    private static final long serialVersionUID = 520L;

    private double loadFactor;
    private final Map<Integer, Double> costMultipliers = new HashMap<Integer, Double>();
    private final boolean necessary;
    private final String recipient;
    private final String[] recipients;
    private final boolean manager;

    /**
     * @param recipient the names of the users asked by a workflow request, as shown
     * @param recipients the logins of these users
     * @param manager the managers are asked too
     */
    NodeOrChild(int id, int quantity, double loadFactor, boolean necessary, String recipient, String[] recipients,
            boolean manager, boolean workflow, boolean editable) {
        super(id, quantity, workflow, editable);
        this.loadFactor = loadFactor;
        this.necessary = necessary;
        this.recipient = recipient;
        this.recipients = recipients;
        this.manager = manager;
    }

    public int getChildCount() {
        return 0;
    }

    public NodeAndOr getChildAt(int index) {
        throw new IndexOutOfBoundsException("A participant has no child: " + index);
    }

    public void add(NodeAndOr node) {
        throw new UnsupportedOperationException("A participant has no child");
    }

    public void remove(NodeAndOr node) {
        // a participant has no child
    }

    public boolean isLeaf() {
        return true;
    }

    public double getLoadFactor() {
        return loadFactor;
    }

    public void setLoadFactor(double loadFactor) {
        this.loadFactor = loadFactor;
    }

    /**
     * @param costId the id of a cost
     * @return the multiplier of the cost for this participant, 1 if none was set
     */
    public double getCostMultiplier(int costId) {
        Double multiplier = costMultipliers.get(costId);
        return null == multiplier ? 1.0 : multiplier.doubleValue();
    }

    public void setCostMultiplier(int costId, double multiplier) {
        costMultipliers.put(costId, multiplier);
    }

    public boolean isNecessary() {
        return necessary;
    }

    public String getRecipient() {
        return recipient;
    }

    public String[] getRecipients() {
        return recipients;
    }

    public boolean hasManager() {
        return manager;
    }
}
