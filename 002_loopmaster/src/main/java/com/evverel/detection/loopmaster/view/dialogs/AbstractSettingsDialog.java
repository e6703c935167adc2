/*
 * Gives the standard dialog a shared JGoodies Trigger so bound values are committed or discarded
 * together: OK disposes through the parent and then commits, while closing disposes and then
 * flushes. Subclasses supply onHelp.
 */
package com.evverel.detection.loopmaster.view.dialogs;

import com.jgoodies.binding.value.Trigger;
import com.evverel.detection.loopmaster.resources.ResourceLoader;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

/** Abstract class for Settings-Dialogs. */
public abstract class AbstractSettingsDialog extends AbstractStandardDialog {

	/** Trigger for triggering the Commit/Flush. */
	private final Trigger trigger;
	
	/** Constructor. */
	public AbstractSettingsDialog(JFrame owner) {
		super(owner);
		
		trigger = new Trigger();
		
		setIconImage(((ImageIcon)ResourceLoader.getInstance().getIcon("Settings.Small")).getImage());
	}
	
	/** Returns the AbstractSettingsDialog's Trigger. */
	public Trigger getTrigger() {
		return trigger;
	}
	
	@Override
	protected void onClose() {
		dispose();
		trigger.triggerFlush();
	}

	@Override
	protected abstract void onHelp();

	@Override
	protected void onOK() {
		super.onOK();
		// Commit runs after super.onOK has recorded the OK state and disposed the dialog.
		trigger.triggerCommit();
	}
	
}
