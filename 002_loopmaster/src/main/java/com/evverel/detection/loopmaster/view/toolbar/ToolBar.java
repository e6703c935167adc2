/*
 * Combines the four toolbar sections into one fixed toolbar, in the order main, parameter,
 * terminal, window. Each section builds and binds its own buttons when constructed.
 */
package com.evverel.detection.loopmaster.view.toolbar;

import javax.swing.JToolBar;

public class ToolBar
extends JToolBar{

	//= Components ================================================

  private MainBar mainBar;
  private TerminalBar terminalBar;
  private ParameterBar parameterBar;
  private WindowBar windowBar;

	//= Construct =================================================

  public ToolBar(){
    super();
    // Neither the outer bar nor any section can be dragged out.
    setFloatable(false);
    initComponents();
  }

	//= Logic =====================================================

	private void initComponents(){
    mainBar = new MainBar();
    mainBar.setFloatable(false);
    // The separator is appended after the buttons that the section's constructor already added, so
    // it sits at the section's trailing edge. It is hidden along with the section when that
    // section's visibility preference turns it off. The last section gets none.
    mainBar.addSeparator();
    parameterBar = new ParameterBar();
    parameterBar.setFloatable(false);
    parameterBar.addSeparator();
    terminalBar = new TerminalBar();
    terminalBar.setFloatable(false);
    terminalBar.addSeparator();
    windowBar = new WindowBar();
    windowBar.setFloatable(false);

    add(mainBar);
    add(parameterBar);
    add(terminalBar);
    add(windowBar);
  }
}
