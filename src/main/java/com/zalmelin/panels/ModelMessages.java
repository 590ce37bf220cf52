/*
 * Table model for workflow messages, listing either sent or received ones depending on a flag
 * fixed at construction. Rows come from the project through update, which asks the server for
 * messages already ordered by the stored field and direction and filtered by the stored status.
 * sort only changes those settings and calls update, so all ordering happens on the server. Cell
 * values are read from each message's process and wrapped in typed objects flagged when the
 * message is unread.
 */
package com.zalmelin.panels;

import com.zalmelin.clientmanager.RMICache;
import com.zalmelin.clientmanager.TransactionManager;
import com.zalmelin.fields.BooleanField;
import com.zalmelin.fields.ColorField;
import com.zalmelin.fields.DateField;
import com.zalmelin.fields.DateHourField;
import com.zalmelin.fields.Filterable;
import com.zalmelin.fields.IntegerField;
import com.zalmelin.fields.StringField;
import com.zalmelin.list.ColumnList;
import com.zalmelin.list.ModelColumns;
import com.zalmelin.list.TypedDate;
import com.zalmelin.list.TypedInteger;
import com.zalmelin.list.TypedString;
import com.zalmelin.log.Category;
import com.zalmelin.server.Identifier;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.Project;
import com.zalmelin.workflow.Message;
import com.zalmelin.workflow.Process;
import com.zalmelin.workflow.WorkflowCenter;

import java.rmi.RemoteException;
import java.util.Date;

public final class ModelMessages extends ModelColumns {
	private static final long serialVersionUID = 520L;
	
	/**
	 * Defined logger.
	 */
	private static final Category LOG = Category.getInstance("com.zalmelin.panels.ModelMessages");

	/** messages struct */
	private Message[]			  list		  = new Message[0];
	/**
	 * Chooses between the sent and received queries in update, and leaves out the sender column
	 * when true.
	 */
	private final boolean		  showSent;
	/**
	 * Last status given to update other than -1; it starts at 0.
	 */
	private int					  status;

	/**
	 * Constructor.
	 */
	public ModelMessages(WorkflowCenter center, boolean showSent) {
		super();
		
		this.showSent = showSent;
		ColumnList list = this.getDisplayedColumns();
		list.add(Field.PROCESS_STATE);
		list.add(Field.PROCESS_MAIL);
		list.add(Field.PROCESS_SUBJECT);
		list.add(Field.PROCESS_ACTIVITY);
		list.add(Field.PROCESS_CREATION);
		list.add(Field.PROCESS_FIRST_SESSION);

		// The sender column is added only for received messages.
		if (!showSent) {
			list.add(Field.PROCESS_SENDER);
		}

		this.sortingField  = Field.PROCESS_CREATION;
		this.sortingAscend = true;
	}

	/**
	 * Returns the message's process, or null when there is no message at the row or a lookup
	 * fails; exceptions other than out-of-bounds and null pointer are logged.
	 */
	public Process getAt(int row) {
		try {
			Message msg = this.getStructAt(row);

			if (null == msg) {
				return (null);
			} else {
				return (msg.getProcess());
			}
		} catch (IndexOutOfBoundsException e) {
			// Do nothing
		} catch (NullPointerException e) {
			// Do nothing
		} catch (Exception e) {
			LOG.error(e);
		}

		return (null);
	}

	@Override
	public int getRowCount() {
		return (this.list.length);
	}

	public int getState(final int index) {
		final Message message = this.getStructAt(index);

		if (null != message) {
			return (message.getState());
		}

		// 3 is returned when no message exists at the index.
		return (3);
	}

	public Message getStructAt(int index) {
		Message ret;

		try {
			// Indices at or past the length give null; a negative index throws inside the try, and
			// the catch also yields null.
			if (null == this.list || this.list.length <= index) {
				ret = null;
			} else {
				ret = this.list[index];
			}
		} catch (Exception e) {
			LOG.debug("No more message at specified index");
			ret = null;
		}

		return (ret);
	}

