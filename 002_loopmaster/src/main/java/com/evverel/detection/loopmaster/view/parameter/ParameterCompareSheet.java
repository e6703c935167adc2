/*
 * Builds a scrollable, side-by-side comparison of parameter views for a list of detector channels.
 * Each channel gets its own six-column block in a single FormLayout grid. The constructor makes
 * the grid, then for each channel resets the builder to row 1 and fills that channel's block: a
 * header, then every parameter of the model's channel-dev config group as gap and content rows.
 * Only the first channel (column offset 0) appends rows; later channels write into rows that
 * already exist. Every created ParameterView is kept so releaseBindings can release them when the
 * sheet is discarded.
 */
package com.evverel.detection.loopmaster.view.parameter;

import com.jgoodies.binding.beans.PropertyConnector;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.forms.layout.Sizes;
import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.flowcontrol.driver.messages.ChannelSpecification;
import com.evverel.detection.loopmaster.model.DetectorModel;
import com.evverel.detection.loopmaster.parameter.ParameterKey;
import com.evverel.detection.loopmaster.parameter.config.ParameterConfig;
import com.evverel.detection.loopmaster.parameter.config.ParameterConfigColumn;
import com.evverel.detection.loopmaster.parameter.config.ParameterConfigGroup;
import com.evverel.detection.loopmaster.resources.ResourceLoader;
import com.evverel.detection.swing.VerticalFiller;

import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

public class ParameterCompareSheet extends JScrollPane 
{
	/**
	 * Pixel height of two vertical dialog units, measured with the default JLabel font. Half of it
	 * pads single-line parameters, and all of it separates the lines within one parameter.
	 */
	private static final int DEFAULT_SPACER_SIZE = Sizes.DLUY2.getPixelSize( new JLabel() );
	/**
	 * Pixel height of eleven vertical dialog units, used around channel headers and around
	 * parameters that span several lines.
	 */
	private static final int LARGE_SPACER_SIZE = Sizes.DLUY11.getPixelSize( new JLabel() );
	
	final JPanel panel;
	
	/**
	 * Every view created for any channel, in creation order; releaseBindings walks this list.
	 */
	private List<ParameterView> parameterViews = new ArrayList<ParameterView>(); 

