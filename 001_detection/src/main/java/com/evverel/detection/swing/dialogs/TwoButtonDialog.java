package com.evverel.detection.swing.dialogs;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * 
 * This class represents a dialog with a symbol, an message and two buttons.<br>
 * It can be used for error messages which require the user to make a decision between two choices.
 */
public class TwoButtonDialog extends AbstractDialog {

	/**
	 * The result of the two button dialog.
	 * -1 means no button was pressed, 0 means the first button, 1 means the second button.
	 */
	private Integer result = -1;

	/**
	 * Creates a new instance.
	 */
	public TwoButtonDialog(final JFrame owner, final String title, final Icon icon, final String content, final String btn1Label,
			final String btn2Label) {
		// The constructor returns only after the modal dialog is closed, so getResult() is valid
		// right after construction.
		super(owner);
		initComponents(icon, content, btn1Label, btn2Label);
		setTitle(title);
		centerAndDisplay();
	}

	/**
	 * @return The result of the user interaction. 0 for the first button, 1 for the second button,
	 *         -1 if the dialog was closed without pressing a button.
	 */
	public Integer getResult() {
		return result;
	}

	private void initComponents(final Icon icon, final String content, final String btn1Label, final String btn2Label) {
		JLabel symbol = new JLabel(icon);
		JLabel label = new JLabel(content);
		JButton btn1 = new JButton(btn1Label);
		btn1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// The result is stored before onClose so it is set when the blocked constructor
				// returns.
				result = 0;
				onClose();
			}
		});
		JButton btn2 = new JButton(btn2Label);
		btn2.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				result = 1;
				onClose();
			}
		});

		// Same layout as the one-button dialog, with a 7dlu gap between two button columns.
		FormLayout layout = new FormLayout("p, 7dlu, 0dlu:grow, fill:max(50dlu;p), 7dlu, fill:max(50dlu;p), 0dlu:grow, 7dlu, p",
				"p, 0dlu:grow, 7dlu, p");
		// Columns 4 and 6 are grouped so both buttons get the same width.
		layout.setColumnGroups(new int[][] {{1, 9}, {2, 8}, {3, 7}, {4, 6}});
		PanelBuilder builder = new PanelBuilder(layout);
		builder.setBorder(Borders.DLU7_BORDER);
		CellConstraints cc = new CellConstraints();
		builder.add(symbol, cc.xy(1, 1));
		// The message spans columns 3 to 9 across both upper rows.
		builder.add(label, cc.xywh(3, 1, 7, 2));
		builder.add(btn1, cc.xy(4, 4));
		builder.add(btn2, cc.xy(6, 4));
		add(builder.getPanel());
	}

	/**
	 * Disposes this dialog.
	 */
	@Override
	protected void onClose() {
		// Closing by the window leaves the result at -1 because only the buttons set it.
		dispose();
	}
}
