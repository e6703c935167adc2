package com.evverel.detection.swing.dialogs;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * 
 * This class is the base class of the dialogs of the application. By means of this base class
 * there is a general behavior and look&feel of the single dialogs.
 */
public abstract class AbstractDialog extends JDialog {

	/**
	 * Flag, that becomes true if no owner window was specified.
	 */
	private boolean noOwner = false;

	/**
	 * Creates a new instance. The icon image will be set and resizing is disabled for all
	 * dialogs. Additionally a window adapter is implemented that handles the window event
	 * WINDOW_CLOSING and calls the onClose() method.
	 * 
	 * @param owner
	 *            The main window of the program or null, if no user interface is needed at all.
	 */
	protected AbstractDialog(final JFrame owner) {
		// Passing null makes Swing use a hidden shared frame as owner, so getOwner() is still
		// non-null later; noOwner records the null instead.
		super(owner);
		if (owner == null) {
			noOwner = true;
		}
		// Modal, so setVisible(true) in centerAndDisplay blocks the caller until the dialog is
		// disposed.
		setModal(true);
		setTitle("");
		if (!noOwner) {
			setIconImage(owner.getIconImage());
		}
		setResizable(false);

		// Closing via the title bar goes through onClose, the same path the dialog buttons use.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent evt) {
				onClose();
			}
		});
	}

	/**
	 * Sets the dialog to the middle of the parent window and displays it to the user.
	 */
	protected void centerAndDisplay() {
		// pack() must come first so getBounds/getSize give the real dialog size used for
		// centering.
		pack();
		int x = 0;
		int y = 0;
		Window owner = super.getOwner();
		Rectangle ownerRect = owner.getBounds();
		// The hidden shared owner has no useful position, so an ownerless dialog is centred on the
		// screen.
		if (noOwner) {
			Dimension dim = getToolkit().getScreenSize();
			Rectangle bounds = getBounds();
			x = (dim.width - bounds.width) / 2;
			y = (dim.height - bounds.height) / 2;
		} else {
			// Example: owner at x 100, width 800, dialog width 300 gives x = 100 + 250 = 350.
			x = ownerRect.x + ((ownerRect.width - getSize().width) / 2);
			y = ownerRect.y + ((ownerRect.height - getSize().height) / 2);
		}
		setLocation(x, y);
		setVisible(true);
	}

	/**
	 * This method is called when the user closes the window. Any child class of this base class can
	 * overwrite this method to implement any special processing done on close.
	 */
	protected abstract void onClose();
}
