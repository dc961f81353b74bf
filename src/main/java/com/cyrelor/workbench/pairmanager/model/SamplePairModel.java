package com.cyrelor.workbench.pairmanager.model;

import com.cyrelor.workbench.pairmanager.PairManagerConstants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The SamplePairModel class manages a collection
 * of SamplePair instances.
 *
 */
public class SamplePairModel {

	private static final Log log = LogFactory
                                    .getLog(SamplePairModel.class);
	/**
	 * Same value that List.indexOf returns for a missing element, so results from indexOf can be
	 * compared against it directly.
	 */
	public static final int PAIR_NOT_FOUND = -1 ;
	
	/**
	 * This is only the initial capacity of the map; more pairs than this can be added.
	 */
	public static final int PAIRMAP_CAPACITY = 500 ;


    /**
     * The SamplePairMetadata that contains a defining set of
     * meta information about the set of sample pairs.
     */
    private SamplePairMetadata pairMetadata = null;

    
    /**
     * The Map contains all the sample pairs for the model,
     * mapped by pair Id and kept in insertion order.
     */
    private LinkedHashMap<Integer, SamplePair> pairMap = null;
    
  
    
    /**
     * Constructor.
     * 
     */
    public SamplePairModel() {

    	super();

    	// init is protected and called from the constructor, so a subclass override runs before
    	// that subclass's own field initializers.
    	init();
    	
    }
 
    /**
     * Initializes the LinkedHashMap that will maintain the functionality 
     * of the SamplePairModel class.
     */
    protected void init() {
      	
        // initialise pair list
    	pairMap = new LinkedHashMap<Integer, SamplePair>(PAIRMAP_CAPACITY);
        
    }

    /**
     * Returns the set of session information relating to the sample of pairs.
     *
     * @return The pair meta information for the session
     */
    public SamplePairMetadata getPairMetadata() {

    	return this.pairMetadata;
    }

    /**
     * Sets the set of session information relating to the sample of pairs
     *
     * @param pairMetadata
     */
    public void setPairMeta(SamplePairMetadata pairMetadata) {

    	this.pairMetadata = pairMetadata;
    }

    /**
     * Returns the list of sample pairs
     * from the initialized LinkedHashMap.
     * 
     * @return pairList The list of sample pairs
     */
    public List<SamplePair> getPairList() {
    	
    	// Builds a new list in insertion order on each call; changing it does not change the
    	// model. The navigation methods below copy the whole map the same way.
    	return new ArrayList<SamplePair>(pairMap.values()) ;
    }
    
    /**
     * Checks if a pair with a given id 
     * exists in the pair list
     * 
     * @param the sample pair to check
     * @return True if the pair exist
     */

    public boolean pairExists(SamplePair samplePair) {
    	
    	if (samplePair != null){
    		
    		// Looks up by id, so another instance with the same id counts as present.
    		return pairExists(samplePair.getPairId()) ;
    	}
		return false;
    }
        
    /**
     * Checks if a pair with a given id 
     * exists in the pair list
     * 
     * @param pairId The id of the sample pair to check
     * @return True if the pair exist
     */

    public boolean pairExists(int pairId) {

    	boolean success = false ;
    	if ( pairMap.containsKey(pairId)){
    		
    		success = true ;
    	}
    	return success ;
    }
    
    /**
     * Adds a sample pair to the list
     * The sample pair must have a pair Id
     * with no other pair with that id existing in the list
     * 
     * @param samplePair The sample pair to add
     * @return True if the pair was added to the list
     */

    public boolean addSamplePair(SamplePair samplePair) {
    	
    	boolean success = false ;
    	// A null samplePair throws NullPointerException. A pair whose id is already present is
    	// rejected, and the stored pair is kept.
    	Integer pairId = samplePair.getPairId() ;
    	if ( !pairExists(pairId)) {
    		
    		pairMap.put(pairId, samplePair) ;
    		success = true ;
    	}
    	return success ;
    }
    
    /**
     * Removes a sample pair from the list
     * The sample pair must exist in the pair list
     * 
     * @param samplePair The sample pair to remove
     * @return True if the pair was removed from the list
     */

    public boolean removeSamplePair(SamplePair samplePair) {
    	
    	boolean success = false ;
    	// Removes whatever pair holds this id, even if it is a different instance from the one
    	// passed.
    	Integer pairId = samplePair.getPairId() ;
    	if ( pairExists(pairId)) {
    		
    		pairMap.remove(pairId) ;
    		success = true ;
    	}
    	return success ;
    }
    
