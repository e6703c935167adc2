/*
 * Transparent overlay that blocks input to the window beneath it while shown. It listens for all
 * mouse and motion events with empty handlers, so those events stop here and go no further. While
 * the pane is visible, a KeyEventDispatcher consumes every key event before normal focus dispatch,
 * optionally passing it first to a given KeyListener.
 */
package com.evverel.detection.swing;

import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;

public class GlassPane extends JPanel implements MouseListener, MouseMotionListener {

	private final KeyEventDispatcher keyDiscardDispatcher;

	public GlassPane() {
		this(null);
	}

	public GlassPane(final KeyListener listener) {
		super();
		// Any mouse listener makes Swing deliver mouse events to this panel rather than to
		// components behind it. The empty handlers then drop them.
		addMouseListener(this);
		addMouseMotionListener(this);
		setOpaque(false);

		// Returning true tells the KeyboardFocusManager the event is handled, so no focused
		// component receives it. The optional listener still sees typed, pressed and released
		// events.
		keyDiscardDispatcher = new KeyEventDispatcher() {
			public boolean dispatchKeyEvent(final KeyEvent e) {
				if (listener != null) {
					final int id = e.getID();
					switch (id) {
					case KeyEvent.KEY_TYPED:
						listener.keyTyped(e);
						break;
					case KeyEvent.KEY_PRESSED:
						listener.keyPressed(e);
						break;
					case KeyEvent.KEY_RELEASED:
						listener.keyReleased(e);
						break;
					default:
						break;
					}
				}
				// discard ALL KeyEvents
				return true;
			}
		};
	}

	public void mouseClicked(final MouseEvent e) {
	}

	public void mouseDragged(final MouseEvent e) {

	}

	public void mouseEntered(final MouseEvent e) {

	}

	public void mouseExited(final MouseEvent e) {

	}

	public void mouseMoved(final MouseEvent e) {

	}

	public void mousePressed(final MouseEvent e) {

	}

	public void mouseReleased(final MouseEvent e) {

	}

	@Override
	public void setVisible(final boolean visible) {
		// The dispatcher is registered before the panel becomes visible and removed when it is
		// hidden, so keys are blocked only while the pane is shown.
		if (visible)
			KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(keyDiscardDispatcher);
		else
			KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(keyDiscardDispatcher);
		super.setVisible(visible);
	}

}
