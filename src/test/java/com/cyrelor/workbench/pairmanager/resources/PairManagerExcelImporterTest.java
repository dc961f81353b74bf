/*
 * Tests the Excel importer by writing small workbooks from the shared header and pair rows into a
 * temporary folder, then reading them back through the importer's command line, its importModel
 * call or the two factories. Every case that edits rows starts from a fresh copy, so no edit
 * reaches the shared arrays. Each refusal case expects a PairManagerException whose message
 * contains the reason.
 */
package com.cyrelor.workbench.pairmanager.resources;

import static com.cyrelor.workbench.pairmanager.TestSupport.*;
import static org.junit.Assert.*;

import com.cyrelor.workbench.pairmanager.PairManagerException;
import com.cyrelor.workbench.pairmanager.model.MemberData;
import com.cyrelor.workbench.pairmanager.model.SamplePairModel;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The importer's command line, its validations of the workbook, and the factories.
 */
public class PairManagerExcelImporterTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Calls the shared display() helper once before the first test; the UI tests also call it in
     * their setup.
     */
    @BeforeClass
    public static void standAlone() throws Exception
    {
        display();
    }

    /**
     * Clones each row of PAIRS. A shallow row copy is enough because the tests only replace cells,
     * so setting rows[0][0] changes the copy and never PAIRS.
     */
    private static Object[][] pairs()
    {
        Object[][] rows = new Object[PAIRS.length][];
        for (int r = 0; r < PAIRS.length; r++)
        {
            rows[r] = PAIRS[r].clone();
        }
        return rows;
    }

    @Test
    public void commandLineWritesTheDecisionsOnMember1() throws Exception
    {
        Object[][] rows = pairs();
        rows[0][0] = "Yes";
        // Index 3 is the second member of the second pair (indexes 2 and 3), yet No is expected at
        // index 2. Decisions are therefore expected only on each pair's first member, while in.xls
        // and out.xls differ only in these two cells.
        rows[3][0] = "No";
        File in = write(workbook(HEADER, rows), folder.newFile("in.xls"));
        File out = write(workbook(HEADER, pairs()), folder.newFile("out.xls"));

        PairManagerExcelImporter.main(new String[] { in.getPath(), out.getPath() });

        // Sheet row 0 holds the header, so data index r sits on sheet row r+1; cells with no
        // decision are expected to read as empty strings.
        HSSFSheet sheet = new HSSFWorkbook(new FileInputStream(out)).getSheetAt(0);
        String[] expected = { "Yes", "", "No", "", "", "" };
        for (int r = 0; r < expected.length; r++)
        {
            assertEquals("row " + (r + 1), expected[r], sheet.getRow(r + 1).getCell(0).getStringCellValue());
        }
    }

    /**
     * fail(expected) names the missing reason when the import wrongly succeeds; the message check
     * uses contains, so only the quoted part has to match.
     */
    private void assertImportFails(Object[] header, Object[][] rows, String expected) throws Exception
    {
        File file = write(workbook(header, rows), folder.newFile());
        try
        {
            new PairManagerExcelImporter(file.getPath()).importModel();
            fail(expected);
        }
        catch (PairManagerException e)
        {
            assertTrue(e.getMessage(), e.getMessage().contains(expected));
        }
    }

    @Test
    public void invalidPairSheetsAreRefusedWithTheReason() throws Exception
    {
        Object[] header = HEADER.clone();
        header[0] = "Match";
        assertImportFails(header, pairs(), "The first column label must be Same?.");

        header = HEADER.clone();
        // Going by the expected message, index 2 already holds Score, so writing it at index 8
        // gives one label to two columns.
        header[8] = "Score";
        assertImportFails(header, pairs(), "The label Score stands in both column 2 and column 8.");

        Object[][] rows = pairs();
        rows[2][2] = "35";
        assertImportFails(HEADER, rows, "Column Score must hold numbers.");

        rows = pairs();
        rows[0][0] = 1.0;
        assertImportFails(HEADER, rows, "Column 0 holds a number");

        rows = pairs();
        // Counting the header as row 1, index 3 is spreadsheet row 5, and its partner index 2 is
        // row 4. Only one of the pair's two rows gets the new pair number.
        rows[3][1] = 7;
        assertImportFails(HEADER, rows, "Rows 4 and 5 have different pair numbers.");

        rows = pairs();
        // Indexes 4 and 5 (rows 6 and 7) form the third pair and both take pair number 1, already
        // used by the first pair; the error names row 6, the clashing pair's first row.
        rows[4][1] = 1;
        rows[5][1] = 1;
        assertImportFails(HEADER, rows, "The pair number 1 in row 6 is used by another pair.");

        rows = pairs();
        // Five data rows drop index 5, spreadsheet row 7, so the third pair is left with one
        // member.
        assertImportFails(HEADER, java.util.Arrays.copyOf(rows, 5), "Row 7 is missing: each pair needs two rows.");
    }

    @Test
    public void thirdSheetValuesJoinTheirMembersFields() throws Exception
    {
        HSSFWorkbook workbook = workbook(HEADER, pairs());
        // Per the asserts, attribute and field name join as Name|given, a null field gives the
        // bare attribute, and each value is appended after the one already read from the pair
        // sheet (Ann, 555, 111).
        addSheet(workbook, "Values", new Object[][] { { "memrecno", "memseqno", "Attribute Name", "Field Name", "Value", "recstat" },
                { "101", "1", "Name", "given", "Annie", "A" },
                { "102", "2", "Phone", null, "556", "A" },
                { "201", "3", "Phone", null, "112", "A" } });
        File file = write(workbook, folder.newFile());
        SamplePairModel model = new PairManagerExcelImporter(file.getPath()).importModel();

        MemberData member101 = model.getPairList().get(0).getMemberData(0);
        MemberData member102 = model.getPairList().get(0).getMemberData(1);
        assertEquals(List.of("Ann", "Annie"), member101.getFieldValues("Name|given"));
        // Member 101 has no Phone row in Values, so it keeps only its pair-sheet value.
        assertEquals(List.of("555"), member101.getFieldValues("Phone"));
        assertEquals(List.of("555", "556"), member102.getFieldValues("Phone"));
        assertEquals(List.of("111", "112"), model.getPairList().get(1).getMemberData(0).getFieldValues("Phone"));
    }

    @Test
    public void factoriesGiveTheExcelAndRegisteredImplementations() throws Exception
    {
        assertTrue(PairManagerImporterFactory.getInstance().getImporterInstance("excel") instanceof PairManagerExcelImporter);
        assertTrue(PairManagerExporterFactory.getInstance().getExporterInstance("excel") instanceof PairManagerExcelExporter);

        PairManagerExporterFactory.getInstance().registerExporterClassName("copy", PairManagerExcelExporter.class.getName());
        assertTrue(PairManagerExporterFactory.getInstance().getExporterInstance("copy") instanceof PairManagerExcelExporter);

        // Registration takes any class name; the unknown class only fails when an instance is
        // requested, and the message names that class.
        PairManagerImporterFactory.getInstance().registerimporterClassName("missing", "com.example.NoSuchImporter");
        try
        {
            PairManagerImporterFactory.getInstance().getImporterInstance("missing");
            fail();
        }
        catch (PairManagerException e)
        {
            assertEquals("Unable to create the importer com.example.NoSuchImporter.", e.getMessage());
        }
    }
}
