/*
 * Reads a binary Excel workbook through Apache POI and builds a SamplePairModel of match-review
 * pairs from it. buildModelFromHSSF opens the file, attaches a SamplePairMetadata to the new
 * model, and then reads the sheets in a fixed order. If the multi-value attribute sheet is
 * present, it is parsed first into the memberMultiAttrValues tree, keyed by memrecno and then by
 * attribute/field label. Next the pair sheet's header row sets the column labels. Last, each two
 * consecutive data rows become one SamplePair, and each member's field values are taken from its
 * row plus any matching entries in that tree. Every validation failure is logged and surfaces as a
 * PairManagerException with a localized message, and main runs an import from the command line
 * with an optional export.
 */
package com.cyrelor.workbench.pairmanager.resources;

import com.cyrelor.workbench.pairmanager.PairManagerConstants;
import com.cyrelor.workbench.pairmanager.PairManagerException;
import com.cyrelor.workbench.pairmanager.PairManagerMessages;
import com.cyrelor.workbench.pairmanager.model.ExtendedMemberData;
import com.cyrelor.workbench.pairmanager.model.MemberData;
import com.cyrelor.workbench.pairmanager.model.SamplePair;
import com.cyrelor.workbench.pairmanager.model.SamplePairMetadata;
import com.cyrelor.workbench.pairmanager.model.SamplePairModel;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

/**
 * Implements PairManagerImporter for .xls workbooks. The file name, the last built model and the
 * attribute tree are instance fields, so every import call on one instance reads and overwrites
 * the same state.
 */
public class PairManagerExcelImporter implements PairManagerImporter
{
    /**
     * Receives validation errors with their raw English details and debug dumps of rows and cells;
     * users get the localized text through the exception.
     */
    private static final Log log = LogFactory.getLog(PairManagerExcelImporter.class);
    
	/** The name of the importer. */
	private String name = null;

	/** The name of the sample Excel file used to import the model. */
	private String fileName = null;
	
	/** The composite model. */
	private SamplePairModel pairModel = null;
	
	/**
	 * The datastructure holding all the multi-valued attribute field values
	 * indexed by memrecno.
	 */
	private TreeMap<String, LinkedHashMap<String, ArrayList<ExtendedMemberData>>> memberMultiAttrValues =
	    new TreeMap<String, LinkedHashMap<String, ArrayList<ExtendedMemberData>>>(new MemberComparator());
	
	/**
	 * PairManagerExcelImporter constructor.
	 */
	public PairManagerExcelImporter() 
	{
	}

	/**
	 * PairManagerExcelImporter constructor.
	 * @param fileName the name of the sample Excel file used to initialize the model
	 */
	public PairManagerExcelImporter(String fileName) 
	{
		// Only the file name is set here; name stays null until initialize or setName assigns it.
		this.fileName = fileName;
	}

	/* 
	 * @see com.cyrelor.workbench.pairmanager.resources.PairManagerImporter#getName()
	 */
	public String getName() 
	{
		return name;
	}

	/* 
	 * @see com.cyrelor.workbench.pairmanager.resources.PairManagerImporter#initialize(java.lang.String)
	 */
	public void initialize(String fileName) throws Exception 
	{
		// The file is not opened here; it is read later, when importModel runs.
		this.fileName = fileName;
		// EXCEL_IMPORTER is used unqualified and so comes from the implemented PairManagerImporter
		// interface.
		this.name = EXCEL_IMPORTER;
	}

	/* 
	 * @see com.cyrelor.workbench.pairmanager.resources.PairManagerImporter#setName(java.lang.String)
	 */
	public void setName(String name) 
	{
		this.name = name;
	}

	/* 
	 * @see com.cyrelor.workbench.pairmanager.resources.PairManagerImporter#importModel()
	 */
	public SamplePairModel importModel() throws PairManagerException 
	{
		// Every call reads the workbook again from the current fileName and replaces the cached
		// pairModel, even if the file was imported before. A null fileName makes the
		// FileInputStream constructor throw, and the generic catch in buildModelFromHSSF turns
		// that into a PairManagerException.
		pairModel = buildModelFromHSSF(fileName);
		return pairModel;
	}
	
	/* 
	 * @see com.cyrelor.workbench.pairmanager.resources.PairManagerImporter#importModel(java.lang.String)
	 */
	public SamplePairModel importModel(String fileName) throws PairManagerException 
	{
		// The field is assigned first because the no-argument importModel reads fileName from the
		// field, not from a parameter.
		this.fileName = fileName;
		pairModel = importModel();
		return pairModel;
	}

