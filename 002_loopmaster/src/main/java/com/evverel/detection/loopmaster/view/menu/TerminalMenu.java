/*
 * Builds the Terminal submenu. Its enabled state follows the enabling model's terminalEnabled
 * property, and three check boxes are two-way bound to boolean properties of the preferences
 * model. The clear item touches no terminal itself; it publishes an event on the EventBus, while
 * the settings item opens a dialog through DialogFactory.
 */
package com.evverel.detection.loopmaster.view.menu;

import com.jgoodies.binding.adapter.Bindings;
import com.jgoodies.binding.beans.PropertyAdapter;
import com.jgoodies.binding.beans.PropertyConnector;
import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.model.EnablingModel;
import com.evverel.detection.loopmaster.model.PreferencesModel;
import com.evverel.detection.loopmaster.resources.ResourceLoader;
import com.evverel.detection.loopmaster.view.dialogs.DialogFactory;
import com.evverel.detection.loopmaster.view.events.TerminalClearEvent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

import org.bushe.swing.event.EventBus;

public class TerminalMenu extends JMenu {
    private JCheckBoxMenuItem terminalVisible;
    private JCheckBoxMenuItem terminalInputVisible;
    private JMenuItem terminalClear;
    private JCheckBoxMenuItem terminalLocked;
    private JMenuItem settings;
     
    public TerminalMenu() {
        initComponents();
    }
    
    private void initComponents() {
        // get reference to the resource loader
        final ResourceLoader loader = ResourceLoader.getInstance();
        
        final PreferencesModel preferencesModel = ProgramController.getInstance().getPreferencesModel();
        final EnablingModel enablingModel = ProgramController.getInstance().getEnablingModel();
        
        // The connector keeps enabled following terminalEnabled; the call before it sets the
        // starting value from the model.
        setEnabled(enablingModel.getTerminalEnabled());
        PropertyConnector.connect(this, "enabled", enablingModel, "terminalEnabled");
        
        terminalVisible = new JCheckBoxMenuItem(loader.getString("Menu", "Terminal.Show"), loader.getIcon("Terminal.Tiny"));
        terminalVisible.setSelected(preferencesModel.getTerminalVisible());
        // The adapter is created with change observation on, so the check box also moves when
        // terminalVisible changes elsewhere in the model, and clicking it writes the new value
        // back.
        Bindings.bind(terminalVisible, new PropertyAdapter(preferencesModel, "terminalVisible", true));
             
        terminalInputVisible = new JCheckBoxMenuItem(loader.getString("Menu", "Terminal.ShowInput"), loader.getIcon("TerminalInput.Tiny"));
        terminalInputVisible.setSelected(preferencesModel.getTerminalInputVisible());
        Bindings.bind(terminalInputVisible, new PropertyAdapter(preferencesModel, "terminalInputVisible", true));
        
        terminalClear = new JMenuItem(loader.getString("Menu", "Terminal.Clear"), loader.getIcon("Delete.Tiny"));
        terminalClear.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Publishing with this menu as source lets any TerminalClearEvent subscriber do
                // the clearing, so this menu needs no reference to the terminal view.
                EventBus.publish(new TerminalClearEvent(TerminalMenu.this));
            }
        });
        
        terminalLocked = new JCheckBoxMenuItem(loader.getString("Menu", "Terminal.Locked"), loader.getIcon("Pause.Tiny"));
        // Locked uses the same seed-then-bind pattern as the visibility items, against
        // terminalLocked.
        terminalLocked.setSelected(preferencesModel.getTerminalLocked());
        Bindings.bind(terminalLocked, new PropertyAdapter(preferencesModel, "terminalLocked", true));
        
        settings = new JMenuItem(loader.getString("Menu", "Terminal.Settings"));
        settings.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DialogFactory.showTerminalSettings();
            }
        });
        
        add(terminalVisible);
        add(terminalInputVisible);
        add(new JSeparator());
        add(terminalClear);
        add(terminalLocked);
        add(new JSeparator());
        add(settings);
        
        setText(loader.getString("Menu", "Terminal"));
    }
}
