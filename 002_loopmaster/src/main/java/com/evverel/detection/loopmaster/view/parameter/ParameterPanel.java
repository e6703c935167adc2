/*
 * Shows one ParameterSheet per detector channel plus a device sheet (channel 0) in tabs. The
 * sheets go either all into one tabbed pane or are split between a channel pane and a device pane.
 * Change trackers on the model's channelCount and the preference splitParameterView drive
 * rebuildPanel, which releases and recreates the sheets, and layoutSheets, which re-places the
 * existing sheets. Selecting a channel tab writes that channel back to the model as the chosen
 * one. The same sheet list feeds screenshot export into a zip and printing, one page per sheet in
 * list order. The panel stays hidden while there are no channels.
 */
package com.evverel.detection.loopmaster.view.parameter;

import com.jgoodies.binding.util.ChangeTracker;
import com.jgoodies.forms.factories.Borders;
import com.evverel.detection.files.Files;
import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.resources.ResourceLoader;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

import org.bushe.swing.event.EventBus;

////////////////////////////////////////////////////////////////////////////////
/**
 * The Tabbed Sheet contains all ParameterSheets to be shown. It keeps track of
 * the requested Channels and recreates the sheets if the ChannelCount
 * changes.
 * 
 */
public class ParameterPanel extends JPanel implements Printable {

	/**
	 * Sheets in tab and print order: channels 1..n, then the device sheet for channel 0. The whole
	 * list is replaced by resetAll.
	 */
	List<ParameterSheet> sheets;

	/**
	 * Holds the channel sheets, and in unsplit mode the device sheet as well.
	 */
	JTabbedPane channelPane;
	/**
	 * Holds only the channel-0 sheet, and only in split mode.
	 */
	JTabbedPane devicePane;

	// ////////////////////////////////////////////////////////////////////////////
	// constructor

