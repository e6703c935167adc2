package com.evverel.detection.loopmaster.view.dialogs;

import com.evverel.detection.loopmaster.help.HelpLoader;
import com.evverel.detection.loopmaster.resources.ResourceLoader;

import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JRadioButton;

/** Dialog to let user select a specific topic he wants to contact support for. */
public class ContactSupportDialog extends AbstractStandardDialog {
    
    
    /** Selectable support topics. */
    public static enum SupportType {
    	LOOP_MASTER, DETECTOR, NONE_OF_THOSE
    }
    
    
    /** RadioButton to select LoopMaster as the topic. */
    private JRadioButton loopMaster;

    /** RadioButton to select Detector as the topic. */
    private JRadioButton detector;

    /** RadioButton to select none of the other topics. */
    private JRadioButton noneOfThose;

    public ContactSupportDialog(JFrame owner) {
    	super(owner);
    	initComponents();
    	// The dialog is displayed only after all radio buttons are added, so it sizes around them.
    	centerAndDisplay();
    }
    
    
    private void initComponents() {
    	//init components
        loopMaster = new JRadioButton();
        detector = new JRadioButton();
        noneOfThose = new JRadioButton();

        //group radiobuttons
        ButtonGroup group = new ButtonGroup();
        // One group allows at most one selection. With loopMaster preselected, exactly one stays
        // selected.
        group.add(loopMaster);
        group.add(detector);
        group.add(noneOfThose);
        
        //select standard radiobutton
        loopMaster.setSelected(true);

        //read-in resources
        ResourceLoader loader = ResourceLoader.getInstance();
        
        //add components
        addSeparator(loader.getString("Support", "ContactSupportDialog.SupportTopics"));
        addLabeledComponent(loader.getString("Support", "ContactSupportDialog.SupportTopics.LoopMaster"), loopMaster);
        addLabeledComponent(loader.getString("Support", "ContactSupportDialog.SupportTopics.Detector"), detector);
        addLabeledComponent(loader.getString("Support", "ContactSupportDialog.SupportTopics.NoneOfThose"), noneOfThose);

        
        setTitle(loader.getString("Support", "ContactSupportDialog.Title"));
    }


    /**
     * Meant to be read after the dialog closes. The chosen topic is returned only when the dialog
     * closed with OK.
     */
    public SupportType getSelectedSupportType() {
    	//don't return anything if user canceled the dialog!
    	if (getCloseState().equals(CloseState.OK)) {
	        if (loopMaster.isSelected())
	            return SupportType.LOOP_MASTER;
	        else if (detector.isSelected())
	            return SupportType.DETECTOR;
	        else if (noneOfThose.isSelected())
	            return SupportType.NONE_OF_THOSE;
    	}
    	// Returned for Cancel and window close, so callers must handle null.
    	return null;
    }


    @Override
    protected void onHelp() {
    	HelpLoader.showTopic(HelpLoader.TOPIC_CONTACT_SUPPORT);
    }
}
