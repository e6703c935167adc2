/*
 * Single-line command input for the terminal: Enter sends the typed text through the communication
 * driver, Escape sends the ESC character alone, and the Up and Down keys browse the driver's list
 * of past requests. The field shows a prompt while unfocused and clears it when focus arrives.
 */
package com.evverel.detection.loopmaster.view.terminal;

import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.resources.ResourceLoader;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.JTextField;

public class InputBox extends JTextField {
	private static final char ESC = 0x001B;
	
    /**
     * Obtained once at construction; position indexes it, with -1 meaning no past request is
     * shown.
     */
    private final List<String> pastRequests = ProgramController.getInstance().getCommunicationDriver().getPastRequests();
    private int position = -1;
    private String prompt = "";
    
    public InputBox() {
        initComponents();
    }

    @Override
    public boolean isValidateRoot() {
    	return false;
    }
    
    private void initComponents() {
        ResourceLoader loader = ResourceLoader.getInstance();
        prompt = loader.getString("Components", "Terminal.InputPrompt");
        setText(prompt);
        addKeyListener(new KeyAdapter() {
        	@Override
        	public void keyPressed(KeyEvent e) {
        		int key = e.getKeyCode();
        		if (key == KeyEvent.VK_ENTER) {
        			ProgramController.getInstance().getCommunicationDriver()
              			.sendCustomMessage(getText());
        			setText("");
        			position = -1;
        		}
        		if (key == KeyEvent.VK_ESCAPE) {
        			ProgramController.getInstance().getCommunicationDriver()
              			.sendCustomMessage(""+ESC);
        			setText("");
        			position = -1;
        		}
        		if (key == KeyEvent.VK_UP) {
                    // Example with three past requests: from -1, Up shows index 0, then 1, then 2
                    // and stops there; Down goes to 1, then 0, then back to -1 with an empty
                    // field.
                    if (position < pastRequests.size() - 1) {
                        ++position;
                        setText(pastRequests.get(position));
                    }
        		}
        		if (key == KeyEvent.VK_DOWN) {
                    if (position > 0) {
                        --position;
                        setText(pastRequests.get(position));
                    } else {
                        position = -1;
                        setText("");
                    }
        		}
        	}
        });
        addFocusListener(new FocusListener() {
        	@Override
        	public void focusLost(FocusEvent e) {
        		setText(prompt);
        		position = -1;
        	}
        	@Override
        	public void focusGained(FocusEvent e) {
        		setText("");
        	}
        });
    }
}
