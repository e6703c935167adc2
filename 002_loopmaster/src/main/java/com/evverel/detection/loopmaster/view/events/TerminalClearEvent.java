package com.evverel.detection.loopmaster.view.events;

import java.util.EventObject;

/**
 * Event for clearing the terminal.
 */
public class TerminalClearEvent extends EventObject {

  /**
   * The source is whoever requests the clear. EventObject rejects a null source with
   * IllegalArgumentException.
   */
  public TerminalClearEvent(Object source) {
    super(source);
  }
}
