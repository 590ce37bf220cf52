/*
 * Holds one cell position on the timetable grid: a grid row, a column position, an hour within the
 * column, and the Column it belongs to. Row, position and hour are fixed once built, while the
 * column can be replaced through setColumn. getAbsoluteSlot combines the column's first week and
 * first day with the hour into one running slot number.
 */
package com.zalmelin.panels.timetable;

import com.zalmelin.clientmanager.RMICache;
import com.zalmelin.timetable.Column;

public final class EtPos {

	private final int gridRow;

	private final int colPos;

	private final int hour;

	private Column column;

	public EtPos(int gRow, Column col, int cPos, int h) {
		hour = h;
		column = col;
		colPos = cPos;
		gridRow = gRow;
	}

	public String toString() {
		final StringBuffer buff = new StringBuffer();
		buff.append("EtPos [");
		buff.append("hour:" + getHour());
		buff.append("/colPos:" + getCol());
		buff.append("/gridRow:" + getGridRow());
		buff.append("/column:" + getColumn());
		buff.append("]");
		return buff.toString();
	}

	public int getCol() {
		return colPos;
	}

	public Column getColumn() {
		return column;
	}

	private int getDay() {
		return column.getFirstDay();
	}

	public int getGridRow() {
		return gridRow;
	}

	public int getHour() {
		return hour;
	}

	private int getWeek() {
		return column.getFirstWeek();
	}

	/**
	 * Counts whole weeks of getNDays days, then days, then slots, so with week 2, 5 days, day 3, 8
	 * slots per column and hour 4 the result is (2*5+3)*8+4 = 108.
	 */
	public int getAbsoluteSlot() {
		return (getWeek() * RMICache.getInstance().getNDays() + getDay()) * column.getNbSlots() + getHour();
	}

	public void setColumn(Column col) {
		column = col;
	}
}
