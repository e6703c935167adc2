package com.evverel.detection.loopmaster.view.parameter;

import com.jgoodies.binding.beans.Model;
import com.jgoodies.binding.util.ChangeTracker;
import com.jgoodies.forms.factories.Borders;
import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.help.ContextMenuHelp;
import com.evverel.detection.loopmaster.parameter.Parameter;
import com.evverel.detection.loopmaster.parameter.ParameterKey;
import com.evverel.detection.loopmaster.parameter.ParameterObservable;
import com.evverel.detection.loopmaster.parameter.ParameterObserver;
import com.evverel.detection.loopmaster.parameter.config.ParameterConfig;
import com.evverel.detection.loopmaster.resources.ResourceLoader;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

/**
 * Abstract base class for GUI elements displaying parameters.
 * 
 */
public abstract class ParameterView extends Model implements ParameterObserver {

    /**
     * Extends Model so "visible" is a bound property that the sheet's gap fillers can follow.
     */
    private ParameterKey key;

    private ParameterConfig config;

    private int parameterValue;

    private final ParameterObservable observable;

    private List<ParameterViewLine> lines;

    /**
     * Stays false until the first value arrives, and the view stays hidden until then.
     */
    private boolean hasParameter;   /* is value defined in DetectorModel? */

    private boolean visible; /* controls visibility of components */

    /**
     * True only for states 1 and 2, whichever icon is set.
     */
    private boolean infoVisible; /* controls visibility of infoIcon,
    regardless of visibility of the containing line */

    private Icon infoIcon;

    private Border border; /* border of value field  */

    private String helpTopic;

    private ChangeTracker userModeTracker;

    private static final int BORDER_THICKNESS = 1;

    private static final Border DEFAULT_BORDER = BorderFactory.createLineBorder(
            Color.GRAY, BORDER_THICKNESS);

    private static final Border ORANGE_BORDER = BorderFactory.createLineBorder(
            Color.ORANGE, BORDER_THICKNESS);

    private static final Border RED_BORDER = BorderFactory
            .createLineBorder(Color.RED, BORDER_THICKNESS);

    /**
     * Read-only fields get a gray line plus padding instead of a state-colored border.
     */
    private static final Border READONLY_BORDER = new CompoundBorder(BorderFactory.createLineBorder (Color.gray, BORDER_THICKNESS), Borders.DLU2_BORDER);
    
    /**
     * Constructor for abstract ParameterView class.
     * 
     * Registers itself as observer for a parameter and builds the widget.
     * 
     * @param key
     *            Key for the parameter to observe.
     * @param config
     *            Description of parameter configuration.
     * @param helpTopic
     *            Window for context menu help.
     */
    public ParameterView(ParameterKey key, ParameterConfig config,
            String helpTopic) {

        this.key = key;
        this.config = config;
        this.lines = new ArrayList<ParameterViewLine>();
        this.helpTopic = helpTopic;

        // Default settings.
        this.hasParameter = false;
        this.visible = false;
        this.infoVisible = false;
        this.border = DEFAULT_BORDER;
        this.infoIcon = ResourceLoader.getInstance().getIcon(
                "Synchronize.Tiny");

        // Mode tracker.
        registerUserModeTracker();

        this.observable = ProgramController.getInstance().getDetectorModel();
        this.observable.addParameterObserver(key, this);

        // Subclass fields are not yet assigned when this runs, because it happens inside the super
        // constructor. Overrides must tolerate null fields.
        update();
    }

    /**
     * Adds the line representing a parameter view. Creates the label of the
     * parameter.
     * 
     * @param value
     *            Value represented by the user interface.
     */
    protected void addStandardLine(JComponent value) {

        // HTML lets long translated names wrap.
        JLabel newLabel = new JLabel(
                "<html>"
                        + ResourceLoader.getInstance().getString("Config",
                                config.getName()) + ":" + "</html>");
        newLabel.setHorizontalAlignment(SwingConstants.RIGHT);

        JLabel newInfo = new JLabel();
        newInfo.setHorizontalAlignment(SwingConstants.LEFT);
        newInfo.setVerticalAlignment(SwingConstants.TOP);

        addLine(newLabel, value, newInfo);
    }

    /**
     * Adds a line representing a parameter view.
     * 
     * @param label
     *            Label of the line.
     * @param value
     *            Value of the line.
     * @param info
     *            Info of the line.
     */
    protected void addLine(JComponent label, JComponent value, JComponent info) {
        this.lines.add(new ParameterViewLine(label, value, info));

        new ContextMenuHelp(label, helpTopic);

        // Applies the current visibility to the newly added components.
        updateVisibility();
    }

    /**
     * Returns the lines of this ParameterView.
     * 
     * @return The list of lines.
     */
    public List<ParameterViewLine> getLines() {
        return this.lines;
    }

    /**
     * Returns the key which is represented by this view (parameter channel
     * number and id).
     * 
     * @return Parameter key.
     */
    protected ParameterKey getKey() {
        return key;
    }

    /**
     * Returns the configuration describing how the parameter must be
     * represented.
     * 
     * @return Configuration describing how the parameter must be represented.
     */
    protected ParameterConfig getConfig() {
        return config;
    }

    /**
     * Returns the border that must be used to represent the parameter view.
     * 
     * @return Border that must be used to represent the parameter view.
     */
    protected Border getBorder() {
        // Any access other than "R" shows the state border; "R" always shows the read-only border,
        // whatever the state.
        if (!config.getAccess().equals("R")) {
            return border;
        } else { // read only parameters
            return READONLY_BORDER;
        }
    }

