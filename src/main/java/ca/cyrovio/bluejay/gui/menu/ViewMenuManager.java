/*
 * Builds the Swing "View" menu and connects its items to a shared drawer list, its graphics object
 * and a tabbed pane. Call setDList and setVisibilityManager before createMenu, because createMenu
 * reads the drawer list's widgets and gives the visibility manager to a new FeatureRangeGUI. The
 * tab check boxes also need setTabbedPane and setMultipleArrayViewer to have been called before
 * they are toggled. Radio and plain items send action events, which actionPerformed handles itself
 * or passes to setViewChoice to switch display modes; check boxes send item events, which
 * itemStateChanged turns into tab insertions and removals or graphics overlay flags. A property
 * listener and the enable methods gray items in or out as the level of detail or the display mode
 * changes. The drawer list, check boxes, tabbed pane and history are static fields, so every
 * instance shares them.
 */
package ca.cyrovio.bluejay.gui.menu;

import ca.cyrovio.bluejay.gui.BluejayDObjectList;
import ca.cyrovio.bluejay.gui.ExpressionSliderWidget;
import ca.cyrovio.bluejay.gui.FeatureRangeGUI;
import ca.cyrovio.bluejay.gui.TextToolBarListener;
import ca.cyrovio.bluejay.gui.ToolbarWidgets;
import ca.cyrovio.bluejay.gui.VisibilityManager;
import ca.cyrovio.bluejay.gui.cpane.TextToolBar;
import ca.cyrovio.bluejay.gui.microarray.DistanceSliderWidget;
import ca.cyrovio.bluejay.gui.microarray.player.ExperimentSelectorWidget;
import ca.cyrovio.bluejay.gui.util.Debug;
import ca.cyrovio.bluejay.gui.util.History;
import ca.cyrovio.seahawk.gui.MobyContentGUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.apache.batik.apps.svgbrowser.ThumbnailDialog;
import org.tigr.microarray.mev.MultipleArrayViewer;

/**
 * <b>Functional Description</b><br>
 * The "View" pull-down menu contains items for configuring various aspects of the user interface display. For instance, refreshing the view and switching viewing modes.
 * The manager also passes references of user interface components created by itself to other managers.
 */
