/*
 * Feeds the program's shared DetectorModel with IdentifyMessage and ParameterMessage objects on
 * the event thread, as the driver would. The tests check the channel layout taken from the loop
 * configuration, fallback and rejection on identify, and device parameters with their observers.
 * They also check change detection on bit parameters, and which written values the detector does
 * not confirm. Each test identifies a new serial first, and any changes are restored afterwards so
 * the next identify starts clean. Errors are caught from the EventBus with their dialogs switched
 * off.
 */
package com.evverel.detection.loopmaster.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evverel.detection.communication.CommInterfaceDataPacket;
import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.flowcontrol.driver.messages.ChannelSpecification;
import com.evverel.detection.loopmaster.flowcontrol.driver.messages.IdentifyMessage;
import com.evverel.detection.loopmaster.flowcontrol.driver.messages.ParameterMessage;
import com.evverel.detection.loopmaster.parameter.Parameter;
import com.evverel.detection.loopmaster.parameter.ParameterKey;
import com.evverel.detection.loopmaster.parameter.ParameterObserver;
import com.evverel.detection.loopmaster.resources.ResourceLoader;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.EventTopicSubscriber;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The program's detector model with the shipped LoopMaster.ini and parameter descriptions, fed
 * with messages as the driver publishes them. Error dialogs are switched off; the texts are
 * caught from the EventBus.
 */
public class DetectorModelTest {

