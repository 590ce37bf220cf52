package com.zalmelin.windowmanager;

import com.zalmelin.widgets.Context;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JComponent;

/**
 * Classe pour la mise en surbrillance des tooltips : chaque composant
 * affiche sa classe et sa taille
 */
public class TooltipDebug
{
    /** desktop où l'on place les tooltips */
    private Component root;

    /**
     * Constructeur standard
     * @param root Desktop où l'on place les tooltips
     */
    public TooltipDebug(Component root)
    {
        this.root = root;
    }

    /**
     * Fonction privée de marquage des composants
     * @param c Composant à mettre en évidence
     */
    private void mark(Component c)
    {
        if (null != c)
        {
            if (c instanceof JComponent)
            {
                String clazz = c.getClass().getName();
                String msg = Context.getContext().get("LabelFieldSep");
                // Example: "javax.swing.JButton" + separator + "80, 24". Sizes are taken when
                // debug runs and are not refreshed.
                String txt = clazz + msg + c.getWidth() + ", " + c.getHeight();

                JComponent comp = (JComponent) c;
                // Replaces any tooltip the component already had.
                comp.setToolTipText(txt);
            }

            if (c instanceof Container)
            {
                Container cont = (Container) c;
                int nb = cont.getComponentCount();

                for (int i = 0; i < nb; i++)
                {
                    Component top = cont.getComponent(i);
                    // Recursion goes as deep as the component tree is nested.
                    this.mark(top);
                }
            }
        }
    }

    /**
     * Action par défaut
     */
    public void debug()
    {
        if (null != root)
        {
            this.mark(this.root);
        }
    }
}
