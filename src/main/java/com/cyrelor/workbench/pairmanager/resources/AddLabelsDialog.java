/*
 * Shows a resizable modal dialog where the user checks, unchecks and reorders the labels of a
 * LabelTreeElement tree, displayed in a checkbox tree. The dialog edits that tree in place. Check
 * events update the elements' checked and grayed flags, the up and down buttons swap elements
 * within their parent's child list, and processLabelItems then copies the model flags onto the
 * viewer. labelSelection holds the current selection and drives updateButtons, which sets the move
 * buttons and enables OK only while the viewer reports a checked item. Callers read the result
 * back through getLabelTree.
 */
package com.cyrelor.workbench.pairmanager.resources;

import com.cyrelor.workbench.pairmanager.PairManagerImages;
import com.cyrelor.workbench.pairmanager.PairManagerMessages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class AddLabelsDialog extends Dialog {

	private Button downButton;
	private Button upButton;
	private Button okButton;
	private Button cancelButton;
	private Button checkAllButton;
	private Button uncheckAllButton;
	private CheckboxTreeViewer labelTreeViewer;

	/**
	 * The tree being edited. Its root is the viewer input but is not itself displayed, and every
	 * check or move made in the dialog is written into it directly.
	 */
	private LabelTreeElement labelTreeRoot;

	/**
	 * Kept so centerDialog can place the dialog over this shell.
	 */
	private Shell parentShell;

	/**
	 * Null until the user selects or checks an item. The move buttons stay disabled while it is
	 * null or empty, or while it holds more than one element.
	 */
	private IStructuredSelection labelSelection = null;

	private static final String FIELD_LABELS = PairManagerMessages.getString("AddLabelsDialog.field_label");
	private static final String DIALOG_TITLE = PairManagerMessages.getString("AddLabelsDialog.shell_title");
	private static final String UP_BUTTON = PairManagerMessages.getString("AddLabelsDialog.move_up_label");
	private static final String DOWN_BUTTON = PairManagerMessages.getString("AddLabelsDialog.move_down_label");
	private static final String CHECK_ALL_BUTTON = PairManagerMessages.getString("AddLabelsDialog.check_all_label");
	private static final String UNCHECK_ALL_BUTTON = PairManagerMessages.getString("AddLabelsDialog.uncheck_all_label");

	public AddLabelsDialog(Shell parentShell, LabelTreeElement labelRoot) {
		super(parentShell);
		// Adds SWT.RESIZE to the inherited style; the FormLayout attachments in createDialogArea
		// let the tree grow with the dialog.
		super.setShellStyle(super.getShellStyle() | SWT.RESIZE);
		this.parentShell = parentShell;
		this.labelTreeRoot = labelRoot;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(DIALOG_TITLE);
		shell.setImage(PairManagerImages.getImage("infosphere.ico"));
		centerDialog(shell);
	}

	/**
	 * Centers on the parent shell. For a parent at x=100 with width 800 and a dialog 400 wide, x =
	 * 100 + (800 - 400) / 2 = 300; a dialog larger than its parent gets a negative offset and
	 * starts left of or above it.
	 */
	private void centerDialog(Shell shell) {
		Rectangle bounds = parentShell.getBounds();
		Rectangle rect = shell.getBounds();

		int x = bounds.x + (bounds.width - rect.width) / 2;
		int y = bounds.y + (bounds.height - rect.height) / 2;
		shell.setLocation(x, y);
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		parent.setBackgroundImage(PairManagerImages.getImage("pairmanagerMastBG"));
		// INHERIT_DEFAULT lets child composites and labels without their own background draw over
		// this image, which is why the info text below is set to white.
		parent.setBackgroundMode(SWT.INHERIT_DEFAULT);

		Composite mainComposite = (Composite) super.createDialogArea(parent);
		FormLayout mainLayout = new FormLayout();
		mainLayout.marginLeft = 10;
		mainLayout.marginRight = 10;
		mainLayout.marginTop = 10;
		mainLayout.marginBottom = 10;
		mainComposite.setLayout(mainLayout);

		Composite bannerComposite = new Composite(mainComposite, SWT.NONE);
		FormLayout bannerLayout = new FormLayout();
		bannerComposite.setLayout(bannerLayout);

		Label bannerLabel = new Label(bannerComposite, SWT.NONE);
		Image bannerImage = PairManagerImages.getImage("title_pairManager");
		bannerLabel.setImage(bannerImage);

		Label ibmLabel = new Label(bannerComposite, SWT.NONE);
		Image ibmImage = PairManagerImages.getImage("ibm-logo-white");
		ibmLabel.setImage(ibmImage);

		// The banner image is pinned to the left edge and the second image to the right edge, both
		// stretched to the banner's full height.
		FormData bannerdata = new FormData();
		bannerdata.left = new FormAttachment(0, 0);
		bannerdata.top = new FormAttachment(0, 0);
		bannerdata.bottom = new FormAttachment(100, 0);
		bannerLabel.setLayoutData(bannerdata);

		bannerdata = new FormData();
		bannerdata.top = new FormAttachment(0, 0);
		bannerdata.bottom = new FormAttachment(100, 0);
		bannerdata.right = new FormAttachment(100, 0);
		ibmLabel.setLayoutData(bannerdata);

		Composite infoComposite = new Composite(mainComposite, SWT.NONE);
		FormLayout infoLayout = new FormLayout();
		infoLayout.marginHeight = 10;
		infoComposite.setLayout(infoLayout);

		Label infoLabel = new Label(infoComposite, SWT.WRAP);
		infoLabel.setText(PairManagerMessages.getString("AddLabelsDialog.info_label"));
		infoLabel.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));

		Composite tableGroup = new Composite(mainComposite, SWT.NONE);
		FormLayout tableLayout = new FormLayout();
		tableGroup.setLayout(tableLayout);

		Composite treeComposite = new Composite(tableGroup, SWT.NONE);
		createTreeSection(treeComposite);

		Composite buttonComposite = new Composite(tableGroup, SWT.NONE);
		RowLayout buttonLayout = new RowLayout(SWT.VERTICAL);
		buttonLayout.spacing = 10;
		buttonLayout.marginTop = 0;
		buttonLayout.fill = true;
		buttonComposite.setLayout(buttonLayout);
		createTableButtons(buttonComposite);

		// Stacks banner, info text and tree group top to bottom with 10 pixel gaps. Only the tree
		// group is tied to the bottom, so it takes all extra height when the dialog is resized.
		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		bannerComposite.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(bannerComposite, 10);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		infoComposite.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(infoComposite, 10);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.bottom = new FormAttachment(100, 0);
		tableGroup.setLayoutData(data);

		// The tree's right edge sits 10 pixels left of the button column, which is pinned to the
		// right, so the tree takes all remaining width.
		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(buttonComposite, -10, SWT.LEFT);
		data.bottom = new FormAttachment(100, 0);
		treeComposite.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.bottom = new FormAttachment(100, 0);
		buttonComposite.setLayoutData(data);

		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.horizontalSpan = 1;
		mainComposite.setLayoutData(gd);

		return mainComposite;
	}

	/**
	 * fill makes the four vertically stacked buttons share one width. Check all and uncheck all
	 * are always enabled, while up and down get their state from updateButtons.
	 */
	private void createTableButtons(Composite parent) {
		upButton = new Button(parent, SWT.PUSH);
		upButton.setText(UP_BUTTON);
		upButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				swap(true);
			}
		});

		downButton = new Button(parent, SWT.PUSH);
		downButton.setText(DOWN_BUTTON);
		downButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				swap(false);
			}
		});

		checkAllButton = new Button(parent, SWT.PUSH);
		checkAllButton.setText(CHECK_ALL_BUTTON);
		checkAllButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				handleCheckAllFields(true);
			}

		});
		checkAllButton.setEnabled(true);

		uncheckAllButton = new Button(parent, SWT.PUSH);
		uncheckAllButton.setText(UNCHECK_ALL_BUTTON);
		uncheckAllButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				handleCheckAllFields(false);
			}

		});
		uncheckAllButton.setEnabled(true);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Cancel is made the default button, so Enter cancels rather than accepts. updateButtons
		// must run here and not earlier, because it dereferences okButton, which exists only after
		// the dialog area is built.
		okButton = createButton(parent, IDialogConstants.OK_ID, PairManagerMessages.getString("PairManager.ok_label"), false);
		cancelButton = createButton(parent, IDialogConstants.CANCEL_ID, PairManagerMessages.getString("PairManager.cancel_label"), true);
		updateButtons();
	}

	/**
	 * Moves the single selected element one place by swapping it with its neighbour in the
	 * parent's live child list, so the model order itself changes. refresh then shows the new
	 * order. For children [A, B, C] with B selected, up gives [B, A, C] and down gives [A, C, B].
	 * At either end of the list the index test skips the swap. A selection of several elements
	 * moves nothing.
	 */
	private void swap(boolean up) {

		if (labelSelection == null)
			return;

		if (labelSelection.size() == 1) {

			if (up) {
				LabelTreeElement labelElement = (LabelTreeElement) labelSelection.getFirstElement();
				LabelTreeElement parentElement = labelElement.getParent();
				List<LabelTreeElement> children = parentElement.getChildren();
				int index = children.indexOf(labelElement);

				if (index > 0) {

					LabelTreeElement previousElement = children.get(index - 1);
					// since we store our information in a List (vs Array) we simply set this position with the object
					// in the position above, so we're really just swapping the LabelTreeElements
					children.set(index - 1, labelElement);
					children.set(index, previousElement);
				}

				// Reapplies the same selection so the moved element stays selected after the
				// refresh.
				labelTreeViewer.setSelection(labelSelection);
			} else {
				LabelTreeElement labelElement = (LabelTreeElement) labelSelection.getFirstElement();
				LabelTreeElement parentElement = labelElement.getParent();
				List<LabelTreeElement> children = parentElement.getChildren();
				int index = children.indexOf(labelElement);

				if (index < children.size() - 1) {
					LabelTreeElement nextElement = children.get(index + 1);
					// since we store our information in a List (vs Array) we simply set this position with the object
					// in the position below, so we're really just swapping the LabelTreeElements
					children.set(index + 1, labelElement);
					children.set(index, nextElement);
				}
				labelTreeViewer.setSelection(labelSelection);
			}
		}
		// updateButtons then recomputes up and down from the new index; for example, up becomes
		// disabled once the element reaches index 0.
		labelTreeViewer.refresh(true);
		updateButtons();
	}

	/**
	 * Called from the check-state listener. It makes the toggled element the current selection and
	 * pushes the new state to all of its descendants. It then recomputes only the direct parent of
	 * that element, without re-evaluating higher ancestors here, and finally copies the whole
	 * model onto the viewer.
	 */
	protected void handleCheckStateChanged(CheckStateChangedEvent event) {
		List<LabelTreeElement> parents = new ArrayList<LabelTreeElement>();

		// The selection holds just the toggled element, so the loop below runs once and parents
		// ends with a single entry, which is the hidden root for a top-level item.
		labelSelection = new StructuredSelection(event.getElement());

		// the item has been checked or unchecked, therefore all of its underlying children need
		// to get the same state
		for(Iterator labelIter = labelSelection.iterator(); labelIter.hasNext(); ) {
			LabelTreeElement labelElement = (LabelTreeElement) labelIter.next();

			labelElement.setChecked(event.getChecked(), true);

			// we will need to know who the parent element is for all of the checked/unchecked
			// elements so we can figure out what the parent should be checked at
			if (!parents.contains(labelElement.getParent())) {
				parents.add(labelElement.getParent());
			}
		}

		// Go through the parents of all elements which were checked/unchecked and apply the correct checking
		// rules to them.
		for(LabelTreeElement parent : parents) {
			List<LabelTreeElement> children = parent.getChildren();
			boolean oneChildChecked = false;
			boolean oneChildUnchecked = false;

			for(LabelTreeElement child : children) {
				if (child.isChecked()) {
					oneChildChecked = true;
				} else {
					oneChildUnchecked = true;
				}
			}
			// this if block contains the logic rules for successfully checking/graying/and unchecking the parents
			if (parent.isChecked() && oneChildUnchecked) {
				// one of my children is unchecked, so I need to be grayed/unchecked
				parent.setChecked(false, false);
				parent.setGrayed(true);
			} else if (parent.isChecked() && !oneChildChecked) {
				// no children are checked anymore, so I need to be unchecked
				parent.setChecked(false, false);
				parent.setGrayed(false);
			} else if (!parent.isChecked() && oneChildChecked) {
				// one of my children is checked, so I need to be grayed
				parent.setGrayed(true);
			}

			// Handles the two ways out of the gray state: with no checked child the gray is
			// dropped, leaving the parent unchecked; with no unchecked child the parent becomes
			// fully checked.
			if (parent.isGrayed() && !oneChildChecked) {
				// no children are checked anymore, so I need to be unchecked
				parent.setGrayed(false);
			} else if (parent.isGrayed() && !oneChildUnchecked) {
				// all of my children are checked, so I need to be checked and not grayed
				parent.setChecked(true, false);
			}
		}

		// The viewer only toggled the clicked item itself, so the whole tree is resynced to show
		// the cascaded children and the recomputed parent.
		processLabelItems(labelTreeRoot);

		updateButtons();

	}

	/**
	 * Checks or unchecks every element, root included, then resyncs the viewer, reloads the tree
	 * below the input and updates the OK button.
	 */
	protected void handleCheckAllFields(boolean checkAll) {
		checkAllFields(labelTreeRoot, checkAll);
		processLabelItems(labelTreeRoot);
		labelTreeViewer.refresh(labelTreeRoot, true);
		updateButtons();
	}

	/**
	 * Recurses into the children before setting the element itself. It passes setChildren false
	 * because the recursion already reaches every descendant, and setChecked clears any gray flag
	 * on the way. An element whose child list is null is skipped entirely, but leaves hold an
	 * empty list and are still set.
	 */
	protected void checkAllFields(LabelTreeElement treeElement, boolean checkAll) {
		List<LabelTreeElement> children = treeElement.getChildren();

		if (children == null)
			return;

		for(LabelTreeElement child : children) {
			checkAllFields(child, checkAll);
		}
		treeElement.setChecked(checkAll, false);
	}

	/**
	 * Up is enabled only when the single selected element has a sibling before it, and down only
	 * when it has one after it, so an only child gets neither. OK follows the viewer rather than
	 * the model, so grayed elements that processLabelItems marks as checked also count.
	 */
	private void updateButtons() {

		if (labelSelection == null) {
			downButton.setEnabled(false);
			upButton.setEnabled(false);
		} else if (labelSelection.isEmpty()) {
			downButton.setEnabled(false);
			upButton.setEnabled(false);
		} else if(labelSelection.size() > 1) {
			downButton.setEnabled(false);
			upButton.setEnabled(false);
		} else {

			LabelTreeElement labelElement = (LabelTreeElement) labelSelection.getFirstElement();
			LabelTreeElement parentElement = labelElement.getParent();
			List<LabelTreeElement> children = parentElement.getChildren();

			if (children.size() > 1) {

				if (children.indexOf(labelElement) > 0) {
					upButton.setEnabled(true);
				} else {
					upButton.setEnabled(false);
				}

				if (children.indexOf(labelElement) < children.size() - 1) {
					downButton.setEnabled(true);
				} else {
					downButton.setEnabled(false);
				}

			} else {
				upButton.setEnabled(false);
				downButton.setEnabled(false);
			}

		}

		Object[] checkedItems = labelTreeViewer.getCheckedElements();
		if (checkedItems.length == 0) {
			okButton.setEnabled(false);
		} else {
			okButton.setEnabled(true);
		}

	}

	private void createTreeSection(Composite parent) {

		// The single column gets the tree's full width through weight 100, with a minimum of 100
		// pixels; the layout takes effect once it is set on the parent below.
		TreeColumnLayout columnLayout = new TreeColumnLayout();

		labelTreeViewer = new CheckboxTreeViewer(parent, SWT.BORDER);
		labelTreeViewer.getTree().setLinesVisible(true);

		TreeViewerColumn labelColumn = new TreeViewerColumn(labelTreeViewer, SWT.NONE);
		columnLayout.setColumnData(labelColumn.getColumn(), new ColumnWeightData(100, 100));
		labelColumn.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				// Returns an empty string for the parentless root and for any object that is not a
				// LabelTreeElement.
				if (element instanceof LabelTreeElement) {
					LabelTreeElement labelElement = (LabelTreeElement) element;

					if (labelElement.getParent() == null)
						return "";
					return labelElement.getName();
				}

				return "";
			}
		});

		labelTreeViewer.addCheckStateListener(new ICheckStateListener() {

			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {
				handleCheckStateChanged(event);

			}
		});

		labelTreeViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// Each selection change replaces labelSelection; the cast assumes the viewer
				// reports a StructuredSelection.
				labelSelection = (StructuredSelection) event.getSelection();
				updateButtons();
			}
		});

		parent.setLayout(columnLayout);

		labelTreeViewer.setContentProvider(new LabelTreeContentProvider());

		// Set before the input so that, when the tree is first built, top-level labels open to
		// show their children.
		labelTreeViewer.setAutoExpandLevel(2);
		setLabelDisplayInput(labelTreeRoot);
		labelTreeViewer.refresh(true);
	}

	/**
	 * A null root clears the viewer; otherwise the root becomes the input and its stored flags are
	 * shown at once.
	 */
	private void setLabelDisplayInput(LabelTreeElement labelTreeRoot) {

		if (labelTreeRoot == null) {
			labelTreeViewer.setInput(null);
			labelTreeViewer.refresh(true);
			return;
		}

		labelTreeViewer.setInput(labelTreeRoot);
		processLabelItems(labelTreeRoot);
		labelTreeViewer.refresh(true);
	}

	/**
	 * Copies each element's checked and grayed flags onto the viewer, children before parents. A
	 * grayed element is also marked checked in the viewer so that its box is drawn as partly
	 * selected, while its model checked flag stays false.
	 */
	public void processLabelItems(LabelTreeElement treeElement) {
		List<LabelTreeElement> children = treeElement.getChildren();

		if (children == null)
			return;

		for (LabelTreeElement child : children) {
			processLabelItems(child);
		}

		if (treeElement.isChecked()) {
			labelTreeViewer.setChecked(treeElement, true);
		} else {
			labelTreeViewer.setChecked(treeElement, false);
		}

		if (treeElement.isGrayed()) {
			labelTreeViewer.setGrayed(treeElement, true);
			labelTreeViewer.refresh(treeElement);
			labelTreeViewer.setChecked(treeElement, true);
		} else {
			labelTreeViewer.setGrayed(treeElement, false);
		}
	}

    /**
     * Returns the same root passed to the constructor, now carrying the user's check marks and
     * order, because the dialog edits it in place.
     */
    public LabelTreeElement getLabelTree() {
    	return labelTreeRoot;
    }

	/**
	 * Feeds the viewer straight from the model's children lists. getChildren reuses getElements,
	 * so the input root's children form the top level and the root itself is never shown.
	 */
	class LabelTreeContentProvider implements ITreeContentProvider {

		public void dispose() {}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}

		public Object[] getElements(Object inputElement) {
			Object[] data;
			if (inputElement instanceof LabelTreeElement) {
				data = ((LabelTreeElement) inputElement).children.toArray();
			} else {
				data = new Object[] {};
			}
			return data;
		}

		public Object[] getChildren(Object parentElement) {
			return getElements(parentElement);
		}

		public Object getParent(Object element) {

			if (element == null)
				return null;

			return ((LabelTreeElement) element).parent;
		}

		public boolean hasChildren(Object element) {
			return ((LabelTreeElement)element).children.size() > 0;
		}
	}
}