	public ParameterPanel() {
		// BorderLayout lets the single child, either the split pane or the channel pane, fill the
		// panel.
		super( new BorderLayout() );
		setBorder( Borders.DLU2_BORDER );

		// sheet storage
		sheets = new ArrayList<ParameterSheet>();

		// create channel pane
		channelPane = new JTabbedPane();
		channelPane.setBorder( null );
		
		//create device Pane
		devicePane = new JTabbedPane();
		devicePane.setBorder( null );

		// changetracker --> createParameterSheets
		final ChangeTracker channelCountTracker = new ChangeTracker();
		channelCountTracker.observe( ProgramController.getInstance().getDetectorModel(),	"channelCount" );
		channelCountTracker.addPropertyChangeListener( new PropertyChangeListener() {
			public void propertyChange( PropertyChangeEvent evt ) {
				// ChangeTracker fires its changed property with true when the observed value
				// changes. reset() sets it back to false so the next change fires again; that
				// reset event arrives here with false and is ignored.
				if( (Boolean) evt.getNewValue() == true ) {
					int count = ProgramController.getInstance()
							.getDetectorModel().getChannelCount();
					// Reads the current count from the model rather than from the event.
					rebuildPanel( count );
				}
				channelCountTracker.reset();
			}
		} );
		
		//Change Tracker for splitting the viewer
		final ChangeTracker splitTracker = new ChangeTracker();
		splitTracker.observe( ProgramController.getInstance().getPreferencesModel(), "splitParameterView");
		splitTracker.addPropertyChangeListener( new PropertyChangeListener() 
		{
			@Override
			public void propertyChange( PropertyChangeEvent evt )
			{
				if( (Boolean) evt.getNewValue() == true ) 
				{
					// Re-places the existing sheets without recreating them.
					boolean split = ProgramController.getInstance().getPreferencesModel().getSplitParameterView();					
					layoutSheets(split);
					
				}
				splitTracker.reset();
			}
		} );
		
		// set an change listener for the channel pane
		channelPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// Only channelPane has this listener, so in split mode choosing the device tab
				// does not change the chosen channel. In unsplit mode the device tab sets channel
				// 0.
				if( channelPane.getSelectedComponent() instanceof ParameterSheet ) {
					ParameterSheet selected = (ParameterSheet) channelPane.getSelectedComponent();
					ProgramController.getInstance().getDetectorModel().setChannelChosen(selected.getChannel());
				}
			}
		});
		
		// we are invisible in the beginning
		setVisible( false );
	}
	
	private JSplitPane createSplitPane()
	{
		JSplitPane splitPane = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT, channelPane, devicePane );
		// The divider's setBorder does nothing, so the divider is drawn without a border.
		splitPane.setUI( 
				new BasicSplitPaneUI() 
				{
					@Override
				  	public BasicSplitPaneDivider createDefaultDivider() 
				  		{ return new BasicSplitPaneDivider( this ) 
					  	{ 
							public void setBorder( Border b ) {} 
					  	}; 
				  	}
				} 
		);
		splitPane.setBorder( null );
		// Starts at two thirds of the width for channels, and gives the channel side two thirds of
		// any extra width.
		splitPane.setDividerLocation( .66 );
		splitPane.setResizeWeight( .66 );
		splitPane.setContinuousLayout( true );

		// changetracker --> dividerLocation
		final ChangeTracker dividerTracker = new ChangeTracker();
		dividerTracker.observe( splitPane, "dividerLocation" );
		dividerTracker.addPropertyChangeListener( new PropertyChangeListener() {
			public void propertyChange( PropertyChangeEvent evt ) {
				if( (Boolean) evt.getNewValue() == true ) {
					int loc = splitPane.getDividerLocation();
					// After the divider moves, the resize weight becomes its current share of the
					// width. For example, location 600 in a 900-pixel pane gives 0.667, so later
					// resizing keeps that proportion.
					double weight = (double) splitPane.getDividerLocation() / splitPane.getWidth();
					splitPane.setDividerLocation( loc );
					splitPane.setResizeWeight( weight );
				}
				dividerTracker.reset();
			}
		} );
		return splitPane;
	}

	// ////////////////////////////////////////////////////////////////////////////

	private void rebuildPanel(int channelCount) 
	{
		// Old sheets release their bindings before the new ones are built.
		resetAll();
		
		if( channelCount > 0 ) 
		{
			try 
			{
				createSheets( channelCount );
				layoutSheets( ProgramController.getInstance().getPreferencesModel().getSplitParameterView() );
				setVisible( true );
			} 
			catch( Exception ex ) 
			{
				// something went wrong while creating parameter view
				// FIXME: Logging
				EventBus.publish( ex );
				// On any failure the user sees a localized error, and the panel is cleared and
				// hidden rather than left half-built.
				EventBus.publish( "Error" , ResourceLoader.getInstance().getString( "Notifications" , "ParameterPanel.ErrorOnCreate" ) );
				resetAll();
				setVisible( false );
			}
		} 
		else setVisible( false );
		
		this.revalidate();
		
	}
	
	private void resetAll() 
	{
		// reset all sheets for releasing listeners return to the outside world
		for( ParameterSheet sheet : sheets ) 
		{
			sheet.releaseBindings();
		}
		
		// A fresh list, so the sheets released above are no longer referenced here.
		sheets = new ArrayList<ParameterSheet>();
		
		// no invalid data - remove sheets
		removeAll();
		channelPane.removeAll();
		devicePane.removeAll();
	}

	private void createSheets( int channelCount ) 
	{
		// Channels count from 1: a count of 3 yields sheets for channels 1, 2 and 3, and then 0
		// for the device.
		for( int i = 1; i <= channelCount; i++ ) 
		{
			sheets.add( new ParameterSheet( i ) );
		}
		
		sheets.add( new ParameterSheet( 0 ) );
	}
	
	
	private void layoutSheets( boolean split )
	{
		// Clears the panel and both panes so that tabs from the previous layout don't linger.
		removeAll();
		channelPane.removeAll();
		devicePane.removeAll();
		
		if( split )
		{
			// Each split layout builds a new split pane with its own divider tracker.
			JSplitPane splitPane = createSplitPane();
			
			for( ParameterSheet sheet : sheets ) 
			{
				// Channel 0 is the device sheet.
				if( sheet.getChannel() == 0 )
					devicePane.add( sheet );
				else
					channelPane.add( sheet );	
			}
			
			splitPane.setLeftComponent( channelPane );
			splitPane.setRightComponent( devicePane );
			add( splitPane );
		}
		else
		{
			for( ParameterSheet sheet : sheets ) 
			{
				channelPane.add( sheet );	
			}
			
			add( channelPane );
		}
		
		this.revalidate();
	}
	
	//////////////////////////////////////////////////////////////////////////////////////
	
	public File createZippedScreenshots( String path )
	{
		// A null path yields null without writing anything.
		if( path != null )
		{
			List<File> screenshots = new ArrayList<File>();
			
			//Collect all screenshots
			for( ParameterSheet sheet : sheets )
			{
				try
				{
					final BufferedImage screenshot = sheet.getScreenshot();
					// The path is a plain prefix, so a directory path needs its trailing
					// separator; file names come from each sheet's name.
					final File outputfile = new File( path + sheet.getName() + ".png");
					ImageIO.write( screenshot, "png", outputfile );
					screenshots.add( outputfile );
				}
				catch( IOException e ) 
				{ //FIXME: log error
					// A failed sheet is reported and skipped; the other sheets still go into the
					// zip.
					EventBus.publish( e );
					EventBus.publish( "Error" , ResourceLoader.getInstance().getString( "Notifications" , "ParameterPanel.FailedToCreateScreenshots" ) );
				}
			}
			
			// With no image written there is nothing to zip, and the method returns null.
			if( screenshots.size() != 0 )
			{
				//Zip them and remove screenshots
				try
				{
					File zip = Files.zipFileList( screenshots, path + "screenshots.zip" );
					
					for( File f : screenshots )
					{
						// The PNGs are deleted only after the zip succeeds. If zipping fails they
						// stay on disk and null is returned.
						f.delete();
					}
					
					return zip;
				}
				catch( IOException e )
				{ //FIXME: log error
					EventBus.publish( e );
					EventBus.publish( "Error" , ResourceLoader.getInstance().getString( "Notifications" , "ParameterPanel.FailedToZipScreenshots" ) );
				}
			}
		}
		
		return null;
		
	}
	
	//////////////////////////////////////////////////////////////////////////////////////
	// Printing Methods
	
	public void print()
	{
		PrinterJob printJob = PrinterJob.getPrinterJob();
		PageFormat pf = printJob.defaultPage();
		Paper paper = pf.getPaper();
		
		//Page margin in points
		double margin = 40.0;
		// Sets 40-point margins on each side; a 612-point wide sheet, for example, leaves 532
		// points. The page is then turned to landscape.
		paper.setImageableArea( margin, margin, paper.getWidth() - margin * 2, paper.getHeight() - margin * 2 );
		pf.setPaper( paper );
		pf.setOrientation( PageFormat.LANDSCAPE );
		
		printJob.setPrintable( this, pf);
		
		// Printing happens only if the user confirms the dialog.
		if( printJob.printDialog() )
		{
			try
			{
				printJob.print();
			}
			catch( PrinterException pe )
			{ //FIXME: log error
				EventBus.publish( pe );
				EventBus.publish( "Error" , ResourceLoader.getInstance().getString( "Notifications" , "ParameterPanel.PrintingFailed" ) );
			}
		}
	}
	
	@Override
	public int print( Graphics g , PageFormat pageFormat, int pageIndex ) 
	{
		// The page index maps directly to the sheet index, so the page count equals the number of
		// sheets. Each sheet also receives the total count for its own rendering.
		if( pageIndex < sheets.size() )
		{
			sheets.get( pageIndex ).print( g , pageFormat, pageIndex, sheets.size() );
			return Printable.PAGE_EXISTS;
		} else 
			return Printable.NO_SUCH_PAGE;
	}
}
