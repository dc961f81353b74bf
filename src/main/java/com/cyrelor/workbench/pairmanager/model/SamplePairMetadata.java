package com.cyrelor.workbench.pairmanager.model;

import com.cyrelor.workbench.pairmanager.PairManagerConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * The SamplePairMetadata class encapsulates data about a sample of pairs.  
 */

public class SamplePairMetadata {
	
	/**
	 * The entity Type eg INDIVIDUAL, ORGANIZATION, etc.
	 */
	private String entityType = null;
	
	/**
	 * The minumum scrore for the sample of pairs
	 */
	private int minScore = 0;
	
	/**
	 * The maxumum scrore for the sample of pairs
	 */
	private int maxScore = 0;

	/**
	 * The number of pairs sampled for the session
	 */
	private int numPairs = 0;
    
	/**
	 * The list holds the recnos of the source records from which sample pairs were picked up 
	 */
	private List<Integer> srcRecnos = new ArrayList<Integer>();
	
    /**
     * Attribute filters, keyed by attributeName or attributeName:fieldName;
     * the value given serves as a filter.
     * */
	private Map<String, String> attrFilter = new HashMap<String, String>();

    /**
     * List of column labels in the excel file.
     * */
	private List<String> columnLabels = new ArrayList<String>();

    /**
     * The fileName associated with the sample pair metadata
     */
    private String fileName = null;

    /**
     * The excel workbook used to compose the sample pair metadata
     */
    private HSSFWorkbook workbook = null;


    /**
     * The worksheet containing the sample pair information
     */
    private HSSFSheet samplePairSheet = null;
    /**
     * The name of the worksheet containing the sample pair information
     */
    private String samplePairSheetName = null;

    /**
     * The worksheet containing the number of pairs computed from the sampleparameters
     */
    private HSSFSheet scoreCountSheet = null;
    /**
     * The name of the worksheet containing the number of pairs per score specified in the sample parameters.
     */
    private String scoreCountSheetName = null;

    /**
     * The worksheet containing single and multi attribute values
     */
    private HSSFSheet multiAttrValueSheet = null;
    /**
     * The name of the worksheet containing single and multi attribute values.
     */
    private String multiAttrValueSheetName = null;



    /**
     * Constructor for SamplePairMetadata
     * 
     */
    public SamplePairMetadata(String fileName){

        // Only the file name is set. The workbook and all sheets stay null until their setters are
        // called.
        this.fileName = fileName;
    }

    /**
     * Constructor for SamplePairMetadata
     *
     */
    public SamplePairMetadata(String fileName, HSSFWorkbook workbook){

        this.fileName = fileName;
        // The workbook is kept by reference. Sheets are not taken from it here and must be set
        // separately.
        this.workbook = workbook;
    }
	
	/**
	 * @return the entityType
	 */
	public String getEntityType() {
		  
		return entityType;
	}
	/**
	 * @param entityType the entityType to set
	 */
	public void setEntityType(String entityType) {
		  
		this.entityType = entityType;
	}

	/**
	 * @return the number of Pairs in the sample
	 */
	public int getNumPairs() {
		  
		return numPairs;
	}

	/**
	 * @param numPairs the number of pairs to set
	 */
	public void setNumPairs(int numPairs) {
		  
		this.numPairs = numPairs;
	}

	/**
	 * @return the minimum Score for matching pairs
	 */
	public int getMinScore() {
		  
		return minScore;
	}

	/**
	 * @param minScore the min score for matching pairs to set
	 */
	public void setMinScore(int minScore) {
		  
		// Not checked against maxScore; nothing here keeps minScore at or below maxScore.
		this.minScore = minScore;
	}
	
	/**
	 * @return the maximum Score for matching pairs
	 */
	public int getMaxScore() {
		  
		return maxScore;
	}
	
	/**
	 * @param maxScore the max score for matching pairs to set
	 */	
	public void setMaxScore(int maxScore) {
		  
		// Not checked against minScore either.
		this.maxScore = maxScore;
	}

	/**
	 * @return the recnos of source records from which pairs in the sample were picked up
	 */	
	public List<Integer> getSrcRecnos() {
		  
		// Returns the live list, so changes made by callers alter this metadata.
		return srcRecnos;
	}
	
	/**
	 * @param srcRecnos the recnos of source records from which pairs in the sample were picked up
	 */	
	public void setSrcRecnos(List<Integer> srcRecnos) {
		  
		// Kept by reference, and null is accepted.
		this.srcRecnos  = srcRecnos;
	}	