	public ParameterCompareSheet( List<Integer> channels )
	{
		super( JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED , JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
		
		// Both the scroll pane and its viewport are made transparent so the parent's background
		// shows through.
		setOpaque( false );
		getViewport().setOpaque( false );
		
		final DetectorModel model = ProgramController.getInstance().getDetectorModel();
		ParameterConfigGroup configGroup = model.getChannelDev();

		//Get FormBuilder and layout
		DefaultFormBuilder sheetBuilder = getSheetBuilder( channels );
		
		// With no config group, the sheet shows an empty grid that has only the column layout.
		if( configGroup != null )
		{
			int columnOffset = 0;
			for( Integer channel : channels )
			{
				// Each channel starts at the top. Because only the offset-0 channel appends rows,
				// a later channel must not need more rows than the first, or it would address rows
				// the layout does not have.
				sheetBuilder.setRow( 1 );
				createChannelColumn( configGroup, channel, sheetBuilder, columnOffset , 6);
				// Offsets step by six, the width of one channel block: for three channels they are
				// 0, 6 and 12, so the third channel fills columns 13 to 18.
				columnOffset = columnOffset + 6;
			}
		}
		panel = sheetBuilder.getPanel();
		setViewportView( panel );
	}

	private DefaultFormBuilder getSheetBuilder( List<Integer> channels ) 
	{
		String columnSpec = "";
		// One block per channel: gap, label, gap, value, gap, and an info column at least 16dlu
		// wide, with a final column that takes the extra width. Two channels give thirteen
		// columns; an empty list leaves only the growing column.
		for( int i = 0; i <= channels.size()-1; i++ )
		{
			columnSpec += "4dlu, p, 4dlu, p, 4dlu, fill:max(16dlu;p), ";
		}
		columnSpec += "0dlu:grow";
		
		//Create layout and builder.
		final FormLayout sheetLayout = new FormLayout( columnSpec ,"top:p" );
		
		return new DefaultFormBuilder( sheetLayout );
	}
	
	private void createChannelColumn(ParameterConfigGroup configGroup,
			int channel, DefaultFormBuilder builder, int columnOffset, int columnSpan)
	{
		DetectorModel model = ProgramController.getInstance().getDetectorModel();
		ChannelSpecification channelSpec = model.getChannelSpec(channel);
		
		addChannelHeader( channelSpec, builder, columnOffset, channel, columnSpan );
		
		// Parameters are added in column order, then in list order within each column, so every
		// channel shows them in the same sequence and uses the same rows.
		for( ParameterConfigColumn column : configGroup.getColumns() )
		{
			for( int i = 0; i < column.getParameters().size(); i++ )
			{
				ParameterConfig parameterConfig = column.getParameters().get( i );
				addParameterView( builder, parameterConfig, channelSpec, channel, columnOffset );
			}
		}
	}

	@SuppressWarnings( "deprecation" )
	private void addChannelHeader( ChannelSpecification channelSpec, DefaultFormBuilder builder, int columnOffset , int channel, int columnSpan) 
	{
		//The channel header spans the complete column
		String headerText = "";
		// A channel spec with a non-zero spec value gets the localized "System <system> (Channel
		// <n>)" title; a null spec or a spec value of 0 gets just "Channel <n>".
		if( channelSpec != null && channelSpec.getSpec() != 0 )
		{
			headerText = ResourceLoader.getInstance().getString( "General", "System" ) 
						+ " " + channelSpec.getSystem() + " (" 
						+ ResourceLoader.getInstance().getString( "General" , "Channel" ) + " " + channel + ")";
		}
		else
		{
			headerText = ResourceLoader.getInstance().getString( "General", "Channel" ) + " " + channel; 
		}
		
		JLabel header = new JLabel( "<html><b>" + headerText + "</b></html>" );
		header.setHorizontalAlignment( SwingConstants.CENTER );
		// Same font family and style, five points larger.
		header.setFont( new Font( header.getFont().getName() , header.getFont().getStyle() , header.getFont().getSize() + 5 ) );
		
		//Add newline for header. 
		if( columnOffset == 0 ) 
		{
			// Three rows for spacer, header and spacer, appended only by the first channel; later
			// channels reuse them.
			builder.appendRow( RowSpec.decode( "p" ) ); 
			builder.appendRow( RowSpec.decode( "p" ) ); 
			builder.appendRow( RowSpec.decode( "p" ) );
		}
		
		CellConstraints cc = new CellConstraints();
		
		//blank space
		builder.add( new VerticalFiller( LARGE_SPACER_SIZE ) , cc.xyw( 1 + columnOffset , builder.getRow() , columnSpan ) );
		builder.nextLine();
		
		//Header Label
		builder.add( header , cc.xyw( 1 + columnOffset , builder.getRow() , columnSpan ) );
		builder.nextLine();
		
		//blank space
		builder.add( new VerticalFiller( LARGE_SPACER_SIZE ) , cc.xyw( 1 + columnOffset , builder.getRow() , columnSpan ) );
		builder.nextLine();
	}
	
	private void addParameterView( DefaultFormBuilder builder , ParameterConfig parameterConfig , ChannelSpecification channelSpec, int channel, int columnOffset ) 
	{
		boolean showParameter = true;
		//Show parameters for system Icon only when they are readonly
		if( channelSpec != null && channelSpec.getSpec() == 2 && parameterConfig.getAccess().equals( "RW" ) )
		{
			showParameter = false;
		}
		
		// A single-line parameter gets half the default spacer above and below. A parameter with
		// several lines gets half the large spacer above and the full large spacer below.
		int topSpacerSize = DEFAULT_SPACER_SIZE / 2;
		int bottomSpacerSize = DEFAULT_SPACER_SIZE / 2;
		
		ParameterView parameterView = ParameterViewFactory.createParameterView( new ParameterKey(channel, parameterConfig.getId()), parameterConfig );
		parameterViews.add( parameterView );
				
		List<ParameterViewLine> lines = parameterView.getLines();
		// For a two-line view the rows are: gap LARGE/2, line one, gap DEFAULT, line two, gap
		// LARGE. That is two rows per line plus one.
		if( lines.size() > 1 )
		{
			topSpacerSize = LARGE_SPACER_SIZE / 2;
			bottomSpacerSize = LARGE_SPACER_SIZE;
		}
		
		for( ParameterViewLine line : lines )
		{
			// Lines are matched by identity against the first and last entries. A one-line view is
			// both, so it gets the top and the bottom gap.
			if( line == lines.get( 0 ) )
			{
				addGapLine( builder , topSpacerSize, parameterView, columnOffset );
			}
			
			//Parameter is writable for system icon, dont show anything
			if( showParameter )
			{
				addContentLine( builder , line, columnOffset );
			}
			else
			{
				// A hidden line still takes one row, so this channel keeps the same row count as
				// the others.
				addGapLine( builder , DEFAULT_SPACER_SIZE, parameterView, columnOffset );
			}
			
			if( line == lines.get( lines.size() - 1 ) )
			{
				addGapLine( builder , bottomSpacerSize, parameterView , columnOffset );
			}
			else
			{
				addGapLine( builder , DEFAULT_SPACER_SIZE, parameterView,columnOffset );
			}
		}
	}

	private void addContentLine( DefaultFormBuilder builder , ParameterViewLine line , int columnOffset ) 
	{
		CellConstraints cc = new CellConstraints();
		 
		//add newline if it is the first in a column
		if( columnOffset == 0 )
		{
			builder.appendRow( RowSpec.decode( "p" ) ); 
		}
		// Label, value and info go into the block's columns 2, 4 and 6. The value keeps its
		// preferred size, while the label and info fill their cells.
		builder.add( line.getLabel() , cc.xy( 2 + columnOffset , builder.getRow() , "fill, fill" ) );
		builder.add( line.getValue() , cc.xy( 4 + columnOffset , builder.getRow() ) );
		builder.add( line.getInfo() , cc.xy( 6 + columnOffset , builder.getRow() , "fill, fill" ) );
		
		builder.nextLine();
	}

	private void addGapLine( DefaultFormBuilder builder , int spacerSize, ParameterView coupledView , int columnOffset ) 
	{
		CellConstraints cc = new CellConstraints(); 

		VerticalFiller filler = new VerticalFiller( spacerSize );
		// The filler starts with the view's visibility, and the connector ties later changes
		// together, so hiding a parameter also removes its spacing.
		filler.setVisible( coupledView.getVisible() );
		PropertyConnector.connect( filler , "visible" , coupledView , "visible" );
		
		//add newline if it is the first in a column
		if( columnOffset == 0 )
		{
			builder.appendRow( RowSpec.decode( "p" ) ); 
		}
		// Fillers sit in the block's leading gap column and give the row its height rather than
		// content.
		builder.add( filler , cc.xy( 1 + columnOffset , builder.getRow() ) );
		builder.nextLine();
	}
	
	public void releaseBindings()
	{
		for( ParameterView v : parameterViews )
		{
			// Must run when the sheet is discarded; the compare window calls it once it is closed.
			v.releaseBindings();
		}
	}
}
