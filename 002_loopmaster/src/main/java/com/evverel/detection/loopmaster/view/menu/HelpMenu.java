/*
 * Builds the Help menu: help contents on F1, a video-tutorials submenu that opens web pages in the
 * desktop browser, support contact, supported detector types, an update check and an about box.
 * Tutorial addresses start from a built-in default, which entries in the "Support" node of the
 * program's ini preferences replace when those preferences exist. A page that cannot be opened
 * produces an "Error" event on the EventBus instead of an exception.
 */
package com.evverel.detection.loopmaster.view.menu;

import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.flowcontrol.actions.CheckForUpdateAction;
import com.evverel.detection.loopmaster.flowcontrol.actions.ContactSupportAction;
import com.evverel.detection.loopmaster.help.HelpLoader;
import com.evverel.detection.loopmaster.resources.ResourceLoader;
import com.evverel.detection.loopmaster.view.dialogs.DialogFactory;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.net.URI;
import java.util.Locale;
import java.util.prefs.Preferences;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

import org.bushe.swing.event.EventBus;

/**
 * Provides the help menu.
 */
public class HelpMenu extends JMenu {
  private JMenuItem help;
  private JMenu videoTutorials;
  private JMenuItem tutorialSite;
  private JMenuItem tutorialLoopMaster;
  private JMenuItem supportedDetectorTypes;
  private JMenuItem contactSupport;
  private JMenuItem checkForUpdates;
  private JMenuItem about;

  public HelpMenu() {
    initComponents();
  }

  private void initComponents() {
    ResourceLoader loader = ResourceLoader.getInstance();
    help = new JMenuItem(loader.getString("Menu", "Help.Contents"), loader.getIcon("Help.Tiny"));
    // Plain F1 with no modifier keys; the manual menu uses Shift+F1, so the two shortcuts do not
    // collide.
    help.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
    help.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent ae) {
        HelpLoader.showHelp();
      }
    });
    videoTutorials = new JMenu(loader.getString("Menu", "Help.VideoTutorials"));
    tutorialSite = new JMenuItem(loader.getString("Menu", "Help.TutorialSite"));
    tutorialSite.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent ae) {
        // This local String shadows the tutorialSite menu-item field inside the listener and holds
        // the address to open.
        String tutorialSite = "http://www.vendor.example/sts";
        Preferences ini = ProgramController.getInstance().getLoopMasterIni();
        // With no ini preferences the built-in default address is used. Otherwise the
        // "TutorialSite" key overrides it, and a missing key falls back to the default through
        // get's second argument.
        if (ini != null) {
          Preferences support = ini.node("Support");
          tutorialSite = support.get("TutorialSite", tutorialSite);
        }
        // Any failure, such as a malformed URI, missing browse support or an I/O error, is caught
        // and reported on the "Error" topic rather than propagated.
        try {
          Desktop.getDesktop().browse(new URI(tutorialSite));
        } catch (Exception e) {
          EventBus.publish("Error", "Tutorial page could not be opened!");
        }
      }
    });
    tutorialLoopMaster = new JMenuItem(loader.getString("Menu", "Help.TutorialLoopMaster"));
    tutorialLoopMaster.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent ae) {
        String tutorialSite = "http://www.vendor.example/sts";
        Preferences ini = ProgramController.getInstance().getLoopMasterIni();
        if (ini != null) {
          Preferences support = ini.node("Support");
          // Locale.equals compares language, country and variant, so only a locale that is exactly
          // German with no country reads "LoopMasterGerman"; de_DE and every other locale read
          // "LoopMasterEnglish".
          if (ProgramController.getInstance().getPreferencesModel().getLocale().equals(Locale.GERMAN)) {
            tutorialSite = support.get("LoopMasterGerman", tutorialSite);
          } else {
            tutorialSite = support.get("LoopMasterEnglish", tutorialSite);
          }
        }
        try {
          Desktop.getDesktop().browse(new URI(tutorialSite));
        } catch (Exception e) {
          EventBus.publish("Error", "Tutorial page could not be opened!");
        }
      }
    });
    videoTutorials.add(tutorialSite);
    videoTutorials.add(tutorialLoopMaster);
    supportedDetectorTypes = new JMenuItem(loader.getString("Menu", "Help.SupportedDetectors"));
    supportedDetectorTypes.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent ae) {
        DialogFactory.showSupportedDetectorTypesDialog();
      }
    });
    checkForUpdates = new JMenuItem(new CheckForUpdateAction());
    contactSupport = new JMenuItem(new ContactSupportAction());
    // String.format fills the resource text's format specifier with the product name, so a text
    // such as "About %s" would become "About LoopMaster".
    about = new JMenuItem(String.format(loader.getString("Menu", "Help.About"), "LoopMaster"));
    about.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        DialogFactory.showAboutDialog();
      }
    });
    // Separators split the menu into help contents, then tutorials and support, then detector
    // information and updates, then the about entry.
    add(help);
    add(new JSeparator());
    add(videoTutorials);
    add(contactSupport);
    add(new JSeparator());
    add(supportedDetectorTypes);
    add(checkForUpdates);
    add(new JSeparator());
    add(about);
    setText(loader.getString("Menu", "Help"));
  }
}
