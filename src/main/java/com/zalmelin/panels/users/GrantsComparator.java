package com.zalmelin.panels.users;

import com.zalmelin.struct.GrantItalic;

import java.util.Comparator;

/**
 * Compare deux droits entre eux, par niveau, type, nom puis identifiant.
 */
public class GrantsComparator implements Comparator
   {
    /**
     * Compare deux objets GrantItalic.
     * @param o1 objet à comparer
     * @param o2 objet à comparer
     * @return &lt;0 si o1 est au dessus de o2.
     */
    @Override
    public int compare(final Object o1, final Object o2)
       {
        // Both arguments must be GrantItalic, otherwise the casts throw ClassCastException.
        final GrantItalic gi1 = (GrantItalic) o1;
        final GrantItalic gi2 = (GrantItalic) o2;
        // Negated so higher levels sort first; type, name and id then sort ascending.
        int res = -gi1.getGrant().getLevel().compareTo(gi2.getGrant().getLevel()); // des niveaux
                                                                                   // haut en bas

        if (0 != res)
           {
            return res;
           }

        res = gi1.getGrant().getType() - gi2.getGrant().getType(); // des types bas en haut

        if (0 != res)
           {
            return res;
           }

        res = gi1.getGrant().getName().compareTo(gi2.getGrant().getName()); // des noms bas en haut

        if (0 != res)
           {
            return res;
           }

        res = gi1.getGrant().getId() - gi2.getGrant().getId(); // des oids bas en haut

        if (0 != res)
           {
            return res;
           }

        // Zero only when level, type, name and id all match.
        return 0;
       }
   }
