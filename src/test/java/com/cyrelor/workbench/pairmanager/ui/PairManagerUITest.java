/*
 * Drives the main window through its SWT widgets on a fresh shell for each test. Private fields
 * and methods of PairManagerUI are reached by name through the shared get, set and call helpers.
 * Mouse and key events are sent to widgets so their listeners run as on a real click or key press.
 * Most tests open a workbook built from the shared header and pairs, then check the status labels,
 * the data tree, which buttons are enabled and the model's match values. Dialogs are answered
 * ahead of time through the answer helper, which is given a list that then holds the dialog's
 * texts.
 */
package com.cyrelor.workbench.pairmanager.ui;

import static com.cyrelor.workbench.pairmanager.TestSupport.*;
import static org.junit.Assert.*;

import com.cyrelor.workbench.pairmanager.PairManager;
import com.cyrelor.workbench.pairmanager.PairManagerConstants;
import com.cyrelor.workbench.pairmanager.PairManagerConstants.Match;
import com.cyrelor.workbench.pairmanager.PairManagerException;
import com.cyrelor.workbench.pairmanager.PairManagerImages;
import com.cyrelor.workbench.pairmanager.model.PairManagerModelManager;
import com.cyrelor.workbench.pairmanager.model.SamplePairModel;
import com.cyrelor.workbench.pairmanager.resources.LabelTreeElement;
import com.cyrelor.workbench.pairmanager.resources.PairManagerExporter;
import com.cyrelor.workbench.pairmanager.resources.PairManagerExporterFactory;
import com.cyrelor.workbench.pairmanager.util.NativeBrowserLaunch;
import com.cyrelor.workbench.pairmanager.util.PairManagerUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The jobs of the main window, driven through its widgets.
 */
