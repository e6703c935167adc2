package com.evverel.detection.loopmaster.view.parameter;

import com.jgoodies.binding.beans.PropertyConnector;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.forms.layout.Sizes;
import com.evverel.detection.loopmaster.LoopMaster;
import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.flowcontrol.driver.messages.ChannelSpecification;
import com.evverel.detection.loopmaster.help.ContextMenuHelp;
import com.evverel.detection.loopmaster.help.HelpLoader;
import com.evverel.detection.loopmaster.model.DetectorModel;
import com.evverel.detection.loopmaster.parameter.ParameterKey;
import com.evverel.detection.loopmaster.parameter.config.ParameterConfig;
import com.evverel.detection.loopmaster.parameter.config.ParameterConfigColumn;
import com.evverel.detection.loopmaster.parameter.config.ParameterConfigGroup;
import com.evverel.detection.loopmaster.resources.ResourceLoader;
import com.evverel.detection.swing.VerticalFiller;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;

/**
 * Represents a page in the user interface displaying a set of configurable
 * parameters set in columns of a sheet.
 *
 */
public class ParameterSheet extends JScrollPane {

    // Basic spacer size guessed from the font size
    private static final int DEFAULT_SPACER_SIZE = Sizes.DLUY2.getPixelSize(new JLabel());

    // Larger spacer used around multi-line parameters
    private static final int LARGE_SPACER_SIZE = Sizes.DLUY11.getPixelSize(new JLabel());

    private JPanel panel; // content of this ParameterSheet

    private int channel; // channel number or 0 for detector

    private final ChannelSpecification channelSpec; // meta-data for channel

    private List<ParameterView> parameterViews; // view list, needed for cleanup

    /**
     * Creates a user interface displaying widgets.
     *
     * @param channel Channel ID or 0 for detector specific
     */
    public ParameterSheet(int channel) {
        // Scrollbars appear only when the content exceeds the visible area in either direction.
        super(VERTICAL_SCROLLBAR_AS_NEEDED, HORIZONTAL_SCROLLBAR_AS_NEEDED);

        this.channel = channel;
        this.parameterViews = new ArrayList<ParameterView>();

        // Get required data from the model.
        DetectorModel detectorModel = ProgramController.getInstance().getDetectorModel();
        this.channelSpec = detectorModel.getChannelSpec(channel);

        // Set the name of this ParameterSheet
        createSheetName();

        // Make background invisible.
        setOpaque(false);
        getViewport().setOpaque(false);

        // Add a border for a separation from other components.
        setBorder(new CompoundBorder(Borders.DLU4_BORDER,
                new CompoundBorder(
                        new LineBorder(Color.GRAY),
                        new LineBorder(Color.LIGHT_GRAY))));

        // Create parameter views
        createParameterViews(channel, channelSpec);

        // Add context menu help.
        new ContextMenuHelp(this, HelpLoader.TOPIC_PARAMETER_WINDOW);
    }

    /**
     * Uses the channel ID and further meta-data to create a name.
     */
    private void createSheetName() {
        // determine name
        if (channelSpec == null || channelSpec.getSpec() == 0) {
            // A missing specification or spec 0 gives just the channel number; any other spec adds
            // its system to the name.
            setName(ResourceLoader.getInstance().getString("General", "Channel") + " " + channel);
        } else { // not unknown spec
            setName(ResourceLoader.getInstance().getString("General", "System") + " " + channelSpec.getSystem() + " (" +
                    ResourceLoader.getInstance().getString("General", "Channel") + " " + channel + ")");
        }
        // Channel 0 always takes the detector name, overriding the name set above.
        if (channel == 0) {
            setName(ResourceLoader.getInstance().getString("General", "Detector"));
        }
    }