	@Override
	public Class getColumnClass(final int col) {
		// Maps the field class to the class the table renders. The mail column becomes a plain
		// Boolean, other boolean fields stay BooleanField, string, date, date-hour and integer
		// fields become Typed wrappers, and any other class is returned unchanged.
		final Class clAss = this.getDisplayedColumns().get(col).getClassType();

		if (clAss == BooleanField.class) {
			if (this.getDisplayedColumns().get(col).getType().equals(Field.PROCESS_MAIL)) {
				return (Boolean.class);
			}

			return (BooleanField.class);
		} else if (clAss == StringField.class) {
			return (TypedString.class);
		} else if (clAss == DateField.class) {
			return (TypedDate.class);
		} else if (clAss == DateHourField.class) {
			return (TypedDate.class);
		} else if (clAss == IntegerField.class) {
			return (TypedInteger.class);
		}

		return (clAss);
	}

	@Override
	public Object getValueAt(final int row, final Field col) {
		try {
			final Message message  = this.getStructAt(row);
			// The value is read remotely through the process with the current transaction id; a
			// RemoteException is logged and the cell gets null.
			final Filterable field = this.getAt(row).getField(getId(), col);

			if (col.getType() == BooleanField.class) {
				if (col.equals(Field.PROCESS_MAIL)) {
					return (new Boolean(field.booleanValue()));
				}

				return (com.zalmelin.fields.BooleanField.get(field.booleanValue()));
			} else if (col.getType() == IntegerField.class) {
				// The second argument is true for unread messages, so an unread row yields, for
				// example, a TypedInteger built with true.
				return (new TypedInteger(field.intValue(), !message.hasRead()));
			} else if (col.getType() == StringField.class) {
				return (new TypedString(field.toString(), !message.hasRead()));
			} else if (col.getType() == DateField.class) {
				return (new TypedDate(new Date(field.longValue()), !message.hasRead()));
			} else if (col.getType() == DateHourField.class) {
				return (new TypedDate(new Date(field.longValue()), !message.hasRead()));
			} else if (col.getType() == ColorField.class) {
				return (field);
			}

			// Column types not handled above show an empty string.
			return ("");
		} catch (RemoteException e) {
			LOG.error(e);
			return (null);
		}
	}

	/**
	 * Get identifier
	 * 
	 * @return the id
	 */
	public static final Identifier getId() {
		return (TransactionManager.getInstance().getId());
	}

	/**
	 * Refreshes the list with the current status, then searches linearly with equals on each
	 * process; returns -1 when none matches.
	 */
	public int indexOf(Process structure) throws RemoteException {
		this.update(-1);

		for (int i = 0; i < this.list.length; i++) {
			if (this.list[i].getProcess().equals(structure)) {
				return (i);
			}
		}

		return (-1);
	}
	
	public void update(int status) throws RemoteException {
		final Identifier id = TransactionManager.getInstance().getId();
		final Project  project = RMICache.getInstance().getProject();
		
		// -1 keeps the previous status filter; after update(2), a call to update(-1) still queries
		// with 2.
		if (-1 != status) {
			this.status = status;
		}

		if (this.showSent) {
			this.list = project.getSentMessages(id, this.sortingField, this.sortingAscend, this.status);
		} else {
			this.list = project.getReceivedMessages(id, this.sortingField, this.sortingAscend, this.status);
		}
	}

	@Override
	public void sort(final Field col, final boolean order) throws Exception {
		Field field = col;
		
		// WEEK is sorted through WEEK_ID and DAY through ABSOLUTE_SLOT, and the mapped field is
		// what gets stored as the sorting field.
		if (Field.WEEK == col) {
			field = Field.WEEK_ID;
		} else if (Field.DAY == col) {
			field = Field.ABSOLUTE_SLOT;
		}
		
		this.sortingField  = field;
		this.sortingAscend = order;
		
		// Re-fetching from the server applies the new order; a RemoteException from the query
		// propagates to the caller.
		this.update(-1);
	}
}
