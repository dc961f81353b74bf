/*
 * Unit tests that build pairs of two MemberData records in memory and check the pair model's rules
 * with no UI. The helpers fix every other member argument, so each test chooses only decisions,
 * record numbers and field values. The tests cover where a pair keeps its decision, how
 * SamplePairModel finds, counts and places pairs by decision, which field values count as matches,
 * and how SamplePairTreeModel folds labels joined by "|" under one attribute element.
 */
package com.cyrelor.workbench.pairmanager.model;

import static org.junit.Assert.*;

import com.cyrelor.workbench.pairmanager.PairManagerConstants.Match;
import com.cyrelor.workbench.pairmanager.model.SamplePairTreeModel.PairDataTreeElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The rules of the pair model: a pair's decision, moving by decision, field
 * matches and the grouping of the pair data tree.
 */
public class SamplePairModelTest
{
    /**
     * Passes 40, 40, "CRM" and false for the remaining constructor arguments, so members differ
     * only in decision, pair id, record number and fields.
     */
    private static MemberData member(Match match, int pairId, int memrecno, Map<String, List<String>> fields)
    {
        return new MemberData(match, pairId, 40, 40, memrecno, "CRM", false, fields);
    }

    /**
     * Record numbers are pairId * 10 and pairId * 10 + 1, for example 10 and 11 for pair 1 and 50
     * and 51 for pair 5, so they are distinct across all the pairs these tests build.
     */
    private static SamplePair pair(int pairId, Match member1, Match member2)
    {
        List<MemberData> members = new ArrayList<MemberData>();
        members.add(member(member1, pairId, pairId * 10, new HashMap<String, List<String>>()));
        members.add(member(member2, pairId, pairId * 10 + 1, new HashMap<String, List<String>>()));
        return new SamplePair(pairId, members);
    }

    @Test
    public void pairDecisionIsKeptOnMember1() throws Exception
    {
        // With member 1 undecided, the pair is expected to take member 2's NO, store it on member
        // 1 and reset member 2 to UNDECIDED.
        SamplePair pair = pair(1, Match.UNDECIDED, Match.NO);
        assertEquals(Match.NO, pair.getMatch());
        assertEquals(Match.NO, pair.getMemberData(0).getPairMatch());
        assertEquals(Match.UNDECIDED, pair.getMemberData(1).getPairMatch());

        // When both members are decided, member 1's YES wins over member 2's MAYBE, and member 2
        // is still reset to UNDECIDED.
        pair = pair(2, Match.YES, Match.MAYBE);
        assertEquals(Match.YES, pair.getMatch());
        assertEquals(Match.UNDECIDED, pair.getMemberData(1).getPairMatch());

        // setMatch is expected to write the new decision to member 1, the member that holds the
        // pair's decision.
        pair.setMatch(Match.MAYBE);
        assertEquals(Match.MAYBE, pair.getMemberData(0).getPairMatch());
    }

    @Test
    public void navigationCountsAndPositionsFollowTheDecision() throws Exception
    {
        SamplePairModel model = new SamplePairModel();
        // Decisions by position are 1 YES, 2 NO, 3 YES, 4 UNDECIDED and 5 YES; member 2 stays
        // UNDECIDED, so each pair's decision is member 1's.
        Match[] matches = { Match.YES, Match.NO, Match.YES, Match.UNDECIDED, Match.YES };
        SamplePair[] pairs = new SamplePair[matches.length];
        for (int i = 0; i < matches.length; i++)
        {
            pairs[i] = pair(i + 1, matches[i], Match.UNDECIDED);
            assertTrue(model.addSamplePair(pairs[i]));
        }
        // A second pair with id 1 is refused, so pair ids must be unique within a model.
        assertFalse(model.addSamplePair(pair(1, Match.NO, Match.NO)));

        // Pair 2 is the only NO pair, so it is both the first and the last of that decision; no
        // pair is MAYBE, which gives null.
        assertSame(pairs[1], model.getFirstSamplePair(Match.NO));
        assertSame(pairs[1], model.getLastSamplePair(Match.NO));
        assertNull(model.getFirstSamplePair(Match.MAYBE));
        // Next by YES skips pair 2 (NO) to reach pair 3, while ANY takes the direct neighbour;
        // past the end, or with no later NO pair after pair 4, the result is null.
        assertSame(pairs[2], model.getNextSamplePair(pairs[0], Match.YES));
        assertSame(pairs[1], model.getNextSamplePair(pairs[0], Match.ANY));
        assertNull(model.getNextSamplePair(pairs[4], Match.ANY));
        assertNull(model.getNextSamplePair(pairs[3], Match.NO));
        // Previous works the same way backwards: from pair 5, YES skips the undecided pair 4 and
        // reaches pair 3.
        assertSame(pairs[2], model.getPreviousSamplePair(pairs[4], Match.YES));
        assertSame(pairs[3], model.getPreviousSamplePair(pairs[4], Match.ANY));
        assertNull(model.getPreviousSamplePair(pairs[0], Match.ANY));

        // ANY counts all five pairs, including the undecided one.
        assertEquals(3, model.getSamplePairCount(Match.YES));
        assertEquals(5, model.getSamplePairCount(Match.ANY));
        // Positions are 1-based within the decision: pair 3 is the second YES pair, and pair 4 is
        // the fourth of all pairs.
        assertEquals(2, model.getSamplePairRelativePositionByMatch(pairs[2], Match.YES));
        assertEquals(4, model.getSamplePairRelativePositionByMatch(pairs[3], Match.ANY));
        // Pair 1 is the first YES pair and pair 5 the last; pair 3 sits between them, so it is not
        // the last.
        assertTrue(model.isSamplePairFirstOfMatchType(pairs[0], Match.YES));
        assertTrue(model.isSamplePairLastOfMatchType(pairs[4], Match.YES));
        assertFalse(model.isSamplePairLastOfMatchType(pairs[2], Match.YES));
    }

