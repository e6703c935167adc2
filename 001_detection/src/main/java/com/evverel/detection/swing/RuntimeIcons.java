package com.evverel.detection.swing;

import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * Icons come from the current look and feel. Each getter returns null if that look and feel
 * defines no such icon.
 */
public class RuntimeIcons {

	public static Icon getQuestionIcon() {
		final Icon icon = UIManager.getIcon("OptionPane.questionIcon");
		return icon;
	}

	public static Icon getWarningIcon() {
		final Icon icon = UIManager.getIcon("OptionPane.warningIcon");
		return icon;
	}

	public static Icon getErrorIcon() {
		final Icon icon = UIManager.getIcon("OptionPane.errorIcon");
		return icon;
	}

	public static Icon getInformationIcon() {
		final Icon icon = UIManager.getIcon("OptionPane.informationIcon");
		return icon;
	}
}
