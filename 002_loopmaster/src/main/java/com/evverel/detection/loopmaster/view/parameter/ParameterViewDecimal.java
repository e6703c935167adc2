/*
 * Displays and edits a decimal parameter whose stored integer is scaled for display as raw * A / B
 * + C / D, with A, B, C and D from the decimal config type. Editable parameters get a JSpinner
 * with a custom text editor that formats to the step's precision and appends the unit; read-only
 * ones get a label. Spinner changes are converted back to the raw integer and passed to
 * valueChange, then updateValueComponent redraws from the stored raw value, so the display snaps
 * to the raw grid.
 */
package com.evverel.detection.loopmaster.view.parameter;

import com.jgoodies.forms.factories.Borders;
import com.evverel.detection.loopmaster.help.HelpLoader;
import com.evverel.detection.loopmaster.parameter.ParameterKey;
import com.evverel.detection.loopmaster.parameter.config.ParameterConfig;
import com.evverel.detection.loopmaster.parameter.config.ParameterConfigTypeDecimal;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.bushe.swing.event.EventBus;

public class ParameterViewDecimal extends ParameterView {

	private JComponent valueComponent;
	
	/**
	 * Translated unit text, appended after the number in both the editor and the read-only label.
	 */
	private String unitStr;

	private class SpinnerChangeListener implements ChangeListener {
		public void stateChanged(ChangeEvent evt) {
			final JSpinner spinner = (JSpinner) evt.getSource();
			final ParameterConfigTypeDecimal type = (ParameterConfigTypeDecimal) getConfig().getType();
			// Convert the displayed value back to the raw parameter value
			Double newValue = (((Double)spinner.getValue() - ((double) type.getC() / (double) type.getD())) / ((double) type.getA()) * ((double) type.getB()));
			ParameterViewDecimal.super.valueChange((int)Math.round(newValue));
			// Redraws from the rounded raw value, so 30.04 becomes 30.0; setting the spinner fires
			// again, but that pass yields the same value and the model stops firing because the
			// value no longer changes.
			updateValueComponent();
		}
	}
	
	@SuppressWarnings("serial")
	public class SpinnerEditor extends JTextField implements ChangeListener {
		private String unit;
		private SpinnerNumberModel model;
		private char separator;
		private DecimalFormat decimalFormat;
		private int preferredWidth;

