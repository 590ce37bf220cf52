/*
 * Serializable holder of a request's subject, body and copy-mail flag, all set once by the
 * constructor and then only read through the getters.
 */
package com.zalmelin.workflow;

import java.io.Serializable;

/**
 * The request imposed by the workflow settings of an activity.
 */
public class ProcessOptionsWorkflow implements Serializable {
    private static final long serialVersionUID = 520L;

    private final String subject;
    private final String body;
    private final boolean copyMail;

    public ProcessOptionsWorkflow(String subject, String body, boolean copyMail) {
        this.subject = subject;
        this.body = body;
        this.copyMail = copyMail;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }

    public boolean isCopyMail() {
        return copyMail;
    }
}
