/*
 * Table model for log entries, shown by default in date, action, user and object columns and
 * sorted by date. update stores the given list and, when events are supplied, keeps only entries
 * whose session and repetition match one of them, then re-sorts with the stored field and order.
 * Table row indices map to positions in that sorted list. The getData methods use them to fetch
 * the full log entry through the session and pass its XML to a parser. getDataEvent builds an HTML
 * fragment from an XML element and checks each listed resource against the project at the log's
 * date.
 */
package com.zalmelin.panels;

import com.zalmelin.clientmanager.RMICache;
import com.zalmelin.list.ColumnList;
import com.zalmelin.list.ModelColumns;
import com.zalmelin.log.Category;
import com.zalmelin.proxy.ListLockable;
import com.zalmelin.server.Identifier;
import com.zalmelin.struct.EtEvent;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.LogStruct;
import com.zalmelin.struct.Project;
import com.zalmelin.triggers.AdeAction;
import com.zalmelin.widgets.Context;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.jdom.Element;

public class ModelLogs extends ModelColumns {
	/** Defined logger */
	private static final Category			 LOG = Category.getInstance("com.zalmelin.panels.ModelProjects");

	/**
	 * May be null after update is given null; getRowCount then returns 0 and sort does nothing
	 * beyond storing its arguments.
	 */
	private ArrayList<LogStruct>			 logs;

	/**
	 * Shared by getValueAt for the date column: day/month/year with 24-hour time.
	 */
	private SimpleDateFormat				 formater;
	
	/**
	 * Filled on first use by getProject from the RMI cache, then reused.
	 */
	private Project project;

	/**
	 * Sets the default columns and an empty list, so the row count is 0 until update supplies
	 * data.
	 */
	public ModelLogs() {
		super();

		ColumnList list = this.getDisplayedColumns();
		list.add(Field.LOG_DATE);
		list.add(Field.LOG_ACTION);
		list.add(Field.LOG_USER);
		list.add(Field.LOG_OBJECT);

		this.sortingField = Field.LOG_DATE;
		this.formater	  = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

		this.logs = new ArrayList<LogStruct>();
	}

	/**
	 * Constructor.
	 */
	public ModelLogs(ArrayList<LogStruct> logs, final EtEvent[] activities) {
		// this() must run first so that columns, formatter and sortingField exist before update
		// sorts.
		this();

		this.update(logs, activities);
	}

	private Project getProject() {
		if(this.project == null) {
			this.project = RMICache.getInstance().getProject();
		}
		return this.project;
	}

	/**
	 * Get value at.
	 * 
	 * @param row The row
	 * @param col Column
	 * 
	 * @return the value
	 * 
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	@Override
	public Object getValueAt(final int row, final Field col) {
		// row indexes the current filtered and sorted list; an index past its size makes
		// ArrayList.get throw.
		final LogStruct log = this.logs.get(row);

		if (Field.LOG_DATE == col) {
			return (this.formater.format(log.getDate()));
		} else if (Field.LOG_ACTION == col) {
			return (ModelLogs.get(AdeAction.getActionLabel(log.getActionId(), true)));
		} else if (Field.LOG_USER == col) {
			return (log.getUserName());
		} else if (Field.LOG_OBJECT == col) {
			return (log.getObjectName());
		} else if (Field.LOG_OBJECT_ID == col) {
			return (log.getObjectId());
		} else if (Field.LOG_SESSION == col) {
			// A session or repetition of -1 is shown as an empty cell; other values are returned
			// as boxed integers.
			return (log.getSession() == -1 ? "" : log.getSession());
		} else if (Field.LOG_REPETITION == col) {
			return (log.getRepetition() == -1 ? "" : log.getRepetition());
		}

		// Columns not matched above show an empty string.
		return ("");
	}

	/**
	 * Sort this model.
	 * 
	 * @param col The column field
	 * @param isAscending true = growing order
	 * 
	 * @throws Exception
	 */
	@Override
	public void sort(final Field col, final boolean isAscending) throws Exception {
		// Field and order are stored even when the list is empty, so the next update sorts with
		// them.
		this.sortingField  = col;
		this.sortingAscend = isAscending;
		
		if (null != this.logs && this.logs.size() > 0) {
			// LogStruct supplies the comparator for the field and direction; the list is sorted in
			// place, and a null comparator only logs an error and leaves the order as it was.
			final Comparator comparator = LogStruct.getComparator(this.sortingField, this.sortingAscend);

		    if (null != comparator) {
			    Collections.sort(this.logs, comparator);
		  	} else {
		  		ModelLogs.LOG.error("Comparator not found for type :" + col);
	  		}
		}
	}

