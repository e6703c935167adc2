/*
 * Holds the application's toolbar, terminal, serial-connection, message-filter, locale and window
 * settings as bound bean properties. The constructor loads them from the Java user preferences,
 * and they are written back only when savePreferences is called. Each setter stores the value and
 * fires a change event so bound views update, and resetToDefault replays every default through
 * those same setters, so listeners see a reset as ordinary changes. Window size and position are
 * checked against the screen on load, on reset and on every set; the position check reads the
 * current size, so size must always be set before position. The locale is read by a static helper
 * that other code can call without an instance, and an actual locale change publishes a notice on
 * the event bus.
 */
package com.evverel.detection.loopmaster.model;

import com.jgoodies.binding.beans.Model;
import com.evverel.detection.loopmaster.resources.ResourceLoader;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.util.Locale;
import java.util.prefs.Preferences;

import javax.swing.JFrame;

import org.bushe.swing.event.EventBus;

/**
 * Bean of UI and connection settings backed by the user preferences node
 * "/com/evverel/detection/LoopMaster". Each setter fires a property change under the same key that
 * is used for storage. The terminal lock, offline mode, last macro, data logging and cyclic read
 * are never loaded or saved, so they start from their defaults in every session.
 */
public class PreferencesModel extends Model
{
    // user modes
    public static final String USER_MODE_BEGINNER = "BEGINNER";
    public static final String USER_MODE_ADVANCED = "ADVANCED";
    public static final String USER_MODE_EXPERT   = "EXPERT";
    // Main Toolbar
    public static final String MAIN_TOOLBAR_VISIBLE = "mainToolbarVisible";

    private boolean mainToolbarVisible;
    /**
     * The defaults are static and used both by the constructor, when a key is missing, and by
     * resetToDefault, so changing one here alters both the first-run value and the reset value.
     */
    private static boolean mainToolbarVisibleDefault = true;
    // Terminal Toolbar
    public static final String TERMINAL_TOOLBAR_VISIBLE = "terminalToolbarVisible";

    private boolean terminalToolbarVisible;
    private static boolean terminalToolbarVisibleDefault = true;
    // Parameter Toolbar
    public static final String PARAMETER_TOOLBAR_VISIBLE = "parameterToolbarVisible";

    private boolean parameterToolbarVisible;
    private static boolean parameterToolbarVisibleDefault = true;
    // Status Bar
    public static final String STATUS_BAR_VISIBLE = "statusBarVisible";

    private boolean statusBarVisible;
    private static boolean statusBarVisibleDefault = true;
    // Terminal Visible
    public static final String TERMINAL_VISIBLE = "terminalVisible";

    private boolean terminalVisible;
    private static boolean terminalVisibleDefault = false;
    // Terminal Input Visible
    public static final String TERMINAL_INPUT_VISIBLE = "terminalInputVisible";

    private boolean terminalInputVisible;
    private static boolean terminalInputVisibleDefault = false;
    // Terminal Locked
    public static final String TERMINAL_LOCKED = "terminalLocked";

    private boolean terminalLocked;
    /**
     * Assigned directly in the constructor and in resetToDefault and never read from or written to
     * the preferences node, so every session starts unlocked.
     */
    private static boolean terminalLockedDefault = false;
    // Terminal Width
    public static final String TERMINAL_WIDTH = "terminalWidth";

    private int terminalWidth;
    private static int terminalWidthDefault = 32;
    // Terminal Buffer Size
    public static final String TERMINAL_BUFFER_SIZE = "terminalBufferSize";

    private int terminalBufferSize;
    private static int terminalBufferSizeDefault = 65536;
    // Terminal Line Break
    public static final String TERMINAL_LINE_BREAK = "terminalLineBreak";

    private boolean terminalLineBreak;
    private static boolean terminalLineBreakDefault = true;
    // Port Name
    public static final String LAST_VALID_PORT_NAME = "lastValidPort";

    private String lastValidPortName;
    private static String lastValidPortNameDefault = "COM1";
    // last connected Baudrate
    public static final String LAST_VALID_BAUDRATE = "lastValidBaudrate";

