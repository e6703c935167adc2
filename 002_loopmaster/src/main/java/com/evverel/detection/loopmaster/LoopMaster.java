package com.evverel.detection.loopmaster;

import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.flowcontrol.actions.CheckForUpdateAction;
import com.evverel.detection.loopmaster.flowcontrol.actions.QuitApplicationAction;
import com.evverel.detection.loopmaster.model.PreferencesModel;
import com.evverel.detection.loopmaster.resources.ResourceLoader;
import com.evverel.detection.loopmaster.view.dialogs.DialogFactory;
import com.evverel.detection.loopmaster.view.menu.MenuBar;
import com.evverel.detection.loopmaster.view.parameter.ParameterPanel;
import com.evverel.detection.loopmaster.view.statusbar.StatusBar;
import com.evverel.detection.loopmaster.view.terminal.Terminal;
import com.evverel.detection.loopmaster.view.toolbar.ToolBar;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.SplashScreen;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Locale;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.UIManager;

import org.bushe.swing.event.EventBus;

/**
 * <b>Main class</b> of the application LoopMaster.
 *
 * <p>
 * Start point of this application.
 */
public class LoopMaster {


    /**
     * Used as the frame title and printed at start-up.
     */
    public final static String NAME = "LoopMaster";
    /** VERSION is read from the manifest in <code>getAttributeFromManifest()</code>
     */
    public final static String VERSION = getAttributeFromManifest("LoopMaster-Version");
    /** REVISION is read from the manifest in <code>getAttributeFromManifest()</code>
     */
    public final static String REVISION = getAttributeFromManifest("Svn-Revision");

    private JFrame myFrame;
    private MenuBar menuBar;
    private ToolBar toolBar;
    private Terminal terminal;
    private StatusBar statusBar;
    private ParameterPanel parameterPanel;


