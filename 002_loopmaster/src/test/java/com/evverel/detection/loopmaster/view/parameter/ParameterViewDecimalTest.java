/*
 * Builds two decimal parameter views against the shared detector model on the Swing event thread,
 * after feeding the model an identify message and a parameter packet. The writable view's spinner
 * value and the read-only view's label text are joined into one string. A new spinner value is
 * then entered, and the raw value the model records as changed is checked.
 */
package com.evverel.detection.loopmaster.view.parameter;

import static org.junit.Assert.assertEquals;

import com.evverel.detection.communication.CommInterfaceDataPacket;
import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.flowcontrol.driver.messages.IdentifyMessage;
import com.evverel.detection.loopmaster.flowcontrol.driver.messages.ParameterMessage;
import com.evverel.detection.loopmaster.model.DetectorModel;
import com.evverel.detection.loopmaster.parameter.ParameterKey;
import com.evverel.detection.loopmaster.parameter.config.ParameterConfig;
import com.evverel.detection.loopmaster.parameter.config.ParameterConfigTypeDecimal;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * A decimal view shows raw * a / b + c / d and turns an entered value back into the raw value.
 */
public class ParameterViewDecimalTest {

	/**
	 * Starts as the spinner's value, then becomes that value joined to the label text by "|".
	 */
	private Object value;
	private int changed;

	@Test
	public void shownValueIsScaledAndShiftedAndEnteredValueGoesBack() throws Exception {
		// invokeAndWait blocks until run returns, so the assertions below see both fields set.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					DetectorModel model = ProgramController.getInstance().getDetectorModel();
					model.evaluateIdentify(new IdentifyMessage("LD100", 1, "E", "V1", "Mar 14 2024", "121"));
					model.evaluateParameterMessage(new ParameterMessage(new CommInterfaceDataPacket("1a0258c11A8=")));
					ParameterKey key = new ParameterKey(1, 'a');
					ParameterConfigTypeDecimal type = new ParameterConfigTypeDecimal(1, 10, 5, 2, "#s");

					ParameterViewDecimal writable = new ParameterViewDecimal(key, new ParameterConfig('a', 2, "Param.HoldTime", "BEGINNER", "RW", type));
					JSpinner spinner = (JSpinner) writable.getLines().get(0).getValue();
					value = spinner.getValue();
					// Entering this value is what puts key 1/'a' into the model's changed
					// parameters, which are read back next.
					spinner.setValue(100.0);
					changed = model.getChangedParameters().get(key).getValue();

					// The "R" access gives a JLabel line, not a spinner; the negative offset and
					// the "#kHz" unit show as "44.95 kHz".
					ParameterViewDecimal readOnly = new ParameterViewDecimal(new ParameterKey(1, 'c'), new ParameterConfig('c', 2, "Param.LoopFrequency", "BEGINNER", "R",
							new ParameterConfigTypeDecimal(1, 100, -1, 4, "#kHz")));
					value = value + "|" + ((JLabel) readOnly.getLines().get(0).getValue()).getText();
				} catch (Exception e) {
					// invokeAndWait rethrows this as InvocationTargetException, so the test fails.
					throw new RuntimeException(e);
				}
			}
		});

		// 600 * 1 / 10 + 5 / 2 and 4520 * 1 / 100 - 1 / 4
		assertEquals("62.5|44.95 kHz", value);
		// (100 - 5 / 2) * 10 / 1
		assertEquals(975, changed);
	}
}
