package com.evverel.detection.loopmaster.flowcontrol.actions;

import com.evverel.detection.loopmaster.LoopMaster;
import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.resources.ResourceLoader;

import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;

import org.bushe.swing.event.EventBus;

/**
 * This class represents the action to check for a newer version of LoopMaster. The newest version
 * is read from a plain text file whose address is the "UpdateUrl" of the ini's "Support" node.
 */
public class CheckForUpdateAction extends AbstractAction {

    /**
     * The action command of the check at start-up: only an available update is told.
     */
    public static final String ACTION_CMD_ONLY_UPDATE_NOTIFY = "onlyUpdateNotify";

    /**
     * The constructor for the check for update action.
     */
    public CheckForUpdateAction() {
        putValue(AbstractAction.NAME, ResourceLoader.getInstance().getString("Menu", "Help.CheckForUpdates"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        boolean onlyUpdateNotify = ACTION_CMD_ONLY_UPDATE_NOTIFY.equals(e.getActionCommand());
        ResourceLoader loader = ResourceLoader.getInstance();

        String updateUrl = null;
        String homeSite = "http://www.vendor.example/";
        Preferences ini = ProgramController.getInstance().getLoopMasterIni();
        if (ini != null) {
            Preferences support = ini.node("Support");
            updateUrl = support.get("UpdateUrl", updateUrl);
            homeSite = support.get("HomeSite", homeSite);
        }

        try {
            String newestVersion = readVersion(new URL(updateUrl));
            if (!newestVersion.equals(LoopMaster.VERSION)) {
                EventBus.publish("Info", String.format(loader.getString("Notifications", "CheckForUpdateAction.UpdateAvailable"),
                        newestVersion, homeSite));
            } else if (!onlyUpdateNotify) {
                EventBus.publish("Info", loader.getString("Notifications", "CheckForUpdateAction.UpToDate"));
            }
        } catch (Exception ex) {
            // the check at start-up stays silent
            if (!onlyUpdateNotify) {
                EventBus.publish(ex);
                EventBus.publish("Error", loader.getString("Notifications", "CheckForUpdateAction.CheckFailed"));
            }
        }
    }

    /**
     * Reads the first line of the version file.
     */
    private String readVersion(URL url) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream(), "UTF-8"));
        try {
            String version = reader.readLine();
            if (version == null || version.trim().isEmpty()) {
                throw new Exception("No version found at " + url);
            }
            return version.trim();
        } finally {
            reader.close();
        }
    }
}