    @Test
    public void fieldMatchesFlagEqualNonEmptyValues() throws Exception
    {
        // A member 1 value matches when it equals a non-empty member 2 value at any index: "1" at
        // index 0 matches member 2's "1" at index 1. "2" has no partner, and the empty strings at
        // index 2 never match each other.
        SamplePairRowData row = new SamplePairRowData("Phone", List.of("1", "2", ""), List.of("3", "1", ""));
        assertTrue(row.getMember1DataMatch(0));
        assertFalse(row.getMember1DataMatch(1));
        assertFalse(row.getMember1DataMatch(2));
        assertTrue(row.getMember2DataMatch(1));
        assertFalse(row.getMember2DataMatch(2));
        assertTrue(row.atLeastOneFieldMatch());

        // A null value on both sides is not a match either, so this row reports no match at all.
        List<String> nothing = new ArrayList<String>();
        nothing.add(null);
        assertFalse(new SamplePairRowData("Phone", nothing, nothing).atLeastOneFieldMatch());
    }

    @Test
    public void treeGroupsFieldsUnderTheirAttribute() throws Exception
    {
        // Member 1 has two given names and member 2 has one; the family names differ and the
        // phones agree.
        Map<String, List<String>> fields1 = new HashMap<String, List<String>>();
        fields1.put("Name|given", List.of("Ann", "Annie"));
        fields1.put("Name|family", List.of("Lee"));
        fields1.put("Phone", List.of("555"));
        Map<String, List<String>> fields2 = new HashMap<String, List<String>>();
        fields2.put("Name|given", List.of("Annie"));
        fields2.put("Name|family", List.of("Leigh"));
        fields2.put("Phone", List.of("555"));
        List<MemberData> members = new ArrayList<MemberData>();
        members.add(member(Match.UNDECIDED, 1, 101, fields1));
        members.add(member(Match.UNDECIDED, 1, 102, fields2));

        // Indexes the top-level children by name; "Name|given" and "Name|family" are expected to
        // fold into a single "Name" element.
        PairDataTreeElement root = new SamplePairTreeModel(new SamplePair(1, members)).getPairDataTree();
        Map<String, PairDataTreeElement> top = new HashMap<String, PairDataTreeElement>();
        for (PairDataTreeElement element : root.getChildren())
        {
            top.put(element.getName(), element);
        }
        // Seven top-level entries are expected, among them fixed columns such as Pair number and
        // memrecno next to Phone and the folded Name; the record numbers 101 and 102 differ, so
        // memrecno is not a match.
        assertEquals(7, top.size());
        assertTrue(top.get("Pair number").isSimpleLabelElement());
        assertFalse(top.get("memrecno").isMember1Match());
        assertTrue(top.get("Phone").isSimpleLabelElement());
        // Both phones are 555, so member 2's phone is flagged as a match.
        assertTrue(top.get("Phone").isMember2Match());

        PairDataTreeElement name = top.get("Name");
        assertTrue(name.isAttrElement());
        assertEquals(2, name.getChildren().size());
        for (PairDataTreeElement field : name.getChildren())
        {
            assertTrue(field.isFieldElement());
            if (field.getName().equals("given"))
            {
                // The first row of given pairs Ann with Annie. Ann itself does not match, yet the
                // element still reports a match, which comes from member 1's second value.
                assertEquals("Ann", field.getMem1Val());
                assertFalse(field.isMember1Match());
                assertTrue(field.isAtLeastOneMatch());
                // An extra value becomes a child row: member 1's Annie matches member 2's Annie,
                // and member 2, having no second value, shows an empty string.
                PairDataTreeElement second = field.getChildren().get(0);
                assertEquals("Annie", second.getMem1Val());
                assertTrue(second.isMember1Match());
                assertEquals("", second.getMem2Val());
            }
        }
    }
}
