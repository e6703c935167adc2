/*
 * Builds one shared JavaHelp window on first use and shows it, optionally switching to a topic
 * first. showHelp and showTopic both run create, then switchTopic when a topic is given, then
 * display. create picks the help set by the current locale's language and falls back to English.
 * On failure it publishes the error and leaves both fields null, so switchTopic and display do
 * nothing and the next call tries again. The two fields are volatile so the unlocked null check in
 * create sees a fully built frame.
 */
package com.evverel.detection.loopmaster.help;

import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.resources.ResourceLoader;

import java.awt.Dialog;
import java.net.URL;

import javax.help.HelpSet;
import javax.help.JHelp;
import javax.swing.JFrame;
import javax.swing.WindowConstants;

import org.bushe.swing.event.EventBus;

/**
 * Helps to load help set and open it.
 * All referable help topcis are given as static, public strings.
 * </p>
 * Help set is expected inside folder "LoopMaster_Help_?" for the language code of the current locale.
 * Fallback language code is english.
 *
 */
public class HelpLoader {

  /**
   * These values must match map IDs in the help set. An unknown ID makes setCurrentID throw, which
   * switchTopic reports as an error dialog.
   */
  public static String TOPIC_TERMINAL_SETTINGS            = "terminalSettings";
  public static String TOPIC_INTRODUCTION                 = "introduction";
  public static String TOPIC_CONVENTIONS                  = "conventions";
  public static String TOPIC_SYMBOL_CONVENTIONS           = "symbolConventions";
  public static String TOPIC_TEXT_CONVENTIONS             = "textConventions";
  public static String TOPIC_INITIATION                   = "initiation";
  public static String TOPIC_CONNECTION                   = "connection";
  public static String TOPIC_PROGRAM_START                = "programStart";
  public static String TOPIC_HANDLING                     = "handling";
  public static String TOPIC_MAIN_WINDOW                  = "mainWindow";
  public static String TOPIC_LEAVING_IGBT                 = "leavingIgbt";
  public static String TOPIC_HELP_USAGE                   = "helpUsage";
  public static String TOPIC_ABOUT                        = "about";
  public static String TOPIC_ONLINE_HELP                  = "onlineHelp";
  public static String TOPIC_COMMUNICATION_SETTINGS       = "communicationSettings";
  public static String TOPIC_IDENTIFY                     = "identify";
  public static String TOPIC_PARAMETER_OPERATIONS         = "parameterOperations";
  public static String TOPIC_READ_PARAMETER               = "readParameter";
  public static String TOPIC_WRITE_PARAMETER              = "writeParameter";
  public static String TOPIC_CHANGE_PARAMETER             = "changeParameter";
  public static String TOPIC_SAVE_PARAMETER               = "saveParameter";
  public static String TOPIC_LOAD_PARAMETER               = "loadParameter";
  public static String TOPIC_PRINT_PARAMETER              = "printParameter";
  public static String TOPIC_COPY_PARAMETER               = "copyParameter";
  public static String TOPIC_FACTORY_PARAMETER            = "factoryParameter";
  public static String TOPIC_RESETS                       = "resets";
  public static String TOPIC_SOFTWARE_RESET               = "softwareReset";
  public static String TOPIC_ERROR_RESET                  = "errorReset";
  public static String TOPIC_TERMINAL_WINDOW              = "terminalWindow";
  public static String TOPIC_SHOW_TERMINAL_INPUT          = "showTerminalInput";
  public static String TOPIC_CLEAR_TERMINAL               = "clearTerminal";
  public static String TOPIC_STOP_TERMINAL                = "stopTerminal";
  public static String TOPIC_CYCLIC_READ                  = "cyclicRead";
  public static String TOPIC_PARAMETER_WINDOW             = "parameterWindow";
  public static String TOPIC_LIST_PARAMETER               = "listParameter";
  public static String TOPIC_DECIMAL_PARAMETER            = "decimalParameter";
  public static String TOPIC_BIT_PARAMETER                = "bitParameter";
  public static String TOPIC_SHOW_TERMINAL                = "showTerminal";
  public static String TOPIC_MANUAL_CHOOSER               = "manualChooser";
  public static String TOPIC_SUPPORTED_DETECTORS          = "supportedDetectors";
  public static String TOPIC_SELECT_CHANNELS              = "selectChannels";
  public static String TOPIC_NOTIFICATION_SETTINGS        = "notificationSettings";
  public static String TOPIC_CONTACT_SUPPORT              = "contactSupport";
  public static String TOPIC_USER_INPUT_DIALOG            = "userInputDialog";
  public static String TOPIC_SAMPLE_CHOOSER_DIALOG        = "sampleChooserDialog";
  public static String TOPIC_PROGRAM_MODE_SELECTION_DIALOG = "programModeSelectionDialog";
  public static String TOPIC_FILE_TYPE_SELECTION_DIALOG   = "fileTypeSelectionDialog";
  public static String TOPIC_PARAMETER_COMPARE_VIEW       = "parameterCompareView";
  public static String TOPIC_SPLIT_PARAMETER_WINDOW       = "splitParameterWindow";
  public static String TOPIC_DATA_LOGGING                 = "dataLogging";
  public static String TOPIC_PRESETS                      = "presets";

