/*
 * Pairs a week id with the name shown when the item is displayed.
 */
package com.zalmelin.panels;

public class WeekItem {
	String weekName;
	int weekId;
	
	public WeekItem(int weekId, String weekName) {
			this.weekName = weekName;
		this.weekId = weekId;
	}

	public String toString() {
		return this.weekName;
	}
	
	public int getWeekId(){
		return this.weekId;
	}

	/**
	 * Two items are equal when their week ids match and their names are ignored, so (3, "A")
	 * equals (3, "B").
	 */
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof WeekItem)) {
			return false;
		}
		WeekItem item = (WeekItem) o;
		if (this.weekId == item.getWeekId()) {
			return true;
		} else {
			return false;
		}
	}

}
