package com.evverel.detection.loopmaster.view.dialogs;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.evverel.detection.loopmaster.LoopMaster;
import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.resources.ResourceLoader;
import com.evverel.detection.swing.HtmlLabel;
import com.evverel.detection.swing.dialogs.AbstractDialog;

import java.awt.Desktop;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.bushe.swing.event.EventBus;

/** Für den "About"-Dialog. */
public class AboutDialog extends AbstractDialog {

    /** Konfektionierer Konstruktor für Instanzen. */
    public AboutDialog(JFrame owner) {
        super(owner);
        initComponents();
        // Called last so the layout is complete before the dialog is positioned and shown.
        centerAndDisplay();
    }

    private void initComponents() {
        //laden des ResourceLoaders
        ResourceLoader loader = ResourceLoader.getInstance();

        JLabel evverelLogo = new JLabel(loader.getIcon("LoopMaster.Large"));
        evverelLogo.setHorizontalAlignment(SwingConstants.CENTER);

        JLabel programTitle = new JLabel("<html><b>LoopMaster " + LoopMaster.VERSION + "</b></html>");
        programTitle.setHorizontalAlignment(SwingConstants.CENTER);
        // Keeps the current font family and style and only enlarges the size by 5 points, so a
        // 12-point default becomes 17.
        programTitle.setFont(new Font(programTitle.getFont().getName(), programTitle.getFont().getStyle(), programTitle.getFont().getSize() + 5));

        JLabel programInfo = new JLabel(loader.getString("Dialogs", "About.LoopMasterDescription"));
        programInfo.setHorizontalAlignment(SwingConstants.CENTER);

        JLabel disclaimer = new JLabel("<html>" + loader.getString("Dialogs", "About.Copyright") + " &copy</html>");
        disclaimer.setHorizontalAlignment(SwingConstants.CENTER);
        
		// Fallback address, kept when there are no ini preferences or their Support node has no
		// HomeSite key.
		String homeSite = "http://www.vendor.example/";
		Preferences ini = ProgramController.getInstance().getLoopMasterIni();
		// The ini preferences may be null; Preferences.get returns the supplied default when the
		// key is absent.
		if (ini != null) {
			Preferences support = ini.node("Support"); //hole HomeSite aus LoopMaster.ini
			homeSite = support.get("HomeSite", homeSite);
		}
		JPanel evverelLink = new JPanel();
        // The JPanel's default FlowLayout centers the link label horizontally.
        evverelLink.add(new HtmlLabel("<html><a href=\"" + homeSite + "\">Example Vendor Ltd</a></html>"));
        
        JLabel iconSets = new JLabel(loader.getString("Dialogs", "About.IconSets"));
        iconSets.setHorizontalAlignment(SwingConstants.CENTER);
        
        JPanel iconLinks = new JPanel();
        iconLinks.add(new HtmlLabel("<html><a href=\"http://www.visualpharm.com/\">Visual Pharm</a>, <a href=\"http://p.iconauthor.example/\">Fugue</a></html>"));

        JButton license = new JButton(loader.getString("Dialogs", "About.License"));
        license.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					//hier wird unterschieden ob die Sprach auf Deutsch eingestellt ist oder auf Englisch und dementsprechend die passende Lizenz geöffnet
					if (ProgramController.getInstance().getPreferencesModel().getLocale().equals(Locale.GERMAN))
						Desktop.getDesktop().open(new File("resources/html/license/de/license.html"));
					else
						Desktop.getDesktop().open(new File("resources/html/license/en/license.html"));						
				} catch (IOException ex) {
					// A failed open is published twice: the exception itself, then a localized
					// text on the Warning topic.
					EventBus.publish(ex);
					EventBus.publish("Warning", loader.getString("Notifications", "About.CouldNotOpenLicense"));
				}
			}
		});
        // Same pattern as the license button, opening the version history instead.
        JButton history = new JButton(loader.getString("Dialogs", "About.Version"));
        history.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					//hier wird unterschieden ob die Sprach auf Deutsch eingestellt ist oder auf Englisch und dementsprechend die passende Versionshistorie geöffnet
					if (ProgramController.getInstance().getPreferencesModel().getLocale().equals(Locale.GERMAN))
						Desktop.getDesktop().open(new File("resources/html/history/de/version_history.html"));
					else
						Desktop.getDesktop().open(new File("resources/html/history/en/version_history.html"));						
				} catch (IOException ex) {
					EventBus.publish(ex);
					EventBus.publish("Warning", loader.getString("Notifications", "About.CouldNotOpenVersion"));
				}
			}
		});
        JButton quit = new JButton(loader.getString("Components", "Button.Close"));
        quit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Shares the onClose path that this class overrides.
				onClose();
			}
		});
        
        // The row spec must match the nextLine steps below: nextLine(2) skips a gap row, nextLine
        // moves to the next row. Content lands in rows 1, 3, 5, 7, 8, 10, 11 and 13, with 15dlu
        // between groups, 2dlu under the title and 20dlu above the buttons.
        FormLayout layout = new FormLayout("p", "p, 15dlu, p, 2dlu, p, 15dlu, p, p, 15dlu, p, p, 20dlu, p");
        PanelBuilder builder = new PanelBuilder(layout);
        builder.setDefaultDialogBorder();

        builder.add(evverelLogo);
        builder.nextLine(2);

        builder.add(programTitle);
        builder.nextLine(2);

        builder.add(programInfo);
        builder.nextLine(2);

        builder.add(disclaimer);
        builder.nextLine();

        builder.add(evverelLink);
        builder.nextLine(2);

        builder.add(iconSets);
        builder.nextLine();

        builder.add(iconLinks);
        builder.nextLine(2);
        
        
        
        // Three growing columns, each at least 50dlu wide, with 4dlu gaps; the buttons use columns
        // 1, 3 and 5 so the gaps stay empty.
        FormLayout layoutButtons = new FormLayout("fill:max(50dlu;p):grow, 4dlu, fill:max(50dlu;p):grow, 4dlu, fill:max(50dlu;p):grow", "p");
        PanelBuilder builderButtons = new PanelBuilder(layoutButtons);
        CellConstraints cc = new CellConstraints();
        
        builderButtons.add(history, cc.xy(1, 1));
        builderButtons.add(license, cc.xy(3, 1));
        builderButtons.add(quit, cc.xy(5, 1));
        // The whole button panel occupies row 13 of the outer form.
        builder.add(builderButtons.getPanel());

        // The localized title is a format pattern whose placeholder receives the program name.
        setTitle(String.format(loader.getString("Dialogs", "About.Title"), "LoopMaster"));
        add(builder.getPanel());
        
        //marks the "close"-button in bold letters to indicate that it is the standard button when hitting "enter"/"return" 
        getRootPane().setDefaultButton(quit);
    }

    @Override
    protected void onClose() {
        dispose();
    }
}
