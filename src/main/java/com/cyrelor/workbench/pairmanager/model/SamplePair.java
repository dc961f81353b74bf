package com.cyrelor.workbench.pairmanager.model;

import com.cyrelor.workbench.pairmanager.PairManagerConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * The SamplePair class contains a list of {@link MemberData}
 * instances that must match each other.  
 */

public class SamplePair {

    private PairManagerConstants.Match match = PairManagerConstants.Match.UNDECIDED;

    private int pairId = 0;
    
    /**
     * The List contains all the member data instances for the sample pair.
     */
    private List<MemberData> pairList = new ArrayList<MemberData>();

    /**
     * Index of the first member in the pair list
     */
    public static int PAIR_MEMBER_1 = 0;
    /**
     * Index of the second member in the pair list
     */
    public static int PAIR_MEMBER_2 = 1;

    /**
     * SamplePair() - Constructor
     * 
     * @param pairId
     * @param pairList
     */
    public SamplePair(int pairId, List<MemberData> pairList) {
        
        this.pairId = pairId;
        // The list must already hold both members, because initPairMatch reads indexes 0 and 1 and
        // throws IndexOutOfBoundsException otherwise. The list is kept by reference, not copied.
        this.pairList = pairList;
        
        // This changes the match on the member objects themselves, not only on the pair.
        initPairMatch();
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
     * @return match
     */
     public PairManagerConstants.Match getMatch() {
        
        return match;
    }

    /**
     * @param match the match to set
     */
    public void setMatch(PairManagerConstants.Match match) {
        
        this.match = match;
        
        /*
         *  The pair's match status is kept on member 1; member 2 stays as it is.
        */
        MemberData member1 = pairList.get(PAIR_MEMBER_1);
        // Member 2 is left untouched, keeping the layout initPairMatch sets up, with the status
        // held on member 1.
        member1.setPairMatch(match);
    }
    
    /**
     * Initialising match in the context of a sample pair involves
     *  -- determining the match status of the pair from the first member
     *     whose match is not Undecided,
     *  -- then keeping that status on member 1 and resetting member 2 to Undecided.
     */
    public void initPairMatch()
    {
        MemberData member1 = pairList.get(PAIR_MEMBER_1);
        MemberData member2 = pairList.get(PAIR_MEMBER_2);
        
        // A decided value on member 1 wins, and member 2's value is then dropped. When both are
        // Undecided nothing changes and the pair stays Undecided.
        if (member1.getPairMatch() != PairManagerConstants.Match.UNDECIDED)
        {
            // set pairMatch with the match marked on member1
            this.match = member1.getPairMatch();
            member2.setPairMatch(PairManagerConstants.Match.UNDECIDED) ;
        }
        else
        if (member2.getPairMatch() != PairManagerConstants.Match.UNDECIDED)
        {
            // set pairMatch with the match marked on member2
            this.match = member2.getPairMatch();
            member1.setPairMatch(match);
            
           //Now reset member2's pairMatch
            member2.setPairMatch(PairManagerConstants.Match.UNDECIDED) ;
        }
    }
    

    /**
     * @return pairList
     */
    public List<MemberData> getPairList() {
        
        return pairList;
    }

    /**
     * @param pairList the pairList to set
     */
    public void setPairList(List<MemberData> pairList) {
        
        // initPairMatch is not re-run, so match keeps its earlier value after the list is
        // replaced.
        this.pairList = pairList;
    }

    /**
     * Adds a MemberData instance to the pairlist list.
     * Adding sequentially implies that
     * the MemberData client must add members in a given sequence,
     * as per the constants
     * 		SamplePair.PAIR_MEMBER_1 = 0
     * 		SamplePair.PAIR_MEMBER_2 = 1	     
     * 
     * @param memData
     */
    public void addMemberData(MemberData memData) {
    	
        if (memData != null){
    	  // null is ignored. Members are appended with no size or duplicate check, so the order of
    	  // calls decides which index each one gets.
    	  pairList.add(memData);	
        }
    }
    
    /**
     * Gets a MemberData instance at the specified index.
     * The client should use index values
     * as per the constants
     * 		SamplePair.PAIR_MEMBER_1 = 0
     * 		SamplePair.PAIR_MEMBER_2 = 1
     * 
     * @param member1or2
     */
    public MemberData getMemberData(int member1or2) {
        
        // An index outside the list throws IndexOutOfBoundsException.
        return pairList.get(member1or2);
    }  
    

   
}
