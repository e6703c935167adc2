/*
 * Terminal panel that appends the text of each CommInterfaceDataPacket from the EventBus to a
 * read-only monospaced text area, with an InputBox below for sending commands. Buffer size, scroll
 * lock, width in columns, line wrap and the visibility of the panel and of the input box are all
 * bound to the preferences model. After each append, clear, buffer size change or width change,
 * validateText cuts the area down to the last bufferSize characters.
 */
package com.evverel.detection.loopmaster.view.terminal;

import com.jgoodies.binding.beans.PropertyConnector;
import com.evverel.detection.communication.CommInterfaceDataPacket;
import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.help.ContextMenuHelp;
import com.evverel.detection.loopmaster.help.HelpLoader;
import com.evverel.detection.loopmaster.model.PreferencesModel;
import com.evverel.detection.loopmaster.resources.ResourceLoader;
import com.evverel.detection.loopmaster.view.events.TerminalClearEvent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.DefaultCaret;

import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.EventSubscriber;

public class Terminal extends JPanel {

    /**
     * Bean properties bound by name through PropertyConnector in the constructor; their getters
     * and setters must keep these names.
     */
    private boolean terminalLocked;
    private int terminalWidth = 0;
    /**
     * Stays 0 until the constructor's setBufferSize call; setTerminalWidth runs first and trims
     * against 0, which does nothing harmful while the area is still empty.
     */
    private int bufferSize = 0;
    private JScrollPane scrollPane;
    private JTextArea text;
    private InputBox input;

    public Terminal() {
        // The components must exist before the setters below, which all use the text area.
        initComponents();
        PreferencesModel preferencesModel = ProgramController.getInstance()
                .getPreferencesModel();
        setVisible(preferencesModel.getTerminalVisible());
        PropertyConnector.connect(this, "visible", preferencesModel,
                "terminalVisible");
        setTerminalLocked(preferencesModel.getTerminalLocked());
        PropertyConnector.connect(this, "terminalLocked", preferencesModel,
                "terminalLocked");
        setTerminalWidth(preferencesModel.getTerminalWidth().intValue());
        PropertyConnector.connect(this, "terminalWidth", preferencesModel,
                "terminalWidth");
        setBufferSize(preferencesModel.getTerminalBufferSize().intValue());
        PropertyConnector.connect(this, "bufferSize", preferencesModel,
                "terminalBufferSize");
        text.setLineWrap(preferencesModel.getTerminalLineBreak());
        PropertyConnector.connect(text, "lineWrap", preferencesModel,
                "terminalLineBreak");
        // Clicking the output area moves focus to the input box, since the text area itself is not
        // editable.
        text.addMouseListener(new MouseAdapter() {
        	@Override
        	public void mouseClicked(MouseEvent e) {
        		input.requestFocusInWindow();
        	}
        });
        
        subscribeToEventBus();
        new ContextMenuHelp(text, HelpLoader.TOPIC_TERMINAL_WINDOW);
        new ContextMenuHelp(input, HelpLoader.TOPIC_SHOW_TERMINAL_INPUT);
    }

    public Integer getBufferSize() {
        return bufferSize;
    }

    public Boolean getTerminalLocked() {
        return terminalLocked;
    }

    public Integer getTerminalWidth() {
        return terminalWidth;
    }

    public void setBufferSize(Integer bufferSize) {
        this.bufferSize = bufferSize;
        validateText();
    }

    public void setTerminalLocked(Boolean terminalLocked) {
        this.terminalLocked = terminalLocked;
        // ALWAYS_UPDATE lets the caret follow inserted text, so the view scrolls to new output;
        // NEVER_UPDATE leaves caret and view where they are, which holds the scroll position.
        DefaultCaret caret = (DefaultCaret) text.getCaret();
        if (terminalLocked) {
            caret.setUpdatePolicy(DefaultCaret.NEVER_UPDATE);
        } else {
            caret.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
        }
    }

    public void setTerminalWidth(Integer terminalWidth) {
        this.terminalWidth = terminalWidth;
        // The area asks for one column more than the width, e.g. 81 for a width of 80; revalidate
        // makes the layout take up the new preferred size.
        text.setColumns(terminalWidth+1);
        validateText();
        revalidate();
    }

    private void initComponents() {
        setFocusable(false);
        ResourceLoader loader = ResourceLoader.getInstance();
        PreferencesModel preferencesModel = ProgramController.getInstance()
                .getPreferencesModel();
        text = new JTextArea();
        text.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        text.setEditable(false);
        text.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
        scrollPane = new JScrollPane(text,
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setBorder(null);
        input = new InputBox();
        input.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0,
                Color.lightGray));
        input.setVisible(preferencesModel.getTerminalInputVisible());
        PropertyConnector.connect(input, "visible",
                preferencesModel,
                "terminalInputVisible");
        setLayout(new BorderLayout());
        setName(loader.getString("Components", "Terminal.Title"));
        add(BorderLayout.CENTER, scrollPane);
        add(BorderLayout.SOUTH, input);
    }

    private void subscribeToEventBus() {
        // Strong subscriptions keep the anonymous handlers alive; each append or clear is followed
        // by a trim.
        EventBus.subscribeStrongly(CommInterfaceDataPacket.class,
                new EventSubscriber<CommInterfaceDataPacket>() {
                    @Override
                    public void onEvent(CommInterfaceDataPacket data) {
                        text.append(data.getDataAsString());
                        validateText();
                    }
                }
        );
        EventBus.subscribeStrongly(TerminalClearEvent.class,
        		new EventSubscriber<TerminalClearEvent>() {
                    @Override
                    public void onEvent(TerminalClearEvent evt) {
                        text.setText("");
                        validateText();
                    }
                }
        );
    }

    // Trims the text to the last bufferSize characters.
    private void validateText() {
    	String oldText = text.getText();
        int length = oldText.length();
        String newText = oldText;
    	// Example: with bufferSize 1000 and 1200 characters, the first 200 are dropped; a size of
    	// 0 leaves the area empty. setText runs even when nothing was cut.
    	if (length > bufferSize) {
    		newText = oldText.substring(length-bufferSize);
    	}
    	text.setText(newText);
    }

    /**
     * Returns the whole current contents of the output area, as left by the last trim.
     */
    public String getText() {
        return text.getText();
    }
}
