/*
 * Tree-table model that lets the user pick resource quantities per date for the AND/OR node tree
 * held by a ResourcesEditorManager. Columns start with the displayed fields, read from the node or
 * from a LocalCache filled in bulk by retrieveFields. They are followed by one Kase column per
 * visible date quantity and, in multi-select mode, a final select-all column. getValueAt builds a
 * Kase for each date cell from the manager's current and maximum quantities, and setValueAt writes
 * edits back through the manager's setCurrentQuantity and repaints the panel. Select-all cells are
 * kept per node in rawSelectionMap, which refreshCache clears.
 */
package com.zalmelin.panels;

import com.zalmelin.arrays.IntArray;
import com.zalmelin.cache.LocalCache;
import com.zalmelin.clientmanager.CacheManager;
import com.zalmelin.clientmanager.RMICache;
import com.zalmelin.log.Category;
import com.zalmelin.proxy.ListLockableInfo;
import com.zalmelin.struct.ColoredString;
import com.zalmelin.struct.Course;
import com.zalmelin.struct.CurrentMax;
import com.zalmelin.struct.DateQuantity;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.Kase;
import com.zalmelin.struct.ResourcesEditorManager;
import com.zalmelin.struct.participants.NodeAndOr;
import com.zalmelin.struct.participants.NodeOr;
import com.zalmelin.struct.participants.NodeOrEntity;
import com.zalmelin.treetable.AbstractTreeTableModel;
import com.zalmelin.treetable.TreeNodeAndOr;
import com.zalmelin.widgets.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.TreeNode;

public class ModelSelQuantity extends AbstractTreeTableModel {
    private static final Category LOG = Category.getInstance("com.zalmelin.panels.ModelSelQuantity");
		
	public ModelSelQuantity(JTree aTree, PanelSelQuantity panel,
			ResourcesEditorManager resourcesEditorManager, DateQuantity _selectedDateQuantity, Course aCourse, boolean selectMulti) {
		// The manager's root node is wrapped in a TreeNodeAndOr; setValueAt casts every node it
		// receives to TreeNodeAndOr to reach its NodeAndOr through getSource.
		super(new TreeNodeAndOr(resourcesEditorManager.getRootNode()));
		
		_resourcesEditorManager=resourcesEditorManager;
		selectedDateQuantity=_selectedDateQuantity;
		tree = aTree;
		this.panel = panel;
		course = aCourse;
		isSelectMulti = selectMulti;
		cache = CacheManager.getInstance().getCache(0);
		
        // RESOURCES_ACTIVITY is the first displayed field and the sort field; getValueAt yields
        // null for it, and retrieveFields leaves it out of cache fetches.
        getDisplayedColumns().add(Field.RESOURCES_ACTIVITY);
		sortingField = Field.RESOURCES_ACTIVITY;
	}
	
	/**
	 * Dropping the stored select-all Kase objects makes getValueAt rebuild them from the refreshed
	 * data; the cache's refresh result is returned.
	 */
	public boolean refreshCache() {
		rawSelectionMap.clear();
		return getCache().refresh();
	}

	public int getFolderType() {
		return -1;
	}
	
	public Object getChild(Object parent, int index) {
		TreeNode node = (TreeNode) parent;
		return node.getChildAt(index);
	}
	
	public int getChildCount(Object parent) {
		TreeNode node = (TreeNode) parent;
		return node.getChildCount();
	}
	
	public Class getColumnClass(int column) {
		if (column < getFirstCol())
			return super.getColumnClass(column);
		else
			return Kase.class;
	}
	
	public int getFieldsColumnCount() {
	    return super.getColumnCount();
    }

