package com.evverel.detection.swing;

import java.awt.Desktop;

import javax.swing.JEditorPane;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.bushe.swing.event.EventBus;

/**
 * A label-like, non-editable HTML component. A click on a link opens it in the desktop browser.
 */
public class HtmlLabel extends JEditorPane {

	public HtmlLabel(String html) {
		super("text/html", html);

		setEditable(false);
		setOpaque(false);
		setBorder(null);
		// use the font of a label instead of the HTML default
		putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
		setFont(UIManager.getFont("Label.font"));

		addHyperlinkListener(new HyperlinkListener() {
			@Override
			public void hyperlinkUpdate(HyperlinkEvent e) {
				if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
					try {
						Desktop.getDesktop().browse(e.getURL().toURI());
					} catch (Exception ex) {
						EventBus.publish(ex);
					}
				}
			}
		});
	}
}
