/*
 * Shows a modal message with an icon, a text and one button as soon as it is constructed; because
 * the dialog is modal, the constructor returns only after it closes. The button and the window's
 * close control both end in onClose, which disposes the dialog.
 */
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
 * This class represents a dialog with a symbol, an message and a button.<br>
 * It can be used for information messages which only need the user to click one button.
 */
public class OneButtonDialog extends AbstractDialog {

	public OneButtonDialog(final JFrame owner, final String title, final Icon icon, final String content,
			final String btnLabel) {
		super(owner);
		// Components must be in place before centerAndDisplay packs, since pack sizes the dialog
		// from them.
		initComponents(icon, content, btnLabel);
		setTitle(title);
		centerAndDisplay();
	}

	private void initComponents(final Icon icon, final String content, final String btnLabel) {
		JLabel symbol = new JLabel(icon);
		JLabel label = new JLabel(content);
		JButton btn1 = new JButton(btnLabel);

		btn1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				onClose();
			}
		});
		FormLayout layout = new FormLayout("p, 7dlu, 0dlu:grow, fill:max(50dlu;p), 0dlu:grow, 7dlu, p", "p, 0dlu:grow, 7dlu, p");
		// Equal widths for columns 1 and 7, 2 and 6, and 3 and 5 keep the button in column 4
		// centred.
		layout.setColumnGroups(new int[][] {{1, 7}, {2, 6}, {3, 5}});
		PanelBuilder builder = new PanelBuilder(layout);
		builder.setBorder(Borders.DLU7_BORDER);
		CellConstraints cc = new CellConstraints();
		builder.add(symbol, cc.xy(1, 1));
		builder.add(label, cc.xywh(3, 1, 5, 2));
		builder.add(btn1, cc.xy(4, 4));
		add(builder.getPanel());
	}

	/**
	 * Disposes this dialog.
	 */
	@Override
	protected void onClose() {
		dispose();
	}
}