	/**
	 * Builds a fresh model from the named file. The order of steps matters: metadata is attached
	 * first, the attribute sheet is loaded before any member, and the header labels are loaded
	 * before the data rows, because loadMemberData reads both the labels and the attribute tree.
	 */
	protected SamplePairModel buildModelFromHSSF(String fileName) throws PairManagerException
	{
	    // This local shadows the pairModel field; the field receives the result only when
	    // importModel assigns the return value.
	    SamplePairModel pairModel = new SamplePairModel();
	    SamplePairMetadata pairMetadata = null;
	    try
		{
		    // POIFSFileSystem reads the OLE2 container and HSSFWorkbook parses the workbook stream
		    // inside it, so only the older binary .xls format can be read here.
		    POIFSFileSystem fs = new POIFSFileSystem(new FileInputStream(fileName));
		    HSSFWorkbook workbook = new HSSFWorkbook(fs);

		    // The metadata keeps the file name and workbook and must be set on the model now,
		    // because both loaders below fetch it through pairModel.getPairMetadata().
		    pairMetadata = new SamplePairMetadata(fileName, workbook);
		    pairModel.setPairMeta(pairMetadata);

		    // First sheet is sample pair data
	        HSSFSheet samplePairSheet = workbook.getSheetAt(PairManagerConstants.PAIR_SHEET_INDEX);
	        String pairSheetName = workbook.getSheetName(PairManagerConstants.PAIR_SHEET_INDEX);
	        // The pair sheet is recorded in the metadata before it is parsed, so the sheet
	        // reference is kept even though its rows are validated afterwards.
	        pairMetadata.setSamplePairSheet(pairSheetName, samplePairSheet);
	        
	        // Second sheet is count data
	        HSSFSheet countSheet = workbook.getSheetAt(PairManagerConstants.COUNT_SHEET_INDEX);
	        String countSheetName = workbook.getSheetName(PairManagerConstants.COUNT_SHEET_INDEX);
	        // The count sheet is only stored in the metadata; no rows of it are read in this
	        // class.
	        pairMetadata.setScoreCountSheet(countSheetName, countSheet);
	        
		    // If it exists and is not null, the third sheet is the multi-attribute values sheet
	        memberMultiAttrValues.clear();
	        // A sheet exists at an index only when the sheet count is greater than that index.
	        // When this test fails, the tree stays empty after the clear above, and members get
	        // only their own row values. The clear also keeps values from an earlier import on
	        // this instance out of this one.
	        if (workbook.getNumberOfSheets() > PairManagerConstants.ATTR_VALUE_SHEET_INDEX)
	        {
	            HSSFSheet multiAttrValueSheet = workbook.getSheetAt(PairManagerConstants.ATTR_VALUE_SHEET_INDEX);
	            if (multiAttrValueSheet != null)
	            {
	                // If there are additional attribute sheets the additional values need to be loaded before
	                // processing the sample pair data
	                loadMultiAttrValueSheet(multiAttrValueSheet, pairModel);
	                // The sheet is registered in the metadata only after it has parsed without an
	                // exception.
	                String multiAttrValueSheetName = workbook.getSheetName(PairManagerConstants.ATTR_VALUE_SHEET_INDEX);
	                pairMetadata.setMultiAttrValueSheet(multiAttrValueSheetName, multiAttrValueSheet);
	            }
	        }
	        
	        // Load the sample pair column labels
	        loadSamplePairColumnLabels(samplePairSheet, pairModel);
	        
	        // Load the sample pair data
	        loadSamplePairData(samplePairSheet, pairModel);
	    }
	    catch (PairManagerException pe)
		{
		    // A PairManagerException already carries a formatted, localized message, so it is
		    // rethrown as is instead of being wrapped a second time by the generic catch below.
		    throw pe;
		}
	    catch (Exception e)
	    {
	        // Any other failure, such as an I/O error, a POI parse error or a runtime exception,
	        // lands here. When it has a message, that message is logged together with the
	        // exception's cause; otherwise a generic localized text is logged with the whole
	        // exception.
	        String msg = e.getMessage();
	        if (msg != null)
	        {
	            log.error(msg, e.getCause());
	        }
	        else
	        {
	            msg = PairManagerMessages.getString("PairManagerExcelImporter.read_workbook_unknown_error");
	            log.error(msg, e);
	        }
	        // Only the message text goes into the new exception; the caught exception is not
	        // passed to it as a cause.
	        throw new PairManagerException(PairManagerMessages.format("PairManagerExcelImporter.unable_to_read_workbook", new Object[] {this.fileName, msg}));
	    }
	    
		// Reached only when every sheet was read without an exception, so the model holds all
		// validated pairs.
		return pairModel;
	}
	
	/**
	 * Reads the header row into the metadata's column label list. Each label's position in the
	 * list equals its column index, and loadMemberData depends on that when it calls
	 * labelList.get(c). Column 0 must be a string equal to the match label, ignoring case, and
	 * every later cell must be a string that does not appear earlier in the row. When the header
	 * row is absent, no labels are set.
	 */
	public void loadSamplePairColumnLabels(HSSFSheet pairSheet, SamplePairModel pairModel) throws PairManagerException
	{
	    HSSFRow sheetRow = pairSheet.getRow(PairManagerConstants.COLUMN_LABEL_ROW_INDEX);
	    
	    // Process row if it is not null
	    if (sheetRow != null)
	    {
	        // POI returns one past the last cell index here. For labels in columns 0 to 7 it
	        // returns 8, so the loop below visits columns 1 to 7.
	        int lastCellIdx = sheetRow.getLastCellNum();
	        HSSFCell rowCell = sheetRow.getCell(PairManagerConstants.MATCH_CELL_INDEX);
	        if (rowCell == null)
	        {
	            String msg = PairManagerMessages.getString("PairManagerExcelImporter.invalid_pair_sheet_no_columns");
                log.error(msg);
	            throw new PairManagerException(msg);
	        }
	        // Validate that cell (0,0) is a string cell and contains the label 'Same?'
	        if (rowCell.getCellType() != HSSFCell.CELL_TYPE_STRING)
	        {
	            // The "0" argument fills the column number in the localized message text.
	            String msg = PairManagerMessages.format("PairManagerExcelImporter.invalid_cell_type", new Object[] {"0"});
	            log.error("Invalid Sample Pair sheet. Cell [0,0] is not a valid type for a label. Expecting a type of HSSFCell.CELL_TYPE_STRING, found type '" + rowCell.getCellType() + "'.");
	            throw new PairManagerException(PairManagerMessages.format("PairManagerExcelImporter.unable_to_read_pair_sheet_error", new Object[] {fileName, msg}));
	        }
	        // The label is stored as it was typed. A header of "same?" passes the case-insensitive
	        // test below and is kept in lower case.
	        String label = rowCell.getRichStringCellValue().getString();
	        if (!label.equalsIgnoreCase(PairManagerConstants.MATCH_LABEL))
	        {
	            String msg = PairManagerMessages.getString("PairManagerExcelImporter.same_cell_label_error");
	            log.error("Invalid Sample Pair sheet. Expecting the label Same? in cell [0,0], found label '" + label + "].");
                throw new PairManagerException(PairManagerMessages.format("PairManagerExcelImporter.unable_to_read_pair_sheet_error", new Object[] {fileName, msg}));
	        }
	        // Add it to the list of column labels
	        ArrayList<String> labelList = new ArrayList<String>();
	        labelList.add(label);
	        
	        // Process the remaining sheet labels
	        for (int colIdx = 1; colIdx < lastCellIdx; ++colIdx)
	        {
	            // The cell type is checked next, so a label cell that holds a number or a formula
	            // stops the import at that column.
	            rowCell = sheetRow.getCell(colIdx);
	            // Must be a string type
	            if (rowCell.getCellType() != HSSFCell.CELL_TYPE_STRING)
		        {
		            String msg = PairManagerMessages.format("PairManagerExcelImporter.invalid_cell_type", new Object[] {colIdx});
		            log.error("Invalid Sample Pair sheet. Cell [0," + colIdx + "] is not a valid label type. Expecting a type of HSSFCell.CELL_TYPE_STRING, found type '" + rowCell.getCellType() + "'.");
		            throw new PairManagerException(PairManagerMessages.format("PairManagerExcelImporter.unable_to_read_pair_sheet_error", new Object[] {fileName, msg}));
		        }
	            // Must not be a duplicate
	            String labelName = rowCell.getRichStringCellValue().getString();
	            // contains uses String.equals, so the duplicate test is exact and case-sensitive:
	            // "Name" and "name" are both accepted as separate labels.
	            if (labelList.contains(labelName))
	            {
	                // Because list positions equal column numbers, indexOf gives the column of the
	                // earlier copy of the label. For example, "City" at columns 3 and 6 reports 3
	                // and 6.
	                String msg = PairManagerMessages.format("PairManagerExcelImporter.duplicate_cell_label_error", new Object[] {labelName, labelList.indexOf(labelName), colIdx});
		            log.error("Invalid Sample Pair sheet. Cells " + labelList.indexOf(labelName) + " and " + colIdx + " both contain the label '" + labelName + "'.");
		            throw new PairManagerException(PairManagerMessages.format("PairManagerExcelImporter.unable_to_read_pair_sheet_error", new Object[] {fileName, msg}));
	            }
	            // The stored value is the same string that was just checked against the list.
	            labelList.add(rowCell.getRichStringCellValue().getString());
	        }
	        SamplePairMetadata pairMeta = pairModel.getPairMetadata();
	        // Replaces whatever labels the metadata held before.
	        pairMeta.setColumnLabels(labelList);
	    }
	}
	
