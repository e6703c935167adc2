package com.evverel.detection.loopmaster.view.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evverel.detection.loopmaster.DialogDriver;
import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.model.DetectorConfigSet;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

public class DetectorListsTest {

  private final List<Component> shown = new ArrayList<Component>();
  private DialogDriver user;

  @After
  public void stopUser() {
    user.interrupt();
  }

  @Test
  public void supportedDetectorsAreListedUnderTheirKinds() throws Exception {
    openAndClose(() -> DialogFactory.showSupportedDetectorTypesDialog());
    List<String> lists = new ArrayList<String>();
    for (Component label : shown) {
      String text = ((JLabel) label).getText();
      if (text.startsWith("<html>")) {
        lists.add(text);
      }
    }
    assertEquals(Arrays.asList("<html> LD100</html>", "<html> LD200</html>", "<html> LD300</html>"),
        lists);
  }

  @Test
  public void manualChooserOffersTheManualOfEveryConfiguredDetector() throws Exception {
    openAndClose(() -> DialogFactory.showManualChooser());
    List<Object> offered = new ArrayList<Object>();
    for (Component box : shown) {
      if (box instanceof JComboBox) {
        for (int i = 0; i < ((JComboBox<?>) box).getItemCount(); i++) {
          offered.add(((JComboBox<?>) box).getItemAt(i));
        }
      }
    }
    for (DetectorConfigSet set : ProgramController.getInstance().getDetectorModel()
        .getValidDetectors().values()) {
      assertTrue(offered.containsAll(Arrays.asList(set.getManualFilenames())));
    }
  }

  /** Opens a modal dialog, keeps its labels and combo boxes and closes it. */
  private void openAndClose(final Runnable open) throws Exception {
    user = new DialogDriver(dialog -> {
      collect(dialog.getContentPane());
      dialog.dispose();
    });
    SwingUtilities.invokeAndWait(open);
    assertTrue(!shown.isEmpty());
  }

  private void collect(final Container container) {
    for (Component child : container.getComponents()) {
      if (child instanceof JLabel || child instanceof JComboBox) {
        shown.add(child);
      } else if (child instanceof Container) {
        collect((Container) child);
      }
    }
  }
}
