package com.evverel.detection.loopmaster;

import java.awt.Window;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Test helper that stands in for the user at modal dialogs: each dialog that shows up is handed
 * once to the handler, on the event thread, until the driver is interrupted.
 */
public class DialogDriver extends Thread {

  private final Consumer<JDialog> handler;
  private final Set<Window> seen = Collections.newSetFromMap(new WeakHashMap<Window, Boolean>());

  public DialogDriver(final Consumer<JDialog> handler) {
    this.handler = handler;
    setDaemon(true);
    start();
  }

  @Override
  public void run() {
    try {
      while (!isInterrupted()) {
        SwingUtilities.invokeAndWait(() -> {
          for (final Window window : Window.getWindows()) {
            if (window instanceof JDialog && window.isShowing() && seen.add(window)) {
              handler.accept((JDialog) window);
            }
          }
        });
        Thread.sleep(50);
      }
    } catch (final Exception ex) {
      // interrupted: the test is done
    }
  }
}