	/**
	 * Turns the data rows into pairs, two rows per pair, starting at row 1; row 0 is never read
	 * here. Both members must have the same pair id, and a pair id may appear only once in the
	 * sheet.
	 */
	public void loadSamplePairData(HSSFSheet samplePairSheet, SamplePairModel pairModel) throws PairManagerException
	{
	    // getLastRowNum is the zero-based index of the last row. With a header at row 0 and pairs
	    // in rows 1–2 and 3–4 it returns 4. The first pass reads rows 1 and 2, the second reads 3
	    // and 4, and then row = 4 ends the loop.
	    int totalRows = samplePairSheet.getLastRowNum();
	    
	    // The for statement has no update clause. Each pass advances row once for a missing first
	    // row, or twice for a pair.
	    for (int row = 0; row < totalRows; )
	    {
	        int cellCount = 0;
	        // The pre-increment moves past the previous row, so the first pass reads row 1. With
	        // an odd number of data rows, for example a last index of 5, the third pass reads row
	        // 5 and then finds row 6 null, which raises null_row_error.
	        HSSFRow sheetRow1 = samplePairSheet.getRow(++row);
	        
	        // Process row if it is not null
	        if (sheetRow1 != null)
	        {
	            // The cell count is used only in the debug log; which columns are read is decided
	            // by loadMemberData.
	            cellCount = sheetRow1.getPhysicalNumberOfCells();
	            log.debug("\nRow " + sheetRow1.getRowNum() + " has " + cellCount + " cell(s).");
	            // Process row 1
	            MemberData member1 = loadMemberData(sheetRow1, pairModel);
	            // The stored row index is zero-based; the error messages below add 1 so users see
	            // the row numbers Excel shows.
	            member1.setRowIndex(sheetRow1.getRowNum());
	            
	            // Process row 2
	            MemberData member2 = null;
	            // Once a first row is read, the very next row is its partner with no skipping. A
	            // blank row between two members is therefore an error, not a separator.
	            HSSFRow sheetRow2 = samplePairSheet.getRow(++row);
	            if (sheetRow2 != null)
	            {
	                cellCount = sheetRow2.getPhysicalNumberOfCells();
		            log.debug("\nRow " + sheetRow2.getRowNum() + " has " + cellCount + " cell(s).");
		            // Process row 2
		            member2 = loadMemberData(sheetRow2, pairModel);
		            member2.setRowIndex(sheetRow2.getRowNum());
	            }
	            else
	            {
	                // row already points at the missing row, so row + 1 is its one-based number.
	                String msg = PairManagerMessages.format("PairManagerExcelImporter.null_row_error", new Object[] {row + 1});
	                log.error(msg);
	                throw new PairManagerException(PairManagerMessages.format("PairManagerExcelImporter.unable_to_read_pair_sheet_error", new Object[] {fileName, msg}));
	            }
	            
	            // Validate that pairIds match
	            if (member1.getPairId() != member2.getPairId())
	            {
	                // Pair ids are compared as ints, after loadMemberData truncated them from the
	                // numeric cells.
	                String msg = PairManagerMessages.format("PairManagerExcelImporter.nonmatching_pairids_error", new Object[] {member1.getRowIndex() + 1, member2.getRowIndex() + 1});
	                log.error(msg);
	                throw new PairManagerException(PairManagerMessages.format("PairManagerExcelImporter.unable_to_read_pair_sheet_error", new Object[] {fileName, msg}));
	            }
	            
	            // Create the sample pair
	            List<MemberData> memberData = new ArrayList<MemberData>();
	            memberData.add(member1);
	            memberData.add(member2);
	            // The pair takes member1's id, which the check above made equal to member2's id.
	            SamplePair samplePair = new SamplePair(member1.getPairId(), memberData);
	            
	            // Add the sample pair to the model
	            if (!pairModel.pairExists(member1.getPairId()))
	            {
	                // Pair ids must be unique across the whole sheet; a second pair with the same
	                // id stops the import.
	                pairModel.addSamplePair(samplePair);
	            }
	            else
	            {
	                String msg = PairManagerMessages.format("PairManagerExcelImporter.duplicate_pair_id", new Object[] {member1.getPairId(), member1.getRowIndex() + 1});
	                log.error(msg);
	                throw new PairManagerException(PairManagerMessages.format("PairManagerExcelImporter.unable_to_read_pair_sheet_error", new Object[] {fileName, msg}));
	            }
	        }
	        else
	        {
	            // A missing first row is logged and skipped after a single increment. The next
	            // pass then pairs the following two rows, so an empty row shifts the pairing by
	            // one.
	            String msg = "Encountered a null HSSFRow at row index " + row;
                log.debug(msg);
	        }
	    }
	}
	