    /**
     * Main method, creating this application.
     * @param args The supported commandLine-arguments: "-quiet", "-verbose".
     */
    public static void main(String args[]) {
        boolean quietStart = false;
        boolean verbose = false;

        //Parse commandline arguments
        if (args.length > 0) {
            // Unknown arguments are ignored and repeated flags have no further effect.
            for (String arg : args) {
                if (arg.equals("-quiet")) {
                    quietStart = true;
                } else if (arg.equals("-verbose")) {
                    verbose = true;
                }
            }
        }

        //Setup handling of uncaught exceptions
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            //this exceptionHandler publishes all uncaughtExceptions on the EventBus
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                // The original throwable becomes the cause of a new Exception whose message names
                // the thread. This replaces the default stack-trace print for every thread without
                // a handler of its own, so such errors are reported only through the EventBus.
                EventBus.publish(new Exception("Uncaught Exception in Thread: \"" + t.getName() + "\"", e));
            }
        });

        //start the loopmaster
        new LoopMaster(quietStart, verbose);
    }


    /**
     * Reads an attribute from this application's manifest and never returns null. Every
     * META-INF/MANIFEST.MF visible to the class loader is scanned, but only one whose Main-Class
     * is this class is used; if several match, the last one wins because the loop does not stop. A
     * null name or any exception (I/O, malformed manifest) gives "undeterminable". Runs during
     * class initialization for VERSION and REVISION, before main.
     */
    private static String getAttributeFromManifest(String attributeName) {
        String attributeValue = null;

        if(attributeName != null) {
            //Attempt to read the attribute from the manifest belonging to this application
            try {
                Enumeration<URL> resources = LoopMaster.class.getClassLoader()
                        .getResources("META-INF/MANIFEST.MF");
                while (resources.hasMoreElements()) {
                    Manifest manifest;
                    try (InputStream stream = resources.nextElement().openStream()) {
                        manifest = new Manifest(stream);
                    }
                    // check that this is our manifest, otherwise try the next one
                    Attributes attr = manifest.getMainAttributes();
                    String mainClass = attr.getValue("Main-Class");
                    // This literal must match the fully qualified name of this class; after a
                    // rename or move no manifest matches and both constants become
                    // "undeterminable".
                    if(mainClass != null && mainClass.equals("com.evverel.detection.loopmaster.LoopMaster")) {
                        attributeValue = attr.getValue(attributeName);
                    }
                }
            }
            catch (Exception e) {
                // fall back to the default value below
            }
        }

        // Covers a null name, no matching manifest, a missing attribute and an exception alike.
        if(attributeValue == null) {
            attributeValue = "undeterminable";
        }

        return attributeValue;
    }

    /**
     * Creates LoopMaster.
     *
     * Unless started quietly, the splash screen is extended and closed afterwards and a start screen is shown;
     * the application is only started if the user confirms it.
     * Locale and look and feel are set up before.
     */
    public LoopMaster(boolean quietStart, boolean verbose) {
        System.out.println("Name: " + NAME);
        System.out.println("Version: " + VERSION);
        System.out.println("GIT revision: " + REVISION);
        if (!quietStart) {
            // Blocks the starting thread for 2 s so a splash image stays visible; the sleep
            // happens even when no splash screen is configured.
            extendSplashScreen();
        }

        // Runs before the start screen and before any panel is built, so everything created
        // afterwards that reads Locale.getDefault() already sees the saved locale.
        setLocale();

        // Must run before any Swing component is created; components made earlier keep the
        // previous UI.
        setLookAndFeel();

        //only show the start screen if not started quietly
        if (!quietStart) {
            // The splash screen is closed before the start dialog is shown.
            disableSplashScreen();

            //only show start application after positive feedback from dialog
            if (showStartScreen()) {
                // Any other answer leaves the constructor without building the frame, so the
                // getters then return null.
                startLoopMaster(verbose);
            }
        } else {
            startLoopMaster(verbose);
        }
    }

    /**
     * initComponents runs first so getFrame, getTerminal and getParameterPanel are non-null once
     * startApplication receives this.
     */
    private void startLoopMaster(boolean verbose) {
        //create all panels displayed inside the mainFrame
        initComponents();

        //start the application
        ProgramController.getInstance().startApplication(this, verbose);

        //immediately do online check for automatic updates
        Action checkForUpdate = new CheckForUpdateAction();
        checkForUpdate.actionPerformed(new ActionEvent(this, 0, CheckForUpdateAction.ACTION_CMD_ONLY_UPDATE_NOTIFY));
    }

    /**
     * Extend the display time of the splash screen after startup
     */
    private void extendSplashScreen() {
        try {
            // 2000 ms. An interruption is published and start-up simply continues.
            Thread.sleep(2000);
        } catch (InterruptedException ex) {
            EventBus.publish(ex);
        }
    }

    /**
     * Disable the splashScreen, if it is alive.
     */
    private void disableSplashScreen() {
        // getSplashScreen returns null when no splash was configured or it has already been
        // closed.
        if (SplashScreen.getSplashScreen() != null) {
            SplashScreen.getSplashScreen().close();
        }
    }


    /**
     * Setup the locale during startup from {@link com.evverel.detection.loopmaster.model.PreferencesModel PreferencesModel}
     * using {@link com.evverel.detection.loopmaster.model.PreferencesModel#readLocaleFromSettings}.
     */
    private void setLocale() {

        Locale.setDefault(PreferencesModel.readLocaleFromSettings());
    }

    /**
     * Setup a decent look and feel. Try the system look and feel first then attempt to use Nimbus.
     */
    private void setLookAndFeel() {
        // Attempt to set System L&F then Nimbus

        try {
            // Nimbus is tried only if this throws; if neither succeeds, Swing keeps its default
            // look and feel.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception ex) {
            EventBus.publish(ex);
            try {
                for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                    if ("Nimbus".equals(info.getName())) {
                        UIManager.setLookAndFeel(info.getClassName());
                        break;
                    }
                }
            } catch (Exception e) {
                EventBus.publish(e);
            }
        }
    }


    /**
     * Show the startScreen as a YesNo-dialog.
     *
     * Title and content are read using {@link com.evverel.detection.loopmaster.resources.ResourceLoader ResourceLoader}.
     *
     * @return true if the user answered with the first option (yes)
     */
    private boolean showStartScreen() {
        String content = ResourceLoader.getInstance().getString("Notifications", "StartUpContent");
        String title = ResourceLoader.getInstance().getString("Notifications", "StartUpTitle");
        // 0 is the first option; any other value counts as a refusal.
        if (DialogFactory.showYesNoDialog(title, content) == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Initializes all panels to be part of the main window.
     *
     * To indicate a border style the »Terminal« uses an EmptyBorder of 2px
     */
    private void initComponents() {

        //init terminal
        terminal = new Terminal();
        // Only the right side gets the 2 px gap, separating the terminal from the centre panel.
        terminal.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 2));


        //init menubar
        menuBar = new MenuBar();

        //init toolBar
        toolBar = new ToolBar();
        // The negative insets push the etched border 2 px outward on the top, left and right, so
        // only its lower edge stays inside the frame. The status bar below mirrors this on the
        // bottom.
        toolBar.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(-2, -2, 0, -2),
                BorderFactory.createEtchedBorder()));

        //init parameterPanel
        parameterPanel = new ParameterPanel();
        parameterPanel.setMinimumSize(new Dimension(500, 0));

        //init statusBar
        statusBar = new StatusBar();
        statusBar.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, -2, -2, -2),
                BorderFactory.createEtchedBorder()));

        //init my frame
        myFrame = new JFrame();
        // The frame cannot be resized below 480 x 320.
        myFrame.setMinimumSize(new Dimension(480, 320));
        myFrame.setTitle(NAME);
        myFrame.setIconImage(((ImageIcon) ResourceLoader.getInstance().getIcon("LoopMaster.Icon")).getImage());
        myFrame.setJMenuBar(menuBar);
        // Set before the listeners are registered, so this initial maximized state is not written
        // to the preferences.
        myFrame.setExtendedState(Frame.MAXIMIZED_BOTH);

        //register various listener to frame
        registerListener();

        //add panels
        myFrame.add(BorderLayout.NORTH, toolBar);
        myFrame.add(BorderLayout.WEST, terminal);
        myFrame.add(BorderLayout.CENTER, parameterPanel);
        myFrame.add(BorderLayout.SOUTH, statusBar);

    }

    /**
     * The windowStateListener is listening to changes of the windowState and stores these changes in the {@link com.evverel.detection.loopmaster.model.PreferencesModel PreferencesModel}
     * which is accessed by the {@link com.evverel.detection.loopmaster.flowcontrol.ProgramController ProgramController}.
     *
     * Closing the mainWindow is interpreted as quitting the application and is performed by QuitApplicationAction.
     */
    private void registerListener() {
        //register windowListener


        myFrame.addWindowListener(new WindowAdapter() {

            // The default close operation is left unchanged, so whether the program exits depends
            // on QuitApplicationAction.
            @Override
            public void windowClosing(WindowEvent e) {
                // create an quitApplicationAction and perform this action.
                Action act = new QuitApplicationAction();
                // The event source is this adapter, not the frame, and the command is empty.
                act.actionPerformed(new ActionEvent(this, 0, ""));
            }
        });

        //register windowStateListener
        myFrame.addWindowStateListener(new WindowStateListener() {

            @Override
            public void windowStateChanged(WindowEvent e) {
                // Every state change is stored, including iconified.
                ProgramController.getInstance().getPreferencesModel().setExtendedState(e.getNewState());
            }
        });

        //register componentListener
        myFrame.addComponentListener(new ComponentAdapter() {

            @Override
            public void componentResized(ComponentEvent e) {
                // Size and position are recorded only in NORMAL state, so maximized or iconified
                // bounds never overwrite the restored bounds.
                if (myFrame.getExtendedState() == Frame.NORMAL) {
                    ProgramController.getInstance().getPreferencesModel().setWindowSize(e.getComponent().getSize());
                }
            }

            @Override
            public void componentMoved(ComponentEvent e) {
                if (myFrame.getExtendedState() == Frame.NORMAL) {
                    ProgramController.getInstance().getPreferencesModel().setWindowPosition(new Point(e.getComponent().getX(), e.getComponent().getY()));
                }
            }
        });

        //add propertyChangeListener to preferencesModel for reacting to changes of the preferences
        ProgramController.getInstance().getPreferencesModel().addPropertyChangeListener("extendedState", new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Setting the state fires windowStateChanged, which writes the same value back to
                // the model. This ends only if the model does not re-fire for an unchanged value.
                // The same applies to setLocation via componentMoved and setSize via
                // componentResized.
                myFrame.setExtendedState(ProgramController.getInstance().getPreferencesModel().getExtendedState());
            }
        });

        ProgramController.getInstance().getPreferencesModel().addPropertyChangeListener("windowPosition", new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                myFrame.setLocation(ProgramController.getInstance().getPreferencesModel().getWindowPosition());
            }
        });

        ProgramController.getInstance().getPreferencesModel().addPropertyChangeListener("windowSize", new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                myFrame.setSize(ProgramController.getInstance().getPreferencesModel().getWindowSize());
            }
        });
    }

    /**
     * Return the (only) parameterPanel element
     * @return the parameterPanel
     */
    public ParameterPanel getParameterPanel() {
        // Null until startLoopMaster has run, and it stays null if the start screen was declined.
        return parameterPanel;
    }

    /**
     * Return the (only) terminal element
     * @return the terminal
     */
    public Terminal getTerminal() {
        return terminal;
    }

    /**
     * Return the (only) mainFrame of this application
     * @return the mainFrame of LoopMaster
     */
    public JFrame getFrame() {
        return myFrame;
    }
}
