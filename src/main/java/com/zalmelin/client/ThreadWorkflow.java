/*
 * Background thread that periodically asks the WorkflowCenter for the workflow message state of
 * the current project and identifier and hands the result to the Client. setProject and setId
 * share the object's lock with checkWorkflow, so a check sees a consistent pair. Nothing is
 * requested until both values are non-null.
 */
package com.zalmelin.client;

import com.zalmelin.log.Category;
import com.zalmelin.misc.Util;
import com.zalmelin.properties.ClientProperty;
import com.zalmelin.properties.ServerProperties;
import com.zalmelin.properties.ServerProperty;
import com.zalmelin.server.Identifier;
import com.zalmelin.struct.Project;
import com.zalmelin.workflow.WorkflowCenter;

import java.rmi.RemoteException;

/**
 * <h1>Check workflow messages each X seconds</h1>
 */

public class ThreadWorkflow extends Thread {

	private static final Category LOG = Category.getInstance("com.zalmelin.client.ThreadWorkflow");
	private Client client;
	private final WorkflowCenter workflowCenter;

	private Identifier id;
	private Project project;
	private long timer;

	public ThreadWorkflow(final Client client, final WorkflowCenter workflowCenter){
		timer = ServerProperties.getInstance().getInt(ServerProperty.CHECK_WORKFLOW);// inter server
		// Overwrites the server value just read, so the pause always comes from the client
		// CHECK_WORKFLOW property.
		timer = ClientProperties.getInstance().getInt(ClientProperty.CHECK_WORKFLOW);// inter client
		this.client = client;
		this.workflowCenter = workflowCenter;
	}

	public synchronized void setProject(final Project project){

		this.project = project;
	}

	public synchronized void setId(final Identifier v){

		id = v;
	}

	@Override
	public void run(){

		// Loops for the thread's lifetime; a RemoteException or any other throwable from a check
		// is logged and the next cycle still runs.
		while(true){
			try{
				Util.pause(timer);
				checkWorkflow();
			}
			catch(final Throwable t){
				LOG.error(t);
			}
		}
	}

	/**
	 * Si on a :
	 *  - Un identifiant
	 *  - Un projet
	 * 
	 * envoi du message.
	 * @throws RemoteException 
	 */
	// WARNING : Synchronisation par rapport au méthode setId et setProject
	private synchronized void checkWorkflow() throws RemoteException{

		if(null!=id && null!=project){

			final com.zalmelin.workflow.MessageEvent workflowMessage = workflowCenter.getMessageState(project, id);
			// Every check forwards its result to the client, whether or not the state changed
			// since the last one.
			client.messageReceived(workflowMessage);
		}
	}
}
