package com.evverel.detection.loopmaster.view.parameter;

import com.jgoodies.binding.util.ChangeTracker;
import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.resources.ResourceLoader;
import com.evverel.detection.loopmaster.view.dialogs.DialogFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Frame comparing parameters of the channels picked by the user. It disposes itself when the
 * detector's valid state changes.
 */
public class ParameterCompareWindow extends JFrame 
{
	private ChangeTracker validDetectorTracker;
	private ParameterCompareSheet parameterCompareSheet;

	public ParameterCompareWindow() 
	{
		//Let user chose channels
		List<Integer> channels = DialogFactory.showSelectChannelsDialog();
		
		//Create compare window only when channels are chosen.
		if( channels.size() > 0 )
		{
			//Set title and icon
			setTitle( ResourceLoader.getInstance().getString( "Components", "ParameterCompareWindow.Title" ) );
			setIconImage( ProgramController.getInstance().getMainFrame().getIconImage() );
			
			//Create the compare sheet with the layout and parameters.
			createCompareSheet(channels);
	
			//Set minimum size and pack
			setMinimumSize( new Dimension( 480 , 320 ) );
			// Packing comes first so the preferred size can then be capped.
			pack();
	
			//Set maxheight to nonfullscreen default of 4/5 screenheight
			Dimension screensize = Toolkit.getDefaultToolkit().getScreenSize();
			// For example, a 1920x1080 screen caps the frame at 1536x864.
			int maxHeight = screensize.height * 4 / 5;
			int maxWidth = screensize.width * 4 / 5;
			//Set height
			if( getSize().height > maxHeight )
				setSize( new Dimension( getSize().width , maxHeight ) );
			if( getSize().width > maxWidth )
				setSize( new Dimension( maxWidth , getSize().height ) );
	
			setLocationRelativeTo( null );
			setVisible( true );
	
			//Close window when detector disconnects
			registerChangeTracker();
			// windowClosed fires only on dispose, so this close operation is what lets the
			// listener below release bindings on a user close.
			setDefaultCloseOperation( DISPOSE_ON_CLOSE );
	
			//Remove Listeners when closed
			addWindowListener( new WindowAdapter() 
			{
				@Override
				public void windowClosed( WindowEvent e ) 
				{
					// Also runs after the tracker's dispose.
					releaseBindings();
				}
			} );
		}
	}

	private void createCompareSheet(List<Integer> channels) 
	{
		//Create Panel and passe it to the window content
		JPanel content = new JPanel( new BorderLayout() );
		parameterCompareSheet = new ParameterCompareSheet(channels);
		content.add( BorderLayout.CENTER , parameterCompareSheet );
		setContentPane( content );
	}

	private void registerChangeTracker() 
	{
		validDetectorTracker = new ChangeTracker();
		validDetectorTracker.observe( ProgramController.getInstance().getDetectorModel() , "validDetector" );
		validDetectorTracker.addPropertyChangeListener( new PropertyChangeListener() 
		{
			@Override
			public void propertyChange( PropertyChangeEvent evt ) 
			{
				// The value is the tracker's changed flag, not validDetector itself. Any change
				// disposes, and since the tracker is never reset it reports only once.
				if( (Boolean)evt.getNewValue() == true )
				{
					//Detector disconnect after the window was opened
					dispose();
				}
			}
		} );
	}

	public void releaseBindings() 
	{
		//Releases all the bindings and listeners
		parameterCompareSheet.releaseBindings();
		
		//Remove tracker listeners
		for( PropertyChangeListener l : validDetectorTracker.getPropertyChangeListeners() )
			validDetectorTracker.removePropertyChangeListener( l );
		validDetectorTracker.retractInterestFor( ProgramController.getInstance().getDetectorModel() , "validDetector" );
	}
}