    /**
     * Creates the group of channel parameters.
     *
     * @param channel     Channel to create the views for.
     * @param channelSpec Specification to determine restrictions.
     */
    private void createParameterViews(int channel, ChannelSpecification channelSpec) {

        DetectorModel model = ProgramController.getInstance().getDetectorModel();

        // Get list of channel parameters to create views for.

        ParameterConfigGroup configGroup;
        // Channel 0 shows the device parameter group; every other channel shares the channel
        // group.
        if (channel == 0) {
            configGroup = model.getDeviceDev();
        } else {
            configGroup = model.getChannelDev();
        }

        // Without a group no panel is built and no viewport view is set.
        if (configGroup != null) {
            // Get the main builder for the screen layout.
            PanelBuilder sheetBuilder = getSheetBuilder(configGroup.getColumns().size());

            // Create all columns and add them to the builder
            createParameterColumns(sheetBuilder, configGroup);

            // Get the panel, set its border and display it.
            panel = sheetBuilder.getPanel();
            panel.setBorder(Borders.DLU4_BORDER);
            setViewportView(panel);
        }
    }

    /**
     * Creates and configures the builder used for the page.
     *
     * @param columnCount Number of columns to create.
     * @return Main sheet layout builder.
     */
    private PanelBuilder getSheetBuilder(int columnCount) {

        // Create layout string depending on the column count
        String columnSpec = "4dlu,";
        // Content columns sit at even indices between 4dlu gaps; 3 columns give "4dlu,p, 4dlu, p,
        // 4dlu, p, 0dlu:grow", placing content at 2, 4 and 6.
        for (int i = 0; i < columnCount - 1; ++i) {
            columnSpec += "p, 4dlu, ";
        }
        // The trailing grow column takes any extra width, so the content columns keep their
        // preferred width and stay left-aligned.
        columnSpec += "p, 0dlu:grow";

        // Create layout and columns.
        FormLayout sheetLayout = new FormLayout(columnSpec, "top:p");
        return new PanelBuilder(sheetLayout);
    }

    /**
     * Creates views for all columns.
     *
     * @param sheetBuilder Builder displaying all columns.
     * @param configGroup  Parameter group to display.
     */
    private void createParameterColumns(PanelBuilder sheetBuilder, ParameterConfigGroup configGroup) {
        CellConstraints cc = new CellConstraints();
        // Create views for all columns.
        int col = 2;
        for (ParameterConfigColumn column : configGroup.getColumns()) {
            // Get a builder for the column and fill it with the parameters.
            DefaultFormBuilder builder = getColumnBuilder();
            for (int i = 0; i < column.getParameters().size(); ++i) {
                ParameterConfig parameterConfig = column.getParameters().get(i);
                addParameterView(builder, parameterConfig);
            }
            JPanel columnPanel = builder.getPanel();
            columnPanel.setOpaque(false);

            // Add the column to the main builder.
            sheetBuilder.add(columnPanel, cc.xy(col, 1));
            col += 2;
        }
    }

    /**
     * Creates and configures the builder used for a column.
     *
     * @return Column builder.
     */
    private DefaultFormBuilder getColumnBuilder() {
        // Label goes in column 1, value in 3 and info in 5, and the info column is never narrower
        // than 16dlu. No rows are given here because each line and gap appends its own.
        FormLayout layout = new FormLayout("p, 4dlu, p, 4dlu, fill:max(16dlu;p)",
                "");

        return new DefaultFormBuilder(layout);
    }

    /**
     * Creates a view for a parameter and adds it to the builder.
     *
     * @param builder Column builder to fill.
     * @param parameterConfig Parameter configuration with the information which view 
     * to create.
     */
    private void addParameterView(DefaultFormBuilder builder, ParameterConfig parameterConfig) {

        // Writable parameters of spec 2 channels get no view at all, so they register no observer
        // and take no rows.
        if (channelSpec != null &&
                channelSpec.getSpec() == 2 &&
                parameterConfig.getAccess().equals("RW")) {
            return; // skip writable parameters of channels with spec 2
        }

        // Each parameter gets half a spacer above and below, so two neighbours add up to one full
        // spacer. Integer division drops a pixel on odd sizes.
        int topSpacerSize = DEFAULT_SPACER_SIZE / 2;
        int bottomSpacerSize = DEFAULT_SPACER_SIZE / 2;

        ParameterView parameterView = ParameterViewFactory.createParameterView(new ParameterKey(channel, parameterConfig.getId()), parameterConfig);
        // Kept so releaseBindings can detach every view later.
        this.parameterViews.add(parameterView);
        List<ParameterViewLine> lines = parameterView.getLines();

        // Enlarge the top and bottom spacer for complex parameters.
        if (lines.size() > 1) {
            // Multi-line parameters get half a large spacer above and a full one below, which sets
            // them apart from the next parameter.
            topSpacerSize = LARGE_SPACER_SIZE / 2;
            bottomSpacerSize = LARGE_SPACER_SIZE;
        }

        for (ParameterViewLine line : lines) {

            // Lines are matched by identity; a single-line view is both first and last, so it gets
            // both its top and bottom gap.
            if (line == lines.get(0)) {
                this.addGapLine(builder, topSpacerSize, parameterView);
            }

            addContentLine(builder, line);

            if (line == lines.get(lines.size() - 1)) {
                this.addGapLine(builder, bottomSpacerSize, parameterView);
            } else {
                // Lines inside one parameter are separated by a full default spacer.
                this.addGapLine(builder, DEFAULT_SPACER_SIZE, parameterView);
            }
        }
    }

