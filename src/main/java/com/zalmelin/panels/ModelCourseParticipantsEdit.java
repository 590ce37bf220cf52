package com.zalmelin.panels;

import com.zalmelin.arrays.IntArray;
import com.zalmelin.cache.LocalCache;
import com.zalmelin.clientmanager.CacheManager;
import com.zalmelin.clientmanager.TransactionManager;
import com.zalmelin.collections.MyHashTable;
import com.zalmelin.fields.BooleanField;
import com.zalmelin.fields.ColorField;
import com.zalmelin.fields.DateField;
import com.zalmelin.fields.DateHourField;
import com.zalmelin.fields.HourField;
import com.zalmelin.fields.IntegerField;
import com.zalmelin.info.InfoCosts;
import com.zalmelin.list.ColumnList;
import com.zalmelin.list.ModelColumns;
import com.zalmelin.log.Category;
import com.zalmelin.proxy.ListCourseInfo;
import com.zalmelin.proxy.ListLockableInfo;
import com.zalmelin.struct.ColoredString;
import com.zalmelin.struct.Course;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.participants.NodeAnd;
import com.zalmelin.struct.participants.NodeAndOr;
import com.zalmelin.struct.participants.NodeOr;
import com.zalmelin.struct.participants.NodeOrChild;
import com.zalmelin.struct.participants.NodeOrEntity;
import com.zalmelin.struct.participants.NodeOrList;
import com.zalmelin.widgets.Context;

import java.awt.Color;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/**
 * Classe Model d'un Panel Of Course Events.
 */
public class ModelCourseParticipantsEdit extends ModelColumns {

	/** Categorie Log. */
	private static final Category LOG = Category
			.getInstance("com.zalmelin.panels.ModelCourseParticipantsEdit");

	/** String contenant des espaces pour simuler une tabulation dans un JTree */
	private static final String SPACES_TAB = "          ";

	/** Hashtable des types. */
	private static MyHashTable typesCustom;

	/** Les NodeAndOrs. */
	private NodeAndOr[] nodeAndOrs;

	/** Panel mère (Panel Edition Cours --> Onglet Partiipants). */
	private PanelCourseParticipantsEdit panelCourseParticipEdit;

	/** Les couts du charge. */
	private InfoCosts costs;

	/** Le count. */
	private int rowCount;

	/** CacheManager. */
	private final LocalCache cache;

	/** Hashtable des Quantites (Lors du choix des Charge - InfoCost). */
	private final Hashtable quantities = new Hashtable();

	/** Les Types. */
	private static final MyHashTable types = new MyHashTable();
	static {

		// Keys 1 to 8 are entity type codes as returned by getEntityType(). The values are labels
		// read from the Context once, when the class loads. getSpecPath uses these labels.
		types.put(new Integer(2), Context.getContext().get("type.Teacher"));
		types.put(new Integer(1), Context.getContext().get("type.Students"));
		types.put(new Integer(3), Context.getContext().get("type.Classroom"));
		types.put(new Integer(4), Context.getContext().get("type.Resource"));
		types.put(new Integer(5), Context.getContext().get("type.Category5"));
		types.put(new Integer(6), Context.getContext().get("type.Category6"));
		types.put(new Integer(7), Context.getContext().get("type.Category7"));
		types.put(new Integer(8), Context.getContext().get("type.Category8"));
	}

	static {
		typesCustom = new MyHashTable();
		// Same entity type keys as types, but with the labels that getNodeORValueAt puts inside
		// OR-node titles.
		typesCustom.put(new Integer(2), Context.getContext().get(
				"type.CourseParticipantsTeacher"));
		typesCustom.put(new Integer(1), Context.getContext().get(
				"type.CourseParticipantsStudent"));
		typesCustom.put(new Integer(3), Context.getContext().get(
				"type.CourseParticipantsClassroom"));
		typesCustom.put(new Integer(4), Context.getContext().get(
				"type.CourseParticipantsResource"));
		typesCustom.put(new Integer(5), Context.getContext().get(
				"type.CourseParticipantsCategory5"));
		typesCustom.put(new Integer(6), Context.getContext().get(
				"type.CourseParticipantsCategory6"));
		typesCustom.put(new Integer(7), Context.getContext().get(
				"type.CourseParticipantsCategory7"));
		typesCustom.put(new Integer(8), Context.getContext().get(
				"type.CourseParticipantsCategory8"));
	}