  // Collaborators
  private volatile static JFrame helpFrame;
  /**
   * Both fields are written inside the lock in create and read without it elsewhere; volatile
   * makes those unlocked reads see the completed objects.
   */
  private volatile static JHelp  helpViewer;

  /**
   * On the first call this shows the introduction, set by create. Later calls keep whatever topic
   * the viewer last showed.
   */
  public static void showHelp() {
    create();
    display();
  }

  /**
   * The topic is switched after create, so the introduction default set on first creation does not
   * override it.
   */
  public static void showTopic(final String topic) {
    create();
    switchTopic(topic);
    display();
  }

  /**
   * Double-checked locking: the second null check inside the lock stops two threads from both
   * building a frame.
   */
  private static void create() {
    if (helpFrame == null) {
      synchronized (HelpLoader.class) {
        if (helpFrame == null) {
          // For a German locale, for example, the language "de" gives
          // "LoopMaster_Help_de/jhelpset.hs".
          String resName = "LoopMaster_Help_"
              + ProgramController.getInstance().getPreferencesModel().getLocale().getLanguage()
              + "/jhelpset.hs";
          URL helpSetUrl = HelpLoader.class.getClassLoader().getResource(resName);
          // getResource returns null when no help set exists for that language, so the English one
          // is tried. If English is missing too, the null URL goes on to the HelpSet construction
          // below.
          if (helpSetUrl == null) {
            resName = "LoopMaster_Help_en/jhelpset.hs";
            helpSetUrl = HelpLoader.class.getClassLoader().getResource(resName);
          }
          try {
            HelpSet helpSet = new HelpSet(null, helpSetUrl);
            helpViewer = new JHelp(helpSet);
            helpFrame = new JFrame();
            helpFrame.setTitle(ResourceLoader.getInstance().getString("General",
                "HelpWindow.Title"));
            // The window is 800 x 600 pixels and is centred on the screen because no relative
            // component is given.
            helpFrame.setSize(800, 600);
            helpFrame.setLocationRelativeTo(null);
            helpFrame.getContentPane().add(helpViewer);
            // Closing only disposes the window while the field keeps it, so a later display makes
            // the same frame and viewer visible again.
            helpFrame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            // Application-modal dialogs do not block this window, so help stays usable while such
            // a dialog is open.
            helpFrame.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
          } catch (final Exception ex) {
            EventBus.publish(ex);
            EventBus.publish("Error", ResourceLoader.getInstance().getString("Notifications",
                "HelpLoader.HelpSetNotFound"));
            // Partly built objects are discarded so that a later call retries from the start.
            helpFrame = null;
            helpViewer = null;
          }
        }
      }
      // This runs whenever this call found the frame missing, and after a failed build it does
      // nothing because the viewer is null.
      switchTopic(TOPIC_INTRODUCTION);
    }
  }

  private static void switchTopic(final String topic) {
    if (helpViewer != null) {
      try {
        helpViewer.setCurrentID(topic);
      } catch (final Exception ex) {
        EventBus.publish(ex);
        EventBus.publish("Error", ResourceLoader.getInstance().getString("Notifications",
            "HelpLoader.HelpTopicNotFound"));
      }
    }
  }

  private static void display() {
    if (helpFrame != null) {
      // Setting the NORMAL state restores a window that was left minimized before it is made
      // visible.
      helpFrame.setState(java.awt.Frame.NORMAL);
      helpFrame.setVisible(true);
    }
  }

}
