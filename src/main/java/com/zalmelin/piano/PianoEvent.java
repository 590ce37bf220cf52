/*
 * Action event that carries an array of boolean selection flags from its source to listeners; the
 * array is stored and returned as given, without copying.
 */
package com.zalmelin.piano;

import java.awt.event.ActionEvent;

public final class PianoEvent extends ActionEvent{

  private static final long serialVersionUID = 0x208L;
  private boolean[]         selection;

  public PianoEvent(final Object source,final boolean[] selection){
    super(source,ACTION_PERFORMED,null);
    this.selection = selection;
  }

  public boolean[] getSelection(){
    return selection;
  }
}