    private int lastValidBaudrate;
    private static int lastValidBaudrateDefault = 4800;
    // User Mode
    public static final String USER_MODE = "userMode";

    /**
     * Neither the constructor nor setUserMode checks the value against the three USER_MODE
     * constants, so any stored string is kept as is.
     */
    private String userMode;
    private static String userModeDefault = USER_MODE_EXPERT;
    // == Bus Messages Showing ==
    // Show Info Messages
    public static final String MESSAGES_SHOW_INFO = "messagesShowInfo";

    private boolean messagesShowInfo;
    private static boolean messagesShowInfoDefault = true;
    // Show Warning Messages
    public static final String MESSAGES_SHOW_WARNING = "messagesShowWarning";

    private boolean messagesShowWarning;
    private static boolean messagesShowWarningDefault = true;
    // Show Error Messages
    public static final String MESSAGES_SHOW_ERROR = "messagesShowError";

    private boolean messagesShowError;
    private static boolean messagesShowErrorDefault = true;
    // Locale
    public static final String LOCALE = "locale";

    /**
     * Unlike the other settings, the locale has no default field; its fallback is computed from
     * the user.language system property by getDefaultLocale.
     */
    private Locale locale;
    // last selected path
    public static final String LAST_SELECTED_PATH = "lastSelectedPath";

    private String lastSelectedPath;
    /**
     * Evaluated once when the class loads, so a later change to the user.home property does not
     * affect the reset value.
     */
    private static String lastSelectedPathDefault = System.getProperty("user.home");
    // Offline Mode
    public static final String OFFLINE_MODE_ACTIVE = "offlineModeActive";

    private boolean offlineModeActive;
    private static boolean offlineModeActiveDefault = false;
    // Split Parameter View
    public static final String SPLIT_PARAMETER_VIEW = "splitParameterView";

    private boolean splitParameterView;
    private static boolean splitParameterViewDefault = false;
    // last selected macro
    public static final String LAST_SELECTED_MACRO = "lastSelectedMacro";

    private String lastSelectedMacro;
    /**
     * With a null default, getLastSelectedMacro returns null after construction or reset until a
     * macro is set.
     */
    private static String lastSelectedMacroDefault = null;
    // data logging
    public static final String DATA_LOGGING_ACTIVE = "dataLoggingActive";

    private boolean dataLoggingActive;
    private static boolean dataLoggingActiveDefault = false;
    // cyclic read
    public static final String CYCLIC_READ_ENABLED = "cyclicReadEnabled";

    private boolean cyclicReadEnabled;
    private static boolean cyclicReadEnabledDefault = false;
    // frame settings
    public static final String EXTENDED_STATE = "extendedState";

    private int extendedState;
    private static int extendedStateDefault = JFrame.NORMAL;

    public static final String WINDOW_SIZE = "windowSize";

    private Dimension windowSize;
    /**
     * This is a single shared instance: after resetToDefault the windowSize field refers to this
     * very object, so callers should treat the Dimension returned by getWindowSize as read-only.
     */
    private static Dimension windowSizeDefault = new Dimension(1280, 720);
    public static final String WINDOW_POSITION = "windowPosition";

    private Point windowPosition;
    /**
     * Both coordinates fail the non-negative check in setWindowPosition, so passing this point
     * always means "center the window".
     */
    private static Point windowPositionDefault = new Point(-1, -1);

