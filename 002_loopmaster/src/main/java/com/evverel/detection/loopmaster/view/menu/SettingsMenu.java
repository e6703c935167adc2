/*
 * Builds the Settings menu and keeps its radio items in step with the shared preferences model
 * from ProgramController. The constructor runs initComponents first because setLocale and
 * setSelectedMode select items that must already exist. Language and mode choices flow out to the
 * model through listeners and actions. Model changes flow back through a PropertyConnector on
 * locale and a ChangeTracker on userMode. The terminal and window submenus are separate classes
 * that bind themselves to the same model.
 */
package com.evverel.detection.loopmaster.view.menu;

import com.jgoodies.binding.beans.PropertyConnector;
import com.jgoodies.binding.util.ChangeTracker;
import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.flowcontrol.actions.ChangeOfflineModeAction;
import com.evverel.detection.loopmaster.flowcontrol.actions.ShowCommSettingsAction;
import com.evverel.detection.loopmaster.flowcontrol.actions.UserModeAction;
import com.evverel.detection.loopmaster.model.PreferencesModel;
import com.evverel.detection.loopmaster.resources.ResourceLoader;
import com.evverel.detection.loopmaster.view.dialogs.DialogFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Locale;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;

public class SettingsMenu extends JMenu {
    private JMenuItem communications;
    private JCheckBoxMenuItem offlineMode;
    private TerminalMenu terminalMenu;
    
    private JMenu mode;
    private ButtonGroup group;
    private JRadioButtonMenuItem beginner, advanced, expert;

    private JMenu language;
    private ButtonGroup langGroup;
    private JRadioButtonMenuItem german, english, french, italian;
    