	/**
	 * Static and increased on every identify, so each call presents a serial the model has not
	 * seen before, across all tests.
	 */
	private static int serial = 1;
	/**
	 * The singleton model is shared by all tests; only undoChanges resets it between them.
	 */
	private final DetectorModel model = ProgramController.getInstance().getDetectorModel();
	private final List<String> errors = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		ProgramController.getInstance().getPreferencesModel().setMessagesShowError(false);
		// A subscriber is added before every test and writes into that test instance's own list.
		EventBus.subscribeStrongly("Error", new EventTopicSubscriber<String>() {
			public void onEvent(String topic, String text) {
				errors.add(text);
			}
		});
	}

	@After
	public void undoChanges() throws Exception {
		// a new detector would otherwise ask whether to save the changes
		onEdt(new Runnable() {
			public void run() {
				// Sets every changed key back to its original value.
				for (ParameterKey key : model.getChangedParameters().keySet()) {
					model.setParameterValue(key, model.getOriginalParameters().get(key));
				}
			}
		});
	}

	/**
	 * The second, empty invokeAndWait runs after anything that r queued on the event thread, such
	 * as EventBus deliveries, so their effects are visible on return.
	 */
	private void onEdt(final Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}

	private void identify(final String type, final String loopConfiguration) throws Exception {
		onEdt(new Runnable() {
			public void run() {
				model.evaluateIdentify(new IdentifyMessage(type, serial++, "E", "V1", "Mar 14 2024", loopConfiguration));
			}
		});
	}

	private void receive(final String body) throws Exception {
		onEdt(new Runnable() {
			public void run() {
				try {
					// The checked parsing exception is wrapped, so a bad body fails the test
					// through invokeAndWait.
					model.evaluateParameterMessage(new ParameterMessage(new CommInterfaceDataPacket(body)));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	private void change(final int channel, final int id, final int size, final int value) throws Exception {
		onEdt(new Runnable() {
			public void run() {
				// Writes the value as a user edit, which makes it a changed parameter if it
				// differs from the original.
				model.setParameterValue(new ParameterKey(channel, id), new Parameter(id, size, value));
			}
		});
	}

	@Test
	public void loopConfigurationGivesSingleChannelsAndSystems() throws Exception {
		// "121" gives 1 + 2 + 1 = 4 channels: single, a system of two, single.
		identify("LD100", "121");

		assertTrue(model.getValidDetector());
		assertEquals(4, model.getChannelCount());
		int[][] expected = { { -1, ChannelSpecification.CHANNEL_SPEC_SINGLE },
				{ 1, ChannelSpecification.CHANNEL_SPEC_SYSTEM_PRIMARY },
				{ 1, ChannelSpecification.CHANNEL_SPEC_SYSTEM_SECONDARY },
				{ -1, ChannelSpecification.CHANNEL_SPEC_SINGLE } };
		for (int channel = 1; channel <= 4; channel++) {
			// A single channel reports system -1; channels 2 and 3 share system 1 as primary and
			// secondary.
			assertEquals(expected[channel - 1][0], model.getChannelSpec(channel).getSystem());
			assertEquals(expected[channel - 1][1], model.getChannelSpec(channel).getSpec());
		}

		// an unusable loop configuration falls back to the type's default (11 for LD200)
		identify("LD200", "3");
		assertEquals("11", model.getLoopConfiguration());
		assertEquals(2, model.getChannelCount());
	}

	@Test
	public void sameDetectorWithoutLoopConfigurationGetsTheDefault() throws Exception {
		identify("LD200", "2");
		final int same = model.getSerial();
		onEdt(new Runnable() {
			public void run() {
				// The same serial is identified again with a null loop configuration, which the
				// model replaces with the LD200 default "11".
				model.evaluateIdentify(new IdentifyMessage("LD200", same, "E", "V1", "Mar 14 2024", null));
			}
		});

		assertTrue(model.getValidDetector());
		assertEquals("11", model.getLoopConfiguration());
	}

	@Test
	public void unsupportedTypeIsNamedAndLeavesNoDetector() throws Exception {
		identify("LD999", "11");

		assertFalse(model.getValidDetector());
		assertEquals(1, errors.size());
		// The error text must contain the rejected type name.
		assertTrue(errors.get(0), errors.get(0).contains("LD999"));
	}

	@Test
	public void deviceParametersAreKeptOnceUnderChannelZero() throws Exception {
		identify("LD100", "121");
		final List<Integer> seen = new ArrayList<Integer>();
		onEdt(new Runnable() {
			public void run() {
				model.addParameterObserver(new ParameterKey(0, 'P'), new ParameterObserver() {
					public void parameterValueChange(int value, int state) {
						seen.add(value);
					}
				});
			}
		});

		// Channel 1 reports P = 1, then channel 2 reports P = 5; only the first reaches the
		// observer registered under channel 0.
		receive("1A01P01=");
		receive("2A02P05=");

		assertEquals("[1]", seen.toString());
		assertEquals(1, model.getOriginalParameters().get(new ParameterKey(1, 'P')).getValue());
		// Channel 2's value of the device parameter is not stored.
		assertFalse(model.getOriginalParameters().containsKey(new ParameterKey(2, 'P')));

		// An edit on channel 1 is reported to the channel-0 observer as well, with the new value
		// 0.
		change(1, 'P', 1, 0);
		assertEquals("[1, 0]", seen.toString());
		assertEquals(0, model.getChangedParameters().get(new ParameterKey(1, 'P')).getValue());
	}

	@Test
	public void bitParametersDifferOnlyInTheirConfiguredBits() throws Exception {
		identify("LD100", "121");
		// D starts at 0x12.
		receive("1D12=");

		// bit 3 is not configured for channel options (bits 0, 1, 2, 4)
		change(1, 'D', 1, 0x1A);
		assertFalse(model.hasChangedParameters());
		// 0x13 differs in bit 0, which is configured, so the change is seen; going back to 0x12
		// clears it.
		change(1, 'D', 1, 0x13);
		assertTrue(model.hasChangedParameters());
		change(1, 'D', 1, 0x12);
		assertFalse(model.hasChangedParameters());
	}

	@Test
	public void writtenValuesTheDetectorDoesNotConfirmAreListed() throws Exception {
		identify("LD100", "121");
		receive("1A01B0A=");
		change(1, 'A', 1, 3);
		change(1, 'B', 1, 300);
		onEdt(new Runnable() {
			public void run() {
				// The written values are marked pending, so the next parameter message is compared
				// against them.
				model.setParameterStatesPending();
			}
		});

		// the detector keeps the low byte of the sensitivity only
		receive("1A03B2C=");
		onEdt(new Runnable() {
			public void run() {
				// Only B stays changed, and one error lists the unconfirmed parameter by its
				// localized name.
				model.verifyWrittenParameters();
			}
		});

		assertEquals(1, model.getChangedParameters().size());
		assertEquals(1, errors.size());
		ResourceLoader loader = ResourceLoader.getInstance();
		assertTrue(errors.get(0), errors.get(0).contains(loader.getString("Config", "Param.Sensitivity")));
		assertFalse(errors.get(0), errors.get(0).contains(loader.getString("Config", "Param.Frequency")));
	}
}