	/**
	 * With no selected date and no linking there is one column per displayable date quantity,
	 * otherwise a single date column, and multi-select adds the select-all column at the end.
	 * Example: 2 field columns, 5 displayable dates and multi-select give 2 + 5 + 1 = 8 columns;
	 * with a selected date they give 2 + 2 = 4.
	 */
	public int getColumnCount() {
		if (null == getSelectedDateQuantity() && ! getManager().isLinked()) {
		    int i = getManager().getDisplayableDateQuantityCount()  + getFirstCol();
			return isSelectMulti
					? i + 1
					: i;
		} else if (null == getSelectedDateQuantity() && ! getManager().isLinked()) {   
		    return isSelectMulti
		        ? getFirstCol() + 1
		        : getFirstCol();
        }else {
			return isSelectMulti
				? getFirstCol() + 2
				: getFirstCol() + 1;
		}
	}

	/**
	 * Field columns take their header from the superclass; after them, the last column in
	 * multi-select mode is labelled select-all, linked mode shows one all-dates label, and date
	 * columns are named from the RMICache slot and week tables.
	 */
	public String getColumnName(int column) {
		Field field = null;
		if (column < super.getColumnCount()) {
			field = getColumnType(column);
		}
		if (null != field) {
			return super.getColumnName(column);
		} else if (column >= getFirstCol()) {
			if (isSelectMulti && column == getColumnCount()-1){
			    return Context.getContext().get("LabelSelectAll");
			} else {
			    if(getManager().isLinked())
			        return Context.getContext().get("LabelAllDates");
			    else{
				    DateQuantity dq = getVisibleDateQuantity(column - getFirstCol());
					if (null == getSelectedDateQuantity()) {
						String[] slotNames = RMICache.getInstance().getSlotNames();
						// The header runs from the start slot to start plus duration, so a start
						// of 3 and a duration of 2 read slot names 3 and 5.
						return slotNames[dq.getStartSlot()] + " - " + slotNames[dq.getStartSlot() + dq.getDuration()];
					} else {
						// With a selected date the header joins week name, date, start slot name
						// and end slot name with " - ".
						String[] slotNames = RMICache.getInstance().getSlotNames();
						String[] weekNames = RMICache.getInstance().getWeekNames();
						StringBuffer buffer = new StringBuffer();
						buffer.append(weekNames[getSelectedDateQuantity().getWeek()]);
						buffer.append(" - ");
						buffer.append(getSelectedDateQuantity().getDate());
						buffer.append(" - ");
						buffer.append(slotNames[getSelectedDateQuantity().getStartSlot()]);
						buffer.append(" - ");
						buffer.append(slotNames[getSelectedDateQuantity().getStartSlot() + getSelectedDateQuantity().getDuration()]);
						return buffer.toString();
					}
			    }
			}
		} else {
			return "Title not found";
		}
	}
	
	/**
	 * Date columns begin right after the field columns, so a date column index minus this value
	 * gives the index passed to getVisibleDateQuantity.
	 */
	public int getFirstCol() {
		return getFieldsColumnCount();
	}
	private int getIntTEMP() {
		return 99999;
	}
	public ResourcesEditorManager getManager() {
		return _resourcesEditorManager;
	}
		
	public DateQuantity getSelectedDateQuantity() {
		return selectedDateQuantity;
	}
	
	/**
	 * Non-entity rows get an empty value matching the field's type, so String and ColoredString
	 * columns receive an empty string instead of null; other types get null.
	 */
	public Object getEmptyForNode(Field field) {
		if (String.class == field.getType())
			return "";
		else if (ColoredString.class == field.getType())
			return new ColoredString("");
		else
			return null;
	}
	