    /*
     * Constructor
     */
    public PreferencesModel()
    {
        // get preferences from system
        Preferences userPrefs = Preferences.userRoot().node("/com/evverel/detection/LoopMaster");
        // Each Preferences getter returns the supplied default when the key is absent, or for
        // getInt when the stored text is not an int. Fields are assigned directly rather than
        // through setters, so no property events fire until the window checks at the end.
        mainToolbarVisible       = userPrefs.getBoolean(MAIN_TOOLBAR_VISIBLE      , mainToolbarVisibleDefault);
        terminalToolbarVisible   = userPrefs.getBoolean(TERMINAL_TOOLBAR_VISIBLE  , terminalToolbarVisibleDefault);
        parameterToolbarVisible  = userPrefs.getBoolean(PARAMETER_TOOLBAR_VISIBLE , parameterToolbarVisibleDefault);
        statusBarVisible         = userPrefs.getBoolean(STATUS_BAR_VISIBLE        , statusBarVisibleDefault);
        terminalVisible          = userPrefs.getBoolean(TERMINAL_VISIBLE          , terminalVisibleDefault);
        terminalInputVisible     = userPrefs.getBoolean(TERMINAL_INPUT_VISIBLE    , terminalInputVisibleDefault);

        terminalLocked           = terminalLockedDefault;

        terminalWidth            = userPrefs.getInt(TERMINAL_WIDTH                , terminalWidthDefault);
        terminalBufferSize       = userPrefs.getInt(TERMINAL_BUFFER_SIZE          , terminalBufferSizeDefault);
        terminalLineBreak        = userPrefs.getBoolean(TERMINAL_LINE_BREAK       , terminalLineBreakDefault);
        lastValidPortName        = userPrefs.get(LAST_VALID_PORT_NAME             , lastValidPortNameDefault);
        lastValidBaudrate        = userPrefs.getInt(LAST_VALID_BAUDRATE           , lastValidBaudrateDefault);
        userMode                 = userPrefs.get(USER_MODE                        , userModeDefault);
        messagesShowInfo         = userPrefs.getBoolean(MESSAGES_SHOW_INFO        , messagesShowInfoDefault);
        messagesShowWarning      = userPrefs.getBoolean(MESSAGES_SHOW_WARNING     , messagesShowWarningDefault);
        messagesShowError        = userPrefs.getBoolean(MESSAGES_SHOW_ERROR       , messagesShowErrorDefault);
        // readLocaleFromSettings opens the same preferences node again on its own, which lets it
        // also be used statically before any model exists.
        locale                   = readLocaleFromSettings();
        lastSelectedPath         = userPrefs.get(LAST_SELECTED_PATH               , lastSelectedPathDefault);
        offlineModeActive        = offlineModeActiveDefault;
        splitParameterView       = userPrefs.getBoolean(SPLIT_PARAMETER_VIEW      , splitParameterViewDefault);
        lastSelectedMacro        = lastSelectedMacroDefault;
        dataLoggingActive        = dataLoggingActiveDefault;
        cyclicReadEnabled        = cyclicReadEnabledDefault;
        extendedState            = userPrefs.getInt(EXTENDED_STATE                , extendedStateDefault);
        // Size and position are each stored as two int keys, the constant plus a suffix such as
        // "Width" or "X"; savePreferences writes the same four key names.
        windowSize               = new Dimension(
                                   userPrefs.getInt(WINDOW_SIZE + "Width" , windowSizeDefault.width ),
                                   userPrefs.getInt(WINDOW_SIZE + "Height", windowSizeDefault.height));
        windowPosition           = new Point(
                                   userPrefs.getInt(WINDOW_POSITION + "X", windowPositionDefault.x ),
                                   userPrefs.getInt(WINDOW_POSITION + "Y", windowPositionDefault.y));
        // validate size and position against the screen
        setWindowSize(windowSize);
        // Passes the field as it stands after setWindowSize, which may already be the centered
        // point. For example, on a 1920x1080 screen a stored 2560x1440 size becomes 1536x864,
        // setWindowSize recenters the position to (192,108), and this call keeps it because it
        // lies on the screen.
        setWindowPosition(windowPosition);
    }