    /**
     * Returns the next pair in the list
     * from a supplied sample pair based on matchtype.
     * 
     * Will safely return null if no further pair with
     * the supplied match type and/or no further pair
     * after the supplied pair
     * 
     * @return nextPair The next pair in the list
     */
	public SamplePair getNextSamplePair(SamplePair pair, PairManagerConstants.Match matchType) {

		
		ArrayList<SamplePair> pairList = new ArrayList<SamplePair>(pairMap.values()) ;
		// indexOf uses equals. SamplePair does not override it here, so the search is by identity,
		// not by id.
		int index = pairList.indexOf(pair) ;
		
		// will fail if pair does not exist
		if (index == PAIR_NOT_FOUND){
			
			return null;
		}
		
		//return null if sample pair is last in list
		else if (index >= (pairList.size() - 1)){
			
			return null;
		}
		
		// search the list for a sample pair that matches criteria
		else {
			
			// Starts after the given pair, so the first next() returns the following pair.
			ListIterator<SamplePair> pairIterator = pairList.listIterator(index + 1) ;
			
			// special shortcut if ANY match
			if (matchType == PairManagerConstants.Match.ANY && pairIterator.hasNext() ){
				
				// hasNext is always true here, since the last-pair case has already returned. ANY
				// ignores the match status.
				return pairIterator.next() ;
			}
                        
                        while (pairIterator.hasNext()) {
				
				SamplePair candidatePair = pairIterator.next()  ;
				// Uses the pair's own match, which initPairMatch and setMatch keep in step with
				// member 1.
				if (candidatePair.getMatch() == matchType){
					
					
					return candidatePair ;
				}
			}
			return null;
		}
		
	}
	

	
    /**
     * Returns the previous pair in the list
     * from a supplied sample pair based on match type.
     * 
     * Will safely return null if no previous pair with
     * the supplied match type and/or no previous pair
     * before the supplied pair
     * 
     * @return previousPair The previous pair in the list
     */
	public SamplePair getPreviousSamplePair(SamplePair pair, PairManagerConstants.Match matchType) {

		
		ArrayList<SamplePair> pairList = new ArrayList<SamplePair>(pairMap.values()) ;
		int index = pairList.indexOf(pair) ;
		
		
		//return null if sample pair is 1st or failure
		if (index <= PAIR_NOT_FOUND || index == 0){
			
			return null;
		}
		
		// search the list for a sample pair that matches criteria
		else {
			
			// previous() from position index first yields the pair at index - 1, so the given pair
			// is never returned.
			ListIterator<SamplePair> pairIterator = pairList.listIterator(index) ;
			

			
			// special shortcut if ANY match
			if (matchType == PairManagerConstants.Match.ANY && pairIterator.hasPrevious() ){
				
				return pairIterator.previous() ;
			}
                    
			while (pairIterator.hasPrevious()) {
				
				SamplePair candidatePair = pairIterator.previous()  ;
				if (candidatePair.getMatch() == matchType){
					
					return candidatePair ;
				}
			}
			return null;
		}
		
	}

	 /**
     * Returns the first pair in the list
     * based on matchtype.
     * 
     * Will safely return null if no pair with
     * the supplied match type
     * 
     * @return firstPair The first pair in the list
     */
    
	public SamplePair getFirstSamplePair(PairManagerConstants.Match matchType) {

		
		ArrayList<SamplePair> pairList = new ArrayList<SamplePair>(pairMap.values()) ;
	
		if (pairList.isEmpty()){
			
			return null;
		}
		
		// special shortcut if ANY match
		if (matchType == PairManagerConstants.Match.ANY){
			
			return pairList.get(0) ;
		}
		// find first matching pair
		else {
			
	        for (Iterator<SamplePair> pairIter = pairList.iterator(); pairIter.hasNext();){
	        
	            SamplePair pair = pairIter.next();
	            
	            if (pair.getMatch() == matchType){
	            	
	            	return pair ;
	            }
	        }
		}
		
		return null;
	}
	
	
	