	/**
	 * Field columns read from entity nodes (type 3), with COEF and LOADFACTOR taken from the node
	 * and other fields from the cache; date columns return Kase cells, and a null result means no
	 * cell is drawn.
	 */
	public Object getValueAt(Object node, int column) {
		Field field = (column < getFirstCol())
			? getColumnType(column)
			: null;
		if (Field.RESOURCES_ACTIVITY == field) {
			return null;
		} else if (Field.COEF == field) {
			NodeAndOr nao = ((TreeNodeAndOr) node).getSource();
			// type 3 nodes are resource entities
			if (3 == nao.getType()) {
				NodeOrEntity resource = (NodeOrEntity) (Object) nao;
				
				// A quantity of 1 shows as an empty string; a quantity of 3 shows as "3".
				if(nao.getQuantity()==1)
				{
					return ""; 
				}
				else
				{
				return Integer.toString(resource.getQuantity());
				}
			} else {
				return getEmptyForNode(field);
			}
		} else if (Field.LOADFACTOR == field) {
			NodeAndOr nao = ((TreeNodeAndOr) node).getSource();
			if (3 == nao.getType()) {
				NodeOrEntity resource = (NodeOrEntity) (Object) nao;
				
				// Likewise a load factor of exactly 1.0 is blank, while 0.5 shows as "0.5".
				if(resource.getLoadFactor()==1)
				{
					return ""; 
				}
				else
				{
				return Double.toString(resource.getLoadFactor());
				}
				
				
			} else {
				return getEmptyForNode(field);
			}
		} else if (null != field) {
			NodeAndOr nao = ((TreeNodeAndOr) node).getSource();
			if (3 == nao.getType()) {
				// A failed cache lookup is logged and the row falls back to the empty value below.
				try {
					return getField(field, (NodeOrEntity) (Object) nao);
				} catch (Throwable t) {
					LOG.error(t);
				}
			}
			return getEmptyForNode(field);
		} else if (column >= getFirstCol()) {
			NodeAndOr source = null;
			if (node instanceof TreeNodeAndOr) {
				source = ((TreeNodeAndOr) node).getSource();
			} else if (node instanceof NodeAndOr) {
				source = (NodeAndOr) node;
			}
			if (null == source) {
				return null;
			} else if (column == getColumnCount() -1 && (!source.isLeaf()||source.getParent().getType()  == 1)) {
				return null;
			} else if (source.isLeaf() || source.getType() == 2) {
				if (isSelectMulti && column == getColumnCount() - 1) {
					int selectCurrent = 0;
					boolean atLeastOneEditable = false;
					// The scan reuses getValueAt for each date column; selectCurrent ends as 1
					// only if every editable cell with maximum 1 is selected, because the first
					// unselected one resets it to 0 and stops the loop. Example: cells selected,
					// selected, unselected give 0.
					for (column = getFirstCol(), selectCurrent = 0, atLeastOneEditable = false; column < getColumnCount() - 1; column++) {
						Object val = getValueAt(node, column);
						if (val instanceof Kase) {
							if (((Kase) val).isEditable()) {
								if (((Kase) val).getMaxQuantity() == 1) {
									atLeastOneEditable = true;
									if (((Kase) val).getSelectedQuantity() > 0) {
										selectCurrent = 1;
									} else {
										selectCurrent = 0;
										break;
									}
								}
							}
						}
					}
					// Without an editable single-quantity cell there is nothing to toggle, so no
					// select-all cell is returned.
					if (!atLeastOneEditable) {
						return null;
					} else {
						// The Kase is stored per node and its state refreshed on every read, so
						// getValueAt and setValueAt work on the same object.
						Kase kase = rawSelectionMap.get(node);
						if (null == kase) {
							kase = new Kase(source, selectCurrent > 0 ? 1 : 0, 1);
							kase.setEditable(true);
							rawSelectionMap.put(node, kase);
						} else {
							kase.setSelectedQuantity(selectCurrent > 0 ? 1 : 0);
						}
						return kase;
					}
				} else {
					DateQuantity dateQuantity = getVisibleDateQuantity(column - getFirstCol());

					int selectCurrent = getManager().getQuantity(dateQuantity, source);
					// A negative quantity from the manager becomes its absolute value plus one,
					// e.g. -2 becomes 3.
					if (selectCurrent < 0) {
						selectCurrent = -selectCurrent;
						selectCurrent++;
					}

					int selectMax = getIntTEMP();
					if (2 != source.getType() && source.isLeaf()) {
						// Children of a type 1 parent are capped at the node's own quantity, and
						// their editability is not set here.
						if (source.getParent().getType() == 1) {
							selectMax = source.getQuantity();
							return new Kase(source, selectCurrent, selectMax);
						} else if (!getManager().isLinked()) {

							selectMax = getManager().getMaxQuantityFor(source, dateQuantity);
							Kase kase = new Kase(source, selectCurrent, selectMax);
							kase.setEditable(isCellEditable(node, column));
							return kase;
						} else {

							// Linked mode ignores the column's date and uses the node's global
							// used and free counts.
							selectCurrent = getManager().getGlobalUsedFor(source);
							selectMax = getManager().getGlobalFreeFor(source, true);
							boolean strekhtru = false;
							// A used count of 0 is drawn struck through, while Integer.MIN_VALUE
							// is passed on unchanged without strike-through.
							switch (selectCurrent) {
							case 0:
								strekhtru = true;
								break;
							case Integer.MIN_VALUE:
								break;
							default:
								// a negative value is shown struck through with its absolute value
								if (selectCurrent < 0) {
									selectCurrent = -selectCurrent;
									strekhtru = true;
								}
								break;

							}

							Kase kase = new Kase(source, selectCurrent, selectMax, strekhtru);
							kase.setEditable(isCellEditable(node, column));
							return kase;
						}
					} else {
						// Unlinked, type 2 and non-leaf entries show their quantity as maximum;
						// linked, they show a status Kase titled with the NodeOk or NodeNotOk
						// text, depending on isOrNodeOkForAll.
						if (!getManager().isLinked()) {
							selectMax = source.getQuantity();
							return new Kase(source, selectCurrent, selectMax);
						} else {
							boolean stake = getManager().isOrNodeOkForAll(source);
							String title = null;
							if (stake) {
								title = Context.getContext().get("NodeOk");
							} else {
								title = Context.getContext().get("NodeNotOk");
							}
							return new Kase(source, !stake, title);
						}
					}
				}
			}
			// Inner nodes other than type 2 get a Kase whose current and maximum both equal the
			// node's quantity.
			Kase k = new Kase(source, source.getQuantity(), source.getQuantity());
			return k;
		} else {
			return null;
		}
	}
	
