/*
 * Opens two dialogs from DialogFactory on the event thread, reads what they show, closes them and
 * checks their content. The supported-detectors dialog must list LD100, LD200 and LD300, each
 * under its kind heading. The manual chooser must offer every manual file of every valid detector
 * in the controller's model.
 */
package com.evverel.detection.loopmaster.view.dialogs;

import static com.evverel.detection.loopmaster.SwingDriver.await;
import static com.evverel.detection.loopmaster.SwingDriver.labels;
import static com.evverel.detection.loopmaster.SwingDriver.pressAndWait;
import static com.evverel.detection.loopmaster.SwingDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evverel.detection.loopmaster.SwingDriver;
import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.model.DetectorConfigSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class DetectorListsTest {

  @Test
  public void supportedDetectorsAreListedUnderTheirKinds() throws Exception {
    // Shown through invokeLater so the test thread stays free to wait for the dialog with await.
    SwingUtilities.invokeLater(() -> DialogFactory.showSupportedDetectorTypesDialog());
    SupportedDetectorsDialog dialog = await(SupportedDetectorsDialog.class);
    String shown = labels(dialog);
    pressAndWait(dialog, text("Components", "Button.Ok"));
    // Labels arrive joined by line breaks. Doubled breaks are folded to single ones before
    // comparing, so the expected text pairs each heading with its detector in order.
    assertEquals(text("Dialogs", "SupportedDetectorsDialog.Classification") + "\n<html> LD100</html>\n"
        + text("Dialogs", "SupportedDetectorsDialog.TrafficLightInstallations") + "\n<html> LD200</html>\n"
        + text("Dialogs", "SupportedDetectorsDialog.GateBarrierParking") + "\n<html> LD300</html>\n",
        shown.replace("\n\n", "\n"));
  }

  @Test
  public void manualChooserOffersTheManualOfEveryConfiguredDetector() throws Exception {
    SwingUtilities.invokeLater(() -> DialogFactory.showManualChooser());
    ManualChooser dialog = await(ManualChooser.class);
    JComboBox<?> chooser = SwingDriver.first(dialog, JComboBox.class);
    // Items are copied out before Cancel closes the dialog.
    List<Object> offered = new ArrayList<Object>();
    for (int i = 0; i < chooser.getItemCount(); i++) {
      offered.add(chooser.getItemAt(i));
    }
    pressAndWait(dialog, text("Components", "Button.Cancel"));
    for (DetectorConfigSet set : ProgramController.getInstance().getDetectorModel()
        .getValidDetectors().values()) {
      // containsAll lets the chooser offer more than the configured manuals but none fewer.
      assertTrue(offered.containsAll(Arrays.asList(set.getManualFilenames())));
    }
  }
}
