/*
 * Builds and runs the SWT window for reviewing sample pairs. The window has a banner, a toolbar
 * for opening, saving, choosing labels and filtering by match state, a three-column tree that
 * shows one pair's data side by side, a status line, an auto-advance checkbox, and
 * yes/no/maybe/previous/next buttons. Opening a file loads a SamplePairModel, rebuilds the label
 * list and label tree that drive the viewer's filter and comparator, and shows the first pair of
 * the filtered match type. The fields pairModel, currentSamplePair, currentPairMatchType,
 * isAutoAdvance and modelNeedsSaving hold the state. Handlers that change the shown pair set the
 * viewer input and currentSamplePair first, then call updateButtons and updateStatusLine, which
 * read them.
 */
package com.cyrelor.workbench.pairmanager.ui;

import com.cyrelor.workbench.pairmanager.PairManager;
import com.cyrelor.workbench.pairmanager.PairManagerConstants;
import com.cyrelor.workbench.pairmanager.PairManagerException;
import com.cyrelor.workbench.pairmanager.PairManagerImages;
import com.cyrelor.workbench.pairmanager.PairManagerMessages;
import com.cyrelor.workbench.pairmanager.model.PairManagerModelManager;
import com.cyrelor.workbench.pairmanager.model.SamplePair;
import com.cyrelor.workbench.pairmanager.model.SamplePairModel;
import com.cyrelor.workbench.pairmanager.model.SamplePairRowData;
import com.cyrelor.workbench.pairmanager.model.SamplePairTreeModel;
import com.cyrelor.workbench.pairmanager.model.SamplePairTreeModel.PairDataTreeElement;
import com.cyrelor.workbench.pairmanager.resources.AboutDialog;
import com.cyrelor.workbench.pairmanager.resources.AddLabelsDialog;
import com.cyrelor.workbench.pairmanager.resources.LabelTreeElement;
import com.cyrelor.workbench.pairmanager.resources.PairManagerExporter;
import com.cyrelor.workbench.pairmanager.resources.PairManagerExporterFactory;
import com.cyrelor.workbench.pairmanager.util.NativeBrowserLaunch;
import com.cyrelor.workbench.pairmanager.util.PairManagerUtils;
import com.cyrelor.workbench.pairmanager.widgets.ImageButton;
import com.cyrelor.workbench.pairmanager.widgets.ImageButton.ImageButtonSelectionEvent;
import com.cyrelor.workbench.pairmanager.widgets.ImageButton.ImageButtonSelectionListener;
import com.cyrelor.workbench.pairmanager.widgets.SquareToolbarButton;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Tree;

/**
 * The SWT UI class for the Pair Manager
 */
public class PairManagerUI extends PairManagerConstants
{
    /**
     * Return codes of the save-changes dialog shown before a file is opened. They are the
     * positions of its Open, Save and Cancel buttons, so reordering the button labels in
     * handleOpenSamplePairFile means changing these values too.
     */
    public static final int OPEN_FILE_DIALOG_OPEN = 0;
    public static final int OPEN_FILE_DIALOG_SAVE = 1;
    public static final int OPEN_FILE_DIALOG_CANCEL = 2;

    /**
     * Positions of the Save, Close and Cancel buttons in the dialog shown by
     * handleApplicationShutdown. The order differs from the open-file dialog, where position 0
     * discards changes instead of saving them.
     */
    public static final int CLOSE_APP_DIALOG_SAVE = 0;
    public static final int CLOSE_APP_DIALOG_CLOSE = 1;
    public static final int CLOSE_APP_DIALOG_CANCEL = 2;

    /**
     * getHelpFile joins this directory, the default locale's name and HELP_FILENAME into a
     * relative path, which resolves against the process working directory.
     */
    public static final String HELP_FILE_DIR = "doc";
    public static final String HELP_FILENAME = "pairmanagerhelp.html";

    // The data model
    private SamplePairModel pairModel;

    // SWT UI widgets
    private TreeViewer pairDataViewer;
    /**
     * The SWT tree wrapped by pairDataViewer. It starts disabled, and setPairInput enables it when
     * the first pair is shown.
     */
    private Tree pairDataTree;
    protected TableColumn labelColumn;
    protected TableColumn pair1Column;
    protected TableColumn pair2Column;
    
    /**
     * Toolbar buttons. Only openButton starts enabled; updateButtons enables save and add-labels
     * once a model is loaded and keeps open enabled in every state.
     */
    private SquareToolbarButton openButton;
    private SquareToolbarButton saveButton;
    private SquareToolbarButton addLabelsButton;
    
    /**
     * Image buttons for the match decision and for navigation. All start disabled. updateButtons
     * enables them only while currentSamplePair is set, and previous and next also depend on the
     * pair's position within the filtered match type.
     */
    private ImageButton yesButton;
    private ImageButton noButton;
    private ImageButton maybeButton;
    private ImageButton previousButton;
    private ImageButton nextButton;
    
    /**
     * Status line labels that updateStatusLine fills with the current pair's match state and its
     * position, both taken within the filtered match type. Both are blank when no pair is shown.
     */
    private Label matchStatusLabel;
    private Label currentPairLabel;
    
    // Constants used in the filter select control
    private static final int DISPLAY_ALL_PAIRS_IDX = 0;
    /**
     * Indices of the filter combo items. buildTopToolbar adds the items at exactly these
     * positions, so getSelectionIndex returns one of them and getMatchFromDisplayMatch maps it to
     * a Match value.
     */
    private static final int DISPLAY_YES_PAIRS_IDX = 1;
    private static final int DISPLAY_NO_PAIRS_IDX = 2;
    private static final int DISPLAY_MAYBE_PAIRS_IDX = 3;
    private static final int DISPLAY_UNDECIDED_PAIRS_IDX = 4;

    // Fields for maintaining the UI state
    private int currentPairMatchType = DISPLAY_ALL_PAIRS_IDX;
    /**
     * Set when a pair's match state actually changes, and cleared after a successful open or save.
     * It decides whether opening a file or closing the window first asks to save.
     */
    private boolean modelNeedsSaving = false;
    /**
     * The pair shown in the viewer, or null when no file is open or the filtered match type has no
     * pairs. updateButtons and updateStatusLine branch on it, so it must be set before they run.
     */
    private SamplePair currentSamplePair = null;
    /**
     * Labels offered for display, rebuilt from the model's column labels on every open. Each item
     * carries a checked flag that PairManagerUtils.buildLabelTree turns into labelDisplayTree.
     */
    private ArrayList<LabelDisplayItem> labelsToDisplay = new ArrayList<LabelDisplayItem>();
    /**
     * Label tree chosen in the add-labels dialog. It backs both the viewer filter, which hides
     * unchecked labels, and the comparator, which orders rows by label position.
     */
    private LabelTreeElement labelDisplayTree;

    // Other UI controls
    private Combo filterCombo;
    private SquareToolbarButton helpButton;
    private SquareToolbarButton aboutButton;
    /**
     * Checkbox for auto-advance. Its state is copied into isAutoAdvance, which keeps the user's
     * choice while an active filter forces the box checked and disabled.
     */
    private Button autoAdvanceButton;
    /**
     * Whether a decision moves on to the next pair when all pairs are shown. It starts true to
     * agree with the checkbox's initial selection.
     */
    private boolean isAutoAdvance = true;
    
    // Top level containers for the panels.
    private Composite mainComposite;
    /**
     * Panels stacked top to bottom inside mainComposite by the FormData set in init. The shortcut
     * key listener is added to each of them.
     */
    private Composite bannerComposite;
    private Composite toolbarComposite;
    private Composite treeComposite;
    private Composite statusComposite;
    private Composite autoAdvanceComposite;
    private Composite buttonComposite;        
    