	/**
	 * Constructeur.
	 * 
	 * @param panel
	 *            Panel parent
	 */
	public ModelCourseParticipantsEdit(final PanelCourseParticipantsEdit panel,
			final NodeAndOr[] nodes, final InfoCosts infoCosts, final ListCourseInfo courses) {
		super();

		// Must be set before update() below, because initData() reaches the course through
		// getMainPanel() while computing quantities.
		this.panelCourseParticipEdit = panel;

		// Colonnes
		final ColumnList columns = getDisplayedColumns();
		columns.add(Field.COLOR);
		columns.add(Field.COURSE_PARTICIPANTS_TITLE);

		// Cache Manager ?
		cache = CacheManager.getInstance().getCache(0);

		// Fills nodeAndOrs, costs, rowCount and quantities. Every getter below relies on these.
		update(nodes, infoCosts, courses);
	}

	/**
	 * @return the main panel attached to this model
	 */
	private PanelCourseParticipantsEdit getMainPanel() {
		return panelCourseParticipEdit;
	}

	/**
	 * @param courses
	 *            info of all the courses
	 */
	public void update(final NodeAndOr[] nodes, final InfoCosts infoCosts,
			final ListCourseInfo courses) {
		// Replaces nodes and costs, then rebuilds the row count and quantities. getNodeAt reads
		// nodeAndOrs directly, so both must change together here.
		nodeAndOrs = nodes;
		costs = infoCosts;
		initData();
	}

	/**
	 * @return the currently observed Course
	 */
	private Course getCourse() {
		return getMainPanel().getCourse();
	}

	/**
	 * Retourne la classe correpondant à la colonne.
	 * 
	 * @param column
	 *            la colonne.
	 */
	public Class getColumnClass(final int column) {
		// Name columns render as ColoredString. Every other column uses its field's own value
		// class.
		final Field type = getDisplayedColumns().get(column).getType();
		if (!type.equals(Field.NAME)) {
			return type.getType();
		}
		return ColoredString.class;
	}

	/**
	 * Initialise les donnees a afficher. Calcul les nombres de lignes par
	 * dossiers.
	 */
	private void initData() {
		int i = 0;

		// Row layout: each node takes one row, then one row per child, and every node after the
		// first is preceded by an empty row. n nodes give 2n - 1 + total children; nodes with 2
		// and 3 children give 2*2 - 1 + 5 = 8 rows. Null or empty nodes give 0.
		rowCount = 0;
		if ((null != nodeAndOrs) && (nodeAndOrs.length > 0)) {
			// The decrement offsets the empty row counted for the first node, which has none.
			rowCount--;//Pour ne pas afficher le node.type.imper
			for (i = 0; i < nodeAndOrs.length; i++) {
				rowCount++; // Première ligne = Node.type.imper
				rowCount++; // Deuxieme ligne = Node Petite bulle du milieu
				rowCount += nodeAndOrs[i].getChildCount(); // Puis Noeud
				// Virtuel+Enfants
			}
		}

		// Recupere les quantites
		quantities.clear();
		Course course;
		// Empty rows give null from getNodeAt and fail every instanceof, so only OR, entity and
		// list rows get a quantity.
		for (int j = 0; j < getRowCount(); j++) {
			final NodeAndOr node = getNodeAt(j);
			if (((Object) node instanceof NodeOrEntity) //
					|| ((Object) node instanceof NodeOrList) //
					|| (node instanceof NodeOr)) {

				// Every such node gets an entry, 0 when the remote call fails. The title and
				// number cells unbox it without a null check, so this loop must reach all of them.
				int qty = 0;
				try {
					course = getCourse();
					qty = course.getMaxQuantity(TransactionManager.getInstance().getId(), node
							.getId(), node.isWorkflow());
				} catch (final RemoteException e) {
					LOG.error(e);
				}
				quantities.put(node, new Integer(qty));

			}
		}
	}

