/*
 * Looks up the standard option-pane icons in the current look and feel at each call, so they
 * follow look-and-feel changes. UIManager returns null for a missing key.
 */
package com.evverel.detection.swing;

import javax.swing.Icon;
import javax.swing.UIManager;

public class RuntimeIcons {

	public static Icon getQuestionIcon() {
		return UIManager.getIcon("OptionPane.questionIcon");
	}

	public static Icon getWarningIcon() {
		return UIManager.getIcon("OptionPane.warningIcon");
	}

	public static Icon getErrorIcon() {
		return UIManager.getIcon("OptionPane.errorIcon");
	}

	public static Icon getInformationIcon() {
		return UIManager.getIcon("OptionPane.informationIcon");
	}
}