    /**
     * Initialize the application UI
     * @param parent The parent Composite for the application
     */
    public void init(Composite parent)
    {
        // Set up parent layout
        FormLayout parentLayout = new FormLayout();
        // Ten-pixel margins on all four sides of the whole window content.
        parentLayout.marginLeft = 10;
        parentLayout.marginRight = 10;
        parentLayout.marginTop = 10;
        parentLayout.marginBottom = 10;

        parent.setLayout(parentLayout);
        // INHERIT_DEFAULT makes child widgets without an explicit background draw the parent's
        // background image. The banner image therefore shows behind panels that set no colour of
        // their own.
        parent.setBackgroundImage(PairManagerImages.getImage("pairmanagerMastBG"));
        parent.setBackgroundMode(SWT.INHERIT_DEFAULT);

        // Set up main composite
        mainComposite = new Composite(parent, SWT.NONE);
        mainComposite.setLayout(new FormLayout());        

        // Set up banner composite
        bannerComposite = new Composite(mainComposite, SWT.NONE);
        // The banner uses a FormLayout so that the title image sits at the left, while the logo,
        // help, pipe and about items are chained leftward from the right edge.
        FormLayout bannerLayout = new FormLayout();
        bannerComposite.setLayout(bannerLayout);

        Label bannerLabel = new Label(bannerComposite, SWT.NONE);
        Image bannerImage = PairManagerImages.getImage("title_pairManager");
        bannerLabel.setImage(bannerImage);

        // Second banner image. Its FormData pins it to the banner's right edge, and the help
        // button is placed relative to it.
        Label ibmLabel = new Label(bannerComposite, SWT.NONE);
        Image ibmImage = PairManagerImages.getImage("ibm-logo-white");
        ibmLabel.setImage(ibmImage);

        // Help button
        helpButton = new SquareToolbarButton(bannerComposite, SWT.NONE); 
        helpButton.setText(PairManagerMessages.getString("PairManager.help_label"));
        helpButton.setEnabled(true);

        // Captured as final so that the anonymous help and about listeners can pass it to their
        // handlers, which parent their dialogs and browser launch on it.
        final Shell shell = parent.getShell();   // shell to pass to dialogs so they are parented correctly
        helpButton.addSelectionListener(

                // the help button selection listener
                new SelectionAdapter()
                {
                    public void widgetSelected(SelectionEvent e)
                    {
                        // Open the Help/overview page in the native browser
                        handleLaunchBrowser(shell);
                    }
                }
        );

        // Pipe label
        Label pipeLabel = new Label(bannerComposite, SWT.NONE);
        pipeLabel.setText(PairManagerMessages.getString("PairManager.pipe_label"));
        pipeLabel.setForeground(PairManager.getColor(COLOR_TEXT_ACTIVE));                

        // About button
        aboutButton = new SquareToolbarButton(bannerComposite, SWT.NONE); 
        aboutButton.setText(PairManagerMessages.getString("PairManager.about_label"));
        aboutButton.setEnabled(true);

        aboutButton.addSelectionListener(

                // the about button selection listener
                new SelectionAdapter()
                {
                    public void widgetSelected(SelectionEvent e)
                    {
                        // Open the About dialog
                        handleOpenAbout(shell);
                    }
                }
        );
        
        // Banner label
        FormData bannerdata = new FormData();
        // The title image fills the banner height at the left edge.
        bannerdata.left = new FormAttachment(0,0);
        bannerdata.top = new FormAttachment(0,0);
        bannerdata.bottom = new FormAttachment(100,0);        
        bannerLabel.setLayoutData(bannerdata);            
        
        // IBM logo
        bannerdata = new FormData();
        bannerdata.top = new FormAttachment(0,0);
        bannerdata.bottom = new FormAttachment(100,0);
        bannerdata.right = new FormAttachment(100,0);        
        ibmLabel.setLayoutData(bannerdata);            

        // Help button
        bannerdata = new FormData();
        bannerdata.top = new FormAttachment(0,0);
        bannerdata.bottom = new FormAttachment(100,0);
        // FormAttachment(control, -10) puts the help button's right edge 10 pixels left of the
        // logo's left edge. The pipe and about items are chained the same way, each 5 pixels
        // further left.
        bannerdata.right = new FormAttachment(ibmLabel,-10);
        helpButton.setLayoutData(bannerdata);            
        
        // Pipe label
        bannerdata = new FormData();
        // The 2-pixel top offset moves the pipe text down slightly relative to the neighbouring
        // buttons.
        bannerdata.top = new FormAttachment(0,2);
        bannerdata.bottom = new FormAttachment(100,0);
        bannerdata.right = new FormAttachment(helpButton,-5);
        pipeLabel.setLayoutData(bannerdata);            

        // About button
        bannerdata = new FormData();
        bannerdata.top = new FormAttachment(0,0);
        bannerdata.bottom = new FormAttachment(100,0);
        bannerdata.right = new FormAttachment(pipeLabel,-5);
        aboutButton.setLayoutData(bannerdata);                    
        
        // Main toolbar controls
        toolbarComposite = buildTopToolbar(mainComposite);

        // Add the pair data tree
        treeComposite = buildPairDataTree(mainComposite);        
        treeComposite.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_YELLOW));

        // Add the status line
        statusComposite = buildStatusLine(mainComposite);
        
        // Add auto-advance
        autoAdvanceComposite = buildAutoAdvanceLine(mainComposite);

        // Add the yes, no, maybe and next/previous buttons panel
        buttonComposite = buildButtonComposite(mainComposite);

        // mainComposite fills the whole parent area inside the parent's margins.
        FormData fdata = new FormData();
        fdata.left = new FormAttachment(0,0);
        fdata.top = new FormAttachment(0,0);
        fdata.right = new FormAttachment(100,0);
        fdata.bottom = new FormAttachment(100,0);
        mainComposite.setLayoutData(fdata);

        fdata = new FormData();
        fdata.left = new FormAttachment(0,0);
        fdata.top = new FormAttachment(0,0);
        fdata.right = new FormAttachment(100,0);
        bannerComposite.setLayoutData(fdata);             
        
        fdata = new FormData();
        fdata.left = new FormAttachment(0,0);
        // The toolbar sits 10 pixels below the banner.
        fdata.top = new FormAttachment(bannerComposite,10);
        fdata.right = new FormAttachment(100,0);
        toolbarComposite.setLayoutData(fdata);
        
        fdata = new FormData();
        // The tree is attached at the top to the toolbar and at the bottom to the status line. It
        // therefore absorbs whatever height the other panels leave when the window is resized.
        fdata.left = new FormAttachment(0,0);
        fdata.top = new FormAttachment(toolbarComposite,0);
        fdata.bottom = new FormAttachment(statusComposite,10);        
        fdata.right = new FormAttachment(100,0);
        treeComposite.setLayoutData(fdata);
        
        fdata = new FormData();
        fdata.left = new FormAttachment(0,0);
        // The lower panels are chained upward from buttonComposite, which is pinned to the bottom
        // edge. Each bottom attachment refers to the top of the next panel down, plus the given
        // offset.
        fdata.bottom = new FormAttachment(autoAdvanceComposite,5);
        fdata.right = new FormAttachment(100,0);
        statusComposite.setLayoutData(fdata);
        
        fdata = new FormData();
        fdata.left = new FormAttachment(0,0);
        fdata.bottom = new FormAttachment(buttonComposite,10);
        fdata.right = new FormAttachment(100,0);
        autoAdvanceComposite.setLayoutData(fdata);
        
        fdata = new FormData();
        fdata.left = new FormAttachment(0,0);
        fdata.right = new FormAttachment(100,0);
        fdata.bottom = new FormAttachment(100,0);
        buttonComposite.setLayoutData(fdata);        
        
        // Set up the content provider.
        pairDataViewer.setContentProvider(new PairDataTreeContentProvider());
        
        // Set up the keyboard shortcuts listener.
        KeyAdapter shortCutKeyAdapter = 
            new KeyAdapter()
            {
                // Letters select a match state in either case, and the left and right arrows
                // navigate. Both switches run on every key press. The handlers ignore the key when
                // no model is loaded or no pair is shown.
                public void keyPressed(KeyEvent e)
                {
                    switch (e.character)
                    {
                        case 'm':
                        case 'M':                        
                            handleMatchChange(Match.MAYBE);
                            break;
                        case 'n':
                        case 'N':
                            handleMatchChange(Match.NO);
                            break;
                        case 'y':
                        case 'Y':
                            handleMatchChange(Match.YES);
                            break;
                    }
                    switch (e.keyCode)
                    {
                        case SWT.ARROW_LEFT:
                            handlePreviousSelection();
                            break;
                        case SWT.ARROW_RIGHT:
                            handleNextSelection();
                            break;
                    }
                }
            };

        // SWT sends key events only to the control that has focus, so the same listener is added
        // to the shell, each panel, the tree and each image button. The filter combo and the
        // auto-advance checkbox are not in this list.
        parent.getShell().addKeyListener(shortCutKeyAdapter);
        mainComposite.addKeyListener(shortCutKeyAdapter);
        bannerComposite.addKeyListener(shortCutKeyAdapter);
        toolbarComposite.addKeyListener(shortCutKeyAdapter);
        treeComposite.addKeyListener(shortCutKeyAdapter);
        pairDataTree.addKeyListener(shortCutKeyAdapter);
        statusComposite.addKeyListener(shortCutKeyAdapter);
        autoAdvanceComposite.addKeyListener(shortCutKeyAdapter);
        buttonComposite.addKeyListener(shortCutKeyAdapter);        
        yesButton.addKeyListener(shortCutKeyAdapter);
        noButton.addKeyListener(shortCutKeyAdapter);
        maybeButton.addKeyListener(shortCutKeyAdapter);
        previousButton.addKeyListener(shortCutKeyAdapter);
        nextButton.addKeyListener(shortCutKeyAdapter);
        
        // Tab traversal inside mainComposite visits only the button panel, so Tab never lands on
        // the toolbar, the tree or the status line.
        Control[] tablist = { buttonComposite };
        mainComposite.setTabList(tablist);
                               
        tablist = new Control[] { mainComposite };
        // The parent's tab list holds only mainComposite. Focusing the parent starts keyboard
        // input inside that traversal order.
        parent.setTabList(tablist);
        parent.setFocus();
    }

    /**
     * Build the three-column pair data tree
     * @return The Composite containing the pair data tree
     */
    protected Composite buildPairDataTree(Composite parent)
    {
        // The tree gets its own composite because TreeColumnLayout must be the layout of the
        // composite whose only child is the tree.
        Composite treeComp = new Composite(parent,SWT.NONE);           
        pairDataTree = new Tree(treeComp, SWT.FLAT |
                SWT.V_SCROLL | SWT.H_SCROLL);
        
        pairDataTree.setHeaderVisible(true);
        pairDataTree.setLinesVisible(true);
        pairDataTree.setFont(PairManager.getFont(FONT_LABEL_STYLE));
        // Disabled until setPairInput shows the first pair.
        pairDataTree.setEnabled(false);
        pairDataTree.setVisible(true);

        pairDataViewer = new TreeViewer(pairDataTree);
        
        TreeColumnLayout columnLayout = new TreeColumnLayout();
        
        TreeViewerColumn labelColumn = new TreeViewerColumn(pairDataViewer, SWT.NONE);
        labelColumn.getColumn().setWidth(100);
        labelColumn.getColumn().setText(PairManagerMessages.getString("PairManager.pair_data_label"));                

        // Allow column to be resized.
        columnLayout.setColumnData(labelColumn.getColumn(), new ColumnWeightData(24, 100));

        labelColumn.setLabelProvider(new ColumnLabelProvider()
        {
            // The label column keeps the default background for every element.
            public Color getBackground(Object element)
            {
                return null; // use default                
            }

            // Only pair data elements get the label-column colour; any other object uses the
            // default.
            public Color getForeground(Object element)
            {
                if (element instanceof PairDataTreeElement)
                {
                    return PairManager.getColor(COLOR_LABEL_COLUMN_FORE);
                }                    
                return null;
            }
            
            // The root element has no parent and shows empty text. Every other pair data element
            // shows its name.
            public String getText(Object element)
            {
                if (element instanceof PairDataTreeElement)
                {
                    PairDataTreeElement pairTreeElement = (PairDataTreeElement) element;
                    if (pairTreeElement.getParent() == null)
                    {
                        return "";
                    }
                    else
                    {
                        return pairTreeElement.getName();
                    }
                }                    
                return "";
            }

            // Simple label and field elements get the match image when at least one member
            // matches. Every other kind of element gets no image.
            public Image getImage(Object element)
            {
                if (element instanceof PairDataTreeElement)
                {
                    PairDataTreeElement pairTreeElement = (PairDataTreeElement) element;
                    if ((pairTreeElement.isSimpleLabelElement()) || 
                        (pairTreeElement.isFieldElement()))
                    {
                        if (pairTreeElement.isAtLeastOneMatch())
                        {
                            return PairManagerImages.getImage("match");
                        }    
                    }    
                }                    
                return null;
            }

            public Font getFont(Object element)
            {      
                return PairManager.getFont(FONT_LABEL_STYLE);
            }
            
            // This override only calls the superclass, so the get methods above decide each cell's
            // text, image, colours and font.
            @Override
            public void update(ViewerCell cell)
            {
                super.update(cell);
            }
        });

        TreeViewerColumn member1Column = new TreeViewerColumn(pairDataViewer, SWT.NONE);
        member1Column.getColumn().setWidth(200);
        member1Column.getColumn().setText(PairManagerMessages.getString("PairManager.member1_label"));
        
        // Allow column to be resized.
        columnLayout.setColumnData(member1Column.getColumn(), new ColumnWeightData(38, 100));
        // Member 1 values are right-aligned and member 2 values left-aligned, so the two values of
        // a row meet at the border between their columns.
        member1Column.getColumn().setAlignment(SWT.RIGHT);

        member1Column.setLabelProvider(new ColumnLabelProvider()
        {
            // Only simple label and field elements whose first member matches get the match
            // background. Attribute elements and all others return null, which keeps the default.
            public Color getBackground(Object element)
            {
                if (element instanceof PairDataTreeElement)
                {
                    PairDataTreeElement pairTreeElement = (PairDataTreeElement) element;   
                    if ((pairTreeElement.isSimpleLabelElement()) || 
                        (pairTreeElement.isFieldElement()))
                    {
                        if (pairTreeElement.isMember1Match())
                        {
                            return PairManager.getColor(COLOR_MATCH_BACK);
                        }    
                    }
                    else if (pairTreeElement.isAttrElement())
                    {
                        // attribute elements use the default background
                    }
                }                      
                return null;
            }
            
            // Foreground follows the same rule as the background: the match colour only for simple
            // label or field elements whose first member matches.
            public Color getForeground(Object element)
            {
               if (element instanceof PairDataTreeElement)
                {
                    PairDataTreeElement pairTreeElement = (PairDataTreeElement) element;
                    if ((pairTreeElement.isSimpleLabelElement()) || 
                        (pairTreeElement.isFieldElement()))
                    {
                        if (pairTreeElement.isMember1Match())
                        {
                            return PairManager.getColor(COLOR_MATCH_FORE);
                        }    
                    }
                }                    
                return null;
            }
            
            // The root shows empty text; every other element shows the first member's value.
            public String getText(Object element)
            {
                if (element instanceof PairDataTreeElement)
                {
                    PairDataTreeElement pairTreeElement = (PairDataTreeElement) element;
                    if (pairTreeElement.getParent() == null)
                    {
                        return "";
                    }
                    else
                    {
                        return pairTreeElement.getMem1Val();
                    }
                }                    
                return "";
            }

            public Image getImage(Object element)
            {
                return null;
            }
            
            // The member columns use the data font, while the label column uses the label font.
            public Font getFont(Object element)
            {      
                return PairManager.getFont(FONT_DATA_STYLE);
            }            
            
            @Override
            public void update(ViewerCell cell)
            {
                super.update(cell);
            }            
        });        

        TreeViewerColumn member2Column = new TreeViewerColumn(pairDataViewer, SWT.NONE);
        member2Column.getColumn().setWidth(200);
        member2Column.getColumn().setText(PairManagerMessages.getString("PairManager.member2_label"));

        // Allow column to be resized.
        columnLayout.setColumnData(member2Column.getColumn(), new ColumnWeightData(38, 100));
        member2Column.getColumn().setAlignment(SWT.LEFT);        
        
        member2Column.setLabelProvider(new ColumnLabelProvider()
        {
            // Same colouring rule as the member 1 column, but driven by isMember2Match.
            public Color getBackground(Object element)
            {
               if (element instanceof PairDataTreeElement)
                {
                    PairDataTreeElement pairTreeElement = (PairDataTreeElement) element;   
                    if ((pairTreeElement.isSimpleLabelElement()) || 
                        (pairTreeElement.isFieldElement()))
                    {
                        if (pairTreeElement.isMember2Match())
                        {
                            return PairManager.getColor(COLOR_MATCH_BACK);
                        }    
                    }
                    else if (pairTreeElement.isAttrElement())
                    {
                        // attribute elements use the default background
                    }
                }                    
                return null;
            }

            public Color getForeground(Object element)
            {
                if (element instanceof PairDataTreeElement)
                {
                    PairDataTreeElement pairTreeElement = (PairDataTreeElement) element;
                    if ((pairTreeElement.isSimpleLabelElement()) || 
                        (pairTreeElement.isFieldElement()))                        
                    {
                        if (pairTreeElement.isMember2Match())
                        {
                            return PairManager.getColor(COLOR_MATCH_FORE);
                        }    
                    }
                }                    
                return null;
            }
            
            // Shows the second member's value, or blank for the root.
            public String getText(Object element)
            {
                if (element instanceof PairDataTreeElement)
                {
                    PairDataTreeElement pairTreeElement = (PairDataTreeElement) element;
                    if (pairTreeElement.getParent() == null)
                    {
                        return "";
                    }
                    else
                    {
                        return pairTreeElement.getMem2Val();
                    }
                }                    
                return "";
            }

            public Image getImage(Object element)
            {
                return null;
            }
            
            public Font getFont(Object element)
            {      
                return PairManager.getFont(FONT_DATA_STYLE);
            }            
            
            @Override
            public void update(ViewerCell cell)
            {
                super.update(cell);
            }            
        });

        
        // The layout is set after all three columns have their column data registered.
        treeComp.setLayout(columnLayout);
        
        // Level 2 makes setInput expand the top-level rows, so their children are visible without
        // clicking.
        pairDataViewer.setAutoExpandLevel(2);
        pairDataViewer.refresh(true);
        return treeComp;
    }
    
    /**
     * Build the top toolbar for opening, saving and filtering pair files.
     */
    private Composite buildTopToolbar(Composite parent)
    {
        // The toolbar row holds the open, save and add-labels buttons on the left and the filter
        // icon and combo on the right. Each group has its own FormLayout composite.
        Composite mainToolbarComp = new Composite(parent, SWT.NONE);
 
        FormLayout mainToolbarLayout = new FormLayout();
        mainToolbarLayout.marginHeight = 10;
        mainToolbarComp.setLayout(mainToolbarLayout);
        
        // The left side (Open, Save and Add labels buttons)
        Composite leftToolbarComposite = new Composite(mainToolbarComp, SWT.NONE);
        FormLayout leftToolbarLayout = new FormLayout();
        leftToolbarComposite.setLayout(leftToolbarLayout);
        
        // Open button
        openButton = new SquareToolbarButton(leftToolbarComposite, SWT.NONE); 
        openButton.setImage(PairManagerImages.getImage("open"));
        openButton.setText(PairManagerMessages.getString("PairManager.open_label"));
        openButton.setToolTipText(PairManagerMessages.getString("PairManager.open_tooltip"));
        openButton.setEnabled(true);
        
        // Save button
        saveButton = new SquareToolbarButton(leftToolbarComposite, SWT.NONE); 
        saveButton.setImage(PairManagerImages.getImage("save"));
        saveButton.setText(PairManagerMessages.getString("PairManager.save_label"));
        saveButton.setToolTipText(PairManagerMessages.getString("PairManager.save_tooltip"));
        // Save and add-labels need a loaded model, so they start disabled until updateButtons
        // enables them.
        saveButton.setEnabled(false);

        // Pair label button
        addLabelsButton = new SquareToolbarButton(leftToolbarComposite, SWT.NONE); 
        addLabelsButton.setImage(PairManagerImages.getImage("addLabel"));
        addLabelsButton.setText(PairManagerMessages.getString("PairManager.add_labels_label"));
        addLabelsButton.setToolTipText(PairManagerMessages.getString("PairManager.add_labels_tooltip"));
        addLabelsButton.setEnabled(false);        

        FormData fdata = new FormData();
        fdata.top = new FormAttachment(0,0);
        fdata.bottom = new FormAttachment(100,0);
        fdata.left = new FormAttachment(0,0);
        openButton.setLayoutData(fdata);

        fdata = new FormData();
        fdata.top = new FormAttachment(0,0);
        fdata.bottom = new FormAttachment(100,0);
        fdata.left = new FormAttachment(openButton,10);
        saveButton.setLayoutData(fdata);

        fdata = new FormData();
        fdata.top = new FormAttachment(0,0);
        fdata.bottom = new FormAttachment(100,0);
        fdata.left = new FormAttachment(saveButton,10);
        // Attaching the add-labels button to the right edge sets the width of the left group.
        fdata.right = new FormAttachment(100,0);        
        addLabelsButton.setLayoutData(fdata);

        
        // Pair display combo
        Composite comboComposite = new Composite(mainToolbarComp, SWT.NONE);
        FormLayout comboToolbarLayout = new FormLayout();        
        comboComposite.setLayout(comboToolbarLayout);
        
        // The combo label icon
        Label iconLabel = new Label(comboComposite, SWT.NONE);
        Image filterImage = PairManagerImages.getImage("filter");
        iconLabel.setToolTipText(PairManagerMessages.getString("PairManager.filter_tooltip"));
        iconLabel.setImage(filterImage);

        // The combo
        filterCombo = new Combo(comboComposite, SWT.READ_ONLY);
        // Items are added at their DISPLAY_*_IDX positions in ascending order, so each item's
        // position equals its constant.
        filterCombo.add(PairManagerMessages.getString("PairManager.show_all_pairs"), DISPLAY_ALL_PAIRS_IDX);
        filterCombo.add(PairManagerMessages.getString("PairManager.show_yes_pairs"), DISPLAY_YES_PAIRS_IDX);
        filterCombo.add(PairManagerMessages.getString("PairManager.show_no_pairs"), DISPLAY_NO_PAIRS_IDX);
        filterCombo.add(PairManagerMessages.getString("PairManager.show_maybe_pairs"), DISPLAY_MAYBE_PAIRS_IDX);
        filterCombo.add(PairManagerMessages.getString("PairManager.show_undecided_pairs"), DISPLAY_UNDECIDED_PAIRS_IDX);
        filterCombo.select(DISPLAY_ALL_PAIRS_IDX);
        // Disabled until a file is loaded. This ensures pairModel is set whenever the combo's
        // listener runs.
        filterCombo.setEnabled(false);

        fdata = new FormData();
        fdata.top = new FormAttachment(0,0);
        fdata.bottom = new FormAttachment(100,0);
        fdata.left = new FormAttachment(0,0);
        iconLabel.setLayoutData(fdata);
        
        // Ok, lay out the combo portion of the toolbar
        fdata = new FormData();
        fdata.top = new FormAttachment(0,0);
        fdata.bottom = new FormAttachment(100,0);
        fdata.left = new FormAttachment(iconLabel,10);
        filterCombo.setLayoutData(fdata);
        
        // Ok, lay out the toolbar
        FormData fd = new FormData();
        fd.top = new FormAttachment(0,0);
        fd.bottom = new FormAttachment(100,0);
        fd.left = new FormAttachment(0,0);
        // The left group is pinned to the left edge and the combo group to the right; the space
        // between them stays empty.
        leftToolbarComposite.setLayoutData(fd);
   
        fd = new FormData();
        fd.top = new FormAttachment(0,0);
        fd.bottom = new FormAttachment(100,0);
        fd.right = new FormAttachment(100,0);
        comboComposite.setLayoutData(fd);
        
        final Shell shell = parent.getShell();   // shell to pass to dialogs so they are parented correctly
        openButton.addSelectionListener(

            // The open button selection listener
            new SelectionAdapter()
            {
                public void widgetSelected(SelectionEvent e)
                {
                    handleOpenSamplePairFile(shell);
                }
            }
        );

        saveButton.addSelectionListener(

            // The save button selection listener
            new SelectionAdapter()
            {
                public void widgetSelected(SelectionEvent e)
                {
                    handleSaveSamplePairFile(shell);
                }
            }
        );
        
        addLabelsButton.addSelectionListener(

            // The add labels button selection listener
            new SelectionAdapter()
            {
                public void widgetSelected(SelectionEvent e)
                {
                    handlePairLabelSelection(shell);
                }
            }
        );        

        filterCombo.addSelectionListener(
        
                // The filter combo's selection listener
                new SelectionListener()
                {
                    public void widgetDefaultSelected(SelectionEvent e) 
                    {
                    }
                    
                    public void widgetSelected(SelectionEvent e) 
                    {
                        // Reselecting the current item does nothing. A new index is stored before
                        // handleDisplayMatchTypeChanged runs, because that method reads
                        // currentPairMatchType.
                        int displayPairType = ((Combo)e.getSource()).getSelectionIndex();                        
                        if (displayPairType != currentPairMatchType)
                        {    
                            currentPairMatchType = displayPairType;
                            handleDisplayMatchTypeChanged();                                
                        }                            
                    }                    
                }
        );
        
        return mainToolbarComp;
    }
    
    /*
     * Build the status line
     */
    private Composite buildStatusLine(Composite parent)
    {
        // Status bar with the match-state label at the left and the pair position label at the
        // right. updateStatusLine fills and re-packs both labels.
        Composite statusComp = new Composite(parent, SWT.NONE);
        FormLayout statusLayout = new FormLayout();
        statusLayout.marginHeight = 10;
        statusLayout.marginLeft = 10;
        statusLayout.marginRight = 10;
        statusComp.setLayout(statusLayout);
        statusComp.setBackground(PairManager.getColor(COLOR_STATUS_LINE));
        
        // The match status label
        matchStatusLabel = new Label(statusComp, SWT.NONE);
        matchStatusLabel.setFont(PairManager.getFont(FONT_LABEL_STYLE));
        
        // The current pair position label
        currentPairLabel = new Label(statusComp, SWT.NONE);
        currentPairLabel.setFont(PairManager.getFont(FONT_LABEL_STYLE));
        
        FormData fdata = new FormData();
        fdata.top = new FormAttachment(0,10);
        fdata.bottom = new FormAttachment(100,0);
        fdata.left = new FormAttachment(0,0);
        matchStatusLabel.setLayoutData(fdata);            
        
        fdata = new FormData();
        fdata.top = new FormAttachment(0,10);
        fdata.bottom = new FormAttachment(100,0);
        fdata.right = new FormAttachment(100,0);
        currentPairLabel.setLayoutData(fdata);            
        
        return statusComp;
    }


    /*
     * Build the auto advance checkbox and label
     */
    private Composite buildAutoAdvanceLine(Composite parent)
    {
        // Two-column grid that holds the checkbox and its separate text label. The -5 left margin
        // shifts both five pixels to the left.
        Composite autoComp = new Composite(parent, SWT.NONE);
        GridLayout autoLayout = new GridLayout(2, false);
        autoLayout.marginTop = 10;
        autoLayout.marginLeft = -5;
        autoComp.setLayout(autoLayout);
 
        autoAdvanceButton = new Button(autoComp, SWT.CHECK | SWT.FLAT | SWT.LEFT);
        Label autoAdvanceLabel = new Label(autoComp, SWT.NONE);
        
        autoAdvanceButton.setToolTipText(PairManagerMessages.getString("PairManager.auto_advance_tooltip"));
        autoAdvanceLabel.setText(PairManagerMessages.getString("PairManager.auto_advance_label"));
        autoAdvanceLabel.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        // Starts checked, matching isAutoAdvance, and disabled until a model is loaded.
        autoAdvanceButton.setSelection(true);
        autoAdvanceButton.setEnabled(false);
    
        // Ok, add the listener
        autoAdvanceButton.addSelectionListener(
            
            new SelectionAdapter()
            {     
                public void widgetSelected(SelectionEvent e)
                { 
                    // Reads the checkbox state from the widget itself and passes it on for
                    // storage.
                    boolean isChecked = autoAdvanceButton.getSelection();
                    handleToggleAutoAdvance(isChecked);                    
                }
                public void widgetDefaultSelected(SelectionEvent e)
                {
                }
            });
        
        GridData gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        autoAdvanceButton.setLayoutData(gd);        
        
        gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        autoAdvanceLabel.setLayoutData(gd);
        
        return autoComp;
    }
    
    /**
     * Build the button composite for containing the yes, no, maybe and 
     * next / previous buttons.
     * @param parent The parent to which this composite is added.
     * @return The button Composite
     */
    private Composite buildButtonComposite(Composite parent)
    {
        // Add the yes, no, maybe and next / previous buttons.
        Composite buttonComp = new Composite(parent, SWT.NONE);
        // The panel has three parts: the yes/no/maybe grid on the left, the previous/next grid on
        // the right, and an empty filler composite between them.
        FormLayout buttonLayout = new FormLayout();
        buttonComp.setLayout(buttonLayout);

        // The composite for the yes, no and maybe buttons
        Composite yesNoMaybeComposite = new Composite(buttonComp, SWT.NONE);        
        // Equal-width columns, so the three buttons share the space evenly with 10 pixels between
        // them.
        GridLayout yesNoMaybeLayout = new GridLayout(3, true);         
        yesNoMaybeLayout.marginTop = 3;
        yesNoMaybeLayout.horizontalSpacing = 10;
        yesNoMaybeComposite.setLayout(yesNoMaybeLayout);                    

        // The composite for spacing
        Composite emptyComposite = new Composite(buttonComp, SWT.NONE);        
        FillLayout emptyLayout = new FillLayout();
        emptyComposite.setLayout(emptyLayout);
        
        // The composite for the next and previous buttons
        Composite previousNextComposite = new Composite(buttonComp, SWT.NONE);        
        GridLayout previousNextLayout = new GridLayout(2, true);         
        previousNextLayout.marginTop = 3;
        previousNextLayout.horizontalSpacing = 10;
        previousNextComposite.setLayout(previousNextLayout);            

        // The yes button
        yesButton = new ImageButton(yesNoMaybeComposite, 
                PairManagerImages.getImage("yes_normal"),
                PairManagerImages.getImage("yes_hover"),
                PairManagerImages.getImage("yes_down"),
                PairManagerImages.getImage("yes_off"));
        yesButton.setToolTipText(PairManagerMessages.getString("PairManager.yes_tooltip"));
        
        // The action fires when the button is pressed. The release callback is empty, as it is for
        // every image button in this panel.
        yesButton.addSelectionListener(
                new ImageButtonSelectionListener()
                {
                    public void selectionOnPress(ImageButtonSelectionEvent e)
                    {
                        handleMatchChange(Match.YES);
                    }

                    public void selectionOnRelease(ImageButtonSelectionEvent e)
                    {
                    }                    
                }
        );                        
        yesButton.setEnabled(false);
        yesButton.setData("name", "yesButton");
        
        // The no button
        noButton = new ImageButton(yesNoMaybeComposite, 
                PairManagerImages.getImage("no_normal"),
                PairManagerImages.getImage("no_hover"),
                PairManagerImages.getImage("no_down"),
                PairManagerImages.getImage("no_off"));
        noButton.setToolTipText(PairManagerMessages.getString("PairManager.no_tooltip"));
        noButton.addSelectionListener(
                new ImageButtonSelectionListener()
                {
                    public void selectionOnPress(ImageButtonSelectionEvent e)
                    {
                        handleMatchChange(Match.NO);
                    }

                    public void selectionOnRelease(ImageButtonSelectionEvent e)
                    {
                    }
                    
                }
        );                        
        noButton.setEnabled(false);
        noButton.setData("name", "noButton");
        
        // The maybe button
        maybeButton = new ImageButton(yesNoMaybeComposite, 
                PairManagerImages.getImage("maybe_normal"),
                PairManagerImages.getImage("maybe_hover"),
                PairManagerImages.getImage("maybe_down"),
                PairManagerImages.getImage("maybe_off"));
        maybeButton.setToolTipText(PairManagerMessages.getString("PairManager.maybe_tooltip"));
        maybeButton.addSelectionListener(
                new ImageButtonSelectionListener()
                {
                    public void selectionOnPress(ImageButtonSelectionEvent e)
                    {
                        handleMatchChange(Match.MAYBE);
                    }

                    public void selectionOnRelease(ImageButtonSelectionEvent e)
                    {
                    }
                    
                }
         );                                
        maybeButton.setEnabled(false);
        maybeButton.setData("name", "maybeButton");
        
       GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
             
        yesButton.setLayoutData(gd);        
        
        gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        noButton.setLayoutData(gd);
        
        gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        maybeButton.setLayoutData(gd);
        
        previousButton = new ImageButton(previousNextComposite, 
                PairManagerImages.getImage("previous_normal"),
                PairManagerImages.getImage("previous_hover"),
                PairManagerImages.getImage("previous_down"),
                PairManagerImages.getImage("previous_off"));
        previousButton.setToolTipText(PairManagerMessages.getString("PairManager.previous_tooltip"));
        previousButton.addSelectionListener(
                new ImageButtonSelectionListener()
                {
                    public void selectionOnPress(ImageButtonSelectionEvent e)
                    {
                        handlePreviousSelection();
                    }

                    public void selectionOnRelease(ImageButtonSelectionEvent e)
                    {
                    }                    
                }
         );                                        
        previousButton.setEnabled(false);
        previousButton.setData("name", "previousButton");

        nextButton = new ImageButton(previousNextComposite, 
                PairManagerImages.getImage("next_normal"),
                PairManagerImages.getImage("next_hover"),
                PairManagerImages.getImage("next_down"),
                PairManagerImages.getImage("next_off"));
        nextButton.setToolTipText(PairManagerMessages.getString("PairManager.next_tooltip"));
        nextButton.addSelectionListener(
                new ImageButtonSelectionListener()
                {
                    public void selectionOnPress(ImageButtonSelectionEvent e)
                    {
                        handleNextSelection();
                    }

                    public void selectionOnRelease(ImageButtonSelectionEvent e)
                    {
                    }
                    
                }
        );                        
        nextButton.setEnabled(false);
        nextButton.setData("name", "nextButton");
        
        gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        previousButton.setLayoutData(gd);
        
        gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        nextButton.setLayoutData(gd);
        
        FormData fdata = new FormData();
        fdata.top = new FormAttachment(0,0);
        // Offsets of -20 and +20 around the 50% mark leave a 40-pixel gap at the centre. In a
        // 600-pixel panel, yes/no/maybe ends at 280 and previous/next starts at 320.
        fdata.right = new FormAttachment(50,-20);
        fdata.bottom = new FormAttachment(100,0);
        yesNoMaybeComposite.setLayoutData(fdata);

        fdata = new FormData();
        fdata.top = new FormAttachment(0,0);
        fdata.left = new FormAttachment(50,20);
        fdata.bottom = new FormAttachment(100,0);        
        previousNextComposite.setLayoutData(fdata);                    
 
        fdata = new FormData();
        fdata.top = new FormAttachment(0,0);
        // The filler spans exactly the gap between the two button groups.
        fdata.left = new FormAttachment(yesNoMaybeComposite,0);
        fdata.right = new FormAttachment(previousNextComposite,0);
        fdata.bottom = new FormAttachment(100,0);        
        emptyComposite.setLayoutData(fdata);                
        
        Control [] yesNoMaybeList = { yesButton, noButton, maybeButton };                
        // Tab order within each group follows the visual left-to-right order.
        yesNoMaybeComposite.setTabList(yesNoMaybeList);
        
        Control [] previousNextList = { previousButton, nextButton };                
        previousNextComposite.setTabList(previousNextList);

        Control[] compList = { yesNoMaybeComposite, previousNextComposite, yesNoMaybeComposite };                
        buttonComp.setTabList(compList);
        
        return buttonComp;
    }    
    
    /**
     * Update the buttons
     */
    private void updateButtons()
    {    
        // There are three states: no model loaded; a model loaded but no pair of the filtered type
        // to show; and a pair shown. Open stays enabled in all three.
        Match matchType = getMatchFromDisplayMatch(currentPairMatchType);
        if (pairModel == null)
        {
            // No pair file has been read.
            openButton.setEnabled(true);
            saveButton.setEnabled(false);
            addLabelsButton.setEnabled(false);
            yesButton.setEnabled(false);
            noButton.setEnabled(false);
            maybeButton.setEnabled(false);            
            previousButton.setEnabled(false);
            nextButton.setEnabled(false);
            filterCombo.setEnabled(false);
            autoAdvanceButton.setEnabled(false);
        }
        else if ((pairModel != null) && (currentSamplePair == null))
        {
            // A pair file has been read, but there are no pairs to display.
            openButton.setEnabled(true);
            saveButton.setEnabled(true);
            addLabelsButton.setEnabled(true);            
            yesButton.setEnabled(false);
            noButton.setEnabled(false);
            maybeButton.setEnabled(false);            
            previousButton.setEnabled(false);
            nextButton.setEnabled(false);
            filterCombo.setEnabled(true);
            // With a filter active, the checkbox is forced checked and disabled, but isAutoAdvance
            // is left alone. Switching back to all pairs then restores the user's last choice.
            if (matchType != Match.ANY)
            {
                autoAdvanceButton.setSelection(true);
                autoAdvanceButton.setEnabled(false);
            }
            else
            {
                autoAdvanceButton.setSelection(isAutoAdvance);
                autoAdvanceButton.setEnabled(true);
            }
        }
        else
        {
            // Model is loaded and pairs exist to be displayed.
            openButton.setEnabled(true);
            saveButton.setEnabled(true);
            addLabelsButton.setEnabled(true);            
            yesButton.setEnabled(true);
            noButton.setEnabled(true);
            maybeButton.setEnabled(true);
            if (matchType != Match.ANY)
            {
                autoAdvanceButton.setSelection(true);
                autoAdvanceButton.setEnabled(false);
            }
            else
            {
                autoAdvanceButton.setSelection(isAutoAdvance);
                autoAdvanceButton.setEnabled(true);
            }                    
            
            // Determine if the previous button should be enabled
            if (pairModel.isSamplePairFirstOfMatchType(currentSamplePair, matchType))
            {                    
                previousButton.setEnabled(false);
            }
            else
            {
                previousButton.setEnabled(true);
            } 

            // Determine if the next button should be enabled
            if (pairModel.isSamplePairLastOfMatchType(currentSamplePair, matchType))
            {
                nextButton.setEnabled(false);
            }
            else
            {
                nextButton.setEnabled(true);
            }    
            
            filterCombo.setEnabled(true);
        }
    }    
    
    /*
     * Update the status line.
     */
    private void updateStatusLine()
    {
        // With no pair shown, both labels are cleared but are still re-packed below.
        if (currentSamplePair == null)
        {
            matchStatusLabel.setText("");
            currentPairLabel.setText("");
        }
        else
        {
            // Position and count are taken within the filtered match type. With the NO filter, the
            // second of four NO pairs gets index 2 and count 4, whatever its place in the whole
            // file.
            Match currentMatchType = getMatchFromDisplayMatch(currentPairMatchType);
            
            // Position of the current pair among pairs of the displayed match type
            int index = pairModel.getSamplePairRelativePositionByMatch(currentSamplePair, currentMatchType);
            String pairIndex = String.valueOf(index);
            String pairListCount = String.valueOf(pairModel.getSamplePairCount(currentMatchType));
            
            // Update the match status
            Match matchType = currentSamplePair.getMatch();         
            if (matchType == Match.YES)
            {
                matchStatusLabel.setText(PairManagerMessages.getString("PairManager.match_status_yes_label"));
            }
            else if (matchType == Match.NO)
            {
                matchStatusLabel.setText(PairManagerMessages.getString("PairManager.match_status_no_label"));
            }
            else if (matchType == Match.MAYBE)
            {
                matchStatusLabel.setText(PairManagerMessages.getString("PairManager.match_status_maybe_label"));
            }
            else if (matchType == Match.UNDECIDED)
            {
                matchStatusLabel.setText(PairManagerMessages.getString("PairManager.match_status_unknown_label"));
            }
                        
            // The message pattern receives the position and the count as its two arguments.
            currentPairLabel.setText(PairManagerMessages.format("PairManager.pair_index_label",
                    new Object[] { pairIndex, pairListCount }));
        }
        // Packing recomputes each label's size for its new text, and layout(true) re-positions the
        // labels in the status bar so they fit.
        matchStatusLabel.pack(true);
        currentPairLabel.pack(true);
        statusComposite.layout(true);
    }
    
    /**
     * Build the label display list
     */
    private void buildLabelsToDisplay()
    {
        // Rebuilds the list from scratch in the model's column-label order, so earlier checked
        // states are dropped. pairModel must already be loaded.
        List<String> labels = pairModel.getPairMetadata().getColumnLabels();
        boolean hasOriginalScore = pairModel.getPairMetadata().containsOriginalScore();
        labelsToDisplay = new ArrayList<LabelDisplayItem>();
        for (String label : labels)
        {
            LabelDisplayItem displayItem = null;
            
            // Don't display these labels.
            if (label.equals(MATCH_LABEL) || label.equals(HAS_MORE_ACTIVE_DATA_LABEL) ||
                label.equals(HAS_MORE_DATA_LABEL) || 
                ((label.equals(ORIGINAL_SCORE_LABEL) || (label.equalsIgnoreCase(ORIGINAL_SCORE_LABEL))) && !hasOriginalScore))
            {
                continue;
            }    
            // The pair number shouldn't be checked by default.
            else if (label.equals(PAIR_NUMBER_LABEL))
            {
                // The pair number is offered but starts unchecked, unlike every other label kept
                // here.
                displayItem = new LabelDisplayItem(label, false);
            }    
            // All other labels are checked by default.
            else
            {
                displayItem = new LabelDisplayItem(label, true);
            }    
            labelsToDisplay.add(displayItem);            
        }
    }    
    
    /**
     * Handle the open pair file button.
     * @param shell The parent Shell for the Open File dialog.
     */
    private void handleOpenSamplePairFile(Shell shell)
    {
        // Save changes to file first
        if (modelNeedsSaving)
        {
            // The dialog to ask if the user wants to save changes before reading in
            // the new pair file.
            MessageDialog msgDialog = 
                new MessageDialog(
                        shell,
                        PairManagerMessages.getString("PairManagerUI.save_changes_title"),
                        null,
                        PairManagerMessages.getString("PairManagerUI.save_changes_message"),
                        MessageDialog.QUESTION,
                        new String[] { 
                                PairManagerMessages.getString("PairManagerUI.open_label"),
                                PairManagerMessages.getString("PairManagerUI.save_label"),
                                PairManagerMessages.getString("PairManagerUI.cancel_label")},
                        OPEN_FILE_DIALOG_OPEN);
            // Button 0 opens without saving and is the default, 1 saves first, and 2 cancels.
            // MessageDialog returns SWT.DEFAULT when the dialog is closed from its title bar,
            // which is handled like Cancel.
            int returnCode = msgDialog.open();

            // Do nothing if the user cancels or presses the X
            if ((returnCode == OPEN_FILE_DIALOG_CANCEL) ||
                  (returnCode == SWT.DEFAULT))
            {
                return;
            }    
            
            // Save if requested and save fails
            else if ((returnCode == OPEN_FILE_DIALOG_SAVE) && 
                     !handleSaveSamplePairFile(shell))
            {
                // A failed or cancelled save keeps the current file open with its changes.
                // Choosing Open falls through and discards them.
                return;
            }
        }    

        // Create the pair file dialog and initialize
        FileDialog fd = new FileDialog(shell, SWT.OPEN);
        fd.setText(PairManagerMessages.getString("PairManager.open_pair_file_label"));
        // The filters offer .xls files first and all files second.
        String [] filterExt = { "*.xls", "*.*" };
        fd.setFilterExtensions(filterExt);
        String pairFileName = fd.open();
        
        // Bail if the user cancels
        if (pairFileName == null)
        {
            // FileDialog.open returns null when the user cancels.
            return;
        }    
        
        try
        {
            // Validation runs before loading, so an empty, missing or directory path is reported
            // by the catch below.
            verifyFileNameForOpen(pairFileName);
            // pairModel is replaced only if loading returns normally.
            pairModel = PairManagerModelManager.getInstance().loadPairModel(pairFileName);
            Match matchType = getMatchFromDisplayMatch(currentPairMatchType);

            // The selected filter is kept when files change, so the first pair shown is the first
            // of the selected match type. A null result is handled by setPairInput and the update
            // methods as an empty display.
            SamplePair pair = pairModel.getFirstSamplePair(matchType);            

            // The labels, the label tree and the viewer's filter and comparator are rebuilt before
            // setPairInput, so the new input is filtered and sorted with the new file's labels.
            buildLabelsToDisplay();
            labelDisplayTree = PairManagerUtils.buildLabelTree(labelsToDisplay);
            updateViewerSorterAndFilter(labelDisplayTree);                
            setPairInput(pair);
            // currentSamplePair is set before updateButtons and updateStatusLine because both read
            // it.
            currentSamplePair = pair;
            updateButtons();
            updateStatusLine();
            modelNeedsSaving = false;
            
            // Add the filename to the title bar
            int lastFileSep = pairFileName.lastIndexOf(FILESEP);
            // Keeps the text after the last FILESEP. With separator /, the path /data/pairs.xls
            // gives pairs.xls. A name without a separator is kept whole, because lastIndexOf
            // returns -1 and substring(0) returns everything.
            String justFileName = pairFileName.substring(lastFileSep+1);
            shell.setText(PairManagerMessages.format("PairManager.title_plus_filename", new String[] { justFileName }));            
       }
        catch(Exception e)
        {
            // Any exception from validation, loading or display setup ends up here, and its
            // message is shown in an error dialog.
            PairManagerUtils.openErrorDialog(
                shell, 
                PairManagerMessages.getString("PairManagerUI.open_file_error_title"),
                e.getMessage());
            
        }        
    }
    
    /**
	 * Handle the add labels button.
     * @param shell The parent Shell for the Labels dialog.
	 */
    private void handlePairLabelSelection(Shell shell)
    {
        if (labelsToDisplay == null)
        {
            buildLabelsToDisplay();
        }    

        if (labelDisplayTree == null)
        {
            labelDisplayTree =  PairManagerUtils.buildLabelTree(labelsToDisplay);
        }    

        // The dialog works on the current label tree. Only OK replaces labelDisplayTree with the
        // tree the dialog returns.
        AddLabelsDialog labelsDialog = new AddLabelsDialog(shell, labelDisplayTree);
        int rc = labelsDialog.open();
        if (rc == Window.OK)
        {
            // Set up the pair label sorter
            labelDisplayTree = labelsDialog.getLabelTree();
            
            // A new filter and comparator are installed for the new tree. refresh(true) then
            // re-applies them and relabels every row.
            updateViewerSorterAndFilter(labelDisplayTree);
            
            pairDataViewer.refresh(true);
        }    
    }
    
    
    /**
     * Handle the next pair button.
     */
    private void handleNextSelection()
    {
        // Arrow keys reach this method even before a file is opened, hence the guard.
        if (pairModel == null)
        {
            // No pair file has been read yet.
            return;
        }
        Match matchType = getMatchFromDisplayMatch(currentPairMatchType);
        // Asks the model for the next pair of the filtered match type after the current one.
        SamplePair pair = pairModel.getNextSamplePair(currentSamplePair, matchType);            
        if (pair != null)
        {
            setPairInput(pair);
            currentSamplePair = pair;
            updateButtons();
            updateStatusLine();
        }            
        else
        {
            // At the end of the filtered list, the current pair stays shown; only the next button
            // is disabled and the status line is refreshed.
            nextButton.setEnabled(false);
            updateStatusLine();
        }          
    }

    /**
     * Handle the previous pair button.
     */
    private void handlePreviousSelection()
    {
        if (pairModel == null)
        {
            // No pair file has been read yet.
            return;
        }
        Match matchType = getMatchFromDisplayMatch(currentPairMatchType);
        // Asks the model for the previous pair of the filtered match type before the current one.
        SamplePair pair = pairModel.getPreviousSamplePair(currentSamplePair, matchType);
        if (pair != null)
        {
            setPairInput(pair);
            currentSamplePair = pair;
            updateButtons();
            updateStatusLine();
        }            
        else
        {
            // At the start of the filtered list, the current pair stays shown and only the
            // previous button is disabled.
            previousButton.setEnabled(false);
        }          
    }
    
    /**
     * Handle the save pair file button.
     * @return true if the pair file was saved.
     */
    private boolean handleSaveSamplePairFile(Shell shell)
    {
        // Returns false without a model, so callers such as handleOpenSamplePairFile and
        // handleApplicationShutdown stop.
        if (pairModel == null)
        {
            // Just get away if there is no model to save.
            return false;
        }  
        
         // Create the pair file dialog and initialize
        FileDialog fd = new FileDialog(shell, SWT.SAVE);
        fd.setText(PairManagerMessages.getString("PairManager.save_pair_file_label"));
        String [] filterExt = { "*.xls", "*.*" };
        fd.setFilterExtensions(filterExt);
        // The dialog is pre-filled with the name stored in the metadata, which is updated after
        // each successful save.
        String openFileName = pairModel.getPairMetadata().getFileName();
        fd.setFileName(openFileName);
        String fileName = fd.open();
        if (fileName == null)
        {
            return false;
        }    
        
        // Verify the filename entry and save if all is well, otherwise 
        // display an error message.
        try
        {
            // Validation may append .xls, so the existence check and the export use the adjusted
            // name.
            String pairFileName = verifyFileNameForSave(fileName);
            File targetPairFile = new File(pairFileName);
            boolean okToOverwrite = false;
            // Declining the overwrite question returns false, exactly like cancelling the file
            // dialog.
            if (targetPairFile.exists())
            {
                // Ask the user if they want to overwrite the existing file.
                okToOverwrite = PairManagerUtils.openConfirmDialog(
                        shell,
                        PairManagerMessages.getString("PairManagerUI.save_file_overwrite_title"),
                        PairManagerMessages.format("PairManagerUI.save_file_overwrite_message", new Object[] { pairFileName }));
                if (!okToOverwrite)
                {
                    return false;
                }    
            }    
              
            // The Excel exporter writes the whole model to the chosen path. Any failure reaches
            // the error dialog below, and the method returns false with modelNeedsSaving
            // unchanged.
            PairManagerExporter exporter = 
                PairManagerExporterFactory.getInstance().getExporterInstance(PairManagerExporter.EXCEL_EXPORTER);
            exporter.initialize(pairModel, pairFileName);
            exporter.export();

            // Cleared only after the export has finished without an exception.
            modelNeedsSaving = false;

            // Add the filename to the title bar
            int lastFileSep = pairFileName.lastIndexOf(FILESEP);
            String justFileName = pairFileName.substring(lastFileSep+1);
            shell.setText(PairManagerMessages.format("PairManager.title_plus_filename", new String[] { justFileName }));
            // The stored file name becomes the default for the next save dialog.
            pairModel.getPairMetadata().setFileName(pairFileName);
            return true;
        }
        catch(Exception e)
        {
            PairManagerUtils.openErrorDialog(
                shell, 
                PairManagerMessages.getString("PairManagerUI.save_file_error_title"),
                e.getMessage());
        }      
        return false;
    }

    /**
     * Handle a change of the current pair's match state.
     * @param matchType The new match state.
     */
    private void handleMatchChange(Match matchType)
    {
        // The y, n and m keys reach this method even when no pair is shown, hence the guard.
        // Choosing the state the pair already has changes nothing and only advances, and an active
        // filter always advances.
        if (currentSamplePair == null)
        {
            // There is no current pair, so get out.
            return;
        }
        else if (matchType == currentSamplePair.getMatch())
        {
            // There is no state change, so just advance to the next pair of
            // the current match type; a filter forces auto advance.
            if (isAutoAdvance || (getMatchFromDisplayMatch(currentPairMatchType) != Match.ANY))
            {
                handleNextSelection();
            }
            return;
        }
        
        // The position flags are read before setMatch, because once the match changes the pair may
        // no longer belong to the filtered type.
        Match currentMatchType = getMatchFromDisplayMatch(currentPairMatchType);            
        boolean isLastPairOfType = pairModel.isSamplePairLastOfMatchType(currentSamplePair, currentMatchType);      
        boolean isFirstPairOfType = pairModel.isSamplePairFirstOfMatchType(currentSamplePair, currentMatchType);
                
        // Mark the model as having been modified.
        currentSamplePair.setMatch(matchType);
        modelNeedsSaving = true;
        // Without a filter, the pair stays in the list. The view either advances (auto-advance on)
        // or stays put and refreshes the buttons and status line to show the new state.
        if (currentMatchType == Match.ANY)
        {
            if (isAutoAdvance)
            {
                handleNextSelection();
            }    
            else
            {
                updateButtons();
                updateStatusLine();
            }
        }
        else if (isFirstPairOfType && isLastPairOfType)
        {
            // No pairs of this type are left, so clear the display.
            setPairInput(null);
            // With a filter, the changed pair leaves the filtered list. If it was the only one,
            // the display is cleared; if it was the last, the view steps back; otherwise it steps
            // forward. For example, under YES with three YES pairs, marking the third one NO moves
            // to the second.
            currentSamplePair = null;
            updateButtons();
            updateStatusLine();            
        }
        else if (isLastPairOfType)
        {
            // This should move back one.
            handlePreviousSelection();
        }
        else
        {
            // This should move forward one
            handleNextSelection();            
        }
    }    
    
    /**
     * Handle the filter combo selection change.
     */
    private void handleDisplayMatchTypeChanged()
    {
        // Called only from the filter combo, which is enabled only while pairModel is set. It
        // jumps to the first pair of the new type, or clears the display when there is none.
        Match matchType = getMatchFromDisplayMatch(currentPairMatchType);

        SamplePair pair = pairModel.getFirstSamplePair(matchType);
        setPairInput(pair);
        currentSamplePair = pair;
        updateButtons();
        updateStatusLine();
    }
        
    /**
     * Set the content of the tree viewer
     * @param pair The sample pair to display, or null to clear the viewer
     */
    private void setPairInput(SamplePair pair)
    {
        if (pair == null)
        {
            // A null input empties the viewer; the tree keeps its enabled state.
            pairDataViewer.setInput(null);
            pairDataViewer.refresh(true);
        }
        else
        {
            SamplePairTreeModel pairTreeModel;
            try
            {
                // Building the tree model from the pair may throw. The error is shown and the
                // viewer keeps its previous input.
                pairTreeModel = new SamplePairTreeModel(pair);
            }
            catch(Exception ex)
            {
                PairManagerUtils.openErrorDialog(
                    mainComposite.getParent().getShell(), 
                    PairManagerMessages.getString("PairManagerUI.save_file_error_title"),
                    ex.getMessage());                    
                return;
            }

            // The tree starts disabled in buildPairDataTree and is enabled when the first pair is
            // shown.
            if (!pairDataTree.getEnabled())
            {
                pairDataTree.setEnabled(true);
            }    
            if (!pairDataTree.getVisible())
            {                
                pairDataTree.setVisible(true);
            }            
            // The input is the root element; the content provider lists its children as top-level
            // rows.
            pairDataViewer.setInput(pairTreeModel.getPairDataTree());
            pairDataViewer.refresh(true);
        }
    }

    /**
     * Get the Match constant matching a filter combo item
     * @param displayMatch An index into the filter combo
     * @return The Match constant
     */
    private Match getMatchFromDisplayMatch(int displayMatch)
    {
        // Maps combo positions 0 to 4 to ANY, YES, NO, MAYBE and UNDECIDED. Any other index
        // returns null.
        switch(displayMatch)
        {
        case DISPLAY_ALL_PAIRS_IDX:
            return Match.ANY;
        case DISPLAY_YES_PAIRS_IDX:
            return Match.YES;
        case DISPLAY_NO_PAIRS_IDX:
            return Match.NO;
        case DISPLAY_MAYBE_PAIRS_IDX:
            return Match.MAYBE;
        case DISPLAY_UNDECIDED_PAIRS_IDX:
            return Match.UNDECIDED;
        }
        return null;
    }
    
    /**
     * Update the tree viewer filter and sorter with a new label tree.
     * @param labelTreeRoot The new label tree.
     */
    private void updateViewerSorterAndFilter(LabelTreeElement labelTreeRoot)
    {
        // Set up the pair filter.
        PairTreeViewerFilter pairFilter = new PairTreeViewerFilter(labelTreeRoot);
        // setFilters replaces any earlier filter, so only the filter for this label tree applies.
        pairDataViewer.setFilters(new PairTreeViewerFilter[] { pairFilter });

        // Set up the pair sorter.
        PairTreeViewerComparator pairSorter = new PairTreeViewerComparator(labelTreeRoot);
        // The filter and the comparator share the same label tree root, so row visibility and row
        // order follow the same selections.
        pairDataViewer.setComparator(pairSorter);
    }    
    
    /**
     * Validate the pair file name to save
     * @param fileName The file name entered
     * @return The file name to save to
     * @throws PairManagerException
     */
    private String verifyFileNameForSave(String fileName)
        throws PairManagerException
    {
        String pairFileName = fileName;
        // An empty name is rejected before any file checks.
        if (fileName.length() == 0)
        {
            throw new PairManagerException(PairManagerMessages.getString("PairManagerException.empty_file_name"));
        }    

        // Append an .xls extension if the name doesn't end with one.
        if (!fileName.toLowerCase().endsWith(".xls"))
        {
            // The extension check ignores case: pairs becomes pairs.xls, PAIRS.XLS is kept as is,
            // and pairs.csv becomes pairs.csv.xls.
            pairFileName = fileName + ".xls";
        }    
        
        File pairModelFile = new File(pairFileName);
        // A directory, or an existing file that cannot be written, fails with a message naming the
        // adjusted path. A path that does not exist yet passes.
        if (pairModelFile.isDirectory())
        {
            throw new PairManagerException(PairManagerMessages.format("PairManagerException.error_file_is_directory", 
                    new Object[] { pairFileName }));
        }
        if (pairModelFile.exists() && !pairModelFile.canWrite())
        {
            throw new PairManagerException(PairManagerMessages.format("PairManagerUI.save_file_not_writeable_message", 
                    new Object[] { pairFileName }));            
        }
        return pairFileName;
    }

    /**
     * Validate the pair file name to open
     * @param fileName The file name entered
     * @throws PairManagerException
     */
    private void verifyFileNameForOpen(String fileName)
        throws PairManagerException
    {
        // Checks run in order: empty name, missing file, then directory. A missing path is
        // therefore reported as not existing, never as a directory.
        if (fileName.length() == 0)
        {
            throw new PairManagerException(PairManagerMessages.getString("PairManagerException.empty_file_name"));
        }    

        File pairModelFile = new File(fileName);
        if (!pairModelFile.exists())
        {
            throw new PairManagerException(PairManagerMessages.format("PairManagerException.error_file_not_exist", 
                    new Object[] { fileName }));
        }        
        if (pairModelFile.isDirectory())
        {
            throw new PairManagerException(PairManagerMessages.format("PairManagerException.error_file_is_directory", 
                new Object[] { fileName }));
        }
    }    
    
    /**
     * Handle the application shutdown event
      * @return true if the application may be closed
     */
    public boolean handleApplicationShutdown(Shell shell)
    {
        // Save changes to file first
        if (modelNeedsSaving)
        {                
            // The buttons are Save (the default), Close and Cancel at positions 0 to 2, matching
            // the CLOSE_APP_DIALOG_* constants.
            MessageDialog msgDialog = 
                new MessageDialog(
                        shell,
                        PairManagerMessages.getString("PairManagerUI.save_changes_title"),
                        null,
                        PairManagerMessages.getString("PairManagerUI.save_before_close_message"),
                        MessageDialog.QUESTION,
                        new String[] { 
                                PairManagerMessages.getString("PairManagerUI.save_label"),
                                PairManagerMessages.getString("PairManagerUI.close_label"),
                                PairManagerMessages.getString("PairManagerUI.cancel_label")},
                        CLOSE_APP_DIALOG_SAVE);
            int returnCode = msgDialog.open();

            // Do nothing if the user cancels or presses the X
            if ((returnCode == CLOSE_APP_DIALOG_CANCEL) ||
                (returnCode == SWT.DEFAULT))
            {                            
                // Cancel, or closing the dialog from its title bar (SWT.DEFAULT), keeps the window
                // open.
                return false;
            }    
            
            // Save if requested and save fails
            else if ((returnCode == CLOSE_APP_DIALOG_SAVE)  && 
                     !handleSaveSamplePairFile(shell))
            {
                // A failed or cancelled save also keeps the window open. Close falls through and
                // discards the changes.
                return false;
            }            
        }                 
                
        // Ok to shutdown.
        return true;
    }
    
    /**
     * Show the help file in a native browser on the user's desktop.
     * @param shell The calling Shell.
     */
    public void handleLaunchBrowser(Shell shell)
    {
        // The help page is looked up for the default locale. If that file is missing, the error
        // names the path that was tried.
        File helpFile = getHelpFile();
        if (helpFile.exists())
        {
            try
            {
                // Open in a browser
                NativeBrowserLaunch.openURL(shell, helpFile.toURI().toURL().toString());
            }
            catch(MalformedURLException e)
            {
                // MalformedURLException is caught before IOException because it is a subclass, and
                // Java requires the narrower catch to come first.
                PairManagerUtils.openErrorDialog(
                        shell, 
                        PairManagerMessages.getString("PairManagerUI.launch_browser_error_title"),
                        PairManagerMessages.format("PairManagerUI.help_file_url_error", new String[] { helpFile.getPath() }));
            }    
            catch(IOException ie)
            {
                PairManagerUtils.openErrorDialog(
                        shell, 
                        PairManagerMessages.getString("PairManagerUI.launch_browser_error_title"),
                        PairManagerMessages.format("PairManagerUI.help_file_open_error", new String[] { helpFile.getPath() }));                
            }    
            catch(Exception e)
            {
                // Any other exception shows its own message under the same title.
                PairManagerUtils.openErrorDialog(
                        shell, 
                        PairManagerMessages.getString("PairManagerUI.launch_browser_error_title"),
                        e.getMessage());
            }   
        }    
        else
        {
            PairManagerUtils.openErrorDialog(
                    shell, 
                    PairManagerMessages.getString("PairManagerUI.launch_browser_error_title"),
                    PairManagerMessages.format("PairManagerUI.help_file_exists_error", new String[] { helpFile.getPath() } ));
        }                       
    }
    
    /**
     * Display the About dialog.
     */
    public void handleOpenAbout(Shell shell)
    {
        AboutDialog aboutDialog = new AboutDialog(shell);
        aboutDialog.open();
    }    
    
    /**
     * Get the help file
     * @return The help file for the current locale
     */
    public File getHelpFile()
    {
        // For locale en_US, the parts are doc, en_US and pairmanagerhelp.html joined by FILESEP.
        // Only the exact locale string is tried, with no fallback to the language alone.
        Locale locale = Locale.getDefault();
        StringBuilder sb = new StringBuilder(HELP_FILE_DIR);
        sb.append(FILESEP);
        sb.append(locale.toString());
        sb.append(FILESEP);
        sb.append(HELP_FILENAME);
        return new File(sb.toString());
    }    
    
    /**
     * Handle the auto advance checkbox.
     * @param isChecked true if the auto advance checkbox is checked
     */
    private void handleToggleAutoAdvance(boolean isChecked)
    {
        // Only the field changes; updateButtons reads it on the next update. Focus then moves to
        // treeComposite, which carries the shortcut key listener, so y, n, m and the arrows work
        // again after the checkbox is clicked.
        isAutoAdvance = isChecked;
        
        // Move the focus off the check box.
        treeComposite.setFocus();
    }    
    
    //-------------------------------------------------------------------------
    // Inner classes
    //-------------------------------------------------------------------------

    /**
     * Used to filter the tree elements based on the pair labels selected
     * by the user.
     */
    class PairTreeViewerFilter extends ViewerFilter
    {
        /**
         * Label tree whose checked and grayed flags decide which rows appear.
         */
        LabelTreeElement labelTreeRoot;
        
        /**
         * Construct a pair data filter.
         * @param labelRoot The label tree root.
         */
        public PairTreeViewerFilter(LabelTreeElement labelRoot)
        {
            super();
            labelTreeRoot = labelRoot;
        }

        /*
         * (non-Javadoc)
         * @see org.eclipse.jface.viewers.ViewerFilter#select(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
         */
        @Override
        public boolean select(Viewer viewer, Object parentElement, Object childElement)
        {
            // Elements other than pair data are hidden. parentElement is cast directly, so the
            // viewer input must also be a PairDataTreeElement.
            if (childElement instanceof PairDataTreeElement)
            {
                PairDataTreeElement child = (PairDataTreeElement) childElement;
                PairDataTreeElement parent = (PairDataTreeElement) parentElement;
                
                // Get the corresponding LabelTreeElement
                String parentName = parent.getName();
                LabelTreeElement parentLabelElement;
                // The pair data root is named root and has no matching label element, so the label
                // tree root stands in for it.
                if (parentName.equals("root"))
                {
                    // Special case since the pair data tree root and 
                    // label tree root element names will not match.
                    parentLabelElement = labelTreeRoot;
                }
                else
                {
                    // Other parents are looked up by name below the label tree root. A parent with
                    // no label element hides all its children.
                    parentLabelElement = PairManagerUtils.findLabelElementByName(
                        labelTreeRoot, parentName);
                }    

                if (parentLabelElement != null)
                {
                    // Get the corresponding LabelTreeElement
                    LabelTreeElement childLabelElement = PairManagerUtils.findLabelElementByName(
                        parentLabelElement, child.getName());
                    // A child with no label element of its own is shown when its parent's label is
                    // checked or grayed. A child that has a label element is shown when that
                    // element is checked or grayed. Every other case hides the row.
                    if (childLabelElement == null)
                    {
                        // Add parents of selected elements
                        if (parentLabelElement.isChecked() || parentLabelElement.isGrayed())
                        {
                            return true;
                        }    
                    }
                    else if (childLabelElement.isChecked() || childLabelElement.isGrayed())
                    {
                        // Add selected elements.
                        return true;
                    }    
                }
            }
            return false;
        }        
    }
    
    /**
     * A comparator used for sorting by pair label.
     */
    class PairTreeViewerComparator extends ViewerComparator
    {
        LabelTreeElement labelTreeRoot;
        
        /*
         *  A pair data comparator. 
         */
        public PairTreeViewerComparator(LabelTreeElement labelRoot)
        {
            super();
            labelTreeRoot = labelRoot;
        }        
        
        /**
         * Compare two objects to determine sort order.
         * @param obj1 The first element
         * @param obj2 The second element
         * 
         * @return a negative value if the first element sorts first, a positive
         * value if the second element sorts first, otherwise 0.
         */
        public int compare (Viewer viewer, Object obj1, Object obj2)
        {
            int rc = 0;
            
            // Only support sorting if the label tree has children.
            if ((labelTreeRoot == null) || !labelTreeRoot.hasChildren())
            {
                return rc;
            }    
            
            // We should be sorting tree elements
            if (!((obj1 instanceof PairDataTreeElement) &&
                  (obj2 instanceof PairDataTreeElement)))
            {
                return rc;
            }
            
            // Get the pair data tree elements
            PairDataTreeElement pairElement1 = (PairDataTreeElement) obj1;
            PairDataTreeElement pairElement2 = (PairDataTreeElement) obj2;            

            // Get the corresponding label tree elements
            LabelTreeElement labelElement1 = PairManagerUtils.findLabelElementByName(
                    labelTreeRoot, pairElement1.getName());
            LabelTreeElement labelElement2 = PairManagerUtils.findLabelElementByName(
                    labelTreeRoot, pairElement2.getName());
            
            if ((labelElement1 != null) && (labelElement2 != null))
            {
                int label1Idx = PairManagerUtils.getIndexOfElement(labelElement1.getParent(),
                        labelElement1);
                int label2Idx = PairManagerUtils.getIndexOfElement(labelElement2.getParent(), 
                        labelElement2);

                return label1Idx - label2Idx;
            }
            // An element whose name has no label element compares equal to every other element.
            return rc;
        }        
    }    
    
    /**
     * A comparator used for sorting by pair label.
     */
    class PairViewerComparator extends ViewerComparator
    {
        List<LabelDisplayItem> labelItems;
          
        /**
         * Construct a pair data comparator.
         * @param items A list of labels to be displayed
         */
        public PairViewerComparator(List<LabelDisplayItem> items)
        {
            labelItems = items;
        }        
        
        /**
         * Compare two objects to determine sort order.
         * @param obj1 The first element
         * @param obj2 The second element
         * 
         * @return a negative value if the first element sorts first, a positive
         * value if the second element sorts first, otherwise 0.
         */
        public int compare (Viewer viewer, Object obj1, Object obj2)
        {
            int rc = 0;
            
            // Only support sorting if the label display list contains items.
            if ((labelItems == null) || labelItems.size() == 0)
            {
                return rc;
            }    
            // Works only on SamplePairRowData rows and ranks them by their label's position in
            // labelItems.
            if (!((obj1 instanceof SamplePairRowData) &&
                  (obj2 instanceof SamplePairRowData)))
            {
                return rc;
            }
            
            // Get the pair row data elements
            SamplePairRowData pairElement1 = (SamplePairRowData) obj1;
            SamplePairRowData pairElement2 = (SamplePairRowData) obj2;
            
            // Get the pair labels for the data elements
            String rowLabel1 = pairElement1.getLabel();
            String rowLabel2 = pairElement2.getLabel();
            int label1Idx = -1;
            int label2Idx = -1;
                        
            // Get the sort order based on the label list sort order.
            for (LabelDisplayItem labelItem : labelItems)
            {
                // The loop stops once both positions are known. A label missing from the list
                // keeps -1 and sorts first. With items PairNumber, Name and Score, rows Score and
                // Name give 2 - 1 = 1, so Score follows Name.
                String label = labelItem.getLabel();
                if (rowLabel1.equals(label))
                {
                    label1Idx = labelItems.indexOf(labelItem);
                }    
                else if (rowLabel2.equals(label))
                {
                    label2Idx = labelItems.indexOf(labelItem);
                }
                if ((label1Idx != -1) && (label2Idx != -1))
                {
                    break;
                }    
            }        
            return label1Idx - label2Idx;           
        }        
    }                
    
    /**
     * Content provider for the pair data tree, used by the JFace TreeViewer.
     * Delegates to the children and parent of each PairDataTreeElement.
     */
    private class PairDataTreeContentProvider implements ITreeContentProvider
    {
        /*
         * (non-Javadoc)
         * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
         */
        public Object[] getElements(Object inputElement)
        {
            // Returns the element's children as the top-level rows; the cast requires the input to
            // be a PairDataTreeElement.
            return ((PairDataTreeElement)inputElement).getChildren().toArray();            
        }

        /*
         * (non-Javadoc)
         * @see org.eclipse.jface.viewers.IContentProvider#dispose()
         */
        public void dispose()
        {
            // nothing to do here
        }

        /*
         * (non-Javadoc)
         * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
         */
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
        {
        }

        /*
         * (non-Javadoc)
         * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
         */
        public Object[] getChildren(Object parentElement)
        {
            // Children at every level come from the same method, so the whole tree is read
            // straight from each element's getChildren list.
            return getElements(parentElement);
        }

        /*
         * (non-Javadoc)
         * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
         */
        public Object getParent(Object element)
        {
            if (element == null)
            {
                return null;
            }
            // Null returns null; otherwise the element's own parent link, which lets the viewer
            // reveal and expand a row's ancestors.
            return ((PairDataTreeElement)element).getParent();
        }

        /*
         * (non-Javadoc)
         * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
         */
        public boolean hasChildren(Object element)
        {
            // An element with an empty child list shows no expand arrow.
            return ((PairDataTreeElement)element).getChildren().size() > 0;
        }                
    }    
}