    /*
     * Read Locale settings
     */
    public static Locale readLocaleFromSettings()
    {
        // Only the four exact strings that savePreferences writes are recognised; any other stored
        // text, for example "es" or "de_DE", ends in the fallback branch.
        Locale readLocale;
        // get preferences
        Preferences userPrefs = Preferences.userRoot().node("/com/evverel/detection/LoopMaster");
        String localeStr = userPrefs.get(LOCALE, "");
        // check locale
        if (localeStr.equals(Locale.GERMAN.toString()))
        {
            readLocale = Locale.GERMAN;
        }
        else
        if (localeStr.equals(Locale.ENGLISH.toString()))
        {
            readLocale = Locale.ENGLISH;
        }
        else
        if (localeStr.equals(Locale.FRENCH.toString()))
        {
            readLocale = Locale.FRENCH;
        }
        else
        if (localeStr.equals(Locale.ITALIAN.toString()))
        {
            readLocale = Locale.ITALIAN;
        }
        else
        {
            // A missing or unknown stored value defers to the system language, so a first start
            // follows the user's platform settings.
            readLocale = getDefaultLocale();
        }

        return readLocale;
    }

    /*
     * Get Default Locale dependent of "user.language"
     * 
     * @return the default Locale
     */
    private static Locale getDefaultLocale()
    {
        // The same language-based choice serves as the constructor fallback, as the reset value
        // and as the value savePreferences writes for an unsupported locale.
        String currLanguage = System.getProperty("user.language");
        // Builds a language-only locale, so any country in the system settings is ignored. For
        // example, user.language "fr" yields FRENCH whatever the region, while "es" matches none
        // of the four and yields ENGLISH.
        Locale defaultLocale = new Locale(currLanguage);

        if (defaultLocale.equals(Locale.GERMAN) || defaultLocale.equals(Locale.ENGLISH) || defaultLocale.equals(Locale.FRENCH)
            || defaultLocale.equals(Locale.ITALIAN))
        {
            return defaultLocale;
        }
        else
        {
            return Locale.ENGLISH;
        }
    }

    // reset Preferences to default
    public void resetToDefault()
    {
        // Every field goes through its setter so that bound views receive change events; the
        // defaults are not persisted until savePreferences is called.
        setMainToolbarVisible(mainToolbarVisibleDefault);
        setTerminalToolbarVisible(terminalToolbarVisibleDefault);
        setParameterToolbarVisible(parameterToolbarVisibleDefault);
        setStatusBarVisible(statusBarVisibleDefault);
        setTerminalVisible(terminalVisibleDefault);
        setTerminalInputVisible(terminalInputVisibleDefault);

        setTerminalLocked(terminalLockedDefault);

        setTerminalWidth(terminalWidthDefault);
        setTerminalBufferSize(terminalBufferSizeDefault);
        setTerminalLineBreak(terminalLineBreakDefault);
        setLastValidPortName(lastValidPortNameDefault);
        setLastValidBaudrate(lastValidBaudrateDefault);
        setUserMode(userModeDefault);

        setMessagesShowInfo(messagesShowInfoDefault);
        setMessagesShowWarning(messagesShowWarningDefault);
        setMessagesShowError(messagesShowErrorDefault);

        // The locale resets to the system language rather than to a stored value; if that differs
        // from the current locale, setLocale also publishes the restart notice.
        setLocale(getDefaultLocale());
        
        setLastSelectedPath(lastSelectedPathDefault);
        // setTerminalVisible above ran while offline mode could still be active and then reported
        // false. Clearing offline mode here re-fires TERMINAL_VISIBLE with the effective value, so
        // the terminal view ends up matching the reset state.
        setOfflineModeActive(offlineModeActiveDefault);
        setSplitParameterView(splitParameterViewDefault);
        setLastSelectedMacro(lastSelectedMacroDefault);
        setDataLoggingActive(dataLoggingActiveDefault);
        setCyclicReadEnabled(cyclicReadEnabledDefault);
        setExtendedState(extendedStateDefault);
        // Size must come before position because centering reads getWindowSize. On a 1920x1080
        // screen the 1280x720 default is centered at (320,180). On a 1024x768 screen the default
        // is too large, so it becomes 819x614 through integer division and is placed at (102,77).
        setWindowSize(windowSizeDefault);
        setWindowPosition(windowPositionDefault);
    }

//********************************************************************** GET
    public Integer getLastValidBaudrate()
    {
        return lastValidBaudrate;
    }