	/**
	 * Retourne le nombre de lignes.
	 * 
	 * @return le nombre de lignes.
	 */
	public int getRowCount() {
		return rowCount;
	}

	/**
	 * @return the ET node if any, <code>null</code> otherwise
	 */
	public NodeAnd getNodeAnd() {
		NodeAnd result = null;

		if (null != nodeAndOrs) {
			for (int i = 0; i < nodeAndOrs.length; i++) {
				// Type 1 marks the AND node; the first one found is returned.
				if (1 == nodeAndOrs[i].getType()) {
					return (NodeAnd) nodeAndOrs[i];
				} // if
			} // for
		} // if

		return result;
	} // getNodeAnd

	/**
	 * @param rowIndex
	 *            row number of the desired node
	 * @return the Node at the given row
	 */
	public NodeAndOr getNodeAt(final int rowIndex) {

		// Walks the layout counted in initData. With child counts 2 and 3: row 0 is node 0, rows
		// 1-2 its children, row 3 empty (null), row 4 node 1, rows 5-7 its children. Rows past the
		// end give null. nodeAndOrs must not be null.
		boolean premiereLigne = true;
		int childrenCount = 0;
		int index = -1;
		for (int i = 0; i < nodeAndOrs.length; i++) {
			// Teste si premiere ligne apres le type.imper
			if ((!premiereLigne) && (++index == rowIndex)) {
				// From the second node on, the row before each node is empty.
				return null;
			}

			// Teste si type.imper "X Impose"
			if (++index == rowIndex) {
				return nodeAndOrs[i];
			}

			// Teste si Virtuel
			if (index + nodeAndOrs[i].getChildCount() >= rowIndex) {
				// rowIndex - index - 1 is the child position: with index 4 and row 6, child 1.
				return nodeAndOrs[i].getChildAt(rowIndex - index - 1);
			}
			index += nodeAndOrs[i].getChildCount();

			if ((0 == childrenCount) //
					|| ((0 != childrenCount) && (i > 0))) {
				premiereLigne = false;
			}
		}
		return null;
	}