    /**
     * Inserts a line with the label, value and info components of a parameter.
     *
     * @param builder Column builder to fill.
     * @param line Line for which the parameter content must be displayed.
     */
    private void addContentLine(DefaultFormBuilder builder, ParameterViewLine line) {
        CellConstraints cc = new CellConstraints();

        builder.appendRow(RowSpec.decode("p"));
        // Label and info fill their cells; the value keeps the default alignment.
        builder.add(line.getLabel(), cc.xy(1, builder.getRow(), "fill, fill"));
        builder.add(line.getValue(), cc.xy(3, builder.getRow()));
        builder.add(line.getInfo(), cc.xy(5, builder.getRow(), "fill, fill"));
        builder.nextLine();
    }

    /**
     * Inserts an empty line in the builder.
     *
     * @param builder Column builder to fill.
     * @param coupledView Parameter view to get the content state from. It must
     * not be empty if its gaps are displayed. 
     * @param spacerSize Height of the spacer.
     */
    private void addGapLine(DefaultFormBuilder builder, int spacerSize, ParameterView coupledView) {
        CellConstraints cc = new CellConstraints();
        // The filler follows the visibility of the coupled view.
        VerticalFiller filler = new VerticalFiller(spacerSize);
        // Set once here because the connector only follows later changes. A hidden parameter then
        // also hides its gaps, so no empty space is left.
        filler.setVisible(coupledView.getVisible());
        PropertyConnector.connect(filler, "visible", coupledView, "visible");

        builder.appendRow(RowSpec.decode("p"));
        // The gap spans every column of the column layout.
        builder.add(filler, cc.xyw(1, builder.getRow(), builder.getColumnCount()));
        builder.nextLine();
    }

    /**
     * Method for printing this ParameterSheet.
     */
    public void print(Graphics g, PageFormat pageFormat, int currIndex, int pageCount) {

        Graphics2D g2d = (Graphics2D) g;
        // From here on, coordinates are relative to the printable area.
        g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());

        int pageHeight = (int) pageFormat.getImageableHeight();
        int pageWidth = (int) pageFormat.getImageableWidth();

        // Paint page header.
        g2d.setFont(new Font("SansSerif", Font.PLAIN, 20));
        int lineHeight = g2d.getFontMetrics().getHeight();
        g2d.drawString(getName(), 0, lineHeight);
        Image evverel = ((ImageIcon) ResourceLoader.getInstance().getIcon("EvverelLogo.Large")).getImage();
        // A width of -1 keeps the aspect ratio while the height matches the title line. Wrapping
        // in ImageIcon waits for the scaled image to load, so getWidth returns its real width.
        evverel = new ImageIcon(evverel.getScaledInstance(-1, lineHeight, Image.SCALE_SMOOTH)).getImage();
        int imageWidth = evverel.getWidth(null);
        // Right-aligns the logo with the page edge.
        int logoX = pageWidth - imageWidth;
        g2d.drawImage(evverel, logoX, 0, null);
        g2d.drawLine(0, lineHeight + 10, pageWidth, lineHeight + 10);

        // Header height: title line, 10 px down to the rule, plus 20 px margin.
        int headerOffset = lineHeight + 30;

