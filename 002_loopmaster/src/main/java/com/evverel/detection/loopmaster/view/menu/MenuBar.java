/*
 * Builds the application's menu bar by creating each menu and adding them in a fixed order.
 */
package com.evverel.detection.loopmaster.view.menu;

import javax.swing.JMenuBar;

public class MenuBar extends JMenuBar {
  private FileMenu fileMenu;
  private ParameterMenu parameterMenu;
  private MacroMenu macroMenu;
  private SettingsMenu settingsMenu;
  private HelpMenu helpMenu;
  private DataLoggingMenu dataLoggingMenu;
  private ManualMenu manualMenu;

  public MenuBar() {
    initComponents();
  }

  private void initComponents() {
    fileMenu = new FileMenu();
    parameterMenu = new ParameterMenu();
    macroMenu = new MacroMenu();
    settingsMenu = new SettingsMenu();
    manualMenu = new ManualMenu();
    dataLoggingMenu = new DataLoggingMenu();
    helpMenu = new HelpMenu();

    // JMenuBar lays menus out left to right in add order: File, Parameter, Macro, Settings,
    // Manual, DataLogging, Help.
    add(fileMenu);
    add(parameterMenu);
    add(macroMenu);
    add(settingsMenu);
    add(manualMenu);
    add(dataLoggingMenu);
    add(helpMenu);
  }
}
