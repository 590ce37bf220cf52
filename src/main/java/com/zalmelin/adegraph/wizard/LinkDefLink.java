package com.zalmelin.adegraph.wizard;

import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
*  Defines a Link: its definitions and how to manage it.
*/
public class LinkDefLink {

	private boolean resetLinks;
	private List linkElements;
	
	public LinkDefLink(Element e) {
		resetLinks = e.getBoolean(LinkWizardConst.RESETLINKS);
		// Holds the direct child elements of the definition element; iterElements walks them in
		// document order.
		linkElements = e.getChildren();
	}
	
	public boolean resetLinks() {
		return resetLinks;
	}
	
	public Iterator iterElements() {
		return linkElements.iterator();
	}

}