	/**
	 * Builds one member from a data row by reading the fixed leading columns in order: an optional
	 * match value in column 0, then pair id, score, an optional original score, memrecno, source
	 * and the more-data flag. Every column after the flag becomes a field value keyed by its
	 * header label. cellIndex moves by one per column, so whether the original score column exists
	 * shifts every later column.
	 */
	public MemberData loadMemberData(HSSFRow row, SamplePairModel pairModel) throws PairManagerException
	{
	    HSSFCell rowCell = null;
	    PairManagerConstants.Match pairMatch = PairManagerConstants.Match.UNDECIDED;
	    int pairId = 0;
	    int score = 0;
	    int originalScore = 0;
	    int memrecno = 0;
	    String sourceName = null;
	    boolean moreData = false;
	    String msg = null;
	    Map<String, List<String>> fieldMap = new HashMap<String, List<String>>();
	    MemberData memberData = null;
	    
	    // POI returns the index of the first defined cell, and one past the last, for a row.
	    int firstCellIdx = row.getFirstCellNum();
	    int lastCellIdx = row.getLastCellNum();
	    if (row == null)
	    {
	        return memberData;
	    }
	    
	    // The labels must already have been loaded by loadSamplePairColumnLabels, because field
	    // values are keyed by label position.
	    List<String> labelList = pairModel.getPairMetadata().getColumnLabels();
	    
	    int cellIndex = 0;
	    
	    // If it is 0 validate is data type is a string
        // If so convert it to a match value
	    if (firstCellIdx == 0)
	    {
	        // Column 0 is read only when it is the row's first defined cell. A row whose first
	        // cell is at column 1 keeps the UNDECIDED match value.
	        rowCell = row.getCell(cellIndex);
	        if (rowCell != null)
	        {
	            // TODO: Should this be flexible and accept other data types?
	            if (rowCell.getCellType() == HSSFCell.CELL_TYPE_STRING)
		        {
		            String matchValue = rowCell.getRichStringCellValue().getString();
		            // Only yes, no and maybe, in any letter case, change the match value. Other
		            // text, including an empty string, leaves UNDECIDED.
		            if (matchValue.equalsIgnoreCase(PairManagerConstants.YES))
		            {
		                pairMatch = PairManagerConstants.Match.YES;
		            }
		            else if (matchValue.equalsIgnoreCase(PairManagerConstants.NO))
		            {
		                pairMatch = PairManagerConstants.Match.NO;
		            }
		            else if (matchValue.equalsIgnoreCase(PairManagerConstants.MAYBE))
		            {
		                pairMatch = PairManagerConstants.Match.MAYBE;
		            }
		        }
		        else
		        {
		            // A blank cell matches none of the four types tested below, so it passes
		            // without error and leaves the match value UNDECIDED.
		            if (rowCell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC)
		            {
		                msg = PairManagerMessages.getString("PairManagerExcelImporter.column_0_found_numeric_type_error");
                        log.error("Invalid Sample Pair sheet. Reading column 0, expecting type HSSFCell.CELL_TYPE_STRING found HSSFCell.CELL_TYPE_NUMERIC");
                        throw new PairManagerException(PairManagerMessages.format("PairManagerExcelImporter.unable_to_read_pair_sheet_error", new Object[] {fileName, msg}));
		            }
		            if (rowCell.getCellType() == HSSFCell.CELL_TYPE_FORMULA)
		            {
		                msg = PairManagerMessages.getString("PairManagerExcelImporter.column_0_found_formula_type_error");
                        log.error("Invalid Sample Pair sheet. Reading column 0, expecting type HSSFCell.CELL_TYPE_STRING found HSSFCell.CELL_TYPE_FORMULA");
                        throw new PairManagerException(PairManagerMessages.format("PairManagerExcelImporter.unable_to_read_pair_sheet_error", new Object[] {fileName, msg}));
		            }
		            if (rowCell.getCellType() == HSSFCell.CELL_TYPE_BOOLEAN)
		            {
		                msg = PairManagerMessages.getString("PairManagerExcelImporter.column_0_found_boolean_type_error");
                        log.error("Invalid Sample Pair sheet. Reading column 0, expecting type HSSFCell.CELL_TYPE_STRING found HSSFCell.CELL_TYPE_BOOLEAN");
                        throw new PairManagerException(PairManagerMessages.format("PairManagerExcelImporter.unable_to_read_pair_sheet_error", new Object[] {fileName, msg}));
		            }
		            if (rowCell.getCellType() == HSSFCell.CELL_TYPE_ERROR)
		            {
		                msg = PairManagerMessages.getString("PairManagerExcelImporter.column_0_found_boolean_type_error");
                        log.error("Invalid Sample Pair sheet. Reading column 0, expecting type HSSFCell.CELL_TYPE_STRING found HSSFCell.CELL_TYPE_ERROR");
                        throw new PairManagerException(PairManagerMessages.format("PairManagerExcelImporter.unable_to_read_pair_sheet_error", new Object[] {fileName, msg}));
		            }
		        }
	        }
	    }
	    
	    // Next read and validate the pair id, score, memrecno, source and more-data columns
	    cellIndex++;
	    rowCell = row.getCell(cellIndex);
        if ((rowCell != null) && (rowCell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC))
        {
            // The cast truncates toward zero, so a numeric cell holding 12.9 gives pair id 12.
            pairId = (int) rowCell.getNumericCellValue();
        }
        else
        {
            msg = PairManagerMessages.format("PairManagerExcelImporter.column_not_numeric_type_error", new Object[] {"Pair Id"});
            log.error("Invalid Sample Pair sheet. The data type for column " + cellIndex + " (Pair Id) is not valid for this type of data, expecting type HSSFCell.CELL_TYPE_NUMERIC");
            throw new PairManagerException(PairManagerMessages.format("PairManagerExcelImporter.unable_to_read_pair_sheet_error", new Object[] {fileName, msg}));
        }
        
        cellIndex++;
        rowCell = row.getCell(cellIndex);
        if ((rowCell != null) && (rowCell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC))
        {
            score = (int) rowCell.getNumericCellValue();
            // The original score defaults to the score, so it has a value even when the sheet has
            // no original score column.
            originalScore = score;
        }
        else
        {
            msg = PairManagerMessages.format("PairManagerExcelImporter.column_not_numeric_type_error", new Object[] {"Score"});
            log.error("Invalid Sample Pair sheet. The data type for column " + cellIndex + " (Score) is not valid for this type of data, expecting type HSSFCell.CELL_TYPE_NUMERIC");
            throw new PairManagerException(PairManagerMessages.format("PairManagerExcelImporter.unable_to_read_pair_sheet_error", new Object[] {fileName, msg}));
        }
        
        // When the metadata reports an original score column, that column is consumed whether or
        // not its cell exists. For example, score is in column 2, original score in column 3 and
        // memrecno moves to column 4. A missing cell there keeps originalScore equal to score.
        if (pairModel.getPairMetadata().containsOriginalScore())
        {
            cellIndex++;
            rowCell = row.getCell(cellIndex);
            if (rowCell != null)
            {
                if (rowCell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC)
                {
                    originalScore = (int) rowCell.getNumericCellValue();
                }
                else
                {
                    msg = PairManagerMessages.format("PairManagerExcelImporter.column_not_numeric_type_error", new Object[] {"Original score"});
                    log.error("Invalid Sample Pair sheet. The data type for column " + cellIndex + " (Original score) is not valid for this type of data, expecting type HSSFCell.CELL_TYPE_NUMERIC");
                    throw new PairManagerException(PairManagerMessages.format("PairManagerExcelImporter.unable_to_read_pair_sheet_error", new Object[] {fileName, msg}));
                }
            }
        }
        
        cellIndex++;
        rowCell = row.getCell(cellIndex);
        if ((rowCell != null) && (rowCell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC))
        {
            // memrecno is also the key used later to find this member's extra attribute values.
            memrecno = (int) rowCell.getNumericCellValue();
        }
        else
        {
            msg = PairManagerMessages.format("PairManagerExcelImporter.column_not_numeric_type_error", new Object[] {"memrecno"});
            log.error("Invalid Sample Pair sheet. The data type for column " + cellIndex + " (memrecno) is not valid for this type of data, expecting type HSSFCell.CELL_TYPE_NUMERIC");
            throw new PairManagerException(PairManagerMessages.format("PairManagerExcelImporter.unable_to_read_pair_sheet_error", new Object[] {fileName, msg}));
        }
        
        cellIndex++;
        rowCell = row.getCell(cellIndex);
        if ((rowCell != null) && (rowCell.getCellType() == HSSFCell.CELL_TYPE_STRING))
        {
            sourceName = rowCell.getRichStringCellValue().getString();
        }
        else
        {
            msg = PairManagerMessages.format("PairManagerExcelImporter.column_not_string_type_error", new Object[] {"Source"});
            log.error("Invalid Sample Pair sheet. The data type for column " + cellIndex + " (Source) is not valid for this type of data, expecting type HSSFCell.CELL_TYPE_STRING");
            throw new PairManagerException(PairManagerMessages.format("PairManagerExcelImporter.unable_to_read_pair_sheet_error", new Object[] {fileName, msg}));
        }
        
        cellIndex++;
        rowCell = row.getCell(cellIndex);
        if ((rowCell != null) && (rowCell.getCellType() == HSSFCell.CELL_TYPE_BOOLEAN))
        {
            // The flag must be a real boolean cell; the text "TRUE" stored as a string is
            // rejected.
            moreData = rowCell.getBooleanCellValue();
        }
        else
        {
            msg = PairManagerMessages.format("PairManagerExcelImporter.column_not_boolean_type_error", new Object[] {"Has more data?"});
            log.error("Invalid Sample Pair sheet. The data type for column " + cellIndex + " (Has more data?) is not valid for this type of data, expecting type HSSFCell.CELL_TYPE_BOOLEAN");
            throw new PairManagerException(PairManagerMessages.format("PairManagerExcelImporter.unable_to_read_pair_sheet_error", new Object[] {fileName, msg}));
        }
        
        // Create the member data
        memberData = new MemberData(pairMatch, pairId, score, originalScore, memrecno, sourceName, moreData);
        
        // Create the field map
        for (int c = cellIndex + 1; c < lastCellIdx; ++c)
        {
            // Field columns run from just after the more-data column up to the last cell. A
            // missing cell in that range still adds an entry, with a null value.
            rowCell = row.getCell(c);
            String value = null;
            if (rowCell != null)
            {
                if (rowCell.getCellType() == HSSFCell.CELL_TYPE_STRING)
                {
                    // Only string cells are accepted as field values. A number typed into a field
                    // column stops the import with that column's index in the message.
                    value = rowCell.getRichStringCellValue().getString();
                }
                else
                {
                    msg = PairManagerMessages.format("PairManagerExcelImporter.column_not_string_type_error", new Object[] {c});
                    log.error("Invalid Sample Pair sheet. The data type for column " + c + " is not valid for this type of data, expecting type HSSFCell.CELL_TYPE_STRING");
                    throw new PairManagerException(PairManagerMessages.format("PairManagerExcelImporter.unable_to_read_pair_sheet_error", new Object[] {fileName, msg}));
                }
                
            }
            // The label comes from the header column with the same index, so the header must have
            // a label for every column this row uses.
            String label = labelList.get(c);
            List<String> fieldValues = null;
            // loadSamplePairColumnLabels keeps labels unique, so each column normally gets its own
            // new list here.
            if (fieldMap.containsKey(label))
            {
                fieldValues = fieldMap.get(label);
            }
            else
            {
                fieldValues = new ArrayList<String>();
                
            }
            // The row's own value comes first, followed by the attribute sheet values in the order
            // their rows appeared. For example, a row value "Smith" with two sheet entries "Smyth"
            // and "Smithe" under the same label gives ["Smith", "Smyth", "Smithe"].
            fieldValues.add(value);
            
            // The lookup uses the column label as its key, so extra values are attached only when
            // the attribute sheet's normalized label is exactly the same string, case included.
            // Both members of a pair that share a memrecno receive the same extra values.
            ArrayList<ExtendedMemberData> extendedMultiAttrValues = findAdditionalAttrValues(memrecno, label);
            if (extendedMultiAttrValues != null)
            {
                for (ExtendedMemberData extMemData : extendedMultiAttrValues)
                {
                    fieldValues.add(extMemData.getValue());
                }
            }
            fieldMap.put(label, fieldValues);
        }
        // The member's field map is set only after every column has been read.
        memberData.setFieldMap(fieldMap);
	    
	    return memberData;
	}
	