	/**
	 * Get the table row count.
	 * 
	 * @return events number
	 */
	@Override
	public int getRowCount() {
		return (null != this.logs ? this.logs.size() : 0);
	}

	/**
	 * Method updating the data.
	 * 
	 * @param logs given logs
	 * @param activities events used to filter the logs
	 */
	public void update(ArrayList<LogStruct> logs, EtEvent[] activities) {
		// Without activities the model keeps the caller's list itself, and the sort below reorders
		// it in place.
		this.logs = logs;
		
		try {
			if (null != this.logs) {
				if (null != activities) {
					// The filter builds a new list and leaves the caller's list untouched. For
					// example, an entry with session 3 and repetition 1 is kept only if some event
					// has session 3 and repetition 1. Entries with action id 1 or 2 are dropped
					// whatever their session.
					ArrayList<LogStruct> tmp = new ArrayList<LogStruct>();
					
					for (LogStruct log : this.logs) {
						if(log.getActionId() == 2 || log.getActionId() == 1) { 
							continue;
						}

						int session = log.getSession();
						int repeat = log.getRepetition();

						for (EtEvent event : activities) {
							if (event.getSession() == session && event.getRepetition() == repeat) {
								tmp.add(log);
								// Stops at the first matching event so a log is never added twice.
								break;
							}
						}
					}
					
					this.logs = tmp;
				}
			}

			// Sorting runs after filtering; any exception is logged, so update itself never
			// throws.
			this.sort(this.sortingField, this.sortingAscend);
		} catch (Exception e) {
			LOG.error(e);
		}
	}

	/**
	 * Lines are separated by br tags. With light set, the name, ids, duration, note and lock flags
	 * are left out, keeping the date and the resource lists.
	 */
	public String getDataEvent(Identifier id, LogStruct log, Element data, boolean light) throws RemoteException {
		StringBuffer buff = new StringBuffer();
		
		if(!light) {
			buff.append(get("LabelName") + " : " + data.getString("name") + "<br>");
			buff.append(get("LabelId") + " : " + data.getString("id") + "<br>");
			buff.append(get("LabelCourseIdFilter") + " : " + data.getString("activityId") + "<br>");
			buff.append(get("column.Session") + " : " + data.getString("session") + "<br>");
			buff.append(get("column.Repetition") + " : " + data.getString("repetition") + "<br>");
		}
		
		// For action ids other than 16, week, day and slot become a UTC instant through the
		// project settings. It is formatted in UTC with the localized date and hour patterns, so
		// the value is not shifted into the local zone.
		if (log.getActionId() != 16) {
			int week = data.getInt("week");
			int day = data.getInt("day");
			int slot = data.getInt("slot");
	
			Date date = (new Date(RMICache.getInstance().getSettings().getUTCDate(week, day, slot)));
			SimpleDateFormat f = new SimpleDateFormat(get("DatePattern") + " " + get("HourPattern"));
			f.setTimeZone(TimeZone.getTimeZone("UTC"));
			
			buff.append("Date" + " : " + f.format(date) + "<br>");
		}
				
		if(!light) {
			buff.append(get("LabelDuration") + " : " + data.getString("duration") + "<br>");
			buff.append(get("column.InfoEvent") + " : " + data.getString("note") + "<br>");

			if(data.getBoolean("isLockPosition")) {
				buff.append(get("column.PositionLocked") + "<br>");
			}
			if(data.getBoolean("isLockResources")) {
				buff.append(get("column.ResourcesLocked") + "<br>");
			}
			if(data.getBoolean("isSoftKeepResources")) {
				buff.append(get("column.UnactiveKeepResourcesLocked") + "<br>");
			}
		}
						
		// checkLoggedResource takes the caller's id, the resource id and the log date. When its
		// first element is 0 the destroyed label is printed; when it is 2 the resource is skipped.
		// Any other value prints the quantity and the name, linked through the second element.
		if(null != data.getChild("resources")) {
			buff.append("<br><b>" + get("type.Participants") + "</b><br>");
			for(Element resource : data.getChild("resources").getChildrenArray()) {
				int id_ = resource.getInt("id");
				int [] stat = this.getProject().checkLoggedResource(id, id_, log.getDate());
				// si la ressource a ete detruite, on affiche le libelle de suppression ; 2 : ressource ignoree
				if (stat[0] == 0) {
					buff.append("(" + get("LogDestroyed") + ")");
				} else if (stat[0] != 2) {
					if (stat[0] == 0) {
						buff.append("(" + get("LogDestroyed") + ")");
					} else {
						buff.append(resource.getString("quantity") + " " + getLink(stat[1], resource.getString("name")));
						if (stat[0] == 0) {
							buff.append(" (" + get("LogDestroyed") + ")");
						}
					}

					buff.append("<br>");
				}
			}
		}

		// Participants get the same per-resource handling as resources; this header has no leading
		// line break.
		if(null != data.getChild("eventParticipants")) {
			buff.append("<b>" + get("type.Participants") + "</b><br>");
			for(Element resource : data.getChild("eventParticipants").getChildrenArray()) {
				int id_ = resource.getInt("id");
				int [] stat = this.getProject().checkLoggedResource(id, id_, log.getDate());
				// si la ressource a ete detruite, on affiche le libelle de suppression ; 2 : ressource ignoree
				if (stat[0] == 0) {
					buff.append("(" + get("LogDestroyed") + ")");
				} else if (stat[0] != 2) {
					if (stat[0] == 0) {
						buff.append("(" + get("LogDestroyed") + ")");
					} else {
						buff.append(resource.getString("quantity") + " " + getLink(stat[1], resource.getString("name")));
						if (stat[0] == 0) {
							buff.append(" (" + get("LogDestroyed") + ")");
						}
					}

					buff.append("<br>");
				}
			}
		}
		
		return(buff.toString());
	}
	
