/*
 * Shows the serial link state as a status bar label: red no-connection text, the black connected
 * text with the port name and the baud rate as tooltip, or black offline-mode text. The
 * constructor loads the three texts, applies the current offline preference, then watches that
 * preference through a ChangeTracker and listens for SerialInterfaceChangeEvent on the EventBus.
 * The offlineModeActive field links both paths: while it is true, serial events are ignored and
 * the offline text stays.
 */
package com.evverel.detection.loopmaster.view.statusbar;

import com.jgoodies.binding.util.ChangeTracker;
import com.evverel.detection.communication.serial.SerialInterfaceChangeEvent;
import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.model.PreferencesModel;
import com.evverel.detection.loopmaster.resources.ResourceLoader;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;

import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.EventSubscriber;

public class CommInfo extends JLabel {

    private final String connectionText;
    private final String noConnectionText;
    private final String offlineModeText;
    /**
     * Mirror of the preference, read by the EventBus handler; it is only written through
     * setOfflineModeActive, so the field and the label text change together.
     */
    private boolean offlineModeActive;

    public CommInfo() {
        PreferencesModel preferencesModel = ProgramController.getInstance()
                .getPreferencesModel();
        ResourceLoader loader = ResourceLoader.getInstance();
        connectionText = loader.getString("Components",
                "StatusBar.Connected");
        noConnectionText = loader.getString("Components",
                "StatusBar.NotConnected");
        offlineModeText = loader.getString("Components",
                "StatusBar.OfflineMode");
        // Outside offline mode the label starts as not connected and stays so until the first
        // serial event arrives.
        setOfflineModeActive(preferencesModel.getOfflineModeActive());
        final ChangeTracker offlineModeTracker = new ChangeTracker();
        offlineModeTracker.observe(preferencesModel, "offlineModeActive");
        offlineModeTracker.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // The event carries the tracker's own changed flag, not the preference, so the
                // current value is read from the model; reset then clears the flag so the next
                // change fires again, and the false event that reset fires is skipped by this
                // check.
                if ((Boolean) evt.getNewValue()) {
                    setOfflineModeActive(preferencesModel.getOfflineModeActive());
                }
                offlineModeTracker.reset();
            }
        });
        subscribeToEventBus();
    }

    private void subscribeToEventBus() {
        // subscribeStrongly keeps the anonymous subscriber alive, since nothing else here holds a
        // reference to it.
        EventBus.subscribeStrongly(SerialInterfaceChangeEvent.class,
                new EventSubscriber<SerialInterfaceChangeEvent>() {
                    @Override
                    public void onEvent(SerialInterfaceChangeEvent evt) {
                        if (!offlineModeActive) {
                            if (evt.getEstablished()) {
                                setConnectionText(evt.getPortName(),
                                        evt.getBaudrate());
                            } else {
                                setNoConnectionText();
                            }
                        }
                    }
                }
        );
    }

    private void setOfflineModeActive(Boolean offlineModeActive) {
        this.offlineModeActive = offlineModeActive;
        if (offlineModeActive) {
            setOfflineModeText();
        } else {
            setNoConnectionText();
        }
    }

    /**
     * Example: port COM3 at 9600 gives the connected text followed by " COM3", with the baud rate
     * label and 9600 in the tooltip.
     */
    private void setConnectionText(String port, int baudrate) {
        setText(connectionText + " " + port);
        setToolTipText(ResourceLoader.getInstance().getString("Components",
                "StatusBar.Baudrate")
                + " " + baudrate);
        setForeground(Color.black);
    }

    private void setNoConnectionText() {
        setText(noConnectionText);
        setToolTipText("");
        setForeground(Color.red);
    }

    private void setOfflineModeText() {
        setText(offlineModeText);
        setToolTipText("");
        setForeground(Color.black);
    }
}