	/**
	 * A single HSSFSheet containing the multi-valued attribute information.
	 * 
	 * Column 1: memrecno
	 * Column 2: memseqno
	 * Column 3: Attribute Name
	 * Column 4: Field Name
	 * Column 5: Value
	 * Column 6: recstat
	 * 
	 * @param multiAttrValueSheet
	 * @param pairModel
	 * @throws PairManagerException
	 */
	public void loadMultiAttrValueSheet(HSSFSheet multiAttrValueSheet, SamplePairModel pairModel) throws PairManagerException
	{
	    // These locals carry the values of each column while one row is processed. Every row must
	    // supply all six columns or the method throws, so a value from one row never fills a gap
	    // in the next.
	    int memrecno = 0;
	    int memseqno = 0;
	    String attrName = null;
	    String fieldName = null;
	    String value = null;
	    String recstat = null;
	    
	    try
	    {
		    // Like the pair sheet, this sheet is read starting at row 1 up to the last row index,
		    // but each pass here uses exactly one row.
		    int totalRows = multiAttrValueSheet.getLastRowNum();
		    
		    for (int rowIdx = 0; rowIdx < totalRows; )
		    {
		        int cellCount = 0;
		        // The pre-increment skips row 0, which is the sheet's header row.
		        HSSFRow row = multiAttrValueSheet.getRow(++rowIdx);
		        
		        // Process row if it is not null
		        if (row != null)
		        {
		            cellCount = row.getPhysicalNumberOfCells();
		            log.debug("\nRow " + row.getRowNum() + " has " + cellCount + " cell(s).");
		            // Process row
		            
		            // Process column 1 (memrecno)
		            HSSFCell rowCell = row.getCell(PairManagerConstants.MULTI_VALUE_MEMRECNO_IDX);
		            // The columns are validated one inside another, so the first missing or
		            // wrongly typed column stops the import, and its name goes into the error
		            // message.
		            if (rowCell != null)
		            {
		                if (rowCell.getCellType() == HSSFCell.CELL_TYPE_STRING)
	    	            {
	    	                // memrecno is stored as a text cell and parsed here. Text such as
	    	                // "12a" throws NumberFormatException, which the generic catch below
	    	                // reports as read_multi_attr_sheet_unknown_error.
	    	                memrecno = Integer.parseInt(rowCell.getRichStringCellValue().getString());
	    	            }
	    	            else
	    	            {
	    	                String msg = PairManagerMessages.format("PairManagerExcelImporter.column_not_string_type_error", new Object[] {"memrecno"});
	    	                log.error("Invalid Additional Values sheet. The data type for memrecno column is not valid for this type of data, expecting type HSSFCell.CELL_TYPE_STRING");
	    	                throw new PairManagerException(PairManagerMessages.format("PairManagerExcelImporter.unable_to_read_multi_attr_sheet_error", new Object[] {fileName, msg}));
	    	            }
		                
		                // Process column 2 (memseqno)
		                rowCell = row.getCell(PairManagerConstants.MULTI_VALUE_MEMSEQNO_IDX);
		                if (rowCell != null)
		                {
		                    if (rowCell.getCellType() == HSSFCell.CELL_TYPE_STRING)
		    	            {
		                        // memseqno is parsed the same way as memrecno and is only kept on
		                        // the ExtendedMemberData; it does not affect the order of the
		                        // values.
		                        memseqno = Integer.parseInt(rowCell.getRichStringCellValue().getString());
		    	            }
		    	            else
		    	            {
		    	                String msg = PairManagerMessages.format("PairManagerExcelImporter.column_not_string_type_error", new Object[] {"memseqno"});
		    	                log.error("Invalid Additional Values sheet. The data type for memseqno column is not valid for this type of data, expecting type HSSFCell.CELL_TYPE_STRING");
		    	                throw new PairManagerException(PairManagerMessages.format("PairManagerExcelImporter.unable_to_read_multi_attr_sheet_error", new Object[] {fileName, msg}));
		    	            }
		                    
		                    // Process column 3 (attrName)
		                    rowCell = row.getCell(PairManagerConstants.MULTI_VALUE_ATTRNAME_IDX);
		                    if (rowCell != null)
		                    {
		                        if (rowCell.getCellType() == HSSFCell.CELL_TYPE_STRING)
		        	            {
		                            attrName = rowCell.getRichStringCellValue().getString();
		        	            }
		        	            else
		        	            {
		        	                String msg = PairManagerMessages.format("PairManagerExcelImporter.column_not_string_type_error", new Object[] {"Attribute Name"});
		        	                log.error("Invalid Additional Values sheet. The data type for Attribute Name column is not valid for this type of data, expecting type HSSFCell.CELL_TYPE_STRING");
		        	                throw new PairManagerException(PairManagerMessages.format("PairManagerExcelImporter.unable_to_read_multi_attr_sheet_error", new Object[] {fileName, msg}));
		        	            }
		                        
		                        // Process column 4 (fieldName)
		                        rowCell = row.getCell(PairManagerConstants.MULTI_VALUE_FIELDNAME_IDX, HSSFRow.CREATE_NULL_AS_BLANK);
		                        // With the CREATE_NULL_AS_BLANK policy, POI returns a new blank
		                        // cell for a missing one. An absent Field Name is therefore read
		                        // as an empty string and never reaches the not-found branch.
		                        if (rowCell != null)
		                        {
		                            if (rowCell.getCellType() == HSSFCell.CELL_TYPE_STRING)
		            	            {
		                                fieldName = rowCell.getRichStringCellValue().getString();
		            	            }
		                            else if (rowCell.getCellType() == HSSFCell.CELL_TYPE_BLANK)
		            	            {
		            	                // An empty field name stands for an attribute without a
		            	                // separate field part; how it affects the label is decided
		            	                // by getNormalizedAttrFieldLabel.
		            	                fieldName = "";
		            	            }
		            	            else
		            	            {
		            	                String msg = PairManagerMessages.format("PairManagerExcelImporter.column_not_string_or_blank_type_error", new Object[] {"Field Name"});
		            	                log.error("Invalid Additional Values sheet. The data type for Field Name column is not valid for this type of data, expecting type HSSFCell.CELL_TYPE_STRING or HSSFCell.CELL_TYPE_BLANK");
		            	                throw new PairManagerException(PairManagerMessages.format("PairManagerExcelImporter.unable_to_read_multi_attr_sheet_error", new Object[] {fileName, msg}));
		            	            }
		            	            
		                            // Process column 5 (value)
		                        	rowCell = row.getCell(PairManagerConstants.MULTI_VALUE_ATTRVALUE_IDX);
			    		            if (rowCell != null)
			    		            {
			    		                if (rowCell.getCellType() == HSSFCell.CELL_TYPE_STRING)
			    		                {
			    		                    // The value must be text, even for numeric attributes,
			    		                    // because it is added to the same string lists as the
			    		                    // pair sheet's field values.
			    		                    value = rowCell.getRichStringCellValue().getString();
			    		                }
			    		                else
			    		                {
			    		                    String msg = PairManagerMessages.format("PairManagerExcelImporter.column_not_string_type_error", new Object[] {"Value"});
		    		                        log.error("Invalid Additional Values sheet. The data type for Value column is not valid for this type of data, expecting type HSSFCell.CELL_TYPE_STRING");
		    		                        throw new PairManagerException(PairManagerMessages.format("PairManagerExcelImporter.unable_to_read_multi_attr_sheet_error", new Object[] {fileName, msg}));
			    		                }
			    		            }
			    		            else
			    		            {
			    		                String msg = PairManagerMessages.format("PairManagerExcelImporter.column_cell_not_found_error", new Object[] {"Value"});
	    		                        log.error("Invalid Additional Values sheet. The cell in the Value column does not exist.");
	    		                        throw new PairManagerException(PairManagerMessages.format("PairManagerExcelImporter.unable_to_read_multi_attr_sheet_error", new Object[] {fileName, msg}));
			    		            }
		                        
			    		            // Process column 6 (recstat)
			    		            rowCell = row.getCell(PairManagerConstants.MULTI_VALUE_RECSTAT_IDX);
			    		            if (rowCell != null)
			    		            {
			    		                if (rowCell.getCellType() == HSSFCell.CELL_TYPE_STRING)
			    		                {
			    		                    recstat = rowCell.getRichStringCellValue().getString();
			    		                }
			    		                else
			    		                {
			    		                    String msg = PairManagerMessages.format("PairManagerExcelImporter.column_not_string_type_error", new Object[] {"recstat"});
	    		                            log.error("Invalid Additional Values sheet. The data type for recstat column is not valid for this type of data, expecting type HSSFCell.CELL_TYPE_STRING");
	    		                            throw new PairManagerException(PairManagerMessages.format("PairManagerExcelImporter.unable_to_read_multi_attr_sheet_error", new Object[] {fileName, msg}));
			    		                }
			    		                
			    		                // Create a new extended member data object
			    		                ExtendedMemberData extMemberData =
			    		                    new ExtendedMemberData(memrecno, memseqno, attrName, fieldName, value, recstat);
			    		                
			    		                // This label is the key that loadMemberData looks up with
			    		                // a pair sheet header label. Values are attached to a
			    		                // member only when the two strings are exactly equal.
			    		                String attrFieldLabel = extMemberData.getNormalizedAttrFieldLabel();
			    		                
			    		                // Link this extended member data into the memberMultiAttrValues data structure
			    		                // Structure is defined as
			    		                //
			    		                // TreeMap            - variable size
		    		                    //   LinkedHashMap    - variable size
		    		                    //     ArrayList      - variable size
		    		                    //                    - ExtendedMemberData
			    		                //
			    		                // Top level is a TreeMap of LinkedHashMap objects and is indexed by memrecno
			    		                // The LinkedHashMaps are indexed by attribute/field labels and contain an ArrayList
			    		                // of ExtendedMemberData references. Each extended member data object contains
			    		                // the value for the row and field and is tagged so it can be applied to the
			    		                // right member object.
			    		                String memberRecno = String.valueOf(memrecno);
			    		                // memrecno is kept as a decimal string. The tree's
			    		                // MemberComparator orders these keys numerically, so "9"
			    		                // comes before "10", where plain string order would put
			    		                // "10" first.
			    		                LinkedHashMap<String, ArrayList<ExtendedMemberData>> extMemberDataMap =
			    		                    memberMultiAttrValues.get(memberRecno);
			    		                
			    		                // Is there a map for this member yet?
			    		                if (extMemberDataMap == null)
			    		                {
			    		                    // Create a new list, add the extended member data object and create a new map to go into memberMultiAttrValues
			    		                    ArrayList<ExtendedMemberData> extMemberDataList = new ArrayList<ExtendedMemberData>();
			    		                    // This is the first value for this member, so its
			    		                    // label map and that label's list are both created
			    		                    // here.
			    		                    extMemberDataList.add(extMemberData);
			    		                    extMemberDataMap = new LinkedHashMap<String, ArrayList<ExtendedMemberData>>();
			    		                    extMemberDataMap.put(attrFieldLabel, extMemberDataList);
			    		                    memberMultiAttrValues.put(memberRecno, extMemberDataMap);
			    		                }
			    		                else
			    		                {
			    		                    // There is a map for the member
			    		                    ArrayList<ExtendedMemberData> extMemberDataList = extMemberDataMap.get(attrFieldLabel);
			    		                    // Test if this list exists
			    		                    if (extMemberDataList == null)
			    		                    {
			    		                        // Create a new list, add the extended member data object and add it to the extMemberDataMap
			    		                        extMemberDataList = new ArrayList<ExtendedMemberData>();
			    		                        // This is the first value for this label within an
			    		                        // existing member map; the LinkedHashMap keeps
			    		                        // labels in the order they were first seen.
			    		                        extMemberDataList.add(extMemberData);
			    		                        extMemberDataMap.put(attrFieldLabel, extMemberDataList);
			    		                    }
			    		                    else
			    		                    {
			    		                        // Just add the extended member data object to list
			    		                        extMemberDataList.add(extMemberData);
			    		                    }
			    		                }
			    		            }
			    		            else
			    		            {
			    		                String msg = PairManagerMessages.format("PairManagerExcelImporter.column_cell_not_found_error", new Object[] {"recstat"});
			    		                log.error("Invalid Additional Values sheet. The cell in the recstat column does not exist.");
			    		                throw new PairManagerException(PairManagerMessages.format("PairManagerExcelImporter.unable_to_read_multi_attr_sheet_error", new Object[] {fileName, msg}));
			    		            }
		    		            }
		    		            else
		    		            {
		    		                String msg = PairManagerMessages.format("PairManagerExcelImporter.column_cell_not_found_error", new Object[] {"Field Name"});
                                    log.error("Invalid Additional Values sheet. The cell in the Field Name column does not exist.");
                                    throw new PairManagerException(PairManagerMessages.format("PairManagerExcelImporter.unable_to_read_multi_attr_sheet_error", new Object[] {fileName, msg}));
		    		            }
		                    }
		                    else
		                    {
		                        String msg = PairManagerMessages.format("PairManagerExcelImporter.column_cell_not_found_error", new Object[] {"Attribute Name"});
                                log.error("Invalid Additional Values sheet. The cell in the Attribute Name column does not exist.");
                                throw new PairManagerException(PairManagerMessages.format("PairManagerExcelImporter.unable_to_read_multi_attr_sheet_error", new Object[] {fileName, msg}));
		                    }
		                }
		                else
		                {
	                        String msg = PairManagerMessages.format("PairManagerExcelImporter.column_cell_not_found_error", new Object[] {"memseqno"});
                            log.error("Invalid Additional Values sheet. The cell in the memseqno column does not exist.");
                            throw new PairManagerException(PairManagerMessages.format("PairManagerExcelImporter.unable_to_read_multi_attr_sheet_error", new Object[] {fileName, msg}));
		                }
		            }
		            else
		            {
	                    String msg = PairManagerMessages.format("PairManagerExcelImporter.column_cell_not_found_error", new Object[] {"memrecno"});
                        log.error("Invalid Additional Values sheet. The cell in the memrecno column does not exist.");
                        throw new PairManagerException(PairManagerMessages.format("PairManagerExcelImporter.unable_to_read_multi_attr_sheet_error", new Object[] {fileName, msg}));
		            }
		        }
		        else
		        {
		            // An empty row in the attribute sheet is skipped without error, unlike a
		            // missing partner row on the pair sheet.
		            String msg = "Encountered a null HSSFRow at row index " + rowIdx;
		            log.debug(msg);
		        }
		    }
	    }
	    catch (PairManagerException pe)
	    {
	        // Already-formatted validation errors pass through unchanged.
	        throw pe;
	    }
	    catch (Exception e)
	    {
	        String msg = e.getMessage();
	        // The original cause is kept only in the log; the exception thrown to the caller names
	        // just the file.
	        log.error(msg, e);
	        throw new PairManagerException(PairManagerMessages.format("PairManagerExcelImporter.read_multi_attr_sheet_unknown_error", new Object[] {fileName}));
	    }
	}