    /**
     * @return the set filter attributes for sample pair
     * as key-value pairs.
     */
    public Map<String, String> getAttrFilter()
     {
        // Returns the live map. Keys follow the attributeName or attributeName:fieldName form
        // described on the field.
        return attrFilter;
     }

    /**
     * @param attrFilter
     */
    public void setAttrFilter(Map<String, String> attrFilter) {

        this.attrFilter = attrFilter;
    }


    /**
     * Returns the list of column labels in the excel file.
     *
     * @return columnLabels
     */
    public List<String> getColumnLabels() {

        // Returns the live list that containsOriginalScore scans.
        return columnLabels;
    }

    /**
     * Sets the list of column labels in the excel file
     *
     * @param columnLabels
     */
    public void setColumnLabels(List<String> columnLabels) {

        // A null list, or a null label inside it, makes containsOriginalScore throw
        // NullPointerException.
        this.columnLabels = columnLabels;
    }
    
    /**
    * Returns the filename associated with the sample pair metadata.
    */
    public String getFileName(){

        return fileName;
    }

    public void setFileName(String fileName){
     
        this.fileName = fileName;        
    }

    /**
    * Returns the excel workbook used to compose the sample pair metadata.
    *
    */
    public HSSFWorkbook getWorkbook(){

        return workbook;
    }

    /**
    * Sets the excel workbook used to compose the sample pair metadata.
    *
    */
    public void setWorkbook(HSSFWorkbook workbook){

        // The sheets set on this object are not checked against this workbook.
        this.workbook = workbook;
    }

    /**
     * Returns the sheet used to compose the sample pair metadata.
     *
     * @return sheet
     */
    public HSSFSheet getSamplePairSheet(){

        return samplePairSheet;
    }

    /**
     * Returns the name of the sheet used to compose the sample pair metadata.
     *
     * @return sheetName
     */
    public String getSamplePairSheetName(){

        return samplePairSheetName;
    }

    /**
     * Sets the sheet used to compose the sample pair metadata, and its name.
     */
    public void setSamplePairSheet(String sheetName, HSSFSheet samplePairSheet){

        // Name and sheet are always replaced in one step. Nothing checks that the name is really
        // that sheet's name.
        this.samplePairSheetName = sheetName;        
        this.samplePairSheet = samplePairSheet;
    }

    /**
     * Returns the worksheet that contains the computed total number of pairs per score specified in the sample parameters
     *
     * @return The worksheet
     */
    public HSSFSheet getScoreCountSheet()
    {
        return this.scoreCountSheet;
    }



   /**
     * Returns the name of the worksheet that contains the computed total number of pairs per score specified in the sample parameters
     *
     * @return The worksheetname
     */
    public String getScoreCountSheetName()
    {
        return this.scoreCountSheetName;
    }


  /**
     * Sets the worksheet that contains the computed total number of pairs per score specified in the sample parameters
     *
     * @param  The worksheet and name associated with it
     */
    public void setScoreCountSheet(String sheetName, HSSFSheet scoreCountSheet)
    {
        // As with the sample pair sheet, the name and the sheet are replaced together.
        this.scoreCountSheetName = sheetName;
        this.scoreCountSheet = scoreCountSheet;
    }

    /**
     * Returns the worksheet that contains the single and multi attribute values
     *
     * @return The worksheet
     */
    public HSSFSheet getMultiAttrValueSheet()
    {
        return this.multiAttrValueSheet;
    }



   /**
     * Returns the name of the worksheet that contains the single and multi attribute values
     *
     * @return The worksheetname
     */
    public String getMultiAttrValueSheetName()
    {
        return this.multiAttrValueSheetName;
    }


  /**
     * Sets the worksheet that contains single and multi attribute values
     *
     * @param  The worksheet and name associated with it
     */
    public void setMultiAttrValueSheet(String sheetName, HSSFSheet multiAttrSheet)
    {
        // The name and the sheet are replaced together, with no check that they belong to each
        // other.
        this.multiAttrValueSheetName = sheetName;
        this.multiAttrValueSheet = multiAttrSheet;
    }





    /**
     * Determine if the column labels include an "Original score"
     * header
     *
     * @return True if original score is present otherwise false
     */
    public boolean containsOriginalScore(){

        // Stops at the first matching label; an empty list gives false.
        for (String label : columnLabels){

           // contains is a case-sensitive substring test, and equalsIgnoreCase is a whole-label
           // test. A label holding the constant plus extra text matches only in the exact case. A
           // label differing only in case matches only when it has no extra text.
           if (label.contains(PairManagerConstants.ORIGINAL_SCORE_LABEL) || label.equalsIgnoreCase(PairManagerConstants.ORIGINAL_SCORE_LABEL)){

               return true;
        }
     }

        return false;
  }



}