		/**
		 * The format must be built from the model's step before the separator and tooltip use it,
		 * and updateText runs last so the field starts filled.
		 */
		public SpinnerEditor(JSpinner spinner, String unit) {
			this.unit = unit;
			
			model = (SpinnerNumberModel) spinner.getModel();

			String format = createFormat();

			decimalFormat = new DecimalFormat(format);

			DecimalFormatSymbols symbols = decimalFormat
					.getDecimalFormatSymbols();

			this.separator = symbols.getDecimalSeparator();

			setOpaque(false);

			spinner.addChangeListener(this);

			addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					validateValue();
				}
			});

			addFocusListener(new FocusListener() {
				public void focusGained(FocusEvent event) {
				}

				// Losing focus discards unconfirmed typing by rewriting the text from the model;
				// only Enter (the action event) commits input.
				public void focusLost(FocusEvent event) {
					updateText();
				}
			});

			String tooltip = "[" + decimalFormat.format((Double) model.getMinimum())
					+ ".." + decimalFormat.format((Double) model.getMaximum()) + "]";

			setToolTipText(tooltip);

			calculateMinimumSize();

			updateText();
		}

		private void validateValue() {
			String text = getText();

			try {
				// split takes a regular expression, so the unit text is matched as a pattern; the
				// part before it is the number.
				if(unitStr != null && !unitStr.equals("")) {
					text = text.split(unitStr)[0];
				}
				
				// Accepts the locale's decimal separator by mapping it to the '.' that parseDouble
				// expects.
				text = text.replace(separator, '.');
				Double value = Double.parseDouble(text);
				
				// Out-of-range or unparsable input leaves the model unchanged and restores the
				// last valid text.
				if (value <= (Double) model.getMaximum()
						&& value >= (Double) model.getMinimum()) {
					model.setValue(value);
				} else {
					updateText();
				}
			} catch (NumberFormatException ex) {
				updateText();
			}
		}

		private void updateText() {
			String text = decimalFormat.format(model.getNumber().doubleValue());
			setText(text + " " + unit);
		}

		public void stateChanged(ChangeEvent e) {
			JSpinner mySpinner = (JSpinner) e.getSource();
			model = (SpinnerNumberModel) mySpinner.getModel();
			updateText();
		}

		/**
		 * Width is measured from the maximum value's text with the unit; on failure the error is
		 * published on the EventBus and the width stays 0.
		 */
		private void calculateMinimumSize() {
			try {
				FontMetrics fm = getFontMetrics(getFont());

				String text = ((Double) model.getMaximum()).toString();

				text = text.replace('.', separator) + " " + unit;

				preferredWidth = fm.stringWidth(text);
			} catch (Exception ex) {
				EventBus.publish(new Exception("Could not load font metrics!",
						ex));
			}
		}

		/**
		 * Strips trailing '0' characters only: "2500" gives "25", "000" gives "", and text without
		 * a trailing zero is returned as is.
		 */
		public String removeTrailingZeros(String text) {
			if (text == null) {
				return null;
			}

			char[] chars = text.toCharArray();
			int length = text.length();

			int index = length - 1;

			while (index >= 0 && chars[index] == '0') {
				index--;
			}

			if (index == length - 1) {
				return text;
			}

			return text.substring(0, index + 1);
		}

		/**
		 * Derives the fraction digits from the step size: step 0.1 gives "0.0", 0.25 gives "0.00",
		 * and a step of 1 or more keeps "0".
		 */
		private String createFormat() {
			String format = "0";

			try {
				if (model.getStepSize().doubleValue() < 1.0) {
					String[] parts = model.getStepSize().toString()
							.split("\\.");

					String trimmed = removeTrailingZeros(parts[1]);

					int fracs = trimmed.length();

					if (fracs >= 1) {
						format = "0.";

						while (fracs >= 1) {
							format += "0";
							fracs--;
						}
					}
				}
			} catch (Exception ex) {
				EventBus.publish(new Exception(
						"Error in calculating fractions count!", ex));
			}

			return format;
		}

		public Dimension getPreferredSize() {
			return new Dimension(preferredWidth, super.getPreferredSize().height);
		}
	}
	
	public ParameterViewDecimal(ParameterKey key, ParameterConfig config) {
		super(key, config, HelpLoader.TOPIC_DECIMAL_PARAMETER);
		
		ParameterConfigTypeDecimal type = (ParameterConfigTypeDecimal) config.getType();
		unitStr = ParameterConfig.getTranslatedConfigString(type.getUnit());
		
		boolean readonly = true;
		
		// Only access "RW" is editable; any other access value gives a read-only label.
		if(config.getAccess().equals("RW")) {
			readonly = false;
		}
		
		if(!readonly) {
			// The spinner ranges over the display equivalents of raw 0 to 65535 in steps of one
			// raw unit: A=1, B=10 gives 0.0 to 6553.5 by 0.1.
			double factor = ((double) type.getA()) / ((double) type.getB());
			SpinnerNumberModel spinnerModel = new SpinnerNumberModel(0.0, 0.0, 65535.0 * factor, 1.0 * factor);
			
			this.valueComponent = new JSpinner(spinnerModel);
			((JSpinner)valueComponent).setEditor(new SpinnerEditor(((JSpinner) this.valueComponent), unitStr));
			
			((JSpinner)valueComponent).addChangeListener(new SpinnerChangeListener());
			
			this.valueComponent.setBackground(Color.WHITE);
		} else {
			this.valueComponent = new JLabel();	
			this.valueComponent.setOpaque(true);
		}

		addStandardLine(valueComponent);
		update();
	}
	
	@Override
	protected void updateBorder() {
		if(valueComponent != null) {
			if(valueComponent instanceof JSpinner) {
				// The spinner gets extra padding inside the status border; the label takes the
				// status border directly.
				valueComponent.setBorder(BorderFactory.createCompoundBorder(getBorder(), Borders.DLU2_BORDER));
			} else {
				valueComponent.setBorder(getBorder());
			}
		}
	}
	
	@Override
	public void updateValueComponent() {
		if(valueComponent != null) {
			ParameterConfigTypeDecimal type = (ParameterConfigTypeDecimal) getConfig().getType();

			double factor = ((double) type.getA()) / ((double) type.getB());
			double add = ((double) type.getC()) / ((double) type.getD());

			// Display value = raw * A/B + C/D; raw 250 with A=1, B=10, C=5, D=1 shows 30.0.
			Double doubleValue = getParameterValue() * factor + add;
			// The read-only label shows at most three fraction digits, while the spinner uses its
			// editor's step-based format.
			DecimalFormat df = new DecimalFormat("0.###");
			
			if(valueComponent instanceof JSpinner) {
				((JSpinner)valueComponent).setValue(doubleValue);
			} else {
				((JLabel)valueComponent).setText(df.format(doubleValue) + " " + unitStr);
			}
		}
	}
}
