package com.zalmelin.panels.timetable;

import com.zalmelin.clientmanager.TransactionManager;
import com.zalmelin.info.InfoDispo;
import com.zalmelin.log.Category;
import com.zalmelin.proxy.ListEtEvent;
import com.zalmelin.server.Identifier;
import com.zalmelin.struct.EtEvent;
import com.zalmelin.struct.timeframes.Available;
import com.zalmelin.timetable.Column;
import com.zalmelin.timetable.ColumnCoord;
import com.zalmelin.timetable.DragListener;
import com.zalmelin.timetable.EtData;
import com.zalmelin.timetable.EtGrid;

/**
 * Classe assurant la récupération des disponibilités.
 * La méthode {@link #run} permet de récupérer les
 * disponibilités et de les passer au {@link DragListener} répondant.
 */

public final class ThreadDrag extends Thread
   {
    private static final Category LOG = Category.getInstance("com.zalmelin.timetable.ThreadDrag");
    private final EtEvent event;
    private final ListEtEvent selectedEvents;
    private final EtGrid grid;
    private Available[][] allDispo;
    private int nbAvailableSlots;
    private int firstWeek;
    boolean searchInOtherWeeks;
    private final DragListener listener;

    /**
     * Construit un ThreadDrag pour une colone avec un {@link DragListener}.
     * @param eventOid identifiant.
     * @param event evènement à déplacer lui-même.
     * @param selectedEvents tous les events sélectionnés.
     * @param grid EtGrid.
     * @param listener DragListener.
     * @param searchInOtherWeeks si oui on inclut les dispos dans les autres semaines.
     */
    public ThreadDrag(final Identifier eventOid, final EtEvent event, final ListEtEvent selectedEvents,
       final EtGrid grid, final DragListener listener, final boolean searchInOtherWeeks)
       {
        super("ADE DrawDrag");

        // All five arguments are required; any null rejects construction before a field is set.
        if ((null == eventOid) || (null == grid) || (null == event) || (null == selectedEvents)
           || (null == listener))
           {
            throw new IllegalArgumentException("Invalid draw drag operation");
           }

        this.grid = grid;
        this.event = event;
        nbAvailableSlots = 0;
        this.listener = listener;
        this.selectedEvents = selectedEvents;
        this.searchInOtherWeeks = searchInOtherWeeks;
       }

    /**
     * Calcule toutes les disponibilités des colonnes.
     * @param includeOtherWeeks si <code>true</code>, les autres disponibilités sur d'autres
     * semaines seront incluses.
     */
    public synchronized void getAllAvailable(final boolean includeOtherWeeks)
       {
        try
           {
            final int nbColumns = grid.getNbColumns();
            final int vSize = grid.getVSize();
            // One coordinate per grid cell, flattened row by row: with 2 rows and 3 columns, row 1
            // column 2 lands at index 5.
            final ColumnCoord[] columnCoords = new ColumnCoord[vSize * nbColumns];
            EtData etData;
            Column col;
            int index = 0;

            for (int row = 0; row < vSize; row++)
               {
                etData = grid.getTimetable(row);

                for (int column = 0; column < nbColumns; column++)
                   {
                    col = etData.getColumn(column);
                    columnCoords[index++] =
                       new ColumnCoord(col.getEntityOids(), col.getFirstWeek(), col
                          .getFirstDay(), col.getMode());
                   }
               }

            InfoDispo dispo = null;

            // The lookup runs inside a transaction that is always cancelled in finally, even when
            // getInfoDispo throws, so nothing from it is kept.
            TransactionManager.getInstance().beginTransaction();

            try
               {
                dispo = selectedEvents.getInfoDispo(event, columnCoords, includeOtherWeeks);
               }
            finally
               {
                TransactionManager.getInstance().cancelTransaction();
               }

            // If getInfoDispo threw, the exception reaches the outer catch after the cancel; a
            // null dispo fails here and ends the same way.
            final Available[] dispos = dispo.getDispos();

            firstWeek = dispo.getFirstWeek();

            if (null != dispos)
               {
                // Counts every available slot across all cells; null cells add nothing.
                for (int k = 0; k < dispos.length; k++)
                   {
                    if (null != dispos[k])
                       {
                        for (int i = 0; i < dispos[k].size(); i++)
                           {
                            if (dispos[k].isAvailable(i))
                               {
                                nbAvailableSlots++;
                               }
                           }
                       }
                   }
               }

            allDispo = new Available[vSize][nbColumns];

            // Unflattens in the same row-major order used for columnCoords; k only advances when
            // dispos is present.
            for (int k = 0, row = 0; row < vSize; row++)
               {
                for (int column = 0; column < nbColumns; column++)
                   {
                    allDispo[row][column] = (null == dispos) ? null : dispos[k++];
                   }
               }
           }
        catch (final Throwable thr)
           {
            // Any failure leaves allDispo null, and run still passes that null to the listener.
            allDispo = (Available[][]) null;
            LOG.error(thr);
           }
       }

    /**
     * Met à jour les disponibilités en tache de fonds.
     */
    @Override
    public void run()
       {
        // The listener is called from this background thread, not from the Swing event thread.
        getAllAvailable(searchInOtherWeeks);
        listener.drawDrag(allDispo, nbAvailableSlots, firstWeek);
       }
   }
