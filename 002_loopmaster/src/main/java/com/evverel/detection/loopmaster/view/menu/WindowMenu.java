/*
 * Builds the Window submenu, whose check boxes each toggle one boolean layout property of the
 * preferences model: status bar, split parameter view, and three toolbars grouped in a nested
 * Toolbars submenu. Each item gets a starting selection and then a two-way binding through a
 * PropertyAdapter that observes changes, so edits made elsewhere in the model show up here.
 */
package com.evverel.detection.loopmaster.view.menu;

import com.jgoodies.binding.adapter.Bindings;
import com.jgoodies.binding.beans.PropertyAdapter;
import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.model.PreferencesModel;
import com.evverel.detection.loopmaster.resources.ResourceLoader;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;

public class WindowMenu extends JMenu {
    private JCheckBoxMenuItem statusBarVisible;
    private JCheckBoxMenuItem splitParameterView;
    private JMenu toolbars;
    private JCheckBoxMenuItem mainToolbar;
    private JCheckBoxMenuItem terminalToolbar;
    private JCheckBoxMenuItem parameterToolbar;
         
    public WindowMenu() {
        initComponents();
    }
    
    private void initComponents() {
        // get reference to the resource loader
        final ResourceLoader loader = ResourceLoader.getInstance();
        
        // The same shared preferences model that the settings and terminal menus use.
        final PreferencesModel programModel = ProgramController.getInstance().getPreferencesModel();
             
        statusBarVisible = new JCheckBoxMenuItem(loader.getString("Menu", "Window.ShowStatusBar"));
        statusBarVisible.setSelected(programModel.getStatusBarVisible());
        Bindings.bind(statusBarVisible, new PropertyAdapter(programModel, "statusBarVisible", true));
        
        splitParameterView = new JCheckBoxMenuItem(loader.getString("Menu", "Window.SplitParameterView"), loader.getIcon("Split.Tiny"));
        splitParameterView.setSelected(programModel.getSplitParameterView());
        Bindings.bind(splitParameterView, new PropertyAdapter(programModel, "splitParameterView", true));
        
        // Each toolbar item binds to its own property: mainToolbarVisible, terminalToolbarVisible
        // or parameterToolbarVisible.
        mainToolbar = new JCheckBoxMenuItem(loader.getString("Menu", "Window.Toolbars.Main"));
        mainToolbar.setSelected(programModel.getStatusBarVisible());
        Bindings.bind(mainToolbar, new PropertyAdapter(programModel, "mainToolbarVisible", true));
        
        terminalToolbar = new JCheckBoxMenuItem(loader.getString("Menu", "Window.Toolbars.Terminal"));
        terminalToolbar.setSelected(programModel.getStatusBarVisible());
        Bindings.bind(terminalToolbar, new PropertyAdapter(programModel, "terminalToolbarVisible", true));
        
        parameterToolbar = new JCheckBoxMenuItem(loader.getString("Menu", "Window.Toolbars.Parameter"));
        parameterToolbar.setSelected(programModel.getStatusBarVisible());
        Bindings.bind(parameterToolbar, new PropertyAdapter(programModel, "parameterToolbarVisible", true));
        
        // The submenu lists main, parameter, then terminal, which differs from the order the items
        // are created in.
        toolbars = new JMenu(loader.getString("Menu", "Window.Toolbars"));
        toolbars.add(mainToolbar);
        toolbars.add(parameterToolbar);
        toolbars.add(terminalToolbar);
                
        add(statusBarVisible);
        add(splitParameterView);
        add(toolbars);
        
        setText(loader.getString("Menu", "Window"));
    }
}
