package com.cyrelor.workbench.pairmanager.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A SamplePairRowData instance maps to a row in the detailed
 * pair comparison table section of the pair management tool. It
 * contains data from both members of a specific sample pair.
 *
 */
public class SamplePairRowData {

    /**
     * The label of this row.
     */
     private String label;

    /**
     * Flag, which is true if at least one of the fields in the
     * comparison table are the same in both members of the sample pair.
     */
     private boolean atLeastOneFieldMatch = false;

    /**
     * The data for the first member of the Sample Pair
     */
     private ArrayList<String> member1FieldData;

    /**
     * The data for the second member of the Sample Pair
     */
     private ArrayList<String> member2FieldData;

    /**
     * The Boolean data representing the fact that there is a
     * match in the respective field comparsion row for the first member.
     */
     private ArrayList<Boolean> member1FieldMatch;

    /**
     * The Boolean data representing the fact that there is a
     * match in the respective field comparsion row for the second member.
     */
     private ArrayList<Boolean> member2FieldMatch;

    /**
     * Constructor for SamplePairRowData.
     *
     * @param label  The label of the field comparison row
     * @param member1Data The data from the first member of the sample pair
     * @param member2Data The data from the second member of the sample pair
     */
    public SamplePairRowData(String label, List<String> member1Data,
                                List<String> member2Data){

        this.label = label;
        // Copies are made, so later changes to the caller's lists do not reach this row. A null
        // list throws NullPointerException.
        member1FieldData = new ArrayList<String>(member1Data);
        member2FieldData = new ArrayList<String>(member2Data);

        member1FieldMatch = new ArrayList<Boolean>();
        member2FieldMatch = new ArrayList<Boolean>();

        // One false flag per value keeps each flag list the same length as its data list, which
        // computeFieldMatches relies on when it calls set.
        for (int i = 0; i < member1FieldData.size(); i++){

            member1FieldMatch.add(new Boolean(false));
        }

        for (int i = 0; i < member2FieldData.size(); i++){

            member2FieldMatch.add(new Boolean(false));
        }

        // Matches are computed only here. Later changes to the data lists are not reflected unless
        // this is called again.
        computeFieldMatches();
    }

    /**
     * Returns the name of the comparison row for the sample pair
     *
     * @return The label of the row.
     */
    public String getLabel(){

        return label;
    }

    /**
     * Sets the name of the comparison row for the sample pair
     *
     * @param label The label of the row.
     */
    public void setLabel(String label){

        this.label = label;
    }

    /**
     * Returns the data in the first member comparison row for the
     * sample pair field.
     *
     * @return The row data for the first member
     */
    public List<String> getMember1FieldData(){

        // Returns the internal list. Adding to it without adding a flag breaks the equal-length
        // rule, and computeFieldMatches then throws IndexOutOfBoundsException.
        return this.member1FieldData;
    }


    /**
     * Returns the data in the second member comparison row for
     * the sample pair field. 
     *
     * @return The row data for the second member
     */
    public List<String> getMember2FieldData(){

        return this.member2FieldData;
    }


    /**
     * Returns a boolean indicating whether the first member's field
     * value at the index matches any of the other member's field data
     *
     * @param index The index of the data to compare for the
     *        first member of the sample pair
     *
     * @return True if there is a match
     */
    public boolean getMember1DataMatch(int index){

        // An out-of-range index gives false instead of throwing.
        if (index >= 0 && index < member1FieldMatch.size()){

            return member1FieldMatch.get(index);
        }

        return false;
    }


    /**
     * Returns a boolean indicating whether the second member's field
     * value at the index matches any of the other member's field data
     *
     * @param index The index of the data to compare for the
     *        second member of the sample pair
     *
     * @return True if there is a match
     */
    public boolean getMember2DataMatch(int index){

        if (index >= 0 && index < member2FieldMatch.size()){

            return member2FieldMatch.get(index);
        }

        return false;
    }

    /**
     * Returns the data value for the first member
     * in the comparison row.
     *
     * @param index The index of the data value to retrieve
     *
     * @return The row data value for the first member
     */
    public String getMember1Data(int index){

        if (index >= 0 && index < member1FieldData.size()){

            return member1FieldData.get(index);
        }

        // An out-of-range index gives an empty string, not null.
        return "";
    }

    /**
     * Returns the data value for the second member
     * in the comparison row.
     *
     * @param index The index in the row from which to access the data
     *
     * @return The row data value for the second member
     */
    public String getMember2Data(int index){

        if (index >= 0 && index < member2FieldData.size()){

            return member2FieldData.get(index);

        }

        return "";
    }

    /**
     * Returns a boolean indicating whether there is at least one
     * match between the members in any of the comparison fields.
     *
     * @return True if there is a match in at least one of the fields
     */
    public boolean atLeastOneFieldMatch(){

        return atLeastOneFieldMatch;
    }

    /**
     * Computes the pair member matches based on the field data
     * in the comparison fields.
     */
    public void computeFieldMatches(){

        // Neither list is null after the constructor has run.
        if (member1FieldData == null || member2FieldData == null){

            return;
        }
        
        String member1Value = null;
        String member2Value = null;

        // Every value of member 1 is compared with every value of member 2, so one value can match
        // several on the other side.
        for (int i = 0; i < member1FieldData.size(); i++){

          for (int j = 0; j < member2FieldData.size(); j++){
              
            member1Value = member1FieldData.get(i);
            member2Value = member2FieldData.get(j);

            // null values never match, and two empty strings do not count as a match. The
            // comparison is exact and case-sensitive. For example, ["A","B"] against ["B","C"]
            // gives member 1 flags [false,true] and member 2 flags [true,false].
            if (member1Value != null && member2Value != null && 
                (member1Value.length() != 0 || member2Value.length() != 0)
                 &&
                (member1Value.equals(member2Value))){

                // Flags are only ever set to true, never cleared, so a second call keeps matches
                // found earlier.
                member1FieldMatch.set(i, new Boolean(true));
                member2FieldMatch.set(j, new Boolean(true));

                atLeastOneFieldMatch = true;
            }
          }

        }
    }

}
