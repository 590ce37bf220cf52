/*
 * Stand-in for the ADE timetabling server (see StandInServer): a project's members on the engine and the workflow.
 */
package com.zalmelin.standin;

import com.zalmelin.engine.Engine;
import com.zalmelin.engine.EngineOptions;
import com.zalmelin.engine.PauseListener;
import com.zalmelin.errors.EngineRunningException;
import com.zalmelin.server.Identifier;
import com.zalmelin.server.Permission;
import com.zalmelin.struct.Field;
import com.zalmelin.workflow.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * The members of Project on the engine and the workflow messages.
 */
final class EngineProject {
    private final ProjectStore project;

    EngineProject(final ProjectStore project) {
        this.project = project;
    }

    // ---- the engine -----------------------------------------------------------------------------

    /**
     * @return a new engine (EngineRun) for the user, who must have the permission to start it
     * @throws EngineRunningException when one already runs on the project
     */
    public Engine createEngine(final Identifier id, final EngineOptions options, final PauseListener listener)
            throws EngineRunningException {
        project.checkPermission(id, Permission.PROJECTS_START_OPTIMIZATION);
        return EngineRun.create(project, project.getServer().session(id), options, listener);
    }

    // ---- the workflow messages ------------------------------------------------------------------

    /**
     * @param status the state of the requests to list (see Request), 0 or less for all
     * @return the requests sent to the user (their states computed anew), sorted on the field; they are read once
     *         listed
     */
    public Message[] getReceivedMessages(final Identifier id, final Field sortField, final boolean ascending,
            final int status) {
        return messages(id, false, sortField, ascending, status);
    }

    /**
     * @return the requests the user sent, as {@link #getReceivedMessages}
     */
    public Message[] getSentMessages(final Identifier id, final Field sortField, final boolean ascending,
            final int status) {
        return messages(id, true, sortField, ascending, status);
    }

    private Message[] messages(final Identifier id, final boolean sent, final Field sortField,
            final boolean ascending, final int status) {
        final Integer user = Integer.valueOf(id.getUserId());
        final List<Message> messages = new ArrayList<Message>();
        synchronized (project) {
            Workflow.update(project);
            final List<Request> requests = new ArrayList<Request>();
            for (final Object each : Workflow.requests(project.data)) {
                final Request request = (Request) each;
                if ((sent ? request.sender == id.getUserId() : request.recipients.contains(user))
                        && (status <= 0 || status == request.state)) {
                    requests.add(request);
                }
            }
            requests.sort((a, b) -> {
                final int order = compare(RequestView.value(project, a, sortField), RequestView.value(project, b,
                        sortField));
                return ascending ? order : -order;
            });
            for (final Request request : requests) {
                messages.add(new Message(RequestView.remote(project, request.oid), request.state, !request.unread
                        .contains(user)));
                request.unread.remove(user);
            }
        }
        Workflow.tell(project);
        return messages.toArray(new Message[messages.size()]);
    }

    private static int compare(final Object a, final Object b) {
        return a instanceof Comparable && a.getClass() == b.getClass() ? ((Comparable) a).compareTo(b) : String
                .valueOf(a).compareToIgnoreCase(String.valueOf(b));
    }

    /**
     * Computes the state of each request from the events of its activity (see Workflow.update), and tells the
     * connected clients the state of their messages.
     */
    public void updateAllMessageState() {
        synchronized (project) {
            Workflow.update(project);
        }
        Workflow.tell(project);
    }
}