	/**
	 * The index is checked against the displayable count even when a date is selected; any
	 * in-range index then maps to the selected date, and out-of-range indexes give null.
	 */
	public DateQuantity getVisibleDateQuantity(int column) {
		if (column >= 0 && column < getManager().getDisplayableDateQuantityCount()) {
			if (null == getSelectedDateQuantity())
				return getManager().getDisplayableDateQuantity(column);
			else 
				return getSelectedDateQuantity();
		}
		return null;
	}
	
	public boolean isLockedColumn(int column) {
		if (column < getFirstCol())
			return false;
	
		DateQuantity visibleDateQuantity = getVisibleDateQuantity(column - getFirstCol());
		if (null != visibleDateQuantity) {
			return visibleDateQuantity.isResourcesLocked();
		} else
			return false;
	}

	/**
	 * Checks run in order: global enable flag, field columns, the last column (editable once past
	 * those two), then per-node rules that differ between linked and per-date mode; reaching the
	 * end means editable.
	 */
	public boolean isCellEditable(Object node, int column) {
		if (!isAllEnabled())
			return false;
		if (getFirstCol() > column)
			return false;
		else if (column == getColumnCount() - 1)
			return true;
		else if (node instanceof TreeNodeAndOr) {
			NodeAndOr source = ((TreeNodeAndOr) node).getSource();
			if (null != source) {
				if (source.getParent().getType() == 1 ||source.getType() == 2)
				{
					return false;
				}else if (getManager().isLinked()) {
					// In linked mode, a node with no free quantity and a used count of
					// Integer.MIN_VALUE blocks editing. So do a non-editable node and any locked
					// date quantity.
					if (getManager().getGlobalFreeFor(source, true) == 0 && getManager().getGlobalUsedFor(source) == Integer.MIN_VALUE) {
						return false;
					} else if (!source.isEditable()) {
						return false;
					}
                    for(int i = 0;i<getManager().getDateQuantityCount();i++)
                    {
                        if(getManager().getDateQuantity(i).isResourcesLocked())return false;
                    }
				} else {
					DateQuantity visibleDateQuantity = getVisibleDateQuantity(column - getFirstCol());
					if (null == visibleDateQuantity) {
						return false;
					} else if (source.isWorkflow() && visibleDateQuantity.isBooked()) {
						return false;
					} else if (visibleDateQuantity.isResourcesLocked())
						return false;
					else if (!source.isEditable())
						return false;
					else if (source.getAndOrParent() instanceof NodeOr && ((NodeOr) source.getAndOrParent()).isContinuous()) {
						// Under a continuous OR parent, a lock on any date quantity blocks the
						// whole row, not only the locked column.
						DateQuantity[] dQ = getManager().getDateQuantities();
						if (null != dQ)
							for (int i = 0; i < dQ.length; i++) {
								if (dQ[i].isResourcesLocked())
									return false;
							}
					}
					
					// A cell with no remaining capacity for this date cannot be edited.
					if (getManager().getMaxQuantityFor(source, visibleDateQuantity) <= 0) {
						return false;
					}
				}
			}
		} else {
			return false;
		}
		return true;
	}
	