	/**
	 * Returns the stored list for a member and label, or null when the member has no entries or
	 * none under that label. The list returned is the one held in the tree, so appending to it
	 * would change what later lookups return.
	 */
	public ArrayList<ExtendedMemberData> findAdditionalAttrValues(int memrecno, String label)
	{
	    ArrayList<ExtendedMemberData> extendedMultiAttrValues = null;
	    // The key is built with String.valueOf, in the same way loadMultiAttrValueSheet built it,
	    // so the numbers written there and looked up here map to the same entry.
	    String memberRecno = String.valueOf(memrecno);
	    LinkedHashMap<String, ArrayList<ExtendedMemberData>> extMemberDataMap = memberMultiAttrValues.get(memberRecno);
        
	    // Is there an extended member data map for this member?
	    if (extMemberDataMap != null)
	    {
	        extendedMultiAttrValues = extMemberDataMap.get(label);
	    }
	    return extendedMultiAttrValues;
	}
	
	/**
	 * Get the fileName property.
	 * @return String
	 */
	public String getFileName()
	{
		return fileName;
	}

	/**
	 * Sets the fileName property.
	 * @param fileName The fileName to set
	 */
	public void setFileName(String fileName)
	{
		// Changing the name does not reload anything; the next no-argument importModel reads the
		// new file.
		this.fileName = fileName;
	}
	
