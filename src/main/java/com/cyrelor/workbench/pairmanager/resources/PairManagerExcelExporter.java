/*
 * Writes each sample pair's match decision back into the workbook held by the pair model's
 * metadata, then saves that workbook to a file. initialize must run first, since export reads the
 * model and file name it stores. export calls updateSamplePairSheet, which finds each pair's two
 * member rows by their stored row indices through getRowFromPair and hands them to
 * updateMemberRows: the match text goes into the first row and the second row is blanked. A
 * missing row or a match cell that is neither text nor blank throws PairManagerException.
 */
package com.cyrelor.workbench.pairmanager.resources;

import com.cyrelor.workbench.pairmanager.PairManagerConstants;
import com.cyrelor.workbench.pairmanager.PairManagerException;
import com.cyrelor.workbench.pairmanager.PairManagerMessages;
import com.cyrelor.workbench.pairmanager.model.MemberData;
import com.cyrelor.workbench.pairmanager.model.SamplePair;
import com.cyrelor.workbench.pairmanager.model.SamplePairMetadata;
import com.cyrelor.workbench.pairmanager.model.SamplePairModel;
import com.cyrelor.workbench.pairmanager.util.PairManagerUtils;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class PairManagerExcelExporter implements PairManagerExporter
{
    private static final Log log = LogFactory.getLog(PairManagerExcelExporter.class);

    /**
     * Starts as the Excel key; initialize resets it to that key, so a setName made before
     * initialize is lost.
     */
    private String name = EXCEL_EXPORTER;
    private String fileName = null;
    private SamplePairModel pairModel = null;

	/**
	 * Updates the sheet before creating the output stream, so if a row lookup or cell check
	 * throws, no file is created or truncated.
	 */
	public void export() throws Exception
    {
        SamplePairMetadata pairMeta = pairModel.getPairMetadata();
        HSSFWorkbook workbook = pairMeta.getWorkbook();

        updateSamplePairSheet(pairModel);

        // FileOutputStream replaces any existing file at this path.
        FileOutputStream stream = new FileOutputStream(fileName);

        try
        {
            workbook.write(stream);
        }
        finally
        {
            // Closed in finally so the file handle is released even when the write fails.
            stream.close();
        }
	}

    /* (non-Javadoc)
     * @see com.cyrelor.workbench.pairmanager.resources.PairManagerExporter#getName()
     */
    public String getName()
    {
        return this.name;
    }

    /* (non-Javadoc)
     * @see com.cyrelor.workbench.pairmanager.resources.PairManagerExporter#initialize(com.cyrelor.workbench.pairmanager.model.SamplePairModel, java.lang.String)
     */
    public void initialize(SamplePairModel pairModel, String fileName) throws PairManagerException
    {
        this.fileName = fileName;
        this.pairModel = pairModel;
        this.name = EXCEL_EXPORTER;
    }

    /* (non-Javadoc)
     * @see com.cyrelor.workbench.pairmanager.resources.PairManagerExporter#setName(java.lang.String)
     */
    public void setName(String name)
    {
        this.name = name;
    }


    /**
     * Processes pairs in list order and stops at the first pair that throws; pairs already
     * processed stay changed in the in-memory sheet.
     */
    public void updateSamplePairSheet(SamplePairModel pairModel) throws PairManagerException
    {
        SamplePairMetadata pairMetadata = pairModel.getPairMetadata();
        HSSFSheet pairSheet = pairMetadata.getSamplePairSheet();

        List<SamplePair> pairList = pairModel.getPairList();

        for (SamplePair pair : pairList)
        {
            List<MemberData> memberData = pair.getPairList();
            MemberData member1 = memberData.get(SamplePair.PAIR_MEMBER_1);
            MemberData member2 = memberData.get(SamplePair.PAIR_MEMBER_2);

            PairManagerConstants.Match pairMatch = pair.getMatch();

            List<HSSFRow> rowList = getRowFromPair(pairSheet, pair);
            updateMemberRows(rowList, member1, member2, pairMatch);
        }
    }

    /**
     * Returns exactly two rows, member 1 then member 2, or throws; HSSFSheet.getRow gives null for
     * a row index that was never defined. For example, members at rows 5 and 6 give [row 5, row
     * 6]; if row 6 is undefined, the log reports index 6 with member 2's memrecno and the method
     * throws.
     */
    public List<HSSFRow> getRowFromPair(HSSFSheet pairSheet, SamplePair targetPair) throws PairManagerException
    {
        List<HSSFRow> rowList = new ArrayList<HSSFRow>();

        int rowIdx = targetPair.getMemberData(SamplePair.PAIR_MEMBER_1).getRowIndex();

        HSSFRow row1 = pairSheet.getRow(rowIdx);

        if (row1 != null)
        {
            rowList.add(row1);

            // rowIdx is reused, so the error below reports member 2's index rather than member
            // 1's.
            rowIdx = targetPair.getMemberData(SamplePair.PAIR_MEMBER_2).getRowIndex();

            HSSFRow row2 = pairSheet.getRow(rowIdx);

            if (row2 != null)
            {
                rowList.add(row2);
                return rowList;
            }
            else
            {
                log.error("The row index [" + rowIdx  +
                                  "] does not exist in the pair member sheet. " +
                                  "Pair ID: " + targetPair.getPairId() +
                                  ", memrecno: " + targetPair.getMemberData(SamplePair.PAIR_MEMBER_2).getMemrecno());

                throw new PairManagerException(PairManagerMessages.getString(
                        "PairManagerExcelImporter.unable_to_write_file"));
            }
        }
        else
        {
            log.error("The row index [" + rowIdx  +
                              "] does not exist in the pair member sheet. " +
                              "Pair ID: " + targetPair.getPairId() + ", memrecno: " +
                              targetPair.getMemberData(SamplePair.PAIR_MEMBER_1).getMemrecno());

            throw new PairManagerException(PairManagerMessages.getString(
                    "PairManagerExcelImporter.unable_to_write_file"));
        }
    }


    // Write the pair's match value into the first cell of the first member row
    public void updateMemberRows(List<HSSFRow> rowList, MemberData member1,
                                 MemberData member2, PairManagerConstants.Match pairMatch) throws PairManagerException
    {
        // Depends on the order from getRowFromPair: element 0 is member 1's row, which holds the
        // match, and element 1 is member 2's row.
        HSSFRow row = rowList.get(0);
        HSSFCell rowCell = row.getCell(PairManagerConstants.MATCH_CELL_INDEX);

        String matchString = PairManagerUtils.getStringFromMatch(pairMatch);

        if (rowCell != null)
        {
            // Only text or blank cells are accepted; a numeric, formula or other cell type aborts
            // the export.
            if (rowCell.getCellType() != HSSFCell.CELL_TYPE_STRING &&
                rowCell.getCellType() != HSSFCell.CELL_TYPE_BLANK)
            {
                String msg = "Invalid Sample Pair sheet. Column 0 is not a valid " +
                                "type for this data, expecting " +
                                "type HSSFCell.CELL_TYPE_STRING";
                log.error(msg);
                throw new PairManagerException(PairManagerMessages.getString(
                        "PairManagerExcelImporter.unable_to_write_file"));
            }

            String cellValue = rowCell.getRichStringCellValue().getString();

           // The cell is written only when its text differs from the match text. A cell already
           // holding the YES text for a YES pair is left alone, while an UNDECIDED pair clears it.
           if (!cellValue.equals(matchString))
           {
               // YES, NO and MAYBE all write matchString; the final branch writes empty text,
               // which matches the "" that getStringFromMatch returns for UNDECIDED or null.
               if (pairMatch == PairManagerConstants.Match.YES)
               {
                   rowCell.setCellValue(new HSSFRichTextString(matchString));
               }
               else if (pairMatch == PairManagerConstants.Match.NO)
               {
                   rowCell.setCellValue(new HSSFRichTextString(matchString));
               }
               else if (pairMatch == PairManagerConstants.Match.MAYBE)
               {
                   rowCell.setCellValue(new HSSFRichTextString(matchString));
               }
               else  // Either undecided, or null
               {
                   rowCell.setCellValue(new HSSFRichTextString());
               }
           }
        }
        else
        {
            // A missing cell is created as a text cell holding the match text, which is empty for
            // an undecided pair.
            rowCell = row.createCell(PairManagerConstants.MATCH_CELL_INDEX, HSSFCell.CELL_TYPE_STRING);
            rowCell.setCellValue(new HSSFRichTextString(matchString));
        }

        // Second member row, the first cell value should be blank
        row = rowList.get(1);
        // Member 2's match cell is cleared whatever it held and whatever its type, and is created
        // first if it is absent.
        rowCell = row.getCell(PairManagerConstants.MATCH_CELL_INDEX);

        if (rowCell == null)
        {
            rowCell = row.createCell(PairManagerConstants.MATCH_CELL_INDEX, HSSFCell.CELL_TYPE_STRING);
        }

        rowCell.setCellValue(new HSSFRichTextString());
    }
}