	public boolean isOk() {
		return getManager().isNodesOk();
	}

	public void setSelectedDateQuantity(DateQuantity dQ) {
		this.selectedDateQuantity = dQ;
	}
	
	/** 
	 * Books resources. In the select-all column the boolean value is applied
	 * to every editable cell of maximum quantity 1; in the other columns the
	 * node's quantity is set for the column's date.
	 * */
	public void setValueAt(Object value, Object aNode, int column) {
		NodeAndOr source = ((TreeNodeAndOr) aNode).getSource();
		if (getFirstCol() > column)
			return;
		if (isSelectMulti && column == getColumnCount() - 1) {
			Boolean selected;
					
			// Non-Boolean values count as false.
			try {
				selected = (Boolean) value;
			} catch (ClassCastException e) {
				selected = new Boolean(false);
			}

			Kase finalKase=null;
			Kase kaseModified = rawSelectionMap.get(aNode);
			
			if (null == kaseModified) {
				finalKase = new Kase(source, selected.booleanValue() ? 1 : 0, 1);
				finalKase.setEditable(true);
				rawSelectionMap.put(aNode, finalKase);
			} else {
				kaseModified.setSelectedQuantity(selected.booleanValue() ? 1 : 0);
			}
			DateQuantity visibleDateQuantity;
			// Cells are judged through getValueAt, so the editability used here is what
			// isCellEditable reports during the loop.
			for (column = getFirstCol(); column < getColumnCount() - 1; column++) {
				Object val = getValueAt(aNode, column);
				if (val instanceof Kase) {
					if (((Kase) val).isEditable()) {
						if (((Kase) val).getMaxQuantity() == 1) {
							visibleDateQuantity = getVisibleDateQuantity(column - getFirstCol());
							getManager().setCurrentQuantity(visibleDateQuantity, source, ((selected.booleanValue() ? 1 : 0)), getManager().isLinked());
						}
					}
				}
			}
			panel.repaint();
			return;
		}

		// A CurrentMax value supplies an exact quantity, a Boolean selects the node's full
		// quantity or 0, and anything else writes 0.
		int qty = 0;
		if (value instanceof CurrentMax) {
			qty = ((CurrentMax) value).getSelectedQuantity();
		} else if (value instanceof Boolean) {
			qty = ((Boolean) value).booleanValue() ? source.getQuantity() : 0;
		}
		DateQuantity visibleDateQuantity = getVisibleDateQuantity(column - getFirstCol());
		getManager().setCurrentQuantity(visibleDateQuantity, source, qty, getManager().isLinked());
		panel.repaint();
	}
	