public class PairManagerUITest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Display display;
    private Shell shell;
    private PairManagerUI ui;

    /**
     * Each test gets a new shell with the PairManager and then the UI initialised on it; the shell
     * is packed and opened so its widgets receive the events sent to them.
     */
    @Before
    public void setUp() throws Exception
    {
        display = display();
        shell = new Shell(display);
        new PairManager().init(shell);
        ui = new PairManagerUI();
        ui.init(shell);
        shell.pack();
        shell.open();
    }

    @After
    public void tearDown()
    {
        // Disposing the shell also disposes every widget the UI created on it.
        shell.dispose();
    }

    /** What the Open handler does once its file dialog has returned the file. */
    @SuppressWarnings("unchecked")
    private void open(File file) throws Exception
    {
        // Replays the Open handler's steps in order. buildLabelsToDisplay must run before
        // labelsToDisplay is read for the label tree, and handleDisplayMatchTypeChanged comes last
        // so the first pair is shown with the new sorter and filter.
        SamplePairModel model = PairManagerModelManager.getInstance().loadPairModel(file.getPath());
        set(ui, "pairModel", model);
        call(ui, "buildLabelsToDisplay");
        LabelTreeElement labelTree = PairManagerUtils.buildLabelTree((List<LabelDisplayItem>) get(ui, "labelsToDisplay"));
        set(ui, "labelDisplayTree", labelTree);
        call(ui, "updateViewerSorterAndFilter", labelTree);
        call(ui, "handleDisplayMatchTypeChanged");
    }

    private File openStandardWorkbook() throws Exception
    {
        // Per the status checks below, the standard workbook holds three pairs.
        File file = write(workbook(HEADER, PAIRS), folder.newFile("pairs.xls"));
        open(file);
        return file;
    }

    private Control widget(String name) throws Exception
    {
        return (Control) get(ui, name);
    }

    private void press(String buttonName) throws Exception
    {
        // Both halves of a left-button click are sent, as a user's click would produce them.
        send(widget(buttonName), SWT.MouseDown, 1, (char) 0, 0);
        send(widget(buttonName), SWT.MouseUp, 1, (char) 0, 0);
    }

    private void key(char character, int keyCode) throws Exception
    {
        // Keys go to the data tree, e.g. 'n' with keyCode 'n' for No, or character 0 with
        // SWT.ARROW_RIGHT to move on.
        send(widget("pairDataTree"), SWT.KeyDown, 0, character, keyCode);
    }

    private String status() throws Exception
    {
        // Joins the match status and the current pair text with " / ", so a window showing no pair
        // reads " / ".
        return ((Label) widget("matchStatusLabel")).getText() + " / " + ((Label) widget("currentPairLabel")).getText();
    }

    private Match match(int pairIndex) throws Exception
    {
        // Reads the model directly, so the index is the pair's position in the full list whatever
        // filter is active.
        return ((SamplePairModel) get(ui, "pairModel")).getPairList().get(pairIndex).getMatch();
    }

    private void filter(int index) throws Exception
    {
        Combo combo = (Combo) widget("filterCombo");
        // Combo.select fires no Selection event, so the listeners are notified by hand.
        combo.select(index);
        combo.notifyListeners(SWT.Selection, null);
    }

    @Test
    public void startShowsAnEmptyWindowWithItsImagesAndMessages() throws Exception
    {
        assertTrue(widget("openButton").isEnabled());
        for (String name : new String[] { "saveButton", "addLabelsButton", "filterCombo", "yesButton", "noButton",
                "maybeButton", "previousButton", "nextButton" })
        {
            assertFalse(name, widget(name).isEnabled());
        }
        assertEquals(0, ((Tree) widget("pairDataTree")).getItemCount());
        // The auto advance text is checked on the second child of the button's parent.
        assertEquals("Go to the next pair after a decision", ((Label) ((Button) widget("autoAdvanceButton"))
                .getParent().getChildren()[1]).getText());

        // Five buttons in four states each add twenty names to the ten single images;
        // getImageData(100) asks for 100% zoom and is non-null only when the resource loads.
        List<String> images = new ArrayList<String>(List.of("open", "save", "addLabel", "filter", "match",
                "title_pairManager", "ibm-logo-white", "pairmanagerMastBG", "infosphere.ico", "PairManager_splash.jpg"));
        for (String button : new String[] { "yes", "no", "maybe", "previous", "next" })
        {
            for (String state : new String[] { "normal", "hover", "down", "off" })
            {
                images.add(button + "_" + state);
            }
        }
        for (String image : images)
        {
            assertNotNull(image, PairManagerImages.getImageDescriptor(image).getImageData(100));
        }

        // Every message key that the code reads is in the bundle.
        ResourceBundle bundle = ResourceBundle.getBundle(PairManagerConstants.PAIR_MANAGER_BUNDLE_NAME);
        // Matches a quoted literal made of a capital letter, letters, a dot and then lower-case
        // letters, digits or underscores.
        Pattern keyPattern = Pattern.compile("\"([A-Z][A-Za-z]+\\.[a-z_0-9]+)\"");
        // Files.walk resolves src/main/java against the working directory, so this check needs the
        // test to run from the project root; try-with-resources closes the directory stream.
        try (Stream<Path> sources = Files.walk(Paths.get("src/main/java")))
        {
            // Casting the stream's iterator method to Iterable lets a for-each loop run over the
            // stream.
            for (Path source : (Iterable<Path>) sources.filter(Files::isRegularFile)::iterator)
            {
                Matcher matcher = keyPattern.matcher(new String(Files.readAllBytes(source), "UTF-8"));
                while (matcher.find())
                {
                    assertTrue(matcher.group(1), bundle.containsKey(matcher.group(1)));
                }
            }
        }
    }

    @Test
    public void openShowsTheFirstPairGroupedAndHighlighted() throws Exception
    {
        openStandardWorkbook();
        assertEquals("Same: Undecided / Pair 1 of 3", status());

        Tree tree = (Tree) widget("pairDataTree");
        List<String> rows = new ArrayList<String>();
        for (TreeItem item : tree.getItems())
        {
            rows.add(item.getText(0));
        }
        // Top-level rows run from Score to Phone. Name has child rows, and columns 1 and 2 hold
        // the two members' values.
        assertEquals(List.of("Score", "memrecno", "Source", "Name", "Phone"), rows);
        TreeItem name = tree.getItem(3);
        assertEquals("given", name.getItem(0).getText(0));
        assertEquals("Lee", name.getItem(1).getText(1));
        assertEquals("Leigh", name.getItem(1).getText(2));
        // Column 2 of the given row has the match background, while the row with Lee against Leigh
        // does not.
        assertEquals(PairManager.getColor(PairManagerConstants.COLOR_MATCH_BACK), name.getItem(0).getBackground(2));
        assertNotEquals(PairManager.getColor(PairManagerConstants.COLOR_MATCH_BACK), name.getItem(1).getBackground(2));
        assertTrue(widget("saveButton").isEnabled());
        // On the first of three pairs, Previous is off and Next is on.
        assertFalse(widget("previousButton").isEnabled());
        assertTrue(widget("nextButton").isEnabled());

        // The errors the Open handler shows.
        assertOpenError(new File(folder.getRoot(), "missing.xls").getPath(), "does not exist");
        assertOpenError(folder.getRoot().getPath(), "is a directory");
        // A sheet with the single label Pair? and no rows is refused, with the message starting
        // with the file it came from.
        File malformed = write(workbook(new Object[] { "Pair?" }, new Object[0][]), folder.newFile("bad.xls"));
        try
        {
            PairManagerModelManager.getInstance().loadPairModel(malformed.getPath());
            fail();
        }
        catch (Exception e)
        {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Unable to read the sample pair sheet of " + malformed));
        }
    }

    private void assertOpenError(String fileName, String expected) throws Exception
    {
        try
        {
            call(ui, "verifyFileNameForOpen", fileName);
            fail();
        }
        catch (InvocationTargetException e)
        {
            assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains(expected));
        }
    }

    @Test
    public void decideWithButtonsKeysAndSpace() throws Exception
    {
        openStandardWorkbook();
        // With auto advance on from the start, Yes moves to pair 2, so the status shows that
        // pair's undecided state.
        press("yesButton");
        assertEquals(Match.YES, match(0));
        assertEquals("Same: Undecided / Pair 2 of 3", status());

        key('n', 'n');
        assertEquals(Match.NO, match(1));
        assertEquals("Same: Undecided / Pair 3 of 3", status());

        // On the last pair there is no next pair, so after space is pressed and released on Maybe
        // the status stays 3 of 3 and shows Maybe.
        send(widget("maybeButton"), SWT.KeyDown, 0, ' ', ' ');
        send(widget("maybeButton"), SWT.KeyUp, 0, ' ', ' ');
        assertEquals(Match.MAYBE, match(2));
        assertEquals("Same: Maybe / Pair 3 of 3", status());
    }

    @Test
    public void navigateWithButtonsAndArrowKeys() throws Exception
    {
        openStandardWorkbook();
        press("nextButton");
        assertEquals("Same: Undecided / Pair 2 of 3", status());
        key((char) 0, SWT.ARROW_RIGHT);
        assertEquals("Same: Undecided / Pair 3 of 3", status());
        // On the last pair Next is off, and after going back to the first pair Previous is off.
        assertFalse(widget("nextButton").isEnabled());

        key((char) 0, SWT.ARROW_LEFT);
        press("previousButton");
        assertEquals("Same: Undecided / Pair 1 of 3", status());
        assertFalse(widget("previousButton").isEnabled());
    }

    @Test
    public void filterCountsWithinTheDecisionAndForcesAutoAdvance() throws Exception
    {
        openStandardWorkbook();
        press("nextButton");
        press("yesButton");

        // Going by the statuses, index 1 shows only Yes pairs. Here that is pair 2 alone, and
        // while it applies auto advance is forced on and greyed out.
        filter(1);
        assertEquals("Same: Yes / Pair 1 of 1", status());
        Button autoAdvance = (Button) widget("autoAdvanceButton");
        assertTrue(autoAdvance.getSelection());
        assertFalse(autoAdvance.isEnabled());

        // Index 4 leaves pairs 1 and 3, which are undecided. Maybe on pair 1 drops it from the
        // filtered list, leaving 1 of 1, and No on pair 3 empties the list.
        filter(4);
        assertEquals("Same: Undecided / Pair 1 of 2", status());
        press("maybeButton");
        assertEquals(Match.MAYBE, match(0));
        assertEquals("Same: Undecided / Pair 1 of 1", status());
        press("noButton");
        assertEquals(0, ((Tree) widget("pairDataTree")).getItemCount());
        assertFalse(widget("yesButton").isEnabled());

        // Opening a workbook with no pairs of the filter's decision shows no pair.
        filter(1);
        assertEquals("Same: Yes / Pair 1 of 1", status());
        // Open answers the unsaved-decisions prompt, and chooseFile supplies the file dialog's
        // result. A MouseUp alone starts the Open handler, and the new workbook has no Yes pair,
        // so nothing is shown.
        answer(display, "Open", new ArrayList<String>());
        chooseFile(display, write(workbook(HEADER, PAIRS), folder.newFile("undecided.xls")).getPath());
        send(widget("openButton"), SWT.MouseUp, 1, (char) 0, 0);
        assertEquals("Pair Manager - undecided.xls", shell.getText());
        assertEquals(0, ((Tree) widget("pairDataTree")).getItemCount());
        assertFalse(widget("yesButton").isEnabled());
        assertEquals(" / ", status());
    }

    @Test
    public void autoAdvanceOffKeepsThePair() throws Exception
    {
        openStandardWorkbook();
        Button autoAdvance = (Button) widget("autoAdvanceButton");
        autoAdvance.setSelection(false);
        // setSelection fires no Selection event, so the listener is notified by hand to turn auto
        // advance off.
        autoAdvance.notifyListeners(SWT.Selection, null);
        press("yesButton");
        assertEquals("Same: Yes / Pair 1 of 3", status());
    }

    @Test
    public void saveWritesTheDecisions() throws Exception
    {
        openStandardWorkbook();
        press("noButton");

        // What the Save handler does with the name its file dialog returns.
        String target = (String) call(ui, "verifyFileNameForSave", new File(folder.getRoot(), "decided").getPath());
        assertTrue(target.endsWith("decided.xls"));
        PairManagerExporter exporter = PairManagerExporterFactory.getInstance().getExporterInstance("excel");
        exporter.initialize((SamplePairModel) get(ui, "pairModel"), target);
        exporter.export();

        HSSFSheet sheet = new HSSFWorkbook(new FileInputStream(target)).getSheetAt(0);
        // The decision goes on the first member's row (sheet row 1), and row 2, the second member,
        // stays empty; reloading the file gives No back.
        assertEquals("No", sheet.getRow(1).getCell(0).getStringCellValue());
        assertEquals("", sheet.getRow(2).getCell(0).getStringCellValue());
        assertEquals(Match.NO, PairManagerModelManager.getInstance().loadPairModel(target).getPairList().get(0).getMatch());

        // A target in a directory that does not exist makes export throw IOException.
        exporter.initialize((SamplePairModel) get(ui, "pairModel"), folder.getRoot().getPath() + "/no/such/dir.xls");
        try
        {
            exporter.export();
            fail();
        }
        catch (IOException e)
        {
            // shown by the Save handler in its error dialog
        }

        // A pair that can't be written leaves the existing file as it was.
        ((SamplePairModel) get(ui, "pairModel")).getPairList().get(0).getMemberData(0).setRowIndex(99);
        exporter.initialize((SamplePairModel) get(ui, "pairModel"), target);
        try
        {
            exporter.export();
            fail();
        }
        catch (PairManagerException e)
        {
            // shown by the Save handler in its error dialog
        }
        assertEquals("No", new HSSFWorkbook(new FileInputStream(target)).getSheetAt(0).getRow(1).getCell(0).getStringCellValue());
    }

    @Test
    public void unsavedDecisionsArePromptedFor() throws Exception
    {
        openStandardWorkbook();
        // Before any decision, shutdown returns true without a prompt. After Yes, Cancel makes it
        // return false and Close makes it return true.
        assertTrue(ui.handleApplicationShutdown(shell));
        press("yesButton");

        List<String> texts = new ArrayList<String>();
        answer(display, "Cancel", texts);
        assertFalse(ui.handleApplicationShutdown(shell));
        assertTrue(texts.containsAll(List.of("Save", "Close", "Cancel", "Unsaved Decisions")));

        answer(display, "Close", new ArrayList<String>());
        assertTrue(ui.handleApplicationShutdown(shell));

        // A click on Open asks Open/Save/Cancel first; Cancel leaves the file open.
        texts.clear();
        answer(display, "Cancel", texts);
        send(widget("openButton"), SWT.MouseUp, 1, (char) 0, 0);
        assertTrue(texts.containsAll(List.of("Open", "Save", "Cancel")));
        assertTrue(texts.toString(), texts.stream().anyMatch(text -> text.startsWith("The decisions made in this file have not been saved. Open")));
        assertEquals("Same: Undecided / Pair 2 of 3", status());
    }

    @Test
    public void helpReportsAMissingPageOrBrowser() throws Exception
    {
        // The default locale is restored in finally so the made-up xx_YY locale never reaches
        // other tests. The expected help path is built from that locale's string.
        Locale locale = Locale.getDefault();
        List<String> texts = new ArrayList<String>();
        try
        {
            Locale.setDefault(new Locale("xx", "YY"));
            answer(display, "OK", texts);
            ui.handleLaunchBrowser(shell);
        }
        finally
        {
            Locale.setDefault(locale);
        }
        String path = "doc" + File.separator + "xx_YY" + File.separator + "pairmanagerhelp.html";
        assertTrue(texts.toString(), texts.contains("The help file " + path + " does not exist."));

        try
        {
            // A URL with an unknown scheme makes openURL throw IOException.
            NativeBrowserLaunch.openURL(shell, "pairmanager-no-such-scheme:help");
            fail();
        }
        catch (IOException e)
        {
            // reported by the Help handler as help_file_open_error
        }
    }
}
