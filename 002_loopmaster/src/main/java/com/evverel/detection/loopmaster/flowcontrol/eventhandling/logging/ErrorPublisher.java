/*
 * Shows the "Error", "Warning" and "Info" EventBus topics to the user as dialogs, using the
 * published string as the message. The subscriptions are made once in the constructor and are
 * strong, so the anonymous subscribers stay alive without any other reference.
 */
package com.evverel.detection.loopmaster.flowcontrol.eventhandling.logging;

import com.evverel.detection.loopmaster.view.dialogs.DialogFactory;

import javax.swing.SwingUtilities;

import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.EventTopicSubscriber;

/**
 * This class is responsible for publishing errors, warnings and infos to the user.
 *
 */
public class ErrorPublisher {

  public ErrorPublisher() {
    subscribeToEventBus();
  }

  private void subscribeToEventBus() {
    // Error
    EventBus.subscribeStrongly("Error", new EventTopicSubscriber<String>() {
      public void onEvent(final String topic, final String data) {
        DialogFactory.showErrorDialog(data);
      }
    });

    // Warning
    EventBus.subscribeStrongly("Warning", new EventTopicSubscriber<String>() {
      public void onEvent(final String topic, final String data) {
        DialogFactory.showWarningDialog(data);
      }
    });

    // Info
    EventBus.subscribeStrongly("Info", new EventTopicSubscriber<String>() {
      public void onEvent(final String topic, final String data) {
        // Only info dialogs are deferred to the event dispatch thread; error and warning dialogs
        // are shown on whatever thread published the topic.
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            DialogFactory.showInfoDialog(data);
          }
        });
      }
    });
  }
}
