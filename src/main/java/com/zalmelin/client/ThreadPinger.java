/*
 * Background thread that, after each configured pause, pings the server with the current
 * identifier and asks the callback to show a message and quit once a ping fails. setServer and
 * setId supply the target and identifier and clear the stop flag, sharing the object's lock with
 * pingServer. Until both are set, each cycle skips the ping.
 */
package com.zalmelin.client;

import com.zalmelin.log.Category;
import com.zalmelin.misc.Util;
import com.zalmelin.properties.ClientProperty;
import com.zalmelin.server.Identifier;
import com.zalmelin.server.Server;
import com.zalmelin.widgets.Context;

/**
 * <h1>Ping the server from the client</h1>. Avoid server to disconnect a client
 * after a idle timeout..
 */

public class ThreadPinger extends Thread {

    private static final Category LOG = Category.getInstance("com.zalmelin.client.ThreadPinger");
    private Server server;
    private Identifier id;
    /**
     * Read once at construction, so later changes to the property do not affect a running pinger.
     */
    private final long timer;
    private final ClientCallback callback ;
    // set once the server did not answer, so the disconnection is reported only once
    private boolean stopPinging;

    public ThreadPinger(final ClientCallback callback) {

        timer = ClientProperties.getInstance().getInt(ClientProperty.PING_INTERVAL);
        this.callback = callback;
        stopPinging = false;

    }

    /**
     * Loops for the thread's lifetime; any throwable from the pause or the ping is logged and the
     * loop goes on.
     */
    @Override public void run(){
        while(true){
            try {
                Util.pause(timer);
                pingServer();
            }
            catch (final Throwable e) {

                LOG.error(e);

            }
        }
    }

    public synchronized void setServer(final Server s){

    	server = s;
    	stopPinging = false;
    }

    public synchronized void setId(final Identifier id){

        this.id=id;
        stopPinging = false;
    }

    private ClientCallback getCallback() {
		return callback;
	}

	private synchronized void pingServer() {

        if( null != server && null != id && !stopPinging ) {

            boolean pong ;

            try {
                pong = server.ping(id);
            }
            catch (final Throwable e) {
                pong = false;
            }

            // A false reply and an exception are handled alike; stopPinging is set before the
            // callback, so later cycles skip pinging until a new server or id is set.
            if( !pong ){

            	stopPinging = true;
                final String msg = Context.getContext().get("MsgServerDisconnected");
                
                getCallback().showMessageAndQuit(msg);
            }
        }
    }

}
