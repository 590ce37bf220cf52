package com.zalmelin.panels;

import com.zalmelin.arrays.IntArray;
import com.zalmelin.cache.LocalCache;
import com.zalmelin.client.ClientProperties;
import com.zalmelin.clientmanager.CacheManager;
import com.zalmelin.fields.StringField;
import com.zalmelin.info.InfoEvent;
import com.zalmelin.list.ColumnList;
import com.zalmelin.list.ModelColumns;
import com.zalmelin.log.Category;
import com.zalmelin.properties.ClientProperty;
import com.zalmelin.proxy.ListCourseInfo;
import com.zalmelin.proxy.ListLockableInfo;
import com.zalmelin.struct.ColoredString;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.PlacedEvents;

import java.awt.Color;
import java.rmi.RemoteException;
import java.util.List;

/**
 * Classe ModelCoursePlaced.
 */
public final class ModelCoursePlaced extends ModelColumns {

    /** Categorie LOG.*/
    private static final Category LOG = Category.getInstance("com.zalmelin.panels.ModelCoursePlaced");

    /** CacheManager. */
    private final LocalCache cache;

    /** Les courses info. */
    private ListCourseInfo courses;

    /** Les events. */
    private InfoEvent[] events;

    /** The number of minutes the object is placed. */
    private int _iNbMinutesPlaced;

    /** The number of minutes the object is not placed. */
    private int _iNbMinutesTrash;

    /**
     * Constructeur.
     */
    public ModelCoursePlaced() {
        super();

        // Event fields are cached by oid, not by row, so cached values stay valid after resorting.
        cache = CacheManager.getInstance().getCache(11);

        final ColumnList columns = getDisplayedColumns();
        columns.add(Field.WEEK);
        columns.add(Field.DAY);
        columns.add(Field.EVENT_DURATION);
        columns.add(Field.BEGIN);
        columns.add(Field.END);
        columns.add(Field.COURSENAME);

        // Rows stay empty until update() runs, so getRowCount is 0. Default order is by week,
        // descending.
        events = new InfoEvent[0];
        sortingField = Field.WEEK;
        sortingAscend = false;
    }

    /**
     * @return the model cache
     */
    public LocalCache getCache() {
        return cache;
    }

    /**
     * Refresh the cache
     *
     * @return <code>true</code> if a refresh happend, <code>false</code>
     *         otherwise
     */
    public boolean refreshCache() {
        return getCache().refresh();
    }

    /**
     * Returns the value of a field. Possibly rafreshs the cache.
     *
     * @param f
     *            The field.
     * @param i
     *            The iLine.
     * @return The object
     */
    public Object getField(final Field f, final int i) {
        final InfoEvent info = getEventInfoAt(i);
        // i is a row index; the cache is keyed by that row's event oid.
        Object result = getCache().get(f, info.getOid());
        if (null != result) {
            return result;
        }
        // On a miss, every displayed field is fetched for a batch of rows starting at i, then the
        // cache is read again.
        retrieveFields(i, getDisplayedColumns().getTypes());

        return getCache().get(f, info.getOid());
    } // getField(f, i)

    /**
     * Rafraichis les champs.
     *
     * @param i
     *            Ligne
     * @param fields
     *            types de champs
     */
    private void retrieveFields(final int i, final Field[] fields) {
        try {
            // recherche des ids des siblings + l'objet current
            final int[] ids = getSiblingOids(i);
            if (null != ids) {
                getCache().refresh(ids, fields);
            }
        } catch (final Throwable t) {
            LOG.error(t);
        }
    }

    /**
     * Renvoie les ids des freres de l'objet position.
     *
     * @param position
     *            position.
     * @return position.
     */
    private int[] getSiblingOids(final int position) {
        final int start = position;

        final int feedSize = ClientProperties.getInstance().getInt(ClientProperty.FEED_SIZE);
        // The batch runs forward from the requested row and stops at the last row. With 100 rows,
        // feed size 20 and row 90, rows 90 to 99 give 10 oids.
        final int end = (start + feedSize > getRowCount()) ? getRowCount() : start + feedSize;
        final IntArray result = new IntArray(end - start);

        for (int i = start; i < end; i++) {
            result.add(getEventInfoAt(i).getOid());
        }
        return result.getValues();
    }

