/*
 * Provides a menu holding a single check-box item that toggles data logging through
 * ChangeDataLoggingAction, with the menu title taken from the "Menu" resources.
 */
package com.evverel.detection.loopmaster.view.menu;

import com.evverel.detection.loopmaster.flowcontrol.actions.ChangeDataLoggingAction;
import com.evverel.detection.loopmaster.resources.ResourceLoader;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;

public class DataLoggingMenu extends JMenu {
  private JCheckBoxMenuItem dataLoggingActive;

  public DataLoggingMenu() {
    initComponents();
  }

  private void initComponents() {
    ResourceLoader loader = ResourceLoader.getInstance();
    // The item's label and behavior come from the action.
    dataLoggingActive = new JCheckBoxMenuItem(new ChangeDataLoggingAction());
    
    add(dataLoggingActive);
    setText(loader.getString("Menu", "DataLogging"));
  }
}