	/**
	 * index refers to the model list; session.getLogData loads the full entry for it, and the
	 * parser formats that entry's XML, date and action id.
	 */
	public String getDataEvent(ListLockable session, int index, ClientLogDataParser parser) throws RemoteException, SQLException {
		LogStruct log = session.getLogData(this.logs.get(index));
		
		String date = parser.getDataEvent(log.getData(), log.getDate(), log.getActionId(), false);
			
		return(date);
	}
	
	public String getDataLink(ListLockable session, int index, ClientLogDataParser parser) throws RemoteException, SQLException {
		LogStruct log = session.getLogData(this.logs.get(index));
		String link = parser.getDataLink(log.getData());

		return(link);
	}

	/**
	 * Returns an empty string when the entry has no data. Otherwise it picks the visible fields
	 * for the entry's category attribute and passes them to getData, which loads the entry again.
	 */
	public String getDataCategories(Identifier id, ListLockable session, int index, ClientLogDataParser parser) throws RemoteException, SQLException {
		LogStruct log = session.getLogData(this.logs.get(index));
		Element data = log.getData();
		
		if (null == data) {
			return("");
		}
		
		String category = data.getString("category");
		
		return(getData(id, session, index, parser, parser.getResourceVisibleFields().get(category)));
	}

	public String getDataWorkflow(ListLockable session, int index, ClientLogDataParser parser) throws RemoteException, SQLException {
		LogStruct log = session.getLogData(this.logs.get(index));
		
		String workflow = parser.getDataWorkflow(log.getData(), log.getDate(), log.getActionId());
		
		return(workflow);
	}
	
	public String getData(Identifier id, ListLockable session, int index, ClientLogDataParser parser, HashMap<String, ArrayList<String>> visibleFields) throws RemoteException, SQLException {
		LogStruct log = session.getLogData(this.logs.get(index));
		
		String data = parser.getData(log.getData(), log.getDate(), visibleFields);
		
		return(data);
	}

	private String getLink(int id, String name) {
		// An id of -1 gives the plain name; any other id wraps the name in an anchor whose href is
		// that id.
		if (id == -1) {
			return name;
		} else {
			return ("<a href=\"" + id + "\">" + name + "</a>");	
		}
	}
	
	/**
	 * Looks the key up in the current Context.
	 */
	private static String get(final String key) {
		return (Context.getContext().get(key));
	}
}