    /**
     * Writes every row and cell of a sheet to the debug log, one line per cell, with its type and
     * value.
     */
    public void printSheet(HSSFSheet sheet, String sheetName)
    {
        // getPhysicalNumberOfRows counts defined rows, and that count is used as the upper bound
        // for the row indices visited below.
        int rows = sheet.getPhysicalNumberOfRows();
        log.debug("Sheet [" + sheetName + "] has " + rows + " row(s).");
        for (int r = 0; r < rows; r++)
        {
          HSSFRow row = sheet.getRow(r);
          int cells = row != null ? row.getPhysicalNumberOfCells() : 0;
          // A null row gets a last cell number of 0, so the cell loop below does not run and
          // getCell is never called on it.
          int lastCellNum = row != null ? row.getLastCellNum() : 0;
          
          if (row != null) 
          {
            log.debug("\nROW " + row.getRowNum() + " has " + cells + " cell(s).");
            
          }
          for (int c = 0; c < lastCellNum; c++) 
          {
            // Cells are visited by position up to the last cell, so gaps inside a row are logged
            // as null values.
            HSSFCell cell = row.getCell(c);
            String value = null;
            if (cell == null) 
            {
              log.debug("CELL col=" + c + " VALUE=null");
              continue;
            } 
            else
            {
              switch (cell.getCellType()) 
              {
                case HSSFCell.CELL_TYPE_FORMULA:
                  value = "FORMULA value=" + cell.getCellFormula();
                  break;
                case HSSFCell.CELL_TYPE_NUMERIC:
                  value = "NUMERIC value=" + cell.getNumericCellValue();
                  break;
                case HSSFCell.CELL_TYPE_STRING:
                  value = "STRING value=" + cell.getStringCellValue();
                  break;
                case HSSFCell.CELL_TYPE_BLANK:
                  value = "BLANK";
                  break;
                case HSSFCell.CELL_TYPE_BOOLEAN:
                  value = "BOOLEAN value=" + cell.getBooleanCellValue();
                  break;
                case HSSFCell.CELL_TYPE_ERROR:
                  value = "ERROR value=" + cell.getErrorCellValue();
                  break;
                default:
                  value = "DEFAULT value";
              }
              // The cell's own column index is logged, which for a defined cell matches the loop
              // position c.
              log.debug("CELL col=" + cell.getColumnIndex() + " VALUE=" + value);
            }
          }
        }
    }
    
