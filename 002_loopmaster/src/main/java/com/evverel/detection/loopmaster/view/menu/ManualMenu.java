/*
 * Builds the Manuals menu with two items. One opens the current manual through
 * OpenCurrentManualAction, and the other shows a chooser dialog listing detector manuals.
 */
package com.evverel.detection.loopmaster.view.menu;

import com.evverel.detection.loopmaster.flowcontrol.actions.OpenCurrentManualAction;
import com.evverel.detection.loopmaster.resources.ResourceLoader;
import com.evverel.detection.loopmaster.view.dialogs.DialogFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * Provides the manual menu.
 */
public class ManualMenu extends JMenu {
  private JMenuItem detectorManual;
  private JMenuItem currentManual;
  
  
  public ManualMenu() {
    initComponents();
  }

  private void initComponents() {
    ResourceLoader loader = ResourceLoader.getInstance();
    
    detectorManual = new JMenuItem(loader.getString("Menu", "Manuals.List"));
    detectorManual.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent ae) {
        DialogFactory.showManualChooser();
      }
    });
    currentManual = new JMenuItem(loader.getString("Menu", "Manuals.Open"));
    // setAction reconfigures the item from the action and replaces properties set by the
    // constructor, so the loader label gives way to what the action supplies.
    currentManual.setAction(new OpenCurrentManualAction());
    // Set after setAction because configuring from an action also resets the accelerator; this
    // order keeps Shift+F1.
    currentManual.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, InputEvent.SHIFT_DOWN_MASK));
    add(currentManual);
    add(detectorManual);
    setText(loader.getString("Menu", "Manuals"));
  }
}