    private JMenuItem messageSettings;
    private WindowMenu window;
    private JMenuItem resetSettings;
    /**
     * Held here, not in Component's own locale; getLocale and setLocale below read and write only
     * this field, and the connector reaches the model through them.
     */
    private Locale locale;
    
    
    public SettingsMenu() {
        initComponents();
        
        // synchronize locales
        PreferencesModel preferencesModel = ProgramController.getInstance().getPreferencesModel();
        // Ties this menu's locale property to the model's, so a locale stored in the model reaches
        // setLocale; the explicit setLocale call after it gives the language items their starting
        // selection.
        PropertyConnector.connect(this, "locale", preferencesModel, "locale");
        setLocale(preferencesModel.getLocale());
        
        // The tracker raises its changed flag whenever the model's userMode changes; the listener
        // then reselects the matching item and resets the flag so the next change fires again.
        final ChangeTracker tracker = new ChangeTracker();
        tracker.observe(ProgramController.getInstance().getPreferencesModel(), "userMode");
        tracker.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // Only the change to true signals a mode switch; the false value fired by reset()
                // is skipped.
                if((boolean)evt.getNewValue())
                    setSelectedMode();
                tracker.reset();
            }
        });
    }
    
    /**
     * Selects the radio item whose mode constant equals the model's userMode string; if none
     * matches, the current selection stays. It is called from initComponents before the group
     * exists and on each tracked userMode change.
     */
    private void setSelectedMode() {
        // select one of the user modes
        String userMode = ProgramController.getInstance().getPreferencesModel().getUserMode();
        if(beginner != null && userMode.equals(PreferencesModel.USER_MODE_BEGINNER))
            beginner.setSelected(true);
        else if (advanced != null && userMode.equals(PreferencesModel.USER_MODE_ADVANCED))
            advanced.setSelected(true);
        else if (expert != null && userMode.equals(PreferencesModel.USER_MODE_EXPERT))
            expert.setSelected(true);
    }

    /**
     * @return the locale
     */
    public Locale getLocale() {
        return locale;
    }

    /**
     * @param locale the locale to set
     */
    public void setLocale(Locale locale) {
        // Any locale other than German, French or Italian selects English. The test uses equals on
        // the whole locale, so Locale.GERMANY (de_DE) is not Locale.GERMAN and selects English. A
        // null locale throws at the first equals call.
        this.locale = locale;
        
        // select language
        if(locale.equals(Locale.GERMAN))
            german.setSelected(true);
        else if (locale.equals(Locale.FRENCH))
            french.setSelected(true);
        else if (locale.equals(Locale.ITALIAN))
            italian.setSelected(true);
        else
            english.setSelected(true);
    }
    
    /**
     * Creates every item and submenu before any selection is made, adds them in display order, and
     * sets the menu text last.
     */
    private void initComponents() {
        // get reference to the resource loader
        final ResourceLoader loader = ResourceLoader.getInstance();
        communications = new JMenuItem(new ShowCommSettingsAction());
        terminalMenu = new TerminalMenu();
        // Each mode item is driven by a UserModeAction for its mode, so choosing one goes through
        // that action, not a local listener.
        beginner = new JRadioButtonMenuItem(new UserModeAction(UserModeAction.UserMode.BEGINNER));
        advanced = new JRadioButtonMenuItem(new UserModeAction(UserModeAction.UserMode.ADVANCED));
        expert = new JRadioButtonMenuItem(new UserModeAction(UserModeAction.UserMode.EXPERT));
        
        setSelectedMode();
        
        group = new ButtonGroup();
        group.add(beginner);
        group.add(advanced);
        group.add(expert);
        
        mode = new JMenu(loader.getString("Menu", "Settings.Mode"));
        mode.add(beginner);
        mode.add(advanced);
        mode.add(expert);
        
        german = new JRadioButtonMenuItem(loader.getString("General", "German"), false);
        // Language items only write the chosen locale to the model; their check mark follows from
        // the ButtonGroup and from setLocale when the change comes back.
        german.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ProgramController.getInstance().getPreferencesModel().setLocale(Locale.GERMAN);
            }
        });
        english = new JRadioButtonMenuItem(loader.getString("General", "English"), true);
        english.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ProgramController.getInstance().getPreferencesModel().setLocale(Locale.ENGLISH);
            }
        });
        french = new JRadioButtonMenuItem(loader.getString("General", "French"), true);
        french.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ProgramController.getInstance().getPreferencesModel().setLocale(Locale.FRENCH);
            }
        });
        italian = new JRadioButtonMenuItem(loader.getString("General", "Italian"), true);
        italian.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ProgramController.getInstance().getPreferencesModel().setLocale(Locale.ITALIAN);
            }
        });
        
        // create menu and add languages
        language = new JMenu(loader.getString("General", "Language"));
        language.add(german);
        language.add(english);
        language.add(french);
        language.add(italian);
        
        langGroup = new ButtonGroup();
        langGroup.add(german);
        langGroup.add(english);
        langGroup.add(french);
        langGroup.add(italian);
        
        messageSettings = new JMenuItem(loader.getString("Menu", "Settings.NotificationSettings"));
        messageSettings.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DialogFactory.showMessageSettings();
            }
        });
        window = new WindowMenu();
  
        resetSettings = new JMenuItem(loader.getString("Menu", "Settings.ResetSettings"));
        resetSettings.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Only a return value of 0 resets preferences to defaults; any other answer leaves
                // them untouched.
                int answer = DialogFactory.showYesNoDialog(loader.getString("Notifications", "SettingsMenu.ResetSettings.Title"), 
                                                         loader.getString("Notifications", "SettingsMenu.ResetSettings.Content"));
                if(answer == 0) ProgramController.getInstance().getPreferencesModel().resetToDefault();
            }
        });
        
        offlineMode = new JCheckBoxMenuItem(new ChangeOfflineModeAction());
        
        add(communications);
        add(offlineMode);
        add(new JSeparator());
        add(messageSettings);
        add(new JSeparator());
        add(terminalMenu);
        add(mode);
        add(language);
        add(window);
        add(new JSeparator());
        add(resetSettings);

        setText(loader.getString("Menu", "Settings"));
    }
}