    /**
     * Imports the workbook named in args[0] and prints the model. When args[1] is given, it also
     * writes the model through the Excel exporter to that path.
     */
    public static void main(String[] args)
    {
        try
        {
            // The input path is checked before the importer is built, so a missing file or a
            // directory gives a clear PairManagerException instead of an I/O failure.
            verifyFileName(args[0]);
            PairManagerExcelImporter importer = new PairManagerExcelImporter(args[0]);
            SamplePairModel pairModel = importer.importModel();
            pairModel.printModel();
            if (args.length > 1 && args[1] != null)
            {
            	try
            	{
            		// The output path goes through the same check, so the export target must
            		// already exist as a file.
            		verifyFileName(args[1]);
            		// The exporter comes from the factory by its Excel type, and it must be
            		// initialized with the model and path before export is called.
            		PairManagerExporter exporter = PairManagerExporterFactory.getInstance().getExporterInstance(PairManagerExporter.EXCEL_EXPORTER);
                    exporter.initialize(pairModel, args[1]);
                    exporter.export();
            	}
                catch (Exception e)
	            {
                	// Export failures are printed only; the import and the model printout above
                	// have already finished.
                	e.printStackTrace();
	            }
            }
        }
        catch (PairManagerException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Checks that a path is non-null, exists and is not a directory, and throws a
     * PairManagerException with a localized message for the first check that fails.
     */
    private static void verifyFileName(String fileName) throws PairManagerException
    {
        // Validate file name
        if (fileName == null)
        {
            throw new PairManagerException(PairManagerMessages.getString("PairManagerException.null_file_name"));
        }
        else
        {
            File pairModelFile = new File(fileName);
            if (!pairModelFile.exists())
            {
                throw new PairManagerException(PairManagerMessages.format("PairManagerException.error_file_not_exist", new Object[] {fileName}));
            }
            if (pairModelFile.isDirectory())
            {
                throw new PairManagerException(PairManagerMessages.format("PairManagerException.error_file_is_directory", new Object[] {fileName}));
            }
        }
    }
    
    /**
     * MemberComparator orders memrecno keys numerically.
     */
    protected class MemberComparator implements Comparator
    {
  
        /**
         * Compares two memrecno strings as integers; any other keys compare as equal.
         *  
         * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
         */
        public int compare(Object arg0, Object arg1)
        {
            // TreeMap uses this comparator to find keys as well as to sort them, so two keys are
            // the same entry whenever their parsed numbers are equal. Text that is not a number
            // throws NumberFormatException.
            if (arg0 instanceof String && arg1 instanceof String)
            {
                // Keys are sorted in ascending order as Integers only if the keys
                // are indeed Strings
                int member1 = Integer.parseInt((String)arg0);
                int member2 = Integer.parseInt((String)arg1);
                // A negative result orders the first key before the second; for "7" and "12" the
                // result is -5, so 7 is placed first.
                return member1 - member2;
            }
            // Arguments that are not both strings compare as equal, so a TreeMap would treat them
            // as the same key.
            return 0;
        }
    
    }
}
