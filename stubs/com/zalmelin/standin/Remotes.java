/*
 * Stand-in for the ADE timetabling server: part of the small in-memory replacement the client is run and tested
 * against (see README). Not the product's server.
 */
package com.zalmelin.standin;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Exports the stand-in's objects as the remote interfaces the client calls. Each call goes to the public method of
 * the handler object (or of one of its {@link Parts}) with the same name and parameter types; a member the stand-in
 * does not hold answers with a RemoteException that names it.
 */
final class Remotes {

    /**
     * A handler whose members are spread over several objects, one for each part of the work: a call goes to the
     * handler's own method first, then to the first part that has it.
     */
    interface Parts {
        Object[] parts();
    }

    /** the stand-in listens on the loopback interface only */
    static final RMIServerSocketFactory LOOPBACK = new LoopbackSockets();

    /** handler -> its exported remote object */
    private static final Map EXPORTED = new IdentityHashMap();

    /** stub -> handler, to find the object behind a remote reference the client sends back */
    private static final Map HANDLERS = new HashMap();

    private Remotes() {
    }

    /**
     * @return the remote object of the handler, exported once as the given interface
     */
    static synchronized <T extends Remote> T export(final Object handler, final Class<T> type) {
        Object remote = EXPORTED.get(handler);
        if (null == remote) {
            remote = Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, new Dispatcher(handler, type));
            try {
                HANDLERS.put(UnicastRemoteObject.exportObject((Remote) remote, 0, null, LOOPBACK), handler);
            }
            catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
            EXPORTED.put(handler, remote);
        }
        return type.cast(remote);
    }

    /**
     * @return the handler behind a remote object of the stand-in (or its stub), or null for an object that is not
     *         the stand-in's
     */
    static synchronized Object handler(final Object remote) {
        if (HANDLERS.containsKey(remote)) {
            return HANDLERS.get(remote);
        }
        if (null != remote && Proxy.isProxyClass(remote.getClass())) {
            final InvocationHandler invocationHandler = Proxy.getInvocationHandler(remote);
            if (invocationHandler instanceof Dispatcher) {
                return ((Dispatcher) invocationHandler).handler;
            }
        }
        return null;
    }

    /**
     * Stops the export of a handler's remote object.
     */
    static synchronized void unexport(final Object handler) {
        final Object remote = EXPORTED.remove(handler);
        HANDLERS.values().remove(handler);
        if (null != remote) {
            try {
                UnicastRemoteObject.unexportObject((Remote) remote, true);
            }
            catch (RemoteException e) {
                // not exported any more
            }
        }
    }

    private static final class LoopbackSockets implements RMIServerSocketFactory {
        public ServerSocket createServerSocket(final int port) throws IOException {
            return new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        }

        public boolean equals(final Object o) {
            return o instanceof LoopbackSockets;
        }

        public int hashCode() {
            return LoopbackSockets.class.hashCode();
        }
    }

    private static final class Dispatcher implements InvocationHandler {
        private final Object handler;
        private final Class type;
        private final Map targets = new HashMap();
        private final Map owners = new HashMap();

        Dispatcher(final Object handler, final Class type) {
            this.handler = handler;
            this.type = type;
            add(handler);
            if (handler instanceof Parts) {
                for (final Object part : ((Parts) handler).parts()) {
                    add(part);
                }
            }
        }

        private void add(final Object owner) {
            for (final Method method : owner.getClass().getMethods()) {
                final String key = method.getName() + Arrays.asList(method.getParameterTypes());
                if (!targets.containsKey(key) && method.getDeclaringClass() != Object.class) {
                    targets.put(key, method);
                    owners.put(key, owner);
                }
            }
        }

        public Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable {
            if (method.getDeclaringClass() == Object.class) {
                if ("equals".equals(method.getName())) {
                    return Boolean.valueOf(proxy == args[0]);
                }
                if ("hashCode".equals(method.getName())) {
                    return Integer.valueOf(System.identityHashCode(proxy));
                }
                return type.getSimpleName() + "@" + handler;
            }
            final String key = method.getName() + Arrays.asList(method.getParameterTypes());
            final Method target = (Method) targets.get(key);
            if (null == target || !method.getReturnType().isAssignableFrom(target.getReturnType())) {
                throw new RemoteException("The server stand-in does not offer " + type.getSimpleName() + "."
                        + method.getName());
            }
            try {
                return target.invoke(owners.get(key), args);
            }
            catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }
    }
}
