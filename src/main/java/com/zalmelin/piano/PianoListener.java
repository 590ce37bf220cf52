/*
 * A single callback through which listeners receive a PianoEvent and its selection array.
 */
package com.zalmelin.piano;

import java.util.EventListener;

public interface PianoListener extends EventListener{

  void pianoChanged(final PianoEvent event);
}
