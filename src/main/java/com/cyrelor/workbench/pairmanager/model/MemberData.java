package com.cyrelor.workbench.pairmanager.model;

import com.cyrelor.workbench.pairmanager.PairManagerConstants;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Singular instances of this class represent a member in a
 * SamplePair.
 */

public class MemberData {
	
	private static final Log log = LogFactory
                                    .getLog(MemberData.class);
	
	private PairManagerConstants.Match 	pairMatch = PairManagerConstants.Match.UNDECIDED;
	private int 	pairId = 0;
	private int 	score = 0;
	private int 	originalScore = 0;
	private int 	memrecno = 0; //unique identifier of the member record
	private String 	srcName = null;
	private boolean hasMoreData = false;
	
    /**
     * The data structure backing the field label to value map.
     * The Map maintains a key to a list of values, so that multi-field
     * and multi-value attributes can be held.
     */
    private Map<String, List<String>> fieldMap = new HashMap<String, List<String>>();	
    
    /**
     * Index of the row this data represents in the sample pair model.
     */
    private int rowIndex = 0;
	
	
	/**
	 * MemberData Constructor
	 * 
	 * @param match
	 * @param pairId
	 * @param score
	 * @param originalScore
	 * @param memrecno
	 * @param srcName
	 * @param hasMoreData
	 */
	public MemberData(PairManagerConstants.Match match, int pairId, int score, int originalScore,
					  int memrecno, String srcName, boolean hasMoreData) {
		
		// This constructor leaves fieldMap as the empty HashMap from its initializer. In both
		// constructors rowIndex stays 0 until setRowIndex is called.
		this.pairMatch = match;
		this.pairId = pairId;
		this.memrecno = memrecno;
		this.srcName = srcName;
		this.score = score;
		this.originalScore = originalScore;
		this.hasMoreData = hasMoreData;
	}
	
	public MemberData(PairManagerConstants.Match match, int pairId, int score, int originalScore,
			  int memrecno, String srcName, boolean hasMoreData, Map<String, List<String>> fieldMap) {

		this.pairMatch = match;
		this.pairId = pairId;
		this.memrecno = memrecno;
		this.srcName = srcName;
		this.score = score;
		this.originalScore = originalScore;
		this.hasMoreData = hasMoreData;
		// The caller's map is kept by reference, not copied, so later changes through either side
		// are shared. With a null map, getFieldNames returns null and getFieldValues throws
		// NullPointerException.
		this.fieldMap = fieldMap;
    }
	
	/**
	 * @return pairMatch
	 */
	public PairManagerConstants.Match getPairMatch() {
		
		return pairMatch;
	}

	/**
	 * @param pairMatch the pairMatch to set
	 */
	public void setPairMatch(PairManagerConstants.Match pairMatch) {
		
		this.pairMatch = pairMatch;
	}

	/**
	 * @return pairId
	 */
	public int getPairId() {
		
		return pairId;
	}

	/**
	 * @param pairId the pairId to set
	 */
	public void setPairId(int pairId) {
		
		this.pairId = pairId;
	}

	/**
	 * @return memrecno
	 */
	public int getMemrecno() {
		
		return memrecno;
	}

	/**
	 * @param memrecno the memrecno to set
	 */
	public void setMemrecno(int memrecno) {
		
		this.memrecno = memrecno;
	}

	/**
	 * @return srcName
	 */
	public String getSrcName() {
		
		return srcName;
	}

	/**
	 * @param srcName the srcName to set
	 */
	public void setSrcName(String srcName) {
		
		this.srcName = srcName;
	}

	/**
	 * @return score
	 */
	public int getScore() {
		
		return score;
	}

	/**
	 * @param score the score to set
	 */
	public void setScore(int score) {
		
		this.score = score;
	}
	
	/**
	 * @return originalScore
	 */
	public int getOriginalScore() {
		
		return originalScore;
	}

	/**
	 * @param originalScore the original score to set
	 */
	public void setOriginalScore(int originalScore) {
		
		this.originalScore = originalScore;
	}
	
	/**
	 * @return hasMoreData
	 */
	public boolean isHasMoreData() {
		
		return hasMoreData;
	}

	/**
	 * @param hasMoreData the hasMoreData to set
	 */
	public void setHasMoreData(boolean hasMoreData) {
		
		this.hasMoreData = hasMoreData;
	}
	
	/**
	 * @return fieldMap
	 */
	public Map<String, List<String>> getFieldMap() {
		
		return fieldMap;
	}

	/**
	 * @param fieldMap
	 */
	public void setFieldMap(Map<String, List<String>> fieldMap) {
		
		// Kept by reference as in the constructor, and a null map has the same effects.
		this.fieldMap = fieldMap;
	}

	/**
	 * get list of all values for a particular field, 
	 * or null if the field is not there 
	 */
	public List<String> getFieldValues(String fieldName) {
		
		List<String> fieldValues = null;
		// A null name returns null without touching the map, so callers cannot tell a null name
		// from an absent field.
		if (fieldName != null) {
			
			fieldValues = fieldMap.get(fieldName);
		}
		
		return fieldValues;
	}

	/**
	 * getFirstFieldValue
	 * 
	 * @param fieldName
	 * @return the first value of the field, or null if the field has no values
	 */
	public String getFirstFieldValue(String fieldName) {
		
		if (fieldName != null) {
			
			List<String> fieldValues = getFieldValues(fieldName);
			// An empty value list is reported the same way as a missing field.
			if (fieldValues == null || fieldValues.isEmpty()) {
				
				return null;
			}
			return fieldValues.get(0);
		}
		return null;
	}

	/**
	 * return 0 if no field or field has no values
	 * @param fieldName
	 * @return
	 */
	public int getFieldValueCount(String fieldName) {
		
		List<String> fieldValues = null;
		if (fieldName != null) {
			
			fieldValues = getFieldValues(fieldName);
			if (fieldValues != null) {
				
				// Counts list entries, including duplicate and null values.
				return fieldValues.size()	;
			}
		}
		return 0;
	}
	
	/**
	 * returns the set of field names, backed by the field map
	 * 
	 * @return set of field names 
	 */
	public Set<String> getFieldNames() {
		
		if (fieldMap != null) {
			
			// The key set is a live view of the map: removing a name from it removes that field
			// and its values.
			return fieldMap.keySet();
		}
		return null;
	}
	
	/**
	 * @return the rowIndex
	 */
	public int getRowIndex() {
		
		return rowIndex;
	}


	/**
	 * @param rowIndex the rowIndex to set
	 */
	public void setRowIndex(int rowIndex) {
		
		this.rowIndex = rowIndex;
	}
	
	public void print() {

		log.debug("\t\tMember data : Match - " + pairMatch + ", Id - " + pairId + ", Score - " + score + 
																", memrecno - " + memrecno + ", Source - " + srcName + ", More data? - " + hasMoreData);
		log.debug("\t\t\tFields : ");

		//print all field values
		Set<String> fieldNames = getFieldNames();
		// Needs a non-null fieldMap, since getFieldNames returns null otherwise. HashMap keeps no
		// fixed order, so field lines may come out in any order.
		for (Iterator<String> fieldIter = fieldNames.iterator(); fieldIter.hasNext();) {
						
			String key = fieldIter.next();
			log.debug("[" + key + " - " + fieldMap.get(key) + "] ");
		}
		log.debug("\n");
	}
	
}
