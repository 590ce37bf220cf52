/*
 * Stand-in for the ADE timetabling server (see StandInServer): a workflow request for resources, as its
 * recipient sees it.
 */
package com.zalmelin.standin;

import java.io.Serializable;

final class Request implements Serializable {
    private static final long serialVersionUID = 1L;

    final int recipient;
    boolean read;

    Request(final int recipient) {
        this.recipient = recipient;
    }
}
