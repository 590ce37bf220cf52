/*
 * Holds client settings in two layers: values loaded from the server's PropertiesManager and local
 * values set in this client. get prefers the local value, then the loaded value, then the
 * property's default. save sends the local values to the server, merges them into the loaded map
 * and empties the local map. connect, disconnect and load reset both maps, so values set before
 * them are lost. load and save need a manager supplied earlier by connect.
 */
package com.zalmelin.client;

import com.zalmelin.misc.Util;
import com.zalmelin.properties.ClientProperty;
import com.zalmelin.server.Identifier;
import com.zalmelin.struct.PropertiesManager;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class ClientProperties 
{
    //=========================================================================
    // Members
    //=========================================================================

    private static ClientProperties instance = null;

    private Map remoteMap=new HashMap();
    private Map localMap=new HashMap();

    private PropertiesManager remoteManager;

    //=========================================================================
    // Constructor
    //=========================================================================

    private ClientProperties()
    {
    }

    //=========================================================================
    // Public methods
    //=========================================================================

    public static synchronized ClientProperties getInstance()
    {
        if (null==instance) 
        {
            instance=new ClientProperties();
        }

        return instance;
    }

    private void clear()
    {
        remoteMap=new HashMap();
        localMap=new HashMap();
    }

    public void connect(PropertiesManager aRemoteManager)
    {
        clear();
        remoteManager=aRemoteManager;
    }

    public void disconnect()
    {
        clear();
        remoteManager=null;
    }

    public void load(Identifier id,String username,int moduleType) throws RemoteException
    {
        clear();
        // The map returned by the server replaces remoteMap outright.
        remoteMap=remoteManager.getProperties(id,username,moduleType);   
    }

    public void set(ClientProperty prop,String value)
    {
        localMap.put(prop.getName(),value);
    }

    public void save(Identifier id,int prfId,String userName,int moduleType) throws RemoteException,SQLException
    {
        // Only local changes are sent. If setProperties throws, localMap keeps them and remoteMap
        // is unchanged, so the next save sends them again.
        remoteManager.setProperties(id,prfId,userName,moduleType,localMap);
        remoteMap.putAll(localMap);
        localMap.clear();
    }

    public String get(ClientProperty prop)
    {
        Object value=localMap.get(prop.getName());

        if (null==value) 
        {
            value=remoteMap.get(prop.getName());
        }

        // For example, a local "false" wins over a loaded "true". With neither value present, the
        // property's default is returned. An empty string counts as a value.
        return (null!=value?(String)value:prop.getDefaultValue());
    }

    public int getInt(ClientProperty prop)
    {
        // Throws NumberFormatException when the resolved value is not an integer.
        return Integer.parseInt(get(prop));
    }

    public boolean getBoolean(ClientProperty prop)
    {
        // Only "true", in any letter case, counts as true. Values such as "yes" or "1" read as
        // false.
        return "true".equalsIgnoreCase(get(prop));
    }

    public void parseCommandLine(String[] args)
    {
        Map altProps=new HashMap();
        // Command-line pairs become local values, and keys that match no ClientProperty are
        // ignored. A later connect or load discards them, and a later save sends them to the
        // server.
        Util.parseCommandLine(args,altProps);

        Iterator it=altProps.entrySet().iterator();
        while (it.hasNext()) 
        {
            Map.Entry entry=(Map.Entry)it.next();
            String key=(String)entry.getKey();
            String value=(String)entry.getValue();
            ClientProperty cp=ClientProperty.getClientPropertyByName(key);
            if (null!=cp) 
            {
                set(cp,value);
            }
        }
    }
}