	/**
	 * Retourne l'index dans la table des couts de fa table
	 * 
	 * @param fieldCost
	 *            le champ a comparer.
	 * @return l'index dans la table des couts.
	 */
	private int getCostIndex(final Field fieldCost) {

		// Gives the position of the cost in costs, or -1 when there are no costs or the field is
		// not a cost. Callers pass the position to getCostId.
		if (null != costs) {
			for (int i = 0; i < costs.getCount(); i++) {
				if (fieldCost.equals(costs.getCostField(i))) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Indique si la cellule est editable.
	 * 
	 * @param rowIndex
	 *            le rang de la ligne.
	 * @param columnIndex
	 *            le rang de la colonne.
	 * @return vrai si la cellule est editable.
	 */
	public boolean isCellEditable(final int rowIndex, final int columnIndex) {

		// Recup field
		final Field field = getDisplayedColumns().get(columnIndex).getType();

		// Si facteur de charge
		if (Field.LOADFACTOR == field) {
			// Editability depends on the column only, so header and empty rows count too.
			// setValueAt ignores rows that are not NodeOrChild.
			return true;
		}

		// Si cout
		if (null != costs) {
			for (int i = 0; i < costs.getCount(); i++) {
				final Field fieldCost = costs.getCostField(i);
				if (field.equals(fieldCost)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Recupere le path de l'entite.
	 * 
	 * @param node
	 *            l'entite.
	 * @return son path.
	 */
	public String getSpecPath(final NodeOrEntity node) {
		// -1 means no entity type and gives an empty path. Any other value must be a key of types.
		final int typeNodeOrEntity = node.getEntityType();
		if (-1 != typeNodeOrEntity) {
			final StringBuffer sb = new StringBuffer((String) types.get(new Integer(
					typeNodeOrEntity)));
			// Si entite, ajout du path
			if (3 == node.getType()) {
				final String path = node.getPath();
				if ((null != path) && (0 != path.length())) {
					sb.append('\\');
					sb.append(path);
				}
			}
			return sb.toString();
		}
		return "";
	}

	/**
	 * Pas de selection multiple.
	 */
	public List getSelection() {
		return null;
	}

	/**
	 * Selectionne un element.
	 * 
	 * @param info
	 *            l'Element
	 * @return false, pas de selection possible.
	 */
	public boolean select(final ListLockableInfo info) {
		return false;
	}

	/**
	 * Rien, rien sauf les valeurs de DB
	 */
	public void sort(final Field field, final boolean ascend) throws Exception {
		// Needed by ModelColumns
	}

	/**
	 * Donne la value associe au code du context.
	 * 
	 * @param key
	 *            la cle du context.
	 * @return la value correpondante.
	 */
	private String get(final String key) {
		return Context.getContext().get(key);
	}

	/**
	 * Affiche les colonnes d'après leurs types.
	 * 
	 * @param fields
	 */
	public void showColumns(final Field[] fields) {
		super.showColumns(fields);
	}

	/**
	 * Recupere la value d'une cellule.
	 * 
	 * @param rowIndex
	 *            la ligne.
	 * @param field
	 *            le type du champ.
	 * @return la value de la cellule.
	 */
	public Object getValueAt(final int rowIndex, final Field field) {

		// Recherche le Noeud par la Ligne (rowIndex)
		final NodeAndOr node = getNodeAt(rowIndex);
		// Node types: 3 entity, 4 list, 2 OR, 1 AND. Empty rows and other types fall through to
		// the defaults below.
		Object result = null;
		if (null != node) {
			switch (node.getType()) {
				case 3:
					result = getNodeOrEntityValueAt((NodeOrEntity) (Object) node, field);
					break;
				case 4:
					result = getNodeOrListValueAt((NodeOrList) (Object) node, field);
					break;
				case 2:
					result = getNodeORValueAt((NodeOr) node, field);
					break;
				case 1:
					result = getNodeANDValueAt((NodeAnd) node, field);
					break;
			} //switch
		} //if

		// Si pas trouve ==> Valeur par defaut

		if (null == result) {
			// A cell with no value gets an empty value of its column class. Colour cells are the
			// one case left null.
			final Class cls = field.getType();
			if (cls == BooleanField.class) {
				result = BooleanField.get(false);
			} else if (cls == DateField.class) {
				result = new DateField();
			} else if (cls == HourField.class) {
				result = new HourField();
			} else if (cls == DateHourField.class) {
				result = new DateHourField();
			} else if (cls == ColorField.class) {
				result = null;
			} else {
				result = new ColoredString("");
			}
		}

		return result;
	} //getValueAt

	/**
	 * Recupere la value d'une cellule correspondant a un Node AND.
	 * 
	 * @param node
	 *            le node.
	 * @param field
	 *            le type du champ.
	 * @return la value de la cellule.
	 */
	public Object getNodeANDValueAt(final NodeAnd node, final Field field) {
		// The AND node fills only the title. Without children its label ends with "...", otherwise
		// with the field separator.
		if (Field.COURSE_PARTICIPANTS_TITLE == field) {
			final StringBuffer result = new StringBuffer();

			if (0 == node.getChildCount()) {
				// Si pas de Noeud and, 1 seul Noeud OR
				result.append(get("LabelImpose") + "...");
			} else {
				result.append(get("LabelImpose") + get("LabelFieldSep"));
			}
			return new ColoredString(result.toString(), false, true);
		}
		return null;
	}

	/**
	 * Recupere la value d'une cellule correspondant a un Node OR.
	 * 
	 * @param node
	 *            le node.
	 * @param field
	 *            le type du champ.
	 * @return la value de la cellule.
	 */
	public Object getNodeORValueAt(final NodeOr node, final Field field) {
		if (Field.COURSE_PARTICIPANTS_TITLE == field) {
			final StringBuffer result = new StringBuffer();

			// A virtual OR node shows only the choose label. Otherwise the title holds the verb,
			// quantity, entity type label, an optional continuous marker and the among label.
			if (node.isVirtual()) {
				// Si Noeud NodeOr Virtuel, dire "Choisir..."
				result.append(get("LabelChoose") + "...");
			} else {
				if (node.isWorkflow()) {
					result.append(get("LabelRequestOf"));
				} else {
					result.append(get("LabelChoose"));
				} //if

				result.append(" " + node.getQuantity());

				final int etype = node.getEntityType();
				if (-1 != etype) {
					result.append(" " + typesCustom.get(new Integer(etype)));
				}

				if (node.isContinuous()) {
					result.append(" (" + get("Labeland") + " " + get("LabelContinuous") + ")");
				}
				result.append(" " + get("LabelAmong") + get("LabelFieldSep"));
			}
			return new ColoredString(result.toString(), false, true);
		} else if ((Field.NUMBER == field) && (!node.isVirtual())) {
			// Shows the maximum quantity fetched in initData, not node.getQuantity(). Virtual OR
			// nodes leave this cell to the default.
			final int qty = ((Integer) quantities.get(node)).intValue();
			return new IntegerField(qty);
		}
		return null;
	}

	/**
	 * Recupere la value d'une cellule correspondant a un NodeOrEntity. A faire
	 * Cost_list
	 * 
	 * @param node
	 *            le node.
	 * @param field
	 *            le type du champ.
	 * @return la value de la cellule.
	 */
	public Object getNodeOrEntityValueAt(final NodeOrEntity node, final Field field) {

		if (Field.COURSE_PARTICIPANTS_TITLE == field) {
			final Color color = Color.black;
			String title = "";
			final int type = node.getParent().getType();

			int required = node.getQuantity();
			int available = ((Integer) quantities.get(node)).intValue();

			if (1 == type) {
				// Si parent est un NodeAnd

				final StringBuffer sb = new StringBuffer();
				sb.append(SPACES_TAB); // tabulation
				// Under an AND parent the count is hidden only when required and available are
				// both 1. The among part appears when more are available: required 2, available 5
				// gives " 2 <name> <LabelAmong> 5".
				if ((1 != required) || (1 != available)) {
					sb.append(" " + required);
				}
				sb.append(" " + node.toString());
				if (available > required) {
					sb.append(" " + get("LabelAmong") + " " + available);
				} // if
				title = sb.toString();

			} else if (2 == type) {
				// Si parent est un NodeOr

				final StringBuffer sb = new StringBuffer();
				sb.append(SPACES_TAB); // tabulation
				sb.append(node.toString());
				// Under an OR parent the set size is shown only when required differs from 1.
				if ((required > 1) || (required < 1)) {
					sb.append(" (" + get("LabelSet") + " " + required + ")");
				}
				title = sb.toString();

			} else {
				// Any other parent type leaves the title empty.
				LOG.debug("Mustn't be here");
			}
			return new ColoredString(color, title);

		} else if (Field.LOADFACTOR == field) {
			return new ColoredString(Color.black, Double.toString(node.getLoadFactor()));

		} else if (Field.RECIPIENT == field) {
			final String sRecipient = node.getRecipient();
			return new ColoredString(Color.black, sRecipient);

		} else if (Field.NECESSARY == field) {
			return BooleanField.get(node.isNecessary());

			// Si c'est un cout
		} else {
			// Cost columns are tested before name and path. The cost id, not the column position,
			// selects the multiplier.
			final int pos = getCostIndex(field);
			if (pos > -1) {
				final int no = costs.getCostId(pos);

				return new ColoredString(Color.black, Double.toString(node.getCostMultiplier(no)));
			}

			// Si nom
			else if (Field.NAME == field) {
				return new ColoredString(Color.black, node.toString());

			}

			// Si Path
			else if (Field.PATH == field) {
				return getSpecPath(node);
			}

			// Autre type???
			else {
				// Other columns come from the cache by entity oid. A miss triggers a batch fetch.
				return getField(field, node.getOid());
			}
		}
	}

	/**
	 * Recupere la value d'une cellule correspondant a un NodeOrList.
	 * 
	 * @param node
	 *            le node.
	 * @param field
	 *            le type du champ.
	 * @return la value de la cellule.
	 */
	public Object getNodeOrListValueAt(final NodeOrList node, final Field field) {

		if (Field.COURSE_PARTICIPANTS_TITLE == field) {
			final Color color = Color.black;
			String title = "";
			final int type = node.getParent().getType();

			int required = node.getQuantity();
			int available = ((Integer) quantities.get(node)).intValue();

			if (1 == type) {
				// Si parent est un NodeAnd

				final StringBuffer sb = new StringBuffer();
				sb.append(SPACES_TAB); // tabulation
				if ((1 != required) || (1 != available)) {
					sb.append(" " + required);
				}
				sb.append(" " + node.toString());
				if (available > required) {
					sb.append(" " + get("LabelAmong") + " " + available);
				} // if
				title = sb.toString();

			} else if (2 == type) {
				// Si parent est un NodeOr

				final StringBuffer sb = new StringBuffer();
				sb.append(SPACES_TAB); // tabulation
				sb.append(node.toString());
				// The LabelList marker sets lists apart from entities under an OR parent.
				sb.append(" (" + get("LabelList") + ")");
				if ((required > 1) || (required < 1)) {
					sb.append(" (" + get("LabelSet") + " " + required + ")");
				}
				title = sb.toString();

			} else {
				LOG.debug("Mustn't be here");
			}
			return new ColoredString(color, title);

		} else if (Field.LOADFACTOR == field) {
			return new ColoredString(Color.black, Double.toString(node.getLoadFactor()));

		} else if (Field.RECIPIENT == field) {
			final String sRecipient = node.getRecipient();
			return new ColoredString(Color.black, sRecipient);

		} else if (Field.NECESSARY == field) {
			return BooleanField.get(node.isNecessary());

			// Si c'est un cout
		} else {
			final int pos = getCostIndex(field);
			if (pos > -1) {
				final int no = costs.getCostId(pos);

				return new ColoredString(Color.black, Double.toString(node.getCostMultiplier(no)));
			}

			// Si nom
			else if (Field.NAME == field) {
				return new ColoredString(Color.black, node.toString());

			}

			// Autre type???
			else {
				// Lists have no path or cached fields. getValueAt turns this null into the column
				// default.
				return null;
			}
		}
	}

	/**
	 * Met a jour value d'une cellule.
	 * 
	 * @param aValue
	 *            la value d'origine.
	 * @param rowIndex
	 *            la ligne.
	 * @param field
	 *            le type du champ.
	 */
	public void setValueAt(final Object aValue, final int rowIndex, final Field field) {

		// Recherche le Noeud par la Ligne (rowIndex)
		final NodeAndOr node = getNodeAt(rowIndex);

		// Verifie s'il s'agit d'une entite
		if ((Object) node instanceof NodeOrChild) {
			// Empty rows give null, which fails the instanceof, so edits there are dropped
			// silently. Inside, only a null field reaches the exception.
			final NodeOrChild nodeEntity = (NodeOrChild) (Object) node;

			if ((null != field) && (null != node)) {
				setValueAt(aValue, nodeEntity, field);
			} else {
				throw new NullPointerException("Cannot set Value : Field or Node not found");
			}
		} // if

	}

	/**
	 * Met a jour value d'une cellule.
	 * 
	 * @param aValue
	 *            la value d'origine.
	 * @param nodeEntity
	 *            le noeud.
	 * @param field
	 *            le type du champ.
	 */
	public void setValueAt(final Object aValue, final NodeOrChild nodeEntity, final Field field) {
		// Si facteur de charge
		if (Field.LOADFACTOR == field) {
			// Columns other than load factor or a cost are ignored.
			updateLoadFactor(nodeEntity, aValue);
		} else {
			final int pos = getCostIndex(field);
			if (pos > -1) {
				final int no = costs.getCostId(pos);

				updateCost(nodeEntity, aValue, no);
			}
		}
	}

	/**
	 * Met a jour le facteur de charge.
	 * 
	 * @param currentNode
	 *            le noeud.
	 * @param aValue
	 *            la value d'origine.
	 */
	private void updateLoadFactor(final NodeOrChild currentNode, final Object aValue) {

		final double prevLF = currentNode.getLoadFactor();

		double newLF;
		try {
			// A comma is accepted as decimal separator, so "1,5" becomes 1.5. Unparsable or null
			// input becomes 0, as do negative values.
			newLF = Double.parseDouble(aValue.toString().replace(',', '.'));
		} catch (final Throwable t) {
			newLF = 0;
		}
		if (newLF < 0) {
			newLF = 0;
		}
		// Nothing is saved when the value is unchanged. If saving fails, the node is set back to
		// the previous load factor.
		if (newLF != prevLF) {
			try {
				getMainPanel().saveLoadFactor(currentNode, newLF);
			} catch (final Exception e) {
				LOG.error(e);
				currentNode.setLoadFactor(prevLF);
			}
		}
	} // updateLoadFactor

	/**
	 * Met a jour le cout.
	 * 
	 * @param currentNode
	 *            le noeud.
	 * @param aValue
	 *            la value d'origine.
	 * @param costNo
	 *            le cout a mettre a jour.
	 */
	private void updateCost(final NodeOrChild currentNode, final Object aValue, final int costNo) {
		final double prevCost = currentNode.getCostMultiplier(costNo);

		double newCost;
		try {
			// Same parsing and clamping as the load factor, but parse failures are logged.
			newCost = Double.parseDouble(aValue.toString().replace(',', '.'));
		} catch (final Throwable t) {
			LOG.error(t);
			newCost = 0;
		}
		if (newCost < 0) {
			newCost = 0;
		}

		// Unchanged costs are not saved. On failure the node gets the previous multiplier back.
		if (newCost != prevCost) {
			try {
				getMainPanel().saveCost(currentNode, costNo, newCost);
			} catch (final Exception e) {
				LOG.error(e);
				currentNode.setCostMultiplier(costNo, prevCost);
			}
		}
	}

	/**
	 * Retourne le cache.
	 * 
	 * @return le cache.
	 */
	private LocalCache getCache() {
		return cache;
	}

	public boolean refreshCache() {
		return getCache().refresh();
	}

	/**
	 * Retourne la value d'un champ et le met en cache.
	 * 
	 * @param field
	 *            le type de champ.
	 * @param oid
	 *            l'id a rafraichir.
	 * @return la value corresponate au champ
	 */
	public Object getField(final Field field, final int oid) {
		// Get du cache
		Object result = getCache().get(field, oid);
		// A miss refreshes all entity rows in one batch, then reads again. The result can still be
		// null if the fetch failed.
		if (null != result) {
			return result;
		}

		// Rafraichir
		retrieveFields();

		// Re-retourne le resultat du cache
		return getCache().get(field, oid);
	}

	/**
	 * Rafraichis les champs.
	 */
	private void retrieveFields() {
		try {
			// Recherche les NodeEntity dans NodeAndOrs
			final List fieldsArray = new ArrayList(Arrays.asList(getDisplayedTypes()));
			// These columns are computed from the node itself, so they are not fetched. If no
			// other column is shown, no request is made.
			fieldsArray.remove(Field.COURSE_PARTICIPANTS_TITLE);
			fieldsArray.remove(Field.RECIPIENT);
			fieldsArray.remove(Field.NECESSARY);
			fieldsArray.remove(Field.LOADFACTOR);
			// Si vide ==> return --> inutile de faire des requetes inutiles
			if (fieldsArray.isEmpty()) {
				return;
			}

			final Field[] fields = new Field[fieldsArray.size()];
			fieldsArray.toArray(fields);

			final int rowCount = getRowCount();
			NodeAndOr node;
			final IntArray ids = new IntArray();
			for (int i = 0; i < rowCount; i++) {
				node = getNodeAt(i);
				// Only entity rows (type 3) have an oid to fetch.
				if ((null != node) && (3 == node.getType())) {
					ids.add(((NodeOrEntity) (Object) node).getOid());
				}
			}
			final int[] idlines = ids.getValues();
			getCache().refresh(idlines, fields);
		} catch (final Throwable t) {
			// Errors are only logged. getField then returns null and the cell shows its default.
			LOG.error(t);
		}
	}
}