    /**
     * Retourne la classe correpondant à la colonne.
     *
     * @param column
     *            la colonne.
     */
    public Class getColumnClass(final int column) {
        // String columns are declared as ColoredString because getValueAt wraps their values in a
        // colour.
        final Class ctype = getDisplayedColumns().get(column).getClassType();
        if (ctype == StringField.class) {
            return ColoredString.class;
        }
        return ctype;
    }

    /**
     * Renvoie l'event à la position voulue.
     *
     * @param rowIndex
     *            la ligne.
     * @return l'event.
     */
    public InfoEvent getEventInfoAt(final int rowIndex) {

        if (null == events) {
            return null;
        }
        // rowIndex must be below getRowCount().
        return events[rowIndex];
    }

    /**
     * Renvoie le nombre de minutes placés.
     *
     * @return le nombre de minutes placés.
     */
    public int getNbMinutesPlaced() {
        return _iNbMinutesPlaced;
    }

    /**
     * Renvoie le nombre total de minutes
     *
     * @return le nombre total de minutes
     */
    public int getNbMinutesTotal() {
        // Placed plus unplaced minutes: 90 and 30 give 120.
        return _iNbMinutesPlaced + _iNbMinutesTrash;
    }

    /**
     * Renvoie le nombre de minutes non placés.
     *
     * @return le nombre de minutes non placés.
     */
    public int getNbMinutesTrash() {
        return _iNbMinutesTrash;
    }

    /**
     * Renvoie le nombre de lignes.
     *
     * @return le nombre de lignes.
     */
    public int getRowCount() {
        return events.length;
    }

    /**
     * Renvoie la value d'une cellue.
     *
     * @param rowIndex
     *            la ligne.
     * @param field
     *            la colonne (le champ).
     * @return la value de la cellule
     */
    public Object getValueAt(final int rowIndex, final Field field) {
        Object value = getField(field, rowIndex);
        if (value instanceof StringField) {
            boolean placed = events[rowIndex].isPlaced();
            // Placed events are drawn black, unplaced ones red.
            value = new ColoredString(placed ? Color.black : Color.red, value.toString());
        } // if
        return value;
    }

    /**
     * Indique si l'event est places.
     *
     * @param rowIndex
     *            la ligne.
     * @return vrai si l'event est places.
     */
    public boolean isEventPlaced(final int rowIndex) {
        return events[rowIndex].isPlaced();
    }

    /**
     * Trie les colonnes
     *
     * @param field
     *            champ a trier
     * @param ascend
     *            vrai si croissant, faux si décressant
     */
    public void sort(final Field field, final boolean ascend) throws Exception {
        Field realField = field;
        // correction pour les colonnes avec récupération de valeurs complexes
        if (Field.WEEK == field) {
            realField = Field.WEEK_ID;
        } else if (Field.DAY == field) {
            realField = Field.ABSOLUTE_SLOT;
        }

        sortingField = realField;
        sortingAscend = ascend;
        // Sorting reloads the events from the courses in the new order; the local array is not
        // reordered.
        update();
    }

    /**
     * Mas à jour les informations.
     *
     * @param infoCourseList
     *            Info sur le cours.
     * @throws RemoteException
     *             Erreur de connexion
     */
    public void update(final ListCourseInfo infoCourseList) throws RemoteException {
        courses = infoCourseList;
        update();
    }

    /**
     * Met à jour les informations.
     *
     * @throws RemoteException
     *             Erreur de connexion
     */
    private void update() throws RemoteException {
        // No courses, or an empty list, clears the totals and the rows.
        if ((null == courses) || (0 == courses.size())) {
            _iNbMinutesPlaced = 0;
            _iNbMinutesTrash = 0;
            events = new InfoEvent[0];
        } else {
            PlacedEvents placedEvents = courses.getList().getAllEvents(sortingField, sortingAscend);
            _iNbMinutesPlaced = placedEvents.getMinutePlaced();
            _iNbMinutesTrash = placedEvents.getMinuteTrash();
            events = placedEvents.getEvents();
        }
    } // update

    /**
     * Pas de selection multiple.
     *
     * @return <code>null</code>
     */
    public List getSelection() {
        return null;
    } // getSelection

    /**
     * Selectionne un element.
     *
     * @param info
     *            Information
     * @return vrai
     */
    public boolean select(final ListLockableInfo info) {
        return true;
    }
}
