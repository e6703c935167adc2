/*
 * Assembles the File menu from action-backed items for loading parameter and sample files, saving,
 * printing and quitting. Separators group the items, and the menu title comes from the resource
 * loader.
 */
package com.evverel.detection.loopmaster.view.menu;

import com.evverel.detection.loopmaster.flowcontrol.actions.LoadParameterFileAction;
import com.evverel.detection.loopmaster.flowcontrol.actions.LoadSampleFileAction;
import com.evverel.detection.loopmaster.flowcontrol.actions.PrintParameterAction;
import com.evverel.detection.loopmaster.flowcontrol.actions.QuitApplicationAction;
import com.evverel.detection.loopmaster.flowcontrol.actions.SaveParameterFileAction;
import com.evverel.detection.loopmaster.resources.ResourceLoader;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

public class FileMenu extends JMenu {
  private JMenuItem  open;
  private JMenuItem  openSample;
  private JMenuItem  saveAs;
  private JMenuItem  print;
  private JMenuItem  exit;

  public FileMenu() {
    initComponents();
  }

  private void initComponents() {
    ResourceLoader loader = ResourceLoader.getInstance();
    // Item text, icon and behavior come from each action; only the accelerators are set here.
    open = new JMenuItem(new LoadParameterFileAction());
    // KeyStroke parses "control O" as Ctrl+O, and save and print follow the same form with S and
    // P; the sample and exit items get no shortcut.
    open.setAccelerator(KeyStroke.getKeyStroke("control O"));
    openSample = new JMenuItem(new LoadSampleFileAction());
    saveAs = new JMenuItem(new SaveParameterFileAction());
    saveAs.setAccelerator(KeyStroke.getKeyStroke("control S"));
    print = new JMenuItem(new PrintParameterAction());
    print.setAccelerator(KeyStroke.getKeyStroke("control P"));
    exit = new JMenuItem(new QuitApplicationAction());

    add(open);
    add(openSample);
    add(new JSeparator());
    add(saveAs);
    add(new JSeparator());
    add(print);
    add(new JSeparator());
    add(exit);
    setText(loader.getString("Menu", "File"));
  }
}