    public String getLastValidPortName()
    {
        return lastValidPortName;
    }

    public Locale getLocale()
    {
        return locale;
    }

    public Boolean getMainToolbarVisible()
    {
        return mainToolbarVisible;
    }

    public Boolean getParameterToolbarVisible()
    {
        return parameterToolbarVisible;
    }

    public Boolean getStatusBarVisible()
    {
        return statusBarVisible;
    }

    /**
     * Returned as Number to pair with setTerminalBufferSize, which accepts any Number; the value
     * is always the stored int.
     */
    public Number getTerminalBufferSize()
    {
        return terminalBufferSize;
    }

    public Boolean getTerminalInputVisible()
    {
        return terminalInputVisible;
    }

    public Boolean getTerminalLocked()
    {
        return terminalLocked;
    }

    public Boolean getTerminalToolbarVisible()
    {
        return terminalToolbarVisible;
    }

    public Boolean getTerminalVisible()
    {
        // Offline mode hides the terminal without touching the stored choice, so the terminal
        // reappears with its previous visibility once offline mode is cleared.
        if (!offlineModeActive)
        {
            return terminalVisible;
        }
        else
        {
            return false;
        }
    }

    public Number getTerminalWidth()
    {
        return terminalWidth;
    }

    public String getUserMode()
    {
        return userMode;
    }

    public Boolean getTerminalLineBreak()
    {
        return terminalLineBreak;
    }

    public Boolean getMessagesShowInfo()
    {
        return messagesShowInfo;
    }

    public Boolean getMessagesShowWarning()
    {
        return messagesShowWarning;
    }

    public Boolean getMessagesShowError()
    {
        return messagesShowError;
    }

    public String getLastSelectedPath()
    {
        return lastSelectedPath;
    }

    public Boolean getOfflineModeActive()
    {
        return offlineModeActive;
    }

    public Boolean getSplitParameterView()
    {
        return splitParameterView;
    }

    public String getLastSelectedMacro()
    {
        return lastSelectedMacro;
    }

    public Boolean getDataLoggingActive()
    {
        return dataLoggingActive;
    }

    public Boolean getCyclicReadEnabled()
    {
        return cyclicReadEnabled;
    }

    public int getExtendedState()
    {
        return extendedState;
    }

    public Dimension getWindowSize()
    {
        return windowSize;
    }

    public Point getWindowPosition()
    {
        return windowPosition;
    }