public class ViewMenuManager implements BluejayMenuManager,
                                       ActionListener,
                                       ItemListener,
                                       PropertyChangeListener {
    //moby browser menu option. Used in creating the menu item
    public static final String MOBY_BROWSER_OPTION = "Show MOBY Browser";

    //tooltip of the moby browser menu item
    public static final String MOBY_BROWSER_TOOLTIP = "Displays the Seahawk browser for executing MOBY-enabled remote Web services";

    //the current settings for the feature range - set by Feature Edit menu and Tabbed Privot table
    private FeatureRangeGUI featGUI;

    //visibility manager handed to the feature range GUI
    private VisibilityManager vizMgr;

    //drawer list
    private static BluejayDObjectList dlist;

    //bluejay main_frame
    private static JFrame main_frame;

    //refresh forces the canvas to redraw itself
    private JMenuItem refreshItem;

    //stop must signal the underlying app to halt rendering
    //in the case where a large file is loaded. This isn't implemented yet.
    private JMenuItem stopItem;

    //text menu, will need when going to reference text related items
    private JMenu textMenu;

    //Chart menu, used in view chart data
    private JMenu chartMenu;

    //Two Frame radio button
    private JRadioButtonMenuItem rbTwoFrame = new JRadioButtonMenuItem("Two Frame");

    //arrow shape
    private JRadioButtonMenuItem rb_arrowShape;

    //box shape
    private JRadioButtonMenuItem rb_boxShape = new JRadioButtonMenuItem("Show Box Shape");

    //full and partial legend - partial legend shows maximum few items (use "..." to indicate partial legend) while
    //full legend shows all the items (key and value pairs).
    private JRadioButtonMenuItem fullLegend;
    /**
     * Created in the constructor and put in the same legend button group as fullLegend in
     * createMenu, so only one of the two is selected at a time.
     */
    private JRadioButtonMenuItem partialLegend;


    //draw the feature edit boxes
    private static JCheckBoxMenuItem cbFeatureEdit;

    //Show Shape Tab
    private static JCheckBoxMenuItem cbShape;

    //Show Orientation Tab
    private static JCheckBoxMenuItem cbOrientation;

    //Show Way points Tab
    private static JCheckBoxMenuItem cbWaypoints;

    //Show A+G % Level
    private static JCheckBoxMenuItem cbAG_checkBox;

    //Show G + C % Level
    private static JCheckBoxMenuItem cbGC_checkBox;

    //Show GC sKEW Level
    private static JCheckBoxMenuItem gcSkew_checkBox;

    //Show Restriction Sites
    private static JCheckBoxMenuItem cbRestr_checkBox;

    //Show Analysis Tab
    private static JCheckBoxMenuItem cbAnalysis;

    //Show Expression Range Tab
    private static JCheckBoxMenuItem cbMicroArray;

    //grahical representation distance between objects
    private static JCheckBoxMenuItem cbDistanceAnalysis;

    //Show Experiment Tab
    private static JCheckBoxMenuItem cbExperiment;

    //view as moby data
    private JMenuItem mobyBrowserItem;

    //configure sites item
    private JMenuItem configureSitesItem;

    //configure lanes
    private JMenuItem configureLanes;

    //file and microarray tabs
    private static JTabbedPane tabbedPane;

    //canvas container
    private static JScrollPane mainspane;

    //reference to font zoom control
    private static JPanel fontZoom;

    //toolbar entries
    private static ToolbarWidgets bjWidgets;

    //reference to the thumbnail dialog
    private static ThumbnailDialog thumbnailDialog;

    //reference to the array viewer
    private static MultipleArrayViewer arrayViewer;

    //reference to the array panel
    private static ExpressionSliderWidget arrayPanel;

    //reference to the dist panel
    private static DistanceSliderWidget distancePanel;

    //copy of the experiment panel
    private static ExperimentSelectorWidget experimentSelectorPanel;

    //copy of the sequence view
    private MobyContentGUI mobyContentGUI;

    //constants
    private final static Icon NO_ICON = null;
    /**
     * Both null constants are passed to insertTab, so the tabs this class inserts have no icon and
     * no tooltip.
     */
    private final static String NO_TOOL_TIP = null;

    //reference to the local history. This object maintains acontainer which is used to track the history of
    //translation operations like rotation, translation and scaling performed
    private static History localHistory;


    /**
     * Creates only three radio items; rbTwoFrame and rb_boxShape are created by their field
     * initializers. So every radio getter returns a real item even before createMenu runs, but
     * those items get no listeners, commands or button groups until createMenu.
     */
    public ViewMenuManager() {

        rb_arrowShape = new JRadioButtonMenuItem("Show Arrow Shape");
        fullLegend = new JRadioButtonMenuItem("Show Full Legend");
        partialLegend = new JRadioButtonMenuItem("Show Partial Legend");

    }


    /**
     * Must be called before createMenu, which passes vizMgr to the FeatureRangeGUI constructor; a
     * later call does not reach that GUI.
     */
    public void setVisibilityManager(VisibilityManager vizMgr) {
        this.vizMgr = vizMgr;
    }


    /**
     * Builds a new menu on every call and reassigns the static check boxes each time, so items
     * from an earlier call keep their listeners but are no longer reachable through the getters.
     */
    public JMenu createMenu() {


        //initialize the widgets
        arrayPanel = dlist.getExpressionWidget();
        // These reads use the static dlist, so setDList must come first or this line throws a
        // NullPointerException.
        distancePanel = dlist.getDistanceWidget();
        experimentSelectorPanel = dlist.getExperimentSelector();


        //View Menu
        JMenu view_menu = new JMenu("View");
        view_menu.setMnemonic(KeyEvent.VK_V);
        // One group holds the frame, text and chart radio items, so selecting any view mode
        // deselects the others, even across the Text and Chart submenus.
        ButtonGroup view_bgroup = new ButtonGroup();

        //Refresh Item
        refreshItem = new JMenuItem("Refresh");
        refreshItem.setMnemonic(KeyEvent.VK_R);
        refreshItem.setAccelerator(KeyStroke.getKeyStroke("control R"));
        refreshItem.setActionCommand("Refresh");
        refreshItem.addActionListener(this);
        // Refresh starts disabled, as do the Text and Chart menus, Feature Editor and Restriction
        // Sites; enableInitiallyDisabledViewMenus turns them on.
        refreshItem.setEnabled(false);
        view_menu.add(refreshItem);

        //Stop Item
        stopItem = new JMenuItem("Stop");
        stopItem.setAccelerator(KeyStroke.getKeyStroke("ESCAPE"));
        stopItem.addActionListener(this);
        stopItem.setEnabled(false);

        view_menu.addSeparator();

        //2 Frame
        rbTwoFrame.setActionCommand("Two Frame");
        rbTwoFrame.setAccelerator(KeyStroke.getKeyStroke("control 2"));
        rbTwoFrame.addActionListener(this);
        // Two Frame starts selected, matching the mode that setDefaultView restores; setSelected
        // fires no action event, so dlist is not switched here.
        rbTwoFrame.setSelected(true);
        view_bgroup.add(rbTwoFrame);
        view_menu.add(rbTwoFrame);

        //Single Frame
        JRadioButtonMenuItem radioButton = new JRadioButtonMenuItem("Single Frame");
        radioButton.setAccelerator(KeyStroke.getKeyStroke("control 1"));
        radioButton.setActionCommand("Single Frame");
        radioButton.addActionListener(this);
        radioButton.setSelected(false);
        view_bgroup.add(radioButton);
        view_menu.add(radioButton);

        //Six Frame
        radioButton = new JRadioButtonMenuItem("Six Frame");
        radioButton.setAccelerator(KeyStroke.getKeyStroke("control 6"));
        radioButton.setActionCommand("Six Frame");
        radioButton.addActionListener(this);
        radioButton.setSelected(false);
        view_bgroup.add(radioButton);
        view_menu.add(radioButton);


        //Text Menu Item
        textMenu = new JMenu("Text");
        textMenu.setMnemonic(KeyEvent.VK_T);
        textMenu.setEnabled(false);

        //Horizontal Sequential Item
        radioButton = new JRadioButtonMenuItem("Horizontal Sequential");
        radioButton.setMnemonic(KeyEvent.VK_H);
        radioButton.setAccelerator(KeyStroke.getKeyStroke("control H"));
        radioButton.setActionCommand("Horizontal Sequential Text");
        radioButton.addActionListener(this);
        radioButton.setEnabled(true);
        // The text items join view_bgroup too, not a group of their own, so picking a text layout
        // clears the frame selection.
        view_bgroup.add(radioButton);
        textMenu.add(radioButton);

        //interleaved option
        radioButton = new JRadioButtonMenuItem("Horizontal Interleaved");
        radioButton.setMnemonic(KeyEvent.VK_I);
        radioButton.setAccelerator(KeyStroke.getKeyStroke("control I"));
        radioButton.setActionCommand("Interleaved Text");
        radioButton.addActionListener(this);
        radioButton.setEnabled(true);
        view_bgroup.add(radioButton);
        textMenu.add(radioButton);

        //Vertical Sequential Item
        radioButton = new JRadioButtonMenuItem("Vertical Sequential");
        radioButton.setMnemonic(KeyEvent.VK_V);
        radioButton.setAccelerator(KeyStroke.getKeyStroke("control V"));
        radioButton.setActionCommand("Vertical Sequential Text");
        radioButton.addActionListener(this);
        radioButton.setEnabled(true);
        view_bgroup.add(radioButton);
        textMenu.add(radioButton);

        view_menu.add(textMenu);

        //Chart Menu
        chartMenu = new JMenu("Chart");
        chartMenu.setMnemonic(KeyEvent.VK_C);
        chartMenu.setEnabled(false);

        //Bar Chart Item
        radioButton = new JRadioButtonMenuItem("Bar Chart");
        radioButton.setMnemonic(KeyEvent.VK_B);
        radioButton.setActionCommand("Bar Chart");
        radioButton.addActionListener(this);
        radioButton.setEnabled(true);
        view_bgroup.add(radioButton);
        chartMenu.add(radioButton);

        //Pie Chart Item
        radioButton = new JRadioButtonMenuItem("Pie Chart");
        radioButton.setMnemonic(KeyEvent.VK_P);
        radioButton.setActionCommand("Pie Chart");
        radioButton.addActionListener(this);
        radioButton.setEnabled(true);
        view_bgroup.add(radioButton);
        chartMenu.add(radioButton);

        view_menu.add(chartMenu);

        //Add the rest of the view widgets
        view_menu.addSeparator();

        //shape options
        ButtonGroup anim_bgroup = new ButtonGroup();

        //Show box Shape Item
        rb_boxShape.setActionCommand("Show_Box_Shape");
        rb_boxShape.setMnemonic(KeyEvent.VK_B);
        rb_boxShape.addActionListener(this);
        // Box shape is the default in its own group, separate from the view modes, so the shape
        // choice survives a change of view mode.
        rb_boxShape.setSelected(true);
        anim_bgroup.add(rb_boxShape);
        view_menu.add(rb_boxShape);

        //Show arrow Item
        rb_arrowShape.setActionCommand("Show_Arrow_Shape");
        rb_arrowShape.setMnemonic(KeyEvent.VK_A);
        rb_arrowShape.addActionListener(this);
        anim_bgroup.add(rb_arrowShape);
        view_menu.add(rb_arrowShape);
        view_menu.addSeparator();

        //Show Legend option
        ButtonGroup legend_bgroup = new ButtonGroup();

        //Full Show Legend
        fullLegend.setActionCommand("Full_Legend");
        fullLegend.setMnemonic(KeyEvent.VK_F);
        fullLegend.addActionListener(this);
        // Full legend starts selected, but nothing is sent to dlist here; the legend setting
        // changes only when a legend item fires an action.
        fullLegend.setSelected(true);
        legend_bgroup.add(fullLegend);
        view_menu.add(fullLegend);

        //Partial Show Legend
        partialLegend.setActionCommand("Partial_Legend");
        partialLegend.setMnemonic(KeyEvent.VK_P);
        partialLegend.addActionListener(this);
        legend_bgroup.add(partialLegend);
        view_menu.add(partialLegend);
        view_menu.addSeparator();

        //Show Feature Edit Boxes
        cbFeatureEdit = new JCheckBoxMenuItem("Show Feature Editor");
        cbFeatureEdit.setMnemonic(KeyEvent.VK_E);
        cbFeatureEdit.setActionCommand("Show_Feature_Editor");
        cbFeatureEdit.setSelected(false);
        // Stays disabled until enableInitiallyDisabledViewMenus or enableViewMenus turns it on.
        cbFeatureEdit.setEnabled(false);
        view_menu.add(cbFeatureEdit);

        //register listener
        featGUI = new FeatureRangeGUI(vizMgr, dlist, cbFeatureEdit);
        // The Feature Editor box reports to featGUI, not to this class, so its command never
        // reaches actionPerformed or setViewChoice.
        cbFeatureEdit.addActionListener(featGUI);

        //Show Shape Tab
        cbShape = new JCheckBoxMenuItem("Show Shape Tab");
        cbShape.setMnemonic(KeyEvent.VK_S);
        cbShape.setActionCommand("Show_Tab_Shape");
        // Item listeners run on any change of selected state, including a programmatic setSelected
        // or doClick, not only on user clicks.
        cbShape.addItemListener(this);
        // The box is already unselected when created, so this call changes nothing and fires no
        // item event; no tab is touched during menu building.
        cbShape.setSelected(false);
        view_menu.add(cbShape);

        //Show Orientation Tab
        cbOrientation = new JCheckBoxMenuItem("Show Orientation Tab");
        cbOrientation.setMnemonic(KeyEvent.VK_O);
        cbOrientation.setActionCommand("Show_Tab_Orientation");
        cbOrientation.addItemListener(this);
        cbOrientation.setSelected(false);
        view_menu.add(cbOrientation);

        //Show Way Points Tab
        cbWaypoints = new JCheckBoxMenuItem("Show Waypoints Tab");
        cbWaypoints.setMnemonic(KeyEvent.VK_W);
        cbWaypoints.setActionCommand("Show_Tab_Waypoints");
        cbWaypoints.addItemListener(this);
        cbWaypoints.setSelected(false);
        view_menu.add(cbWaypoints);
        view_menu.addSeparator();


        //Analysis TAB
        cbAnalysis = new JCheckBoxMenuItem("Show Analysis Tab");
        cbAnalysis.setMnemonic(KeyEvent.VK_N);
        cbAnalysis.setActionCommand("Show_Tab_Analysis");
        cbAnalysis.addItemListener(this);
        // The four analysis tab boxes start disabled and are only turned on by
        // enableMicroArrayTabs, which other managers reach through the getcb getters.
        cbAnalysis.setEnabled(false);
        cbAnalysis.setSelected(false);
        view_menu.add(cbAnalysis);

        //Microarray Result
        cbMicroArray = new JCheckBoxMenuItem("Show Expression Range Tab");
        cbMicroArray.setMnemonic(KeyEvent.VK_X);
        cbMicroArray.setActionCommand("Show_Tab_Expression");
        cbMicroArray.addItemListener(this);
        cbMicroArray.setEnabled(false);
        cbMicroArray.setSelected(false);
        view_menu.add(cbMicroArray);

        //distance result
        cbDistanceAnalysis = new JCheckBoxMenuItem("Show Distance Tab");
        cbDistanceAnalysis.setMnemonic(KeyEvent.VK_D);
        cbDistanceAnalysis.setActionCommand("Show_Tab_Distance");
        cbDistanceAnalysis.addItemListener(this);
        cbDistanceAnalysis.setEnabled(false);
        cbDistanceAnalysis.setSelected(false);
        view_menu.add(cbDistanceAnalysis);

        //Experiments Panel
        cbExperiment = new JCheckBoxMenuItem("Show Experiment Tab");
        cbExperiment.setMnemonic(KeyEvent.VK_X);
        cbExperiment.setActionCommand("Show_Experiment_Tab");
        cbExperiment.addItemListener(this);
        cbExperiment.setEnabled(false);
        cbExperiment.setSelected(false);
        view_menu.add(cbExperiment);

        view_menu.addSeparator();

        //G+C LEVEL
        cbGC_checkBox = new JCheckBoxMenuItem("Show G+C % Level");
        cbGC_checkBox.setActionCommand("Show_Level_G+C");
        cbGC_checkBox.addItemListener(this);
        cbGC_checkBox.setSelected(false);
        // Puts the graphics flag in the same off state as the unchecked box, so the first click
        // sets the two together.
        dlist.getAbstractLinearGraphics().setGCLevelShown(false);
        view_menu.add(cbGC_checkBox);

        //A+G LEVEL
        cbAG_checkBox = new JCheckBoxMenuItem("Show A+G % Level");
        cbAG_checkBox.setActionCommand("Show_Level_A+G");
        cbAG_checkBox.addItemListener(this);
        cbAG_checkBox.setSelected(false);
        dlist.getAbstractLinearGraphics().setAGLevelShown(false);
        view_menu.add(cbAG_checkBox);

        //GC Skew
        gcSkew_checkBox = new JCheckBoxMenuItem("Show GC Skew");
        gcSkew_checkBox.setActionCommand("Show_GCSkew");
        gcSkew_checkBox.addItemListener(this);
        gcSkew_checkBox.setSelected(false);
        dlist.getAbstractLinearGraphics().setGCSkewShown(false);
        view_menu.add(gcSkew_checkBox);

        //listen to level of detail changes of the graphics
        dlist.getAbstractLinearGraphics().addPropertyChangeListener(this);
        // Sets the starting enabled state from the current level of detail: the three boxes are
        // enabled only when it equals 80; propertyChange keeps this rule afterward.
        boolean is_DNA_or_Nucleotide = (dlist.getAbstractLinearGraphics().getLOD() == 80);
        cbAG_checkBox.setEnabled(is_DNA_or_Nucleotide);
        cbGC_checkBox.setEnabled(is_DNA_or_Nucleotide);
        gcSkew_checkBox.setEnabled(is_DNA_or_Nucleotide);

        //Restriction site check box
        cbRestr_checkBox = new JCheckBoxMenuItem("Show Restriction Sites");
        cbRestr_checkBox.setActionCommand("Show_restriction_sites");
        cbRestr_checkBox.addItemListener(this);
        cbRestr_checkBox.setSelected(false);
        cbRestr_checkBox.setEnabled(false);
        // Resets the cleavage flag to off to match the unchecked, disabled Restriction Sites box.
        dlist.getAbstractLinearGraphics().setCleavageShown(false);
        view_menu.add(cbRestr_checkBox);
        view_menu.addSeparator();

        //show moby browser
        mobyBrowserItem = new JMenuItem(MOBY_BROWSER_OPTION);
        // The action command is the same constant as the label, so other code can match the event
        // by MOBY_BROWSER_OPTION.
        mobyBrowserItem.setActionCommand(MOBY_BROWSER_OPTION);
        mobyBrowserItem.setToolTipText(MOBY_BROWSER_TOOLTIP);
        mobyBrowserItem.addActionListener(this);
        mobyBrowserItem.setEnabled(true);
        view_menu.add(mobyBrowserItem);
        view_menu.addSeparator();

        //configure the sites
        configureSitesItem = new JMenuItem("Configure Restriction Map");
        configureSitesItem.setActionCommand("Configure_restriction_map");
        configureSitesItem.addActionListener(this);
        configureSitesItem.setEnabled(true);
        view_menu.add(configureSitesItem);

        //configure lanes
        configureLanes = new JMenuItem("Configure Lane Layout");
        configureLanes.setMnemonic(KeyEvent.VK_L);
        // Control L opens the lane layout dialog through actionPerformed; unlike the check boxes
        // in this menu, this item starts enabled.
        configureLanes.setAccelerator(KeyStroke.getKeyStroke("control L"));
        configureLanes.setActionCommand("Configure_lane_layout");
        configureLanes.addActionListener(this);
        configureLanes.setEnabled(true);
        view_menu.add(configureLanes);

        return view_menu;
    }


    /**
     * Handles three commands here and passes every other command to setViewChoice, so any new
     * action item whose command this method does not match is treated as a view mode choice.
     */
    public void actionPerformed(ActionEvent event) {
        if (Debug.DEBUG) {
            System.out.println("action performed " + event.getSource().toString());
        }
        // Radio items use the command set in createMenu; a menu item with no command set reports
        // its label text instead.
        String command = event.getActionCommand();

        if (command.equals("Refresh")) {
            // Refresh always passes true as the history flag, whatever the history holds, unlike
            // setViewChoice, which works out the flag.
            dlist.repaint(true);
        } else if (command.equals("Configure_restriction_map")) {
            // The dialog is built later on the event dispatch thread, after this event finishes,
            // not inside the menu's event handling.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    CleavagePanel.createAndShowGUI(dlist);
                }
            });

        } else if (command.equals("Configure_lane_layout")) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    LaneLayoutPanel.createAndShowGUI(dlist);
                }
            });

        } else {
            // Other managers can call setViewChoice directly with the same command strings and get
            // the same mode switch as a menu click.
            setViewChoice(command);
        }
    }


    //refactored out so that other menu managers using the same view can call
    public void setViewChoice(String command) {
            // True only when a history has been set and holds at least one entry; an unset history
            // counts as empty, not as an error. Each dlist mode call receives this flag.
            boolean has_history = (localHistory != null) && (localHistory.historySize() > 0);

            if (command.equals("Horizontal Sequential Text") ||
                   command.equals("Interleaved Text") ||
                   command.equals("Vertical Sequential Text")) {

                // All three text layouts share one singleton toolbar; it is shown here and hidden
                // by any non-text command.
                TextToolBar ttBar = TextToolBar.getInstance();

                if (!ttBar.isVisible()) {
                    ttBar.setVisible(true);
                }

                // The hasListener check keeps repeated text-mode choices from adding a second
                // TextToolBarListener, which would handle each toolbar event twice.
                if (!ttBar.hasListener()) {
                    ttBar.addListener(new TextToolBarListener(dlist, dlist.getAbstractLinearGraphics(), main_frame));
                }

                if (command.equals("Horizontal Sequential Text")) {
                    // Both horizontal layouts use textHMode; the second argument is false for
                    // sequential and true for interleaved, so "Interleaved Text" reaches
                    // textHMode(has_history, true).
                    dlist.textHMode(has_history, false);
                } else if (command.equals("Vertical Sequential Text")) {
                    dlist.textVMode(has_history);
                } else if (command.equals("Interleaved Text")) {
                    dlist.textHMode(has_history, true);
                }
            } else { //switched back to graphics mode

                //turn off any previous text mode
                TextToolBar.getInstance().setVisible(false);

                // Reached for every non-text command. The toolbar is already hidden above, so a
                // command that matches none of these branches only hides the toolbar and updates
                // the rotate interactor below.
                if (command.equals("Bar Chart")) {
                    dlist.BarChartMode(has_history);
                } else if (command.equals("Pie Chart")) {
                    dlist.PieChartMode(has_history);
                } else if (command.equals("Single Frame")) { /* Single Frame buttons */
                    dlist.singleFrameMode(has_history);
                } else if (command.equals("Two Frame")) {
                    dlist.twoFrameMode(has_history);
                } else if (command.equals("Six Frame")) {
                    dlist.sixFrameMode(has_history);
                } else if (command.equals("Show_Arrow_Shape")) {
                    dlist.arrowShapeMode(has_history);
                } else if (command.equals("Show_Box_Shape")) {
                    dlist.rectShapeMode(has_history);
                } else if (command.equals("Full_Legend")) {
                    // Legend choices set the flag and then repaint themselves, unlike the mode
                    // calls above, which redraw inside dlist.
                    dlist.setWholeLegendPrinted(true);
                    dlist.repaint(has_history);
                } else if (command.equals("Partial_Legend")) {
                    dlist.setWholeLegendPrinted(false);
                    dlist.repaint(has_history);
                }
            }

            // Runs after every command: rotation is enabled only when the graphics is not in text
            // mode. For example, after "Vertical Sequential Text" it is off, and after "Two Frame"
            // it is on again, if dlist has changed the mode.
            dlist.setEnableRotateInteractor(!dlist.getAbstractLinearGraphics().isInTextMode());
    }


    /**
     * Unlike setViewChoice, this passes false as the history flag even when history exists, and it
     * leaves the rotate interactor unchanged.
     */
    public void setDefaultView() {

        //turn off any previous text mode
        TextToolBar.getInstance().setVisible(false);

        dlist.twoFrameMode(false);
        // Sets the radio selection to match the mode just set; setSelected fires no action event,
        // so twoFrameMode is not called a second time.
        rbTwoFrame.setSelected(true);

    }//end of setDefaultView method

    public void itemStateChanged(ItemEvent event) {

        // Item events from anything other than a check box menu item are ignored without a
        // warning.
        if (event.getItem() instanceof JCheckBoxMenuItem) {

            //get the status
            boolean NEW_STATE = event.getStateChange() == ItemEvent.SELECTED;

            // For a check box menu item the event source and the item are the same object, so the
            // cast cannot fail after the instanceof test.
            JCheckBoxMenuItem item = (JCheckBoxMenuItem) event.getSource();
            String command = item.getActionCommand();
            // Worked out the same way as in setViewChoice, but only the repaint branches below use
            // it.
            boolean has_history = (localHistory != null) && (localHistory.historySize() > 0);
            if (command.equals("Show_Tab_Shape")) {

                if (NEW_STATE) {
                    // Each shown tab is inserted at index 0 and selected, so the newest tab is
                    // first and visible. dlist also records the widget so removal can find it.
                    tabbedPane.insertTab("Shape", NO_ICON, dlist.getGeometryWidget(), NO_TOOL_TIP, 0);
                    dlist.setShapeTab(dlist.getGeometryWidget());
                    tabbedPane.setSelectedIndex(0);
                } else {
                    // Removes the tab only if one was recorded, then clears the record, so
                    // unchecking without a recorded tab does nothing to the pane.
                    if (dlist.getShapeTab() != null) {
                        tabbedPane.remove(dlist.getShapeTab());
                    }
                    dlist.setShapeTab(null);
                }
            } else if (command.equals("Show_Tab_Orientation")) {

                if (NEW_STATE) {
                    tabbedPane.insertTab("Orientation", NO_ICON, dlist.getOrientationWidget(), NO_TOOL_TIP, 0);
                    dlist.setOrientationTab(dlist.getOrientationWidget());
                    tabbedPane.setSelectedIndex(0);
                } else {
                    if (dlist.getOrientationTab() != null) {
                        tabbedPane.remove(dlist.getOrientationTab());
                    }
                    dlist.setOrientationTab(null);
                }
            } else if (command.equals("Show_Tab_Waypoints")) {

                if (NEW_STATE) {
                    tabbedPane.insertTab("Waypoints", NO_ICON, dlist.getWaypointsWidget(), NO_TOOL_TIP, 0);
                    dlist.setWaypointsTab(dlist.getWaypointsWidget());
                    tabbedPane.setSelectedIndex(0);
                } else {
                    if (dlist.getWaypointsTab() != null) {
                        tabbedPane.remove(dlist.getWaypointsTab());
                    }
                    dlist.setWaypointsTab(null);
                }
            } //end of show waypoints item state changes
            else if (command.equals("Show_Tab_Analysis")) {

                if (NEW_STATE) {

                    // The Analysis tab shows the array viewer's tree scroll pane, so
                    // setMultipleArrayViewer must have been called before this box is checked.
                    tabbedPane.insertTab("Analysis", NO_ICON, arrayViewer.getTreeScrollPane(), NO_TOOL_TIP, 0);
                    tabbedPane.setSelectedIndex(0);

                } else {
                    // The analysis, expression, distance and experiment tabs are removed by
                    // component, not through a record in dlist as the shape, orientation and
                    // waypoints tabs are.
                    tabbedPane.remove(arrayViewer.getTreeScrollPane());
                }
            } //end of show analysis tab actions
            else if (command.equals("Show_Tab_Expression")) {

                if (NEW_STATE) {
                    tabbedPane.insertTab("Expression Range", NO_ICON, arrayPanel, NO_TOOL_TIP, 0);
                    tabbedPane.setSelectedIndex(0);
                } else {
                    tabbedPane.remove(arrayPanel);
                }
            } //end of show array actions
            else if (command.equals("Show_Tab_Distance")) {

                if (NEW_STATE) {
                    tabbedPane.insertTab("Distance", NO_ICON, distancePanel, NO_TOOL_TIP, 0);
                    tabbedPane.setSelectedIndex(0);
                } else {
                    tabbedPane.remove(distancePanel);
                    // Hiding the distance tab resets the distance widget and restores the
                    // microarray information in dlist; hiding the other tabs does not reset
                    // anything.
                    dlist.getDistanceWidget().resetWidget();
                    dlist.restoreMicroArrayInfo();
                }
            } //end of show distance actions
            else if (command.equals("Show_Experiment_Tab")) {

                if (NEW_STATE) {
                    tabbedPane.insertTab("Experiments", NO_ICON, experimentSelectorPanel, NO_TOOL_TIP, 0);
                    tabbedPane.setSelectedIndex(0);
                } else {
                    tabbedPane.remove(experimentSelectorPanel);
                }
            } //end of experiments actions
            else if (command.equals("Show_Level_A+G")) {
                // The three level boxes and the restriction box only set a flag on the graphics
                // and repaint; they add no tab.
                dlist.getAbstractLinearGraphics().setAGLevelShown(NEW_STATE);
                dlist.repaint(has_history);
            } //end of A+G Level
            else if (command.equals("Show_Level_G+C")) {
                dlist.getAbstractLinearGraphics().setGCLevelShown(NEW_STATE);
                dlist.repaint(has_history);
            } //end of G+C Level
            else if (command.equals("Show_GCSkew")) {
                dlist.getAbstractLinearGraphics().setGCSkewShown(NEW_STATE);
                dlist.repaint(has_history);
            } //end of Show GC Skew actions
            else if (command.equals("Show_restriction_sites")) {

                dlist.getAbstractLinearGraphics().setCleavageShown(NEW_STATE);
                dlist.repaint(has_history);

            } //end of Show restiction sites actions
            else {
                // Check boxes in this menu reach this warning only if their action command changes
                // without a matching branch being added.
                System.err.println("Warning: detected an unknown item state change event command " + command);
            }
        } //end of a check box item event clause

    }//end of itemStateChanged method

    //used to detect when a level of detail change is done
    public void propertyChange(PropertyChangeEvent event) {
        // Any property fired by the graphics comes here, not only LOD; other names only print a
        // warning.
        String property_name = event.getPropertyName();

        if (property_name.equals("LOD")) {
            // The new value is cast to Integer and compared with 80, the same test createMenu
            // uses; for example, a new value of 80 enables all three boxes and any other value
            // disables them.
            boolean enable = ((Integer) event.getNewValue()).intValue() == 80;
            cbAG_checkBox.setEnabled(enable);
            cbGC_checkBox.setEnabled(enable);
            gcSkew_checkBox.setEnabled(enable);
        } else {
            System.err.println("Warning: detected an unknown property change " + property_name);
        }

    }

    /**
     * Must be called before createMenu and before any event reaches this class, since almost every
     * path here reads dlist.
     */
    public void setDList(BluejayDObjectList d) {
        dlist = d;
    }


    /**
     * Needed before any tab box is toggled and before the microarray enable or disable methods
     * run, since they all insert into or remove from this pane.
     */
    public void setTabbedPane(JTabbedPane t) {
        tabbedPane = t;
    }


    /**
     * Returns the static pane, so every instance returns the same one.
     */
    public JTabbedPane getTabbedPane() {
        return tabbedPane;
    }

    /**
     * These four getters let other managers reach the analysis tab boxes; they return null before
     * createMenu has run.
     */
    public JCheckBoxMenuItem getcbAnalysis() {
        return cbAnalysis;
    }


    public JCheckBoxMenuItem getcbMicroArray() {
        return cbMicroArray;
    }


    public JCheckBoxMenuItem getcbDistanceAnalysis() {
        return cbDistanceAnalysis;
    }


    public JCheckBoxMenuItem getcbExperiment() {
        return cbExperiment;
    }

    /**
     * Set once and read on each view or item event; a history that is never set makes has_history
     * false.
     */
    public void setLocalHistory(History history) {
        localHistory = history;
    }


    /**
     * Stored in static fields shared by every instance.
     */
    public void setMainsPane(JScrollPane s) {
        mainspane = s;
    }


    public void setToolbarWidgets(ToolbarWidgets w) {
        bjWidgets = w;
    }


    public void setThumbnailDialog(ThumbnailDialog d) {
        thumbnailDialog = d;
    }


    /**
     * Needed before the Analysis box is toggled or the microarray enable or disable methods run,
     * since they call getTreeScrollPane on it.
     */
    public void setMultipleArrayViewer(MultipleArrayViewer v) {
        arrayViewer = v;
    }

    //failsafe for disabling any tabs that violate restrictions for proper operation.
    public void disableMicroArrayTabs() {

        // Disables the four boxes but keeps their selected state, so enableMicroArrayTabs can
        // later restore the tabs the user had checked.
        cbAnalysis.setEnabled(false);
        cbDistanceAnalysis.setEnabled(false);
        cbMicroArray.setEnabled(false);
        cbExperiment.setEnabled(false);
        // Removes all four panels whether or not their boxes are checked.
        tabbedPane.remove(arrayViewer.getTreeScrollPane());
        tabbedPane.remove(arrayPanel);
        tabbedPane.remove(distancePanel);
        tabbedPane.remove(experimentSelectorPanel);
    }

    //re-enables the microarray tab items and restores the tabs that are still selected
    public void enableMicroArrayTabs() {

        // Enables the boxes first; this method does not check whether their tabs are already in
        // the pane before inserting.
        cbAnalysis.setEnabled(true);
        cbDistanceAnalysis.setEnabled(true);
        cbMicroArray.setEnabled(true);
        cbExperiment.setEnabled(true);

        //now reassert the ones which should be enabled if from a previous opening operation
        if (cbExperiment.isSelected()) {
            // Each checked tab is inserted at index 0, so the last one inserted ends up first.
            // With all four checked, the order becomes Microarray, Analysis, Distance,
            // Experiments, and the Microarray tab is selected.
            tabbedPane.insertTab("Experiments", NO_ICON,
                                 experimentSelectorPanel, NO_TOOL_TIP, 0);
            tabbedPane.setSelectedIndex(0);
        }

        if (cbDistanceAnalysis.isSelected()) {
            tabbedPane.insertTab("Distance", NO_ICON,
                                 distancePanel, NO_TOOL_TIP, 0);
            tabbedPane.setSelectedIndex(0);
        }

        if (cbAnalysis.isSelected()) {
            tabbedPane.insertTab("Analysis", NO_ICON,
                                 arrayViewer.getTreeScrollPane(), NO_TOOL_TIP, 0);
            tabbedPane.setSelectedIndex(0);
        }

        if (cbMicroArray.isSelected()) {
            // The title here differs from the "Expression Range" title used when the box is
            // toggled, so a tab restored here shows "Microarray".
            tabbedPane.insertTab("Microarray", NO_ICON,
                                 arrayPanel, NO_TOOL_TIP, 0);
            tabbedPane.setSelectedIndex(0);
        }
    }

    /**
     * allows waypoints to be set to true
     */
    public void showWaypointsTab(boolean flag) {
        //if request to show, and not already selected, then simulate a user add
        if (flag && !cbWaypoints.isSelected()) {
            // doClick toggles the box as a user click would, so the item event fires and
            // itemStateChanged inserts the Waypoints tab. A false flag leaves the tab as it is.
            cbWaypoints.doClick();
        }
    }

    //accessor methods to used by Bluejay method managers
    public JRadioButtonMenuItem getRbArrowShape() {
        // These getters let other managers read or set the shape and legend radio items; they are
        // non-null from construction on.
        return rb_arrowShape;
    }

    public JRadioButtonMenuItem getRbBoxShape() {
        return rb_boxShape;
    }

    public JRadioButtonMenuItem getFullLegend() {
        return fullLegend;
    }

    public JRadioButtonMenuItem getPartialLegend() {
        return partialLegend;
    }

    /**
     * The frame is passed to the TextToolBarListener the first time a text mode is chosen, so it
     * should be set before then.
     */
    public void setMainFrame(JFrame frame) {
        main_frame = frame;
    }


    //enables the view menu items that start out disabled
    public void enableInitiallyDisabledViewMenus() {

        //turn on the initial set
        refreshItem.setEnabled(true);
        // Calls on fields that createMenu assigns, so this must run after createMenu or it throws
        // a NullPointerException.
        textMenu.setEnabled(true);
        chartMenu.setEnabled(true);
        cbFeatureEdit.setEnabled(true);
        cbRestr_checkBox.setEnabled(true);
    }

    //frame modes
    public void enableViewMenus(String type) {

        // "Frame" leaves the A+G, G+C and GC skew boxes unchanged, so their state still comes from
        // createMenu and the level of detail listener.
        if ("Frame".equals(type)) {
            textMenu.setEnabled(true);
            rb_arrowShape.setEnabled(true);
            rb_boxShape.setEnabled(true);
            fullLegend.setEnabled(true);
            partialLegend.setEnabled(true);
            cbFeatureEdit.setEnabled(true);
            cbShape.setEnabled(true);
            cbOrientation.setEnabled(true);
            cbWaypoints.setEnabled(true);
            cbRestr_checkBox.setEnabled(true);
            configureSitesItem.setEnabled(true);
            configureLanes.setEnabled(true);
        }
        //text managers
        else if ("Text".equals(type)) {
            // Text mode enables the three level boxes whatever the level of detail, but disables
            // the shape radio items, the Shape tab box and lane layout.
            textMenu.setEnabled(true);
            rb_arrowShape.setEnabled(false);
            rb_boxShape.setEnabled(false);
            fullLegend.setEnabled(true);
            partialLegend.setEnabled(true);
            cbFeatureEdit.setEnabled(true);
            cbShape.setEnabled(false);
            cbOrientation.setEnabled(true);
            cbWaypoints.setEnabled(true);
            cbAG_checkBox.setEnabled(true);
            cbGC_checkBox.setEnabled(true);
            gcSkew_checkBox.setEnabled(true);
            cbRestr_checkBox.setEnabled(true);
            configureSitesItem.setEnabled(true);
            configureLanes.setEnabled(false);
        }
        //disable all chart
        else if ("Chart".equals(type)) {
            // Chart mode disables every item this method handles, including the Text submenu; the
            // Chart submenu and the frame radio items are not touched.
            textMenu.setEnabled(false);
            rb_arrowShape.setEnabled(false);
            rb_boxShape.setEnabled(false);
            fullLegend.setEnabled(false);
            partialLegend.setEnabled(false);
            cbFeatureEdit.setEnabled(false);
            cbShape.setEnabled(false);
            cbOrientation.setEnabled(false);
            cbWaypoints.setEnabled(false);
            cbAG_checkBox.setEnabled(false);
            cbGC_checkBox.setEnabled(false);
            gcSkew_checkBox.setEnabled(false);
            cbRestr_checkBox.setEnabled(false);
            configureSitesItem.setEnabled(false);
            configureLanes.setEnabled(false);
        } else {
            // An unknown or null type changes nothing and only prints this message to standard
            // error.
            System.err.println("=> ViewMenuManager.enableViewMenuItems(): " + type + "is not a valid view mode group; doing nothing");
        }
    }
}
