/*
 * Provides a menu with one item that runs ExecuteMacroAction and is reachable by Ctrl+M, with the
 * menu title taken from the "Menu" resources.
 */
package com.evverel.detection.loopmaster.view.menu;

import com.evverel.detection.loopmaster.flowcontrol.actions.ExecuteMacroAction;
import com.evverel.detection.loopmaster.resources.ResourceLoader;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public class MacroMenu extends JMenu {
  private JMenuItem  executeMacro;

  public MacroMenu() {
    initComponents();
  }

  private void initComponents() {
    ResourceLoader loader = ResourceLoader.getInstance();
    // The item takes its text and behavior from the action, and the shortcut is added afterwards.
    executeMacro = new JMenuItem(new ExecuteMacroAction());
    executeMacro.setAccelerator(KeyStroke.getKeyStroke("control M"));
    add(executeMacro);
    setText(loader.getString("Menu", "Macro"));
  }
}