    /*
     * Save Preferences to the Operating system
     */
    public void savePreferences()
    {
        // Values are only put into the node here; no flush is called. Preferences.put rejects null
        // values with a NullPointerException, so the port name, user mode and last path must be
        // non-null when saving, and a null locale fails at the equals check below.
        Preferences userPrefs = Preferences.userRoot().node("/com/evverel/detection/LoopMaster");
        userPrefs.putBoolean(MAIN_TOOLBAR_VISIBLE, mainToolbarVisible);
        userPrefs.putBoolean(TERMINAL_TOOLBAR_VISIBLE, terminalToolbarVisible);
        userPrefs.putBoolean(PARAMETER_TOOLBAR_VISIBLE, parameterToolbarVisible);
        userPrefs.putBoolean(STATUS_BAR_VISIBLE, statusBarVisible);
        // Writes the field, not getTerminalVisible, so a session spent in offline mode does not
        // overwrite the user's terminal choice.
        userPrefs.putBoolean(TERMINAL_VISIBLE, terminalVisible);
        userPrefs.putBoolean(TERMINAL_INPUT_VISIBLE, terminalInputVisible);

        userPrefs.putBoolean(TERMINAL_LINE_BREAK, terminalLineBreak);

        userPrefs.putInt(TERMINAL_WIDTH, terminalWidth);
        userPrefs.putInt(TERMINAL_BUFFER_SIZE, terminalBufferSize);
        userPrefs.put(LAST_VALID_PORT_NAME, lastValidPortName);
        userPrefs.putInt(LAST_VALID_BAUDRATE, lastValidBaudrate);
        userPrefs.put(USER_MODE, userMode);

        // Only specific locales are allowed to be saved, others are replaced by the default locale
        if (locale.equals(Locale.ENGLISH) || locale.equals(Locale.GERMAN) || locale.equals(Locale.FRENCH)
            || locale.equals(Locale.ITALIAN))
        {
            // For these built-in locales toString gives the bare language code, the same string
            // readLocaleFromSettings compares against on the next start.
            userPrefs.put(LOCALE, locale.toString());
        }
        else
        {
            // setLocale accepts any locale, so the same four-locale restriction is applied when
            // saving; an unsupported locale is replaced by the system-language choice.
            userPrefs.put(LOCALE, getDefaultLocale().toString());
        }

        userPrefs.putBoolean(MESSAGES_SHOW_INFO, messagesShowInfo);
        userPrefs.putBoolean(MESSAGES_SHOW_WARNING, messagesShowWarning);
        userPrefs.putBoolean(MESSAGES_SHOW_ERROR, messagesShowError);

        userPrefs.put(LAST_SELECTED_PATH, lastSelectedPath);

        userPrefs.putBoolean(SPLIT_PARAMETER_VIEW, splitParameterView);

        userPrefs.putInt(EXTENDED_STATE, extendedState);
        // Key names match the ones the constructor reads, so size and position survive a restart.
        userPrefs.putInt(WINDOW_SIZE + "Height", windowSize.height);
        userPrefs.putInt(WINDOW_SIZE + "Width", windowSize.width);

        userPrefs.putInt(WINDOW_POSITION + "X", windowPosition.x);
        userPrefs.putInt(WINDOW_POSITION + "Y", windowPosition.y);
    }

    public void setLastValidBaudrate(int lastValidBaudrate)
    {
        int oldValidBaudrate = this.lastValidBaudrate;
        this.lastValidBaudrate = lastValidBaudrate;
        firePropertyChange(LAST_VALID_BAUDRATE, oldValidBaudrate, lastValidBaudrate);
    }

    public void setLastValidPortName(String lastValidPortName)
    {
        String oldValidPortName = this.lastValidPortName;
        this.lastValidPortName = lastValidPortName;
        firePropertyChange(LAST_VALID_PORT_NAME, oldValidPortName, lastValidPortName);
    }

    public void setLocale(Locale locale)
    {
        Locale oldLocale = this.locale;
        this.locale = locale;
        firePropertyChange(LOCALE, oldLocale, locale);
        // After construction oldLocale is never null, because the constructor assigns the field
        // directly. A null argument counts as a change. Only an actual change publishes the
        // localized "ResetRequired" text on the "Info" topic; setting an equal locale does
        // neither.
        if (!oldLocale.equals(locale))
        {
            EventBus.publish("Info", ResourceLoader.getInstance().getString("Notifications", "ResetRequired"));
        }
    }

    public void setMainToolbarVisible(Boolean mainToolbarVisible)
    {
        Boolean oldMainToolbarVisible = this.mainToolbarVisible;
        this.mainToolbarVisible = mainToolbarVisible;
        firePropertyChange(MAIN_TOOLBAR_VISIBLE, oldMainToolbarVisible, mainToolbarVisible);
    }

    public void setParameterToolbarVisible(Boolean parameterToolbarVisible)
    {
        Boolean oldParameterToolbarVisible = this.parameterToolbarVisible;
        this.parameterToolbarVisible = parameterToolbarVisible;
        firePropertyChange(PARAMETER_TOOLBAR_VISIBLE, oldParameterToolbarVisible, parameterToolbarVisible);
    }

    public void setStatusBarVisible(Boolean statusBarVisible)
    {
        Boolean oldStatusBarVisible = this.statusBarVisible;
        this.statusBarVisible = statusBarVisible;
        firePropertyChange(STATUS_BAR_VISIBLE, oldStatusBarVisible, statusBarVisible);
    }

