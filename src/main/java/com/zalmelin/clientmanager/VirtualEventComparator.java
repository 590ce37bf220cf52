package com.zalmelin.clientmanager;

import java.util.Comparator;

public class VirtualEventComparator implements Comparator<VirtualEvent>
{
    // Tri par repetition puis par session croissantes ; ne retourne jamais 0
    public int compare(VirtualEvent e1, VirtualEvent e2)
    {
        // Repetition decides first; session is compared only when the repetitions are equal.
        if ( (e1.getRepetition() > e2.getRepetition()) ||
        	( (e1.getRepetition() == e2.getRepetition()) && (e1.getSession() > e2.getSession())) )
        {
            return 1;
        }
        else
        {
            return -1;
        }
    }

}
