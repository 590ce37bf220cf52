/*
 * Limits a Swing file chooser to names ending in .xml or .ade, keeping directories visible for
 * navigation; its label is a localized text fetched once per instance.
 */
package com.zalmelin.panels;

import com.zalmelin.widgets.Context;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 *
 * Specifique ADE pour choisir les fichiers de projets dans une boite de
 * dialogue (JFileChooser).
 */
public final class AdeXmlFileFilter extends FileFilter {
  private static final String XML_EXTENSION    = ".xml";
  private static final String ADE_EXTENSION    = ".ade";
  private       final String description = Context.getContext().get("MsgAdeXmlFiles");

  public AdeXmlFileFilter() {
    super();
  }

  /**
   * Matching is case-sensitive, so a file named PLAN.XML is rejected.
   */
  public boolean accept(final File file) {
    return (    file.getName().endsWith(XML_EXTENSION)
             || file.getName().endsWith(ADE_EXTENSION)
             || file.isDirectory());
  }

  public String getDescription() {
    return description;
  }
}
