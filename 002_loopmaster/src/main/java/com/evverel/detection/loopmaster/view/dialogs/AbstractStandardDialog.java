package com.evverel.detection.loopmaster.view.dialogs;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.evverel.detection.loopmaster.resources.ResourceLoader;
import com.evverel.detection.swing.dialogs.AbstractDialog;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;

/** Abstract class for Standard-Dialogs with optional Help-Buttons. */
public abstract class AbstractStandardDialog extends AbstractDialog {

	/**
	 * CLOSE is the initial state, so a dialog disposed without OK or Cancel reports CLOSE.
	 */
	public static enum CloseState {
		OK, CANCEL, CLOSE
	}
	
	/** Panelbuilder for the bottom-buttons. */
	private PanelBuilder builder;
	
	/** Content-panelbuilder to which user can add Components. */
	private DefaultFormBuilder contentBuilder;
	
	private JButton btnCancel;
	
	private JButton btnHelp;
	
	/** Variable that stores the button clicked at the end, to know how the dialog closed. */
	private CloseState closeState = CloseState.CLOSE;
	
	/** Constructor. */
	public AbstractStandardDialog(JFrame owner) {
		super(owner);
		
		// This runs before any subclass field initializers, so subclass fields are not yet set
		// during this call.
		initComponents();
	}
	
	
	private void initComponents() {
		ResourceLoader loader = ResourceLoader.getInstance();
		
		JButton btnOK = new JButton(loader.getString("Components", "Button.Ok"));
		btnOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				onOK();
			}
		});
		
		btnCancel = new JButton(loader.getString("Components", "Button.Cancel"));
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				onCancel();
			}
		});
		
		btnHelp = new JButton(loader.getIcon("Help.Small"));
		btnHelp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				onHelp();
			}
		});
		btnHelp.setContentAreaFilled(false);
		btnHelp.setBorderPainted(false);
		// Setting the width to the preferred height makes the icon button square.
		btnHelp.setPreferredSize(new Dimension(btnHelp.getPreferredSize().height, btnHelp.getPreferredSize().height));
		btnHelp.setRolloverEnabled(true);
		btnHelp.setRolloverIcon(loader.getIcon("HelpSelected.Small"));
		// Not focusable, so Tab skips it and clicking it leaves focus in the fields.
		btnHelp.setFocusable(false);
		
		// Row 1 takes the content panel spanning all five columns and row 3 the buttons. The
		// growing 14dlu row and 20dlu column absorb extra space.
		FormLayout layout = new FormLayout("max(50dlu;p), 4dlu, max(50dlu;p), 20dlu:grow, p", "p, 14dlu:grow, p");
		// Columns 1 and 3 share one width, so OK and Cancel are the same size.
		layout.setColumnGroups(new int[][] { {1, 3} });
		builder = new PanelBuilder(layout);
		builder.setBorder(Borders.DLU7_BORDER);
		
		CellConstraints cc = new CellConstraints();
		builder.add(btnOK, cc.xy(1, 3));
		builder.add(btnCancel, cc.xy(3, 3));
		builder.add(btnHelp, cc.xy(5, 3));
		
		//initialisiere ContentBuilder
		FormLayout contentLayout = new FormLayout("right:max(40dlu;p):grow(2), 4dlu, max(60dlu;p):grow(3)", "");
		// Labels are right-aligned in column 1 and fields go in column 3. Extra width is split 2:3
		// between them.
		contentBuilder = new DefaultFormBuilder(contentLayout);
		
		// At this point the panel holds only the buttons; setContentPanel later places the content
		// into row 1.
		add(builder.getPanel());
		
		//marks the "OK" button in bold letters to indicate that it is the standard button when hitting "enter"/"return"
		getRootPane().setDefaultButton(btnOK);
	}
	
	/** @return {@link CloseState} indicating how this dialog was closed. */
	public CloseState getCloseState() {
		return closeState;
	}
	
	protected void onCancel() {
		closeState = CloseState.CANCEL;
		dispose();
	}
	
	@Override
	protected void onClose() {
		closeState = CloseState.CLOSE;
		dispose();
	}
	
	protected abstract void onHelp();
	
	protected void onOK() {
		closeState = CloseState.OK;
		dispose();
	}

	
	/** Hides the "Cancel"-Button of the Dialog. */
	protected void noCancelButton() {
		btnCancel.setVisible(false);
	}
	
	/** Hides the "Help"-Button of the Dialog. */
	protected void noHelpButton() {
		btnHelp.setVisible(false);
	}
	
	
	/** Appends a separator label (special method from {@link DefaultFormBuilder}). */
	protected void addSeparator(String title) {
		contentBuilder.appendSeparator(title);
		// Every add method re-places the content panel afterwards, so row 1 shows all rows
		// appended so far.
		setContentPanel(contentBuilder.getPanel());
	}
	
	/** Appends a labeled component. */
	protected void addLabeledComponent(String label, JComponent component) {
		contentBuilder.append(label, component);
		contentBuilder.nextLine();
		setContentPanel(contentBuilder.getPanel());
	}
	
	/** Appends a unlabeled component. */
	protected void addComponent(JComponent component) {
		// The empty label keeps column 1 blank, so the component sits in the field column.
		contentBuilder.append("", component);
		contentBuilder.nextLine();
		setContentPanel(contentBuilder.getPanel());
	}
	
	/** Appends a simple label. */
	protected void addLabel(String label) {
		contentBuilder.append(label);
		contentBuilder.nextLine();
		setContentPanel(contentBuilder.getPanel());
	}

	/** Appends a component spanning all three columns. */
	protected void addLine(JComponent line) {
		// A span of 3 covers the label column, the gap and the field column.
		contentBuilder.append(line, 3);
		contentBuilder.nextLine();
		setContentPanel(contentBuilder.getPanel());
	}

	
	/** Sets the content-panel of this dialog. */
	protected void setContentPanel(JPanel panel) {
		CellConstraints cc = new CellConstraints();
		builder.add(panel, cc.xywh(1, 1, 5, 1));
		add(builder.getPanel());
	}
}
