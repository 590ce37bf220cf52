package com.zalmelin.info;

import com.zalmelin.struct.timeframes.Available;

import java.io.Serializable;

/**
 * Where an event may go while it is dragged: the availability of each target column, from the first week shown.
 */
public class InfoDispo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Available[] dispos;

    private final int firstWeek;

    public InfoDispo(final Available[] dispos, final int firstWeek) {
        this.dispos = dispos;
        this.firstWeek = firstWeek;
    }

    public Available[] getDispos() {
        return dispos;
    }

    public int getFirstWeek() {
        return firstWeek;
    }
}
