/*
 * Drives AddLabelsDialog on a label tree built from five LabelDisplayItems, by setting tree items
 * and sending Selection events directly instead of real input. It checks that checkboxes start
 * from each item's displayed flag and that an attribute grays when only some of its fields are
 * checked. It also checks that Move Up and Move Down reorder the LabelTreeElement model itself,
 * and that Uncheck All disables OK until Check All. The same root object is expected back from
 * getLabelTree after OK.
 */
package com.cyrelor.workbench.pairmanager.resources;

import static com.cyrelor.workbench.pairmanager.TestSupport.*;
import static org.junit.Assert.*;

import com.cyrelor.workbench.pairmanager.PairManager;
import com.cyrelor.workbench.pairmanager.ui.LabelDisplayItem;
import com.cyrelor.workbench.pairmanager.util.PairManagerUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Choosing and ordering the labels shown.
 */
public class AddLabelsDialogTest
{
    /**
     * Each test gets its own shell with a PairManager initialised on it, and disposes it
     * afterwards, which also disposes the dialog's child shell.
     */
    private Shell shell;

    @Before
    public void setUp() throws Exception
    {
        shell = new Shell(display());
        new PairManager().init(shell);
    }

    @After
    public void tearDown()
    {
        shell.dispose();
    }

    /**
     * Returns the first control of the type in depth-first order. A non-null text is compared by
     * casting to Button, so it works only for Button types; an AssertionError naming the text is
     * thrown when nothing is found.
     */
    private static <T> T find(Shell dialogShell, Class<T> type, String text)
    {
        List<Control> controls = new ArrayList<Control>();
        collect(dialogShell, controls);
        for (Control control : controls)
        {
            if (type.isInstance(control) && ((text == null) || text.equals(((Button) control).getText())))
            {
                return type.cast(control);
            }
        }
        throw new AssertionError(text);
    }

    private static void click(Shell dialogShell, String text)
    {
        // Notifying Selection runs the button's listeners without a real click, even when the
        // button is disabled.
        find(dialogShell, Button.class, text).notifyListeners(SWT.Selection, new Event());
    }

    /**
     * Reads names from the model's children, which the move buttons reorder, rather than from the
     * tree items.
     */
    private static List<String> names(LabelTreeElement parent)
    {
        List<String> names = new ArrayList<String>();
        for (LabelTreeElement child : parent.getChildren())
        {
            names.add(child.getName());
        }
        return names;
    }

    @Test
    public void checkGrayCheckAllAndReorderLabels() throws Exception
    {
        // Pair number starts hidden and the rest are shown. Name|given and Name|family are
        // expected to fold into one Name element, which gives four top-level items: Pair number,
        // Score, Name and Phone.
        LabelTreeElement root = PairManagerUtils.buildLabelTree(List.of(new LabelDisplayItem("Pair number", false),
                new LabelDisplayItem("Score", true), new LabelDisplayItem("Name|given", true),
                new LabelDisplayItem("Name|family", true), new LabelDisplayItem("Phone", true)));
        AddLabelsDialog dialog = new AddLabelsDialog(shell, root);
        dialog.setBlockOnOpen(false);
        dialog.open();
        Shell dialogShell = dialog.getShell();
        Tree tree = find(dialogShell, Tree.class, null);
        TreeItem name = tree.getItem(2);
        LabelTreeElement nameElement = root.getChildren().get(2);
        assertFalse(tree.getItem(0).getChecked());
        assertEquals(List.of("given", "family"), names(nameElement));

        // Unchecking one field grays its attribute; checking it again checks the attribute.
        TreeItem family = name.getItem(1);
        family.setChecked(false);
        // setChecked fires no event, so the checkbox change is sent by hand with detail CHECK, as
        // the tree would send it.
        Event check = new Event();
        check.item = family;
        check.detail = SWT.CHECK;
        tree.notifyListeners(SWT.Selection, check);
        assertTrue(nameElement.isGrayed());
        assertTrue(name.getGrayed());
        family.setChecked(true);
        tree.notifyListeners(SWT.Selection, check);
        assertTrue(nameElement.isChecked());
        assertFalse(name.getGrayed());

        // Move Phone up above Name, then Score down below Phone.
        select(tree, tree.getItem(3));
        // Phone, at index 3, moves above Name; next, Score, at index 1, moves below Phone.
        click(dialogShell, "Move Up");
        assertEquals(List.of("Pair number", "Score", "Phone", "Name"), names(root));
        select(tree, tree.getItem(1));
        click(dialogShell, "Move Down");
        assertEquals(List.of("Pair number", "Phone", "Score", "Name"), names(root));

        // With nothing checked, OK is expected to be disabled, and the fields inside Name are
        // unchecked as well.
        click(dialogShell, "Uncheck All");
        assertFalse(find(dialogShell, Button.class, "OK").isEnabled());
        assertFalse(nameElement.getChildren().get(0).isChecked());
        click(dialogShell, "Check All");
        assertTrue(find(dialogShell, Button.class, "OK").isEnabled());
        assertTrue(root.getChildren().get(0).isChecked());

        click(dialogShell, "OK");
        // 0 is Window.OK.
        assertEquals(0, dialog.getReturnCode());
        assertSame(root, dialog.getLabelTree());
    }

    /**
     * setSelection sends no Selection event, so the event the dialog listens for is sent
     * explicitly.
     */
    private static void select(Tree tree, TreeItem item)
    {
        tree.setSelection(item);
        Event event = new Event();
        event.item = item;
        tree.notifyListeners(SWT.Selection, event);
    }
}
