/*
 * Gives a component a right-click popup with a single "Help" item that opens the given topic
 * through HelpLoader.showTopic. The popup and its action are built once per instance, and a mouse
 * listener on the component shows the popup where the user clicked.
 */
package com.evverel.detection.loopmaster.help;

import com.evverel.detection.loopmaster.resources.ResourceLoader;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class ContextMenuHelp {

  // Collaborators
  private JPopupMenu contextMenu;

  public ContextMenuHelp(final Component comp, final String topic) {
    final JMenuItem help = new JMenuItem(ResourceLoader.getInstance().getString("Menu", "Help"),
        ResourceLoader.getInstance().getIcon("Help.Tiny"));
    help.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent e) {
        HelpLoader.showTopic(topic);
      }
    });

    // Create context menu
    contextMenu = new JPopupMenu();
    contextMenu.add(help);

    // Add listener
    comp.addMouseListener(new MouseAdapter() {
      // Both press and release are checked because isPopupTrigger is true on press on some
      // platforms and on release on others.
      @Override
      public void mouseReleased(final MouseEvent evt) {
        maybeShowContext(evt);
      }

      @Override
      public void mousePressed(final MouseEvent evt) {
        maybeShowContext(evt);
      }

      private void maybeShowContext(final MouseEvent evt) {
        if (evt.isPopupTrigger()) {
          final Component comp = evt.getComponent();
          final int x = evt.getX();
          final int y = evt.getY();
          // x and y are relative to the clicked component, so the menu opens at the pointer.
          contextMenu.show(comp, x, y);
        }
      }
    });
  }
}
