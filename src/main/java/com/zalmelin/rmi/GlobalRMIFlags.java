package com.zalmelin.rmi;

/**
 * RMI settings of this program. In local mode the server runs in the same program as the client, so the
 * client does not ping it.
 */
public final class GlobalRMIFlags
{
    private static GlobalRMIFlags instance = null;

    private boolean localMode = false;

    private GlobalRMIFlags()
    {
    }

    public static synchronized GlobalRMIFlags getInstance()
    {
        if (null == instance)
        {
            instance = new GlobalRMIFlags();
        }
        return instance;
    }

    public synchronized boolean isLocalMode()
    {
        return localMode;
    }

    /**
     * Set by the code that starts a server in the client's own program.
     */
    public synchronized void setLocalMode(boolean aLocalMode)
    {
        localMode = aLocalMode;
    }
}
