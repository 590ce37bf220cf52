package com.zalmelin.panels;

import com.zalmelin.widgets.Context;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 *
 * Specifique ADE pour choisir les fichiers de projets dans une boite de
 * dialogue (JFileChooser).
 */
final class AdeFileFilter extends FileFilter {
  private static final String ADE_EXTENSION    = ".ade";
  /**
   * Label looked up once, under MsgAdeFiles, when the filter is built.
   */
  private final        String description       = Context.getContext().get("MsgAdeFiles");

  public boolean accept(final File file) {
    // Directories pass so the chooser can browse into them. The check is case-sensitive, so X.ADE
    // is rejected.
    return (file.getName().endsWith(ADE_EXTENSION) || file.isDirectory());
  }

  public String getDescription() {
    return description;
  }
}
