package com.evverel.detection.loopmaster.flowcontrol.eventhandling;

import com.jgoodies.binding.util.ChangeTracker;
import com.evverel.detection.communication.serial.PortInUseSerialException;
import com.evverel.detection.communication.serial.PortNotFoundSerialException;
import com.evverel.detection.loopmaster.flowcontrol.driver.CommunicationDriver;
import com.evverel.detection.loopmaster.flowcontrol.driver.messages.IdentifyMessage;
import com.evverel.detection.loopmaster.flowcontrol.driver.messages.ParameterMessage;
import com.evverel.detection.loopmaster.model.DetectorModel;
import com.evverel.detection.loopmaster.model.EnablingModel;
import com.evverel.detection.loopmaster.model.PreferencesModel;
import com.evverel.detection.loopmaster.resources.ResourceLoader;
import com.evverel.detection.loopmaster.view.dialogs.DialogFactory;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.EventSubscriber;

/**
 * This class is responsible for event handling.
 * It subscribes to the respective event types on the {@link EventBus} and forwards received events to the
 * {@link DetectorModel} or shows the matching dialogs.
 * </p>
 * Available event types:
 * <ul>
 * <li>{@link IdentifyMessage}</li>
 * <li>{@link ParameterMessage}</li>
 * <li>{@link PortNotFoundSerialException}</li>
 * <li>{@link PortInUseSerialException}</li>
 * <li>"validDetector" property of {@link DetectorModel}</li>
 * </ul>
 *
 */
public class EventHandler {

  /**
   * Every subscription uses subscribeStrongly, so the EventBus keeps these anonymous subscribers
   * reachable. They stay active even though this constructor keeps no reference to them.
   */
  public EventHandler(final DetectorModel detectorModel, final PreferencesModel preferencesModel,
      final EnablingModel enablingModel, final CommunicationDriver communicationDriver) {

    /* ******************* Event subscriptions ****************** */
    /* **************** (strong event subs only) **************** */
    // IdentifyMessage
    EventBus.subscribeStrongly(IdentifyMessage.class, new EventSubscriber<IdentifyMessage>() {
      public void onEvent(final IdentifyMessage event) {
        detectorModel.evaluateIdentify(event);
      }
    });

    // ParameterMessage
    EventBus.subscribeStrongly(ParameterMessage.class, new EventSubscriber<ParameterMessage>() {
      public void onEvent(final ParameterMessage event) {
        detectorModel.evaluateParameterMessage(event);
      }
    });

    // PortInUseException
    EventBus.subscribeStrongly(PortInUseSerialException.class,
        new EventSubscriber<PortInUseSerialException>() {
          // Both port errors end in the communication settings, so the user can choose another
          // port.
          public void onEvent(final PortInUseSerialException event) {
            DialogFactory.showErrorDialog(ResourceLoader.getInstance().getString("Notifications",
                "EventHandler.PortInUse"));
            DialogFactory.showCommSettings();
          }
        });

    // PortNotFoundException
    EventBus.subscribeStrongly(PortNotFoundSerialException.class,
        new EventSubscriber<PortNotFoundSerialException>() {
          public void onEvent(final PortNotFoundSerialException event) {
            DialogFactory.showErrorDialog(ResourceLoader.getInstance().getString("Notifications",
                "EventHandler.PortNotFound"));
            DialogFactory.showCommSettings();
          }
        });

    // validDetector property in DetectorModel
    final ChangeTracker validDetectorTracker = new ChangeTracker();
    validDetectorTracker.observe(detectorModel, "validDetector");
    validDetectorTracker.addPropertyChangeListener(new PropertyChangeListener() {
      public void propertyChange(final PropertyChangeEvent evt) {
        // The event comes from the tracker's own "changed" flag, not from validDetector, which is
        // why the detector state is read from the model below. Only a change to true is handled.
        // The false event caused by reset() is skipped here.
        if ((Boolean) evt.getNewValue()) {
          // 1. Read parameters when offline mode is not active
          if (detectorModel.getValidDetector() && !preferencesModel.getOfflineModeActive()) {
            communicationDriver.readParams();
          }

          // 2. Update enabling state of the detector controls
          enablingModel.setValidDetector(detectorModel.getValidDetector());
        }
        // Clear the changed flag so the next change of validDetector fires true again.
        validDetectorTracker.reset();
      }
    });

  }

}
