package com.zalmelin.workflow;

import com.zalmelin.server.Identifier;
import com.zalmelin.struct.Course;
import com.zalmelin.struct.Project;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The workflow requests and messages of the server.
 */
public interface WorkflowCenter extends Remote {
    /**
     * @return the state of the user's messages in the project
     */
    MessageEvent getMessageState(Project project, Identifier id) throws RemoteException;

    /**
     * @return the request of the activity, created if there is none yet
     */
    Process buildModifyProcess(Identifier id, Project project, Course course, AddOptions options)
            throws RemoteException;

    /**
     * @param create creates the request if there is none
     * @return the request of the activity, or <code>null</code>
     */
    Process getProcess(Project project, Course course, boolean create) throws RemoteException;

    void removeProcess(Identifier id, Process process) throws RemoteException;

    ProcessOptionsWorkflow getProcessOptions(Identifier id, Project project, Course course) throws RemoteException;
}
