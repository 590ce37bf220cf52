package com.zalmelin.workflow;

import java.io.Serializable;

/**
 * How participants are added to activities: directly, or through a workflow request sent to
 * users.
 */
public class AddOptions implements Serializable {
    private static final long serialVersionUID = 520L;

    public static final int NECESSARY = 1;
    public static final int COPY_MAIL = 2;

    private final boolean askPermission;
    private final int[] recipients;
    private final int options;
    private final int quantity;
    private final String subject;
    private final String body;
    private final boolean managers;

    /**
     * @param askPermission a request is sent instead of adding the participants
     * @param recipients the oids of the users the request is sent to
     * @param options {@link #NECESSARY} and {@link #COPY_MAIL} bits
     * @param quantity the number of participants to choose
     * @param managers the request is sent to the managers of the resources too
     */
    public AddOptions(boolean askPermission, int[] recipients, int options, int quantity, String subject, String body,
            boolean managers) {
        this.askPermission = askPermission;
        this.recipients = recipients;
        this.options = options;
        this.quantity = quantity;
        this.subject = subject;
        this.body = body;
        this.managers = managers;
    }

    public boolean isAskPermission() {
        return askPermission;
    }

    public int[] getRecipients() {
        return recipients;
    }

    public int getOptions() {
        return options;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }

    public boolean isManagers() {
        return managers;
    }
}
