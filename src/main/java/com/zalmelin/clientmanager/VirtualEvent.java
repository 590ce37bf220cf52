/*
 * Holds one event as the placement code sees it. The constructor reads the id, absolute slot, both
 * lock flags and the resource array once into final fields. Session, repetition and hour duration
 * stay changeable through setters. VirtualEventComparator and VirtualEventsComparator order these
 * events by repetition, session or duration.
 */
package com.zalmelin.clientmanager;

import com.zalmelin.struct.EtEvent;
import com.zalmelin.struct.ResourceAffect;

import java.rmi.RemoteException;

/**
 * Classe pour les evenements virtuels utilises pour
 * effectuer le placement.
 */
final class VirtualEvent
{
    private final int id;
    private final int absoluteSlot;
    private final ResourceAffect[] resources;
    private final boolean positionLocked;
    private final boolean resourcesLocked;
    
    private int session;
    private int repetition;
    private double duration;
    
    /**
     * Constructeur
     **/
    public VirtualEvent(EtEvent e, ResourceAffect[] resources)
        throws RemoteException
    {
        // Each EtEvent getter may throw RemoteException, which leaves the constructor, so no event
        // is built if any remote read fails.
        this.absoluteSlot = e.getAbsoluteSlot();
        this.resources = resources;
        this.id = e.getId();
        this.positionLocked = e.getPositionLock();
        this.resourcesLocked = e.getResourcesLock();

        // The changeable values go through their setters, so the constructor and later updates
        // store them the same way.
        setSession(e.getSession());
        setRepetition(e.getRepetition());
        setHourDuration(e.getHourDuration());
    }
    
    /**
     * Retourne la duree
     **/
    public double getHourDuration()
    {
        return duration;
    }

    /**
     * Retourne la repetition
     **/
    public int getRepetition()
    {
        return repetition;
    }

    /**
     * Retourne la session
     **/
    public int getSession()
    {
        return session;
    }

    /**
     * Retourne la position absolue
     **/
    public int getAbsoluteSlot()
    {
        return absoluteSlot;
    }

    public boolean isPositionLocked()
    {
        return positionLocked;
    }

    public boolean isResourcesLocked()
    {
        return resourcesLocked;
    }

    /**
     * Retourne l'id de l'evenement
     **/
    public int getId()
    {
        return id;
    }

    /**
     * Retourne les ressources de l'evenement
     **/
    public ResourceAffect[] getResourcesAffect()
    {
        // Returns the stored array itself, so changes made to its elements by a caller are seen by
        // this event and by every other holder of the array.
        return resources;
    }
    
    /**
     * Definit la duree
     **/
    public void setHourDuration(double duration)
    {
        this.duration = duration;
    }    
    
    /**
     * Definit la repetition
     **/
    public void setRepetition(int rep)
    {
        this.repetition = rep;
    }

    /**
     * Definit la session
     **/
    public void setSession(int session)
    {
        this.session = session;
    }
}
