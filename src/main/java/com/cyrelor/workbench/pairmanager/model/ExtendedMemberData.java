package com.cyrelor.workbench.pairmanager.model;

import com.cyrelor.workbench.pairmanager.PairManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Singular instances of this class hold one attribute field value
 * of a member, identified by its member record number and sequence number.
 */
public class ExtendedMemberData {
	
	private static final Log log = LogFactory
    .getLog(ExtendedMemberData.class);


	private int 	memrecno = 0;
	private int 	memseqno = 0;
	private String	attrName = null;
	private String	fieldName = null;
	private String 	value = null;
	private String 	recstat = null;
	
	/**
	 * ExtendedMemberData Constructor
	 * 
	 * @param memrecno
	 * @param memseqno
	 * @param attrName
	 * @param fieldName
	 * @param value
	 * @param recstat
	 */
	public ExtendedMemberData(int memrecno, int memseqno, String attrName, String fieldName, String value, 
							  String recstat){
		
		// Values are stored as given, with no null or range checks. getNormalizedAttrFieldLabel
		// later needs attrName and fieldName to be non-null.
		this.attrName = attrName;
		this.fieldName = fieldName;
		this.memrecno = memrecno;
		this.memseqno = memseqno;
		this.recstat = recstat;
		this.value = value;
	}

	/**
	 * Gets the integer that identifies a sequence within each member.
	 * 
	 * @return the memberSequenceNumber
	 */
	public int getMemseqno() {
		return memseqno;
	}

	/**
	 * Sets the integer that identifies a sequence within each member.
	 * 
	 * @param memseqno the memseqno to set
	 */
	public void setMemseqno(int memseqno) {
		this.memseqno = memseqno;
	}

	/**
	 * @return the attrName
	 */
	public String getAttrName() {
		return attrName;
	}

	/**
	 * @param attrName the attrName to set
	 */
	public void setAttrName(String attrName) {
		this.attrName = attrName;
	}

	/**
	 * @return the fieldName
	 */
	public String getFieldName() {
		return fieldName;
	}

	/**
	 * @param fieldName the fieldName to set
	 */
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @param value the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * @return the recstat
	 */
	public String getRecstat() {
		return recstat;
	}

	/**
	 * @param recstat the recstat to set
	 */
	public void setRecstat(String recstat) {
		this.recstat = recstat;
	}

	/**
	 * Gets the member record number
	 * 
	 * @return the memberRecordNumber
	 */
	public int getMemrecno() {
		return memrecno;
	}

	/**
	 * Sets the member record number
	 * 
	 * @param memrecno the memrecno to set
	 */
	public void setMemrecno(int memrecno) {
		this.memrecno = memrecno;
	}
	
	/**
	 * Returns the normalized concatenation of attribute and field, joined by
	 * the attribute/field delimiter of the PairManager, or only the attribute
	 * name if the field name is empty.
	 * 
	 * The attributeName and the fieldName parts of the string will be 
	 * stripped of any leading and trailing whitespace.
	 *  
	 * @return AttributeName + delimiter + FieldName, or AttributeName
	 */
	public String getNormalizedAttrFieldLabel(){
		
		// Both names must be non-null, or this throws NullPointerException. Only an exactly empty
		// field name gives the attribute-only label. A field name of blanks still adds the
		// delimiter, followed by an empty trimmed field part. For example, attrName " Name " with
		// fieldName " First" gives "Name" + delimiter + "First".
		if (fieldName.equals("")){
			return attrName.trim();
		}
		else{
			
			return attrName.trim() + PairManager.getAttrFieldDelimiter() + fieldName.trim();
		}
		
	}
	
	public void print() {

		// Written at debug level, so nothing appears when debug logging is off. The message string
		// is still built on every call.
		log.debug("\t\tMember data : memrecno - " + memrecno + ", memseqno - " + memseqno + 
						", Attribute Name - " + attrName + ", Field Name - " + fieldName + 
						  ", value - " + value + ", restat - " + recstat);
		
		log.debug("\n");
	}
	
}