    public void setTerminalBufferSize(Number terminalBufferSize)
    {
        Integer oldTerminalBufferSize = this.terminalBufferSize;
        // intValue truncates non-integer input, for example 1.9 stores 1. The event carries the
        // argument object rather than the stored int, so its new value may be a Long or a Double.
        this.terminalBufferSize = terminalBufferSize.intValue();
        firePropertyChange(TERMINAL_BUFFER_SIZE, oldTerminalBufferSize, terminalBufferSize);
    }

    public void setTerminalInputVisible(Boolean terminalInputVisible)
    {
        Boolean oldTerminalInputVisible = this.terminalInputVisible;
        this.terminalInputVisible = terminalInputVisible;
        firePropertyChange(TERMINAL_INPUT_VISIBLE, oldTerminalInputVisible, terminalInputVisible);
    }

    public void setTerminalLocked(Boolean terminalLocked)
    {
        Boolean oldTerminalLocked = this.terminalLocked;
        this.terminalLocked = terminalLocked;
        firePropertyChange(TERMINAL_LOCKED, oldTerminalLocked, terminalLocked);
    }

    public void setTerminalToolbarVisible(Boolean terminalToolbarVisible)
    {
        Boolean oldTerminalToolbarVisible = this.terminalToolbarVisible;
        this.terminalToolbarVisible = terminalToolbarVisible;
        firePropertyChange(TERMINAL_TOOLBAR_VISIBLE, oldTerminalToolbarVisible, terminalToolbarVisible);
    }

    public void setTerminalVisible(Boolean terminalVisible)
    {
        Boolean oldTerminalVisible = this.terminalVisible;
        this.terminalVisible = terminalVisible;
        // The field always takes the new value so it can be saved, but while offline the event
        // always reports true to false, keeping bound terminal views hidden whatever was
        // requested.
        if (!offlineModeActive)
        {
            firePropertyChange(TERMINAL_VISIBLE, oldTerminalVisible, terminalVisible);
        }
        else
        {
            firePropertyChange(TERMINAL_VISIBLE, true, false);
        }
    }

    public void setTerminalWidth(Number terminalWidth)
    {
        Integer oldTerminalWidth = this.terminalWidth;
        // As with the buffer size, the Number is truncated to an int for storage, while the event
        // carries the original argument.
        this.terminalWidth = terminalWidth.intValue();
        firePropertyChange(TERMINAL_WIDTH, oldTerminalWidth, terminalWidth);
    }

    public void setUserMode(String userMode)
    {
        String oldUserMode = this.userMode;
        this.userMode = userMode;
        firePropertyChange(USER_MODE, oldUserMode, userMode);
    }

    public void setTerminalLineBreak(Boolean terminalLineBreak)
    {
        Boolean oldTerminalLineBreak = this.terminalLineBreak;
        this.terminalLineBreak = terminalLineBreak;
        firePropertyChange(TERMINAL_LINE_BREAK, oldTerminalLineBreak, terminalLineBreak);
    }

    public void setMessagesShowInfo(Boolean messagesShowInfo)
    {
        Boolean oldMessagesShowInfo = this.messagesShowInfo;
        this.messagesShowInfo = messagesShowInfo;
        firePropertyChange(MESSAGES_SHOW_INFO, oldMessagesShowInfo, messagesShowInfo);
    }

    public void setMessagesShowWarning(Boolean messagesShowWarning)
    {
        Boolean oldMessagesShowWarning = this.messagesShowWarning;
        this.messagesShowWarning = messagesShowWarning;
        firePropertyChange(MESSAGES_SHOW_WARNING, oldMessagesShowWarning, messagesShowWarning);
    }

    public void setMessagesShowError(Boolean messagesShowError)
    {
        Boolean oldMessagesShowError = this.messagesShowError;
        this.messagesShowError = messagesShowError;
        firePropertyChange(MESSAGES_SHOW_ERROR, oldMessagesShowError, messagesShowError);
    }

    public void setLastSelectedPath(String lastSelectedPath)
    {
        String oldLastSelectedPath = this.lastSelectedPath;
        this.lastSelectedPath = lastSelectedPath;
        firePropertyChange(LAST_SELECTED_PATH, oldLastSelectedPath, lastSelectedPath);
    }