        // Paint page footer.
        g2d.setFont(new Font("SansSerif", Font.PLAIN, 12));
        lineHeight = g2d.getFontMetrics().getHeight();
        // Space kept free above the bottom edge for the footer.
        int footerOffset = lineHeight + 25;

        g2d.drawLine(0, pageHeight - lineHeight - 5, pageWidth, pageHeight - lineHeight - 5);
        // detector info
        DetectorModel model = ProgramController.getInstance().getDetectorModel();
        String detectorInfo = model.getDetectorType();
        // The serial is zero-padded to six digits, e.g. 1234 gives " SN001234".
        detectorInfo += String.format(" SN%06d", model.getSerial());
        detectorInfo += " " + model.getSoftwareVersion();
        detectorInfo += " " + model.getSoftwareDate();
        g2d.drawString(detectorInfo, 0, pageHeight - 5);
        // page number
        ResourceLoader loader = ResourceLoader.getInstance();
        String pageNr = loader.getString("General", "Page");
        // currIndex is zero-based and shown one-based, while pageCount is shown as the total; 0 and
        // 3 print "1 / 3".
        pageNr += " " + (currIndex + 1);
        pageNr += " / " + pageCount;
        int pageNrWidth = g2d.getFontMetrics().stringWidth(pageNr);
        // Centers the page number horizontally.
        g2d.drawString(pageNr, (pageWidth - pageNrWidth) / 2, pageHeight - 5);
        // print time (+current loopmaster version)
        SimpleDateFormat formatter =
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
        Date currentTime = new Date();
        String printTime = loader.getString("General", "Printed");
        printTime += " " + formatter.format(currentTime);
        printTime += "(" + LoopMaster.VERSION + ")";
        int printTimeWidth = g2d.getFontMetrics().stringWidth(printTime);
        g2d.drawString(printTime, pageWidth - printTimeWidth, pageHeight - 5);


        // Creates a new graphics for painting the parameter list.
        g2d = (Graphics2D) g2d.create(0, headerOffset, pageWidth, pageHeight - headerOffset - footerOffset);

        // Calculates the scale. 
        double scaleHor = pageFormat.getImageableWidth() / panel.getPreferredSize().width;
        // Taking the smaller ratio fits the panel in both directions and keeps its aspect. Ratios
        // of 0.5 across and 0.8 down give 0.5. A panel smaller than the page is enlarged.
        double scaleVert = (pageFormat.getImageableHeight() - headerOffset - footerOffset) / panel.getPreferredSize().height;
        double scale = 1d;
        if (scaleHor < scaleVert) {
            scale = scaleHor;
        } else {
            scale = scaleVert;
        }
        // Scales the graphics, so that the panel fills the paper.
        g2d.scale(scale, scale);

        // Print the panel.
        panel.setSize(panel.getPreferredSize());
        boolean oldOpaque = panel.isOpaque();
        // Made transparent so no background is filled on paper, then the previous setting is
        // restored.
        panel.setOpaque(false);
        panel.paint(g2d);
        g2d.dispose();
        // Reverses the print-time sizing so the panel fills the screen again.
        panel.setOpaque(oldOpaque);

        // Revalidates the JComponent, so that it fills the screen again.
        revalidate();
    }

    /**
     * Paints the panel at its preferred size into an image the size of this scroll pane's
     * preferred size. The ABGR type keeps transparent areas transparent.
     */
    public BufferedImage getScreenshot() {
        panel.setSize(panel.getPreferredSize());
        BufferedImage img = new BufferedImage(getPreferredSize().width,
                getPreferredSize().height,
                BufferedImage.TYPE_4BYTE_ABGR);
        Graphics gx = img.getGraphics();
        panel.paint(gx);
        gx.dispose();
        // Restores the on-screen layout after the resize.
        revalidate();
        return img;
    }

    /**
     * Returns the channel for which this ParameterSheet displays the parameters.
     *
     * @return Channel ID or 0 for detector specific
     */
    public int getChannel() {
        return channel;
    }

    /**
     * Method for releasing all bindings.
     */
    public void releaseBindings() {
        // Every view created for this sheet unregisters its listeners and observer.
        for (ParameterView v : parameterViews)
            v.releaseBindings();
    }
}
