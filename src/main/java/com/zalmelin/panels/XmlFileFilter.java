/*
 * Limits a Swing file chooser to folders and XML files, and gives it a label read once from the
 * "MsgXmlFiles" text of the shared Context.
 */
package com.zalmelin.panels;

import com.zalmelin.widgets.Context;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * To choose the XML files in a JFileChooser.
 */
public final class XmlFileFilter extends FileFilter {
  private static final String XML_EXTENSION = ".xml";
  private       final String description   = Context.getContext().get("MsgXmlFiles");

  public XmlFileFilter() {
    super();
  }

  public boolean accept(final File file) {
    // Folders pass so the user can still open them; the test is case-sensitive, so "A.XML" is
    // rejected.
    return (file.getName().endsWith(XML_EXTENSION) || file.isDirectory());
  }

  public String getDescription() {
    return description;
  }
}
