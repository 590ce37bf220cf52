/*
 * Stand-in for the ADE timetabling server (see StandInServer): the workflow of requests for resources, its
 * WorkflowCenter.
 */
package com.zalmelin.standin;

import com.zalmelin.server.Identifier;
import com.zalmelin.struct.Project;
import com.zalmelin.workflow.MessageEvent;

public final class Workflow {

    /** the event type of a state with unread messages */
    static final int UNREAD = 1;

    /**
     * @return whether the user has unread messages in the project
     */
    public MessageEvent getMessageState(final Project project, final Identifier id) {
        final ProjectStore store = (ProjectStore) Remotes.handler(project);
        synchronized (store) {
            return new MessageEvent(store.data.unreadMessages(id.getUserId()) ? UNREAD : 0);
        }
    }
}
