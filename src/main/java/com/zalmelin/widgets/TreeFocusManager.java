package com.zalmelin.widgets;

import javax.swing.JTree;

/**
 * Interface permettant de déléguer une partie de la gestion du clavier/souris au tree manager
 * (comme create et delete, par exemple)
 */
public interface TreeFocusManager
{
    /**
     * Création d'un objet
     */
    void create() throws Exception;

    /**
     * Suppression d'un objet
     */
    void delete() throws Exception;

    /**
     * L'arbre de cette interface
     * @return l'arbre utilisé
     */
    JTree getTree();

    /**
     * Une erreur est survenue
     * @param t L'erreur
     */    
    void doError(Throwable t);
}
