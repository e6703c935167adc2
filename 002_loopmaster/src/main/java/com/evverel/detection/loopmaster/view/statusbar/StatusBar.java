/*
 * Builds the status bar panel: the connection label and the detector label sit right-aligned in a
 * horizontal box, split by a vertical separator, and the panel's visibility follows the
 * statusBarVisible preference.
 */
package com.evverel.detection.loopmaster.view.statusbar;

import com.jgoodies.binding.beans.PropertyConnector;
import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.help.ContextMenuHelp;
import com.evverel.detection.loopmaster.help.HelpLoader;
import com.evverel.detection.loopmaster.model.PreferencesModel;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class StatusBar extends JPanel {

    private Box eastPanel;
    private JLabel commInfo;
    private JLabel detectorInfo;

    public StatusBar() {
        super(new BorderLayout());
        // The child labels' constructors read the ProgramController's models, so those models must
        // exist before a StatusBar is built.
        initComponents();
        PreferencesModel preferencesModel = ProgramController.getInstance()
                .getPreferencesModel();
        setVisible(preferencesModel.getStatusBarVisible());
        PropertyConnector.connect(this, "visible", preferencesModel,
                "statusBarVisible");
    }

    private void initComponents() {
        commInfo = new CommInfo();
        detectorInfo = new DetectorInfo();
        eastPanel = Box.createHorizontalBox();
        // The empty border adds 3 pixels above and below and 5 at each end; the rigid areas below
        // put 5-pixel gaps on each side of the separator.
        eastPanel.setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 5));
        eastPanel.add(commInfo);
        eastPanel.add(Box.createRigidArea(new Dimension(5, 0)));
        eastPanel.add(new JSeparator(SwingConstants.VERTICAL));
        eastPanel.add(Box.createRigidArea(new Dimension(5, 0)));
        eastPanel.add(detectorInfo);
        add(BorderLayout.EAST, eastPanel);
        // Each label gets a ContextMenuHelp for its own help topic; the objects are not kept in
        // fields.
        new ContextMenuHelp(commInfo, HelpLoader.TOPIC_COMMUNICATION_SETTINGS);
        new ContextMenuHelp(detectorInfo, HelpLoader.TOPIC_IDENTIFY);
    }
}
