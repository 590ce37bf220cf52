/*
 * Carries a dragged axis category together with the DropPanel it came from, so the drop target
 * knows both what moved and where it came from. It offers that data as plain text and as its own
 * flavor.
 */
package com.zalmelin.print;

import com.zalmelin.timetable.AxisCategory;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public final class ButtonTransfer implements Transferable, ClipboardOwner {

	/**
	 * Flavor whose representation class is ButtonTransfer itself; DropPanel.drop only accepts this
	 * one.
	 */
	public static final DataFlavor flavor = new DataFlavor(ButtonTransfer.class, null);
	public static final DataFlavor[] flavors = { DataFlavor.plainTextFlavor, flavor };
	private static final List flavorList = Arrays.asList(flavors);

	private final DropPanel dropPanel;
	private final AxisCategory category;

	public ButtonTransfer(DropPanel panel, AxisCategory category) {
		dropPanel = panel;
		this.category = category;
	}

	public AxisCategory getCategory() {
		return category;
	}

	public DropPanel getPanel() {
		return dropPanel;
	}

	public synchronized Object getTransferData(DataFlavor flav) throws UnsupportedFlavorException, IOException {
		if (DataFlavor.plainTextFlavor.equals(flav)) {
			// The category's toString text, encoded with the "Unicode" charset and wrapped in a
			// stream.
			return new ByteArrayInputStream(getCategory().toString().getBytes("Unicode"));
		}
		if (flavor.equals(flav)) {
			// Returns this object itself, so the receiver gets both the source panel and the
			// category.
			return this;
		}
		throw new UnsupportedFlavorException(flav);
	}

	public synchronized DataFlavor[] getTransferDataFlavors() {
		return flavors;
	}

	public boolean isDataFlavorSupported(DataFlavor flav) {
		return flavorList.contains(flav);
	}

	public void lostOwnership(Clipboard clip, Transferable trans) {}

}