    /**
     * Returns the icon which must be used for the info in this view.
     * 
     * @return Icon which must be used for the info.
     */
    protected Icon getInfoIcon() {
        return infoIcon;
    }

    /**
     * Is called, if the value of the observed parameter changes and displays the
     * new value.
     * 
     * @param parameterValue
     *            Current value of the observed parameter.
     * @param parameterState
     *            State of the parameter.
     */
    @Override
    public void parameterValueChange(int parameterValue, int parameterState) {
        this.parameterValue = parameterValue;
        this.hasParameter = true;
        // The info icon is hidden unless the state below is 1 or 2.
        this.infoVisible = false;

        // State 1 shows an orange border with the synchronize icon, and state 2 a red border with
        // the delete icon.
        if (parameterState == 1) {
            this.infoIcon = ResourceLoader.getInstance().getIcon(
                    "Synchronize.Tiny");
            this.border = ORANGE_BORDER;
            this.infoVisible = true;
        } else if (parameterState == 2) {
            this.infoIcon = ResourceLoader
                    .getInstance().getIcon("Delete.Tiny");
            this.border = RED_BORDER;
            this.infoVisible = true;
        } else {
            // Any other state keeps the last icon but hides it.
            this.border = DEFAULT_BORDER;
        }

        update();
    }

    /**
     * Performs an update of the view and its components.
     */
    protected void update() {
        updateBorder();
        updateInfoIcon();
        updateValueComponent();
        updateVisibility();
    }

    /**
     * Upgrades the displayed value of this field.
     */
    protected abstract void updateValueComponent();

    /**
     * Updates the border of value fields.
     */
    protected abstract void updateBorder();

    /**
     * Updates the info icon of this view.
     */
    protected void updateInfoIcon() {
        for (ParameterViewLine line : lines)
            if (line.getInfo() instanceof JLabel)
                ((JLabel) line.getInfo()).setIcon(getInfoIcon());
    }

    /**
     * Returns the current value from this ParameterView.
     * 
     * @return Current value.
     */
    protected int getParameterValue() {
        return this.parameterValue;
    }

    /**
     * Is called, if the value of the observed parameter change from outside
     * this view. (GUI framework) Sets the new value in the parameter model.
     * 
     * @param value
     *            new values for the observed parameter.
     */
    public void valueChange(int value) {
        // Only differing values are written, so setting the widget to the value just received does
        // not write it back.
        if (this.parameterValue != value) {
            observable.setParameterValue(this.key, new Parameter(config.getId(),
                    config.getSize(), value));
        }
    }

    /**
     * Creates a mode tracker and setting up a listener to update the visibility
     * of this view after the mode changed.
     */
    private void registerUserModeTracker() {
        this.userModeTracker = new ChangeTracker();
        userModeTracker.observe(ProgramController.getInstance()
                .getPreferencesModel(), "userMode");
        userModeTracker.addPropertyChangeListener(new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // The tracker also fires false when reset; only true means the user mode changed.
                if ((Boolean) evt.getNewValue()) {
                    updateVisibility();
                }
                // Resets the tracker so the next user mode change fires again.
                userModeTracker.reset();
            }
        });
    }

    /**
     * Method for releasing all bindings.
     */
    public void releaseBindings() {
        // This also removes the user mode listener, so visibility no longer follows the mode.
        PropertyChangeListener[] listeners = this.userModeTracker
                .getPropertyChangeListeners();
        for (PropertyChangeListener l : listeners)
            this.userModeTracker.removePropertyChangeListener(l);
        this.userModeTracker.retractInterestFor(ProgramController.getInstance()
                .getPreferencesModel(), "userMode");
        this.observable.removeParameterObserver(this.key, this);
    }

    /**
     * Updates the visibility of rows in this ParameterView depending on the
     * current user mode.
     */
    private void updateVisibility() {
        String userMode = ProgramController.getInstance().getPreferencesModel()
                .getUserMode();
        String level = config.getLevel();

        boolean modeVisibility = false;

        // BEGINNER levels always show, ADVANCED shows in ADVANCED or EXPERT mode, and EXPERT only
        // in EXPERT mode. Any other level is never shown.
        if (level.equals("BEGINNER")) {
            modeVisibility = true;

        } else if (level.equals("ADVANCED")
                && (userMode.equals("ADVANCED") || userMode.equals("EXPERT"))) {
            modeVisibility = true;

        } else if (level.equals("EXPERT") && userMode.equals("EXPERT")) {
            modeVisibility = true;
        }

        // A view is shown only when its level allows it and a value has arrived.
        setVisible(modeVisibility && hasParameter);

        for (ParameterViewLine line : lines) {
            line.getLabel().setVisible(visible);
            line.getValue().setVisible(visible);
            // The info also requires state 1 or 2 and is hidden with its line.
            line.getInfo().setVisible(
                    visible && this.infoVisible);
        }
    }

    /**
     * Setter method for the property <tt>visible</tt>.
     * 
     * @param visible
     *            Boolean object, which gives a boolean statement.
     */
    public void setVisible(Boolean visible) {
        Boolean oldVisible = this.visible;
        this.visible = visible;
        // Listeners, including the connected gap fillers, are notified only when the value
        // actually changes.
        this.firePropertyChange("visible", oldVisible, visible);
    }

    /**
     * Getter method for the property <tt>visible</tt>.
     * 
     * @return visible Returns the property visible
     */
    public Boolean getVisible() {
        return visible;
    }
}
