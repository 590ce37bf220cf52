package com.zalmelin.struct;

import java.io.Serializable;

/**
 * The subject and the text of the message of the workflow processes of a selection, in italics when the
 * processes differ.
 */
public final class ProcessesSubjectBody implements Serializable {
    private static final long serialVersionUID = 520L;

    private final String subject;
    private final String body;
    private final boolean italicSubject;
    private final boolean italicBody;

    public ProcessesSubjectBody() {
        this("", "", false, false);
    }

    public ProcessesSubjectBody(final String subject, final String body, final boolean italicSubject,
            final boolean italicBody) {
        this.subject = subject;
        this.body = body;
        this.italicSubject = italicSubject;
        this.italicBody = italicBody;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }

    public boolean isItalicSubject() {
        return italicSubject;
    }

    public boolean isItalicBody() {
        return italicBody;
    }
}