	public boolean isAllEnabled() {
		return allEnabled;
	}
	
	/**
	 * The panel is repainted only when the flag actually changes.
	 */
	public void setAllEnabled(boolean value) {
		if (allEnabled != value) {
			allEnabled = value;
			panel.repaint();
		}
	}

	public void setSelectMultiEnabled(boolean b) {
		if (isSelectMulti != b) {
			isSelectMulti = b;
			panel.repaint();
		}
	}
	
	private final PanelSelQuantity panel;
	private boolean allEnabled = true;
	
	private Course course;
	private final LocalCache cache;
	private DateQuantity selectedDateQuantity; 
	private ResourcesEditorManager _resourcesEditorManager; 
	private JTree tree;
	/**
	 * Select-all Kase per tree node, filled by getValueAt and setValueAt and cleared by
	 * refreshCache.
	 */
	private HashMap<Object, Kase> rawSelectionMap = new HashMap<>();
	
	private boolean isSelectMulti = true;
	
	public int getRowCount() {
		return 0;
	}
	
	public Object getValueAt(int row, Field field) {
		return null;
	}
	
	public void sort(Field field, boolean inside) throws Exception {
	}
	
	public List getSelection() {
		return null;
	}
	
	public boolean select(ListLockableInfo li) {
		return true;
	}
	
	private LocalCache getCache() {
		return cache;
	}
	
	/**
	 * On a cache miss, retrieveFields fetches all displayed fields for the resources in one call,
	 * and the second lookup's result is returned as is.
	 */
	public Object getField(Field field, NodeOrEntity nodeOrEntity) {
		if (null != nodeOrEntity) {
			Object result = getCache().get(field, nodeOrEntity.getOid());
			if (null != result) {
				return result;
			} else {
				retrieveFields();
				return getCache().get(field, nodeOrEntity.getOid());
			}
		} else {
			return null;
		}
	}

	private void retrieveFields() {
		try {
			// COEF, LOADFACTOR and RESOURCES_ACTIVITY are read from the nodes themselves, so they
			// are removed from the fetch list; with no other fields nothing is fetched.
			List l = new ArrayList(Arrays.asList(getDisplayedTypes()));
			l.remove(Field.RESOURCES_ACTIVITY);
            l.remove(Field.COEF);
            l.remove(Field.LOADFACTOR);
			if (l.isEmpty()) {
				return;
			}
			Field[] fields = new Field[l.size()];
			l.toArray(fields);
			IntArray resources = new IntArray();
			NodeAndOr root = getManager().getRootNode();
			// Oids come from entity children of the root and from every child of root-level OR
			// nodes, which are cast to NodeOrEntity; deeper levels are not visited.
			for(int i=root.getChildCount()-1;i>=0;i--){
			    NodeAndOr nao = root.getChildAt(i);
				        if ((Object) nao instanceof NodeOrEntity) {
						resources.add(((NodeOrEntity) (Object) nao).getOid());
				        } else if (nao instanceof NodeOr) {
					NodeOr nao1 = (NodeOr) nao;
					for (int j = nao1.getChildCount() - 1; j >= 0; j--) {
						NodeAndOr resource = nao1.getChildAt(j);
						resources.add(((NodeOrEntity) (Object) resource).getOid());
					}
				}
			}
			if (! resources.isEmpty()) {
				getCache().refresh(resources.getValues(), fields);
			}
		} catch (Throwable t) {
			LOG.error(t);
		}
	}
	
	/**
	 * The target is ignored; every node maps to the course given to the constructor.
	 */
	public Course getCourseForNode(NodeAndOr target) {
		return course;
	}
	
	/** @return Returns the tree */
	public JTree getTree() {
		return tree;
	}
	
	/**
	 * A row is resolved through the JTree's path for that row; with no tree the result is null.
	 */
	public Object getNodeAtRow(int row) {
		if (null != getTree())
			return getTree().getPathForRow(row).getLastPathComponent();
		else
			return null;
	}
}