    public void setOfflineModeActive(Boolean offlineModeActive)
    {
        Boolean oldOfflineModeActive = this.offlineModeActive;
        this.offlineModeActive = offlineModeActive;
        firePropertyChange(OFFLINE_MODE_ACTIVE, oldOfflineModeActive, offlineModeActive);
        // The null old value makes this event fire even when effective visibility is unchanged, so
        // terminal views re-read getTerminalVisible after every offline-mode switch.
        firePropertyChange(TERMINAL_VISIBLE, null, getTerminalVisible());
    }

    public void setSplitParameterView(Boolean splitParameterView)
    {
        Boolean oldSplitParameterView = this.splitParameterView;
        this.splitParameterView = splitParameterView;
        firePropertyChange(SPLIT_PARAMETER_VIEW, oldSplitParameterView, splitParameterView);
    }

    public void setLastSelectedMacro(String lastSelectedMacro)
    {
        String oldLastSelectedMacro = this.lastSelectedMacro;
        this.lastSelectedMacro = lastSelectedMacro;
        firePropertyChange(LAST_SELECTED_MACRO, oldLastSelectedMacro, lastSelectedMacro);
    }

    public void setDataLoggingActive(Boolean dataLoggingActive)
    {
        Boolean oldDataLoggingActive = this.dataLoggingActive;
        this.dataLoggingActive = dataLoggingActive;
        firePropertyChange(DATA_LOGGING_ACTIVE, oldDataLoggingActive, dataLoggingActive);
    }

    public void setCyclicReadEnabled(Boolean cyclicReadEnabled)
    {
        Boolean oldCyclicReadEnabled = this.cyclicReadEnabled;
        this.cyclicReadEnabled = cyclicReadEnabled;
        firePropertyChange(CYCLIC_READ_ENABLED, oldCyclicReadEnabled, cyclicReadEnabled);
    }

    public void setExtendedState(int extendedState)
    {
        int oldExtendedState = this.extendedState;
        this.extendedState = extendedState;
        firePropertyChange(EXTENDED_STATE, oldExtendedState, extendedState);
    }

    public void setWindowSize(Dimension windowSize)
    {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension oldWindowSize = this.windowSize;
        // A size is kept only if it fits the screen reported by the default toolkit in both
        // dimensions; a null argument throws here.
        if (windowSize.width <= screenSize.width && windowSize.height <= screenSize.height)
        {
            this.windowSize = windowSize;
        }
        else
        {
            // An oversized window is shrunk to four fifths of the screen and then recentered; for
            // example, a 1920x1080 screen gives 1536x864 at (192,108).
            this.windowSize = new Dimension(4 * screenSize.width / 5, 4 * screenSize.height / 5);
// set default position and size
            setWindowPosition(windowPositionDefault);
        }
        // When called with the current field, as the constructor does, old and new values are
        // equal and no listener is notified.
        firePropertyChange(WINDOW_SIZE, oldWindowSize, this.windowSize);
    }

    public void setWindowPosition(Point windowPosition)
    {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Point oldWindowPosition = this.windowPosition;
        // The origin must lie within 0 to width by 0 to height inclusive. Any negative coordinate,
        // including the default (-1,-1), leads to centering.
        if (windowPosition.x >= 0 && windowPosition.x <= screenSize.width
             && windowPosition.y >= 0
             && windowPosition.y <= screenSize.height)
        {
            this.windowPosition = windowPosition;
        }
// center the window on the screen
        else
        {
            // Centering uses the current window size, so setWindowSize must have run first; for
            // example, a 1280x720 window on a 1920x1080 screen lands at (320,180).
            this.windowPosition = new Point((screenSize.width - getWindowSize().width) / 2,
                    (screenSize.height - getWindowSize().height) / 2);
        }
        firePropertyChange(WINDOW_POSITION, oldWindowPosition, this.windowPosition);
    }
}