    /**
     * Returns the last pair in the list
     * based on matchtype.
     * 
     * Will safely return null if no pair with
     * the supplied match type
     * 
     * @return lastPair The last pair in the list
     */
	public SamplePair getLastSamplePair(PairManagerConstants.Match matchType) {

		
		ArrayList<SamplePair> pairList = new ArrayList<SamplePair>(pairMap.values());
		
		if (pairList.isEmpty()){
			
			return null;
		}
		
		// special shortcut if matches last pair
		SamplePair pair =  pairList.get(pairList.size() - 1);
		// The last pair is returned at once when it matches or when matchType is ANY, so ANY never
		// reaches the search below.
		if (pair.getMatch() == matchType || matchType == PairManagerConstants.Match.ANY){
			
			return pair ;
		}
		
		
		// search the list for a sample pair that matches criteria
		else {
			
			int index = pairList.lastIndexOf(pair) ;
			// The last pair sits at size - 1, so previous() starts at size - 2 and skips the pair
			// already checked above.
			ListIterator<SamplePair> pairIterator = pairList.listIterator(index) ;
			
			while (pairIterator.hasPrevious()) {
				
				SamplePair candidatePair = pairIterator.previous()  ;
				if (candidatePair.getMatch() == matchType){
					
					return candidatePair ;
				}
			}
			return null;
		}
		
	}	

	
    /**
     * Returns the number of sample pairs
     * in the pair list.
     * 
     * @return pairCount The amount of sample pairs
     */
    public int getSamplePairCount() {
    	
    	return pairMap.size() ;
    }
    
	
   /**
     * Returns the number of sample pairs
     * in the pair list with a supplied match type.
     * 
     * @return pairCount The amount of sample pairs
     */
    public int getSamplePairCount(PairManagerConstants.Match matchType) {
    	
    	// special case all
    	if (matchType == PairManagerConstants.Match.ANY){
    		
    		// ANY counts every pair without looking at its match.
    		return pairMap.size() ;
    	}
    	
    	// return number of pairs of matchtype
    	int matchTypeCount = 0 ;
    	for (Iterator<SamplePair> pairIter = pairMap.values().iterator(); pairIter.hasNext();){
   		
	        SamplePair pair = pairIter.next();
	        
	        if (pair.getMatch() == matchType){
	        	
	        	matchTypeCount++;
	        }
    	}
    	
    	return matchTypeCount ;
    }	
    
	

	
	
    /**
     * Returns the list index of a supplied sample pair
     * 
     * @return index The zero based index of the supplied sample pair
     * Or PairNotFound (-1) if the pair could not be found
     */
	public int getSamplePairIndex(SamplePair pair) {
    	
		ArrayList<SamplePair> pairList = new ArrayList<SamplePair>(pairMap.values()) ;
		// Zero-based position found by identity, or -1 when the pair is absent.
		return pairList.indexOf(pair) ;
	}
	
	
   /**
     * Returns the relative index of a supplied sample pair
     * by match type or overall.  For example, if the sample
     * pair was the 3rd MATCH but the 10th pair, then
     * the position by MATCH would be 3 and
     * the position by ANY would be 10
     * 
     * 
     * @return index The one based index of the supplied sample pair
     * Or PairNotFound (-1) if the pair could not be found
     */
	public int getSamplePairRelativePositionByMatch(SamplePair samplePair, PairManagerConstants.Match matchType) {
    	
		int relativePosition = 0;
		ArrayList<SamplePair> pairList = new ArrayList<SamplePair>(pairMap.values()) ;
		
		// special case for overall position
		if (matchType == PairManagerConstants.Match.ANY){
			
			// + 1 to make the zero based index one based
			return getSamplePairIndex(samplePair) + 1;
		}
		// select case for matchType
		else {
			
			for (SamplePair pair : pairList) {
			
				// Compared by identity. The target counts itself even when its own match differs.
				// For example, a target that is the 10th pair overall, with two earlier pairs of
				// matchType, gives 3.
				if (samplePair == pair){
					
					relativePosition++ ;
					return relativePosition ;
				}
				else {
					
					if(pair.getMatch() == matchType){
						
						relativePosition++;
					}
					
				}
			}
		}
		
		
		// Reached only when the pair is not in the model and matchType is not ANY.
		return PAIR_NOT_FOUND ;


	}

	
	
   /**
     * Returns whether a supplied sample pair is first of all pairs
     * of a supplied match type
     *
     * @return true if the pair is first of all pairs with the match type otherwise false  
     */
	public boolean isSamplePairFirstOfMatchType(SamplePair targetPair, PairManagerConstants.Match matchType) {
    	
		
		SamplePair firstPair = getFirstSamplePair(matchType);
		// Identity check. A null target, or no pair of that match type, gives false.
		if (firstPair != null && targetPair == firstPair){
			
			return true ;
		}
		return false;
	}
    
	
	   /**
     * Returns whether a supplied sample pair is last of all pairs
     * of a supplied match type
     *
     * @return true if the pair is last of all pairs with the match type otherwise false  
     */
	public boolean isSamplePairLastOfMatchType(SamplePair targetPair, PairManagerConstants.Match matchType) {
    	
		
		SamplePair lastPair = getLastSamplePair(matchType);
		if (lastPair != null && targetPair == lastPair){
			
			return true ;
		}
		return false;
	}
    
	
    
	public void printModel() {
	   
		log.debug("\n\nSamplePairModel");
	
        for(Iterator<SamplePair> pairIter = pairMap.values().iterator(); pairIter.hasNext();){
       
			SamplePair pair = pairIter.next();
       	
			List<MemberData> memberData = pair.getPairList();
			
			// Every pair must hold two members, or get throws IndexOutOfBoundsException.
			MemberData member1 = memberData.get(SamplePair.PAIR_MEMBER_1);
			MemberData member2 = memberData.get(SamplePair.PAIR_MEMBER_2);
			log.debug("\n\tSample Pair id - " + pair.getPairId());
			member1.print();
			member2.print();
        }
    }
    
}
