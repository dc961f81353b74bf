/*
 * Builds a side-by-side comparison tree for one sample pair, ready to be shown in a tree viewer.
 * The constructor copies the pair's id and match state, then fills the root node. It first adds
 * five fixed rows (pair number, score, original score, memrecno, source), then adds rows for each
 * label in member 1's field map. Labels in attribute-and-field form are grouped under an attribute
 * node, which is found by name among the root's children and shared by all fields of that
 * attribute. Each row holds both members' values and match flags, and any values beyond the first
 * become unnamed child rows.
 */
package com.cyrelor.workbench.pairmanager.model;

import com.cyrelor.workbench.pairmanager.PairManagerConstants;
import com.cyrelor.workbench.pairmanager.PairManagerException;
import com.cyrelor.workbench.pairmanager.PairManagerMessages;
import com.cyrelor.workbench.pairmanager.util.PairManagerUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.viewers.TreeViewer;

public class SamplePairTreeModel {

	private static final Log log = LogFactory.getLog(SamplePairTreeModel.class);

	private int pairId;

	/**
	 * Starts as UNDECIDED, so a model made with the protected constructor still has a match value.
	 */
	private PairManagerConstants.Match match = PairManagerConstants.Match.UNDECIDED;

	private SamplePair pair;

	// Root node
	PairDataTreeElement pairDataRoot = new PairDataTreeElement();

	/**
	 * Leaves pair null and the root without children, because buildPairDataTree is not run.
	 */
	protected SamplePairTreeModel() {
	}

	public SamplePairTreeModel(SamplePair pair)
	throws Exception {
		this.pairId = pair.getPairId();
		this.match = pair.getMatch();
		this.pair = pair;
		// Any failure while building is logged with its cause and rethrown as a
		// PairManagerException that carries only the formatted message with the pair id.
		try {
			buildPairDataTree();
		} catch (Exception e) {
			String msg = PairManagerMessages.format(
					"SamplePairTreeModel.build_pair_data_tree_error", new Object[] { pair.getPairId() });  
			log.error(msg, e);
			throw new PairManagerException(msg);
		}
	}

	public int getPairId() {
		return pairId;
	}

	public void setPairId(int pairId) {
		this.pairId = pairId;
	}

	public PairManagerConstants.Match getMatch() {
		return match;
	}

	/**
	 * Returns the live root node, so callers see and can change the same tree the model built.
	 */
	public PairDataTreeElement getPairDataTree() {
		return pairDataRoot;
	}

	private void buildPairDataTree() {
		// Member data is fetched for both member positions, and every row below reads from both.
		MemberData member1Data = pair.getMemberData(SamplePair.PAIR_MEMBER_1);
		MemberData member2Data = pair.getMemberData(SamplePair.PAIR_MEMBER_2);

		PairDataTreeElement attrElement;
		PairDataTreeElement simpleElement;

		// For the simple labels (i.e. Pair Number, Score, Original Score, memrecno, Source)
		// add them as a child of the root item.
		pairDataRoot.addChild(
				new PairDataSimpleLabelElement(PairManagerConstants.PAIR_NUMBER_LABEL, String.valueOf(member1Data.getPairId()), String.valueOf(member2Data.getPairId()), true, true, true));

		// Each fixed row uses one equality result for all three match flags, and the pair number
		// row is always marked as matching.
		boolean scoresEqual = member1Data.getScore() == member2Data.getScore();
		pairDataRoot.addChild(
				new PairDataSimpleLabelElement(PairManagerConstants.SCORE_LABEL, String.valueOf(member1Data.getScore()), String.valueOf(member2Data.getScore()), scoresEqual, scoresEqual, scoresEqual));

		boolean origScoresEqual = member1Data.getOriginalScore() == member2Data.getOriginalScore();
		pairDataRoot.addChild(
				new PairDataSimpleLabelElement(PairManagerConstants.ORIGINAL_SCORE_LABEL, String.valueOf(member1Data.getOriginalScore()), String.valueOf(member2Data.getOriginalScore()), origScoresEqual, origScoresEqual, origScoresEqual));

		boolean memRecnoEqual = member1Data.getMemrecno() == member2Data.getMemrecno();
		pairDataRoot.addChild(
				new PairDataSimpleLabelElement(PairManagerConstants.MEMRECNO_LABEL, String.valueOf(member1Data.getMemrecno()), String.valueOf(member2Data.getMemrecno()), memRecnoEqual, memRecnoEqual, memRecnoEqual));

		// Source names are compared by content with equals, unlike the fields above, which use ==.
		boolean sourceEqual = member1Data.getSrcName().equals(member2Data.getSrcName());
		pairDataRoot.addChild(
				new PairDataSimpleLabelElement(PairManagerConstants.SOURCE_LABEL, String.valueOf(member1Data.getSrcName()), String.valueOf(member2Data.getSrcName()), sourceEqual, sourceEqual, sourceEqual));

		// Now build the rest of the tree from the field map.
		Map<String, List<String>> member1FieldMap = member1Data.getFieldMap();
		Map<String, List<String>> member2FieldMap = member2Data.getFieldMap();

		// Only labels in member 1's map are walked, so a label found only in member 2's map gets
		// no row, and rows follow member 1's map iteration order.
		Set<String> labelKeys = member1FieldMap.keySet();
		for (String label : labelKeys) {
			// For an attribute-style label, the attribute node is looked up among the root's
			// children and created on first use. For example, two labels of the same attribute end
			// up as two field rows under one attribute node.
			if (PairManagerUtils.isAttrNameFieldLabelFormat(label)) {
				attrElement = findAttrElementByName(PairManagerUtils.getAttrNameFromLabel(label));
				if (attrElement == null) {
					attrElement = new PairDataAttrElement(PairManagerUtils.getAttrNameFromLabel(label));
					pairDataRoot.addChild(attrElement);
				}
				addFieldChildElements(attrElement, label, member1FieldMap.get(label), member2FieldMap.get(label));
			} else {
				// A plain label attaches under a root child of the same name when one exists, and
				// that includes the fixed rows added above. Otherwise it goes directly under the
				// root.
				simpleElement = findAttrElementByName(label);
				if (simpleElement == null) {
					addFieldChildElements(pairDataRoot, label, member1FieldMap.get(label), member2FieldMap.get(label));
				} else {
					addFieldChildElements(simpleElement, label, member1FieldMap.get(label), member2FieldMap.get(label));
				}
			}
		}
	}

	// Display a field label with match indicator in column 1
	// followed by child elements of the field label with multiple
	// data values
	public void addFieldChildElements(
			PairDataTreeElement parent, String label, List<String> member1Fields, List<String> member2Fields) {
		PairDataTreeElement parentElement = parent;

		// An empty field name marks a label that is not in attribute-and-field form, and it
		// selects the simple label branch below.
		String fieldName = PairManagerUtils.getFieldNameFromLabel(label);
		// The row data object supplies the values and match flags of both members for each index,
		// and index 0 fills the heading row.
		SamplePairRowData pairRowData = new SamplePairRowData(label, member1Fields, member2Fields);

		// If the label is using the "attrName.fieldName" format, display the field name
		// in column1; otherwise, just display the label.
		if (! fieldName.equals("")) {
			// Create the field name. It is displayed in column1 as the parent element
			// for subsequent child elements containing data values
			PairDataFieldElement fieldElement =
				new PairDataFieldElement(fieldName,
						pairRowData.getMember1Data(0),
						pairRowData.getMember2Data(0),
						pairRowData.getMember1DataMatch(0),
						pairRowData.getMember2DataMatch(0),
						pairRowData.atLeastOneFieldMatch());
			parentElement.addChild(fieldElement);
			// Later value rows attach under the new field element rather than under the given
			// parent.
			parentElement = fieldElement;
		} else {
			// Create the label; label, member1 and member2 values,
			// and match indicators are displayed in the first row.
			PairDataSimpleLabelElement labelElement =
				new PairDataSimpleLabelElement(label,
						pairRowData.getMember1Data(0),
						pairRowData.getMember2Data(0),
						pairRowData.getMember1DataMatch(0),
						pairRowData.getMember2DataMatch(0),
						pairRowData.atLeastOneFieldMatch());
			parentElement.addChild(labelElement);
			// The same applies here: the label element becomes the parent of the continuation
			// rows.
			parentElement = labelElement;
		}

		// (Optional) Each row after the first row is displayed as a child of
		// the simple label or attrName.fieldName item
		int largestSize = (member1Fields.size() >= member2Fields.size()) ?
				member1Fields.size() : member2Fields.size();
				// The longer of the two value lists sets the row count. With 3 values for member 1
				// and 1 for member 2, indices 1 and 2 become two child rows, each with no field
				// name and the at-least-one flag false.
				if (largestSize > 1) {
					for (int i = 1; i < largestSize; i++) {
						PairDataFieldElement fieldChildElement =
							new PairDataFieldElement(null,
									pairRowData.getMember1Data(i),
									pairRowData.getMember2Data(i),
									pairRowData.getMember1DataMatch(i),
									pairRowData.getMember2DataMatch(i),
									false);
						parentElement.addChild(fieldChildElement);
					}
				}
	}

	/**
	 * Compares getName() of each direct root child, so attribute and simple label nodes match on
	 * their names and field nodes on their field names. The first match is returned, and null
	 * means none matched.
	 */
	public PairDataTreeElement findAttrElementByName(String attrName) {
		for (PairDataTreeElement attrElement : pairDataRoot.getChildren()) {
			if (attrElement.getName().equals(attrName))
				return attrElement;
		}
		return null;
	}

	/**
	 * Base tree node, tied to a SamplePairTreeModel instance because it is a non-static inner
	 * class. It holds the row's label parts, both members' values and three match flags, and
	 * addChild sets its parent link.
	 */
	public class PairDataTreeElement {
		protected TreeViewer viewer;

		protected PairDataTreeElement parent;

		protected List<PairDataTreeElement> children = new ArrayList<PairDataTreeElement>();

		String name;
		String field;
		String mem1Val;
		String mem2Val;
		boolean mem1Match = false;
		boolean mem2Match = false;
		boolean atLeastOneMatch = false;

		/**
		 * Builds the root node, which has no parent, the name root and no values.
		 */
		public PairDataTreeElement() {
			this.parent = null;
			this.name = "root";
			this.field = null;
			this.mem1Val = null;
			this.mem2Val = null;
		}

		public PairDataTreeElement(String attrName, String field,
				String member1Value, String member2Value,
				boolean member1Match, boolean member2Match, boolean atLeastOneMatch) {
			this.name = attrName;
			this.field = field;
			this.mem1Val = member1Value;
			this.mem2Val = member2Value;
			this.mem1Match = member1Match;
			this.mem2Match = member2Match;
			this.atLeastOneMatch = atLeastOneMatch;
		}

		public PairDataTreeElement getParent() {
			return parent;
		}

		public void setParent(PairDataTreeElement parent) {
			this.parent = parent;
		}

		/**
		 * Returns root for every node that does not override it, whatever the name field holds.
		 * All three subclasses override it.
		 */
		public String getName() {
			// The model's root node name is 'root'.
			return "root";
		}
		
		public void setName(String name){
			this.name = name;
		}

		/**
		 * Sets the child's parent before appending, which is what makes isRoot false for that
		 * child. Children keep insertion order.
		 */
		public void addChild(PairDataTreeElement child) {
			child.setParent(this);
			children.add(child);
		}

		public List<PairDataTreeElement> getChildren() {
			return children;
		}

		public boolean hasChildren() {
			return !children.isEmpty();
		}

		public String getField() {
			return field;
		}

		public void setField(String field) {
			this.field = field;
		}

		public String getMem1Val() {
			return mem1Val;
		}

		public void setMem1Val(String mem1Val) {
			this.mem1Val = mem1Val;
		}
		
		public void setMember1Match(boolean member1Match) {
			this.mem1Match = member1Match;
		} 

		public boolean isMember1Match() {
			return mem1Match;
		}

		public String getMem2Val() {
			return mem2Val;
		}

		public void setMem2Val(String mem2Val) {
			this.mem2Val = mem2Val;
		}

		public boolean isMember2Match() {
			return mem2Match;
		}

		public void setMember2Match(boolean member2Match) {
			this.mem2Match = member2Match;
		} 

		public boolean isAtLeastOneMatch() {
			return atLeastOneMatch;
		}

		public void setAtLeastOneFieldMatch(boolean atLeastOneMatch) {
			this.atLeastOneMatch = atLeastOneMatch;
		}

		/**
		 * A node not yet added through addChild also reports true, since its parent is still null.
		 */
		public boolean isRoot() {
			if (parent == null) {
				return true;
			}
			return false;
		}

		/**
		 * All three type tests return false here, and each subclass turns exactly one of them
		 * true.
		 */
		public boolean isAttrElement() {
			return false;
		}

		public boolean isFieldElement() {
			return false;
		}

		public boolean isSimpleLabelElement() {
			return false;
		}
	}

	/**
	 * Grouping node for one attribute, named by the attribute, with no values and all match flags
	 * false.
	 */
	public class PairDataAttrElement extends PairDataTreeElement {
		public PairDataAttrElement(String attrName) {
			super(attrName, null, null, null, false, false, false);
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public boolean isAttrElement() {
			return true;
		}
	}

	/**
	 * Row node whose display name is the field, which is null for continuation rows that carry
	 * only further values.
	 */
	public class PairDataFieldElement extends PairDataTreeElement {
		public PairDataFieldElement(String field,
				String member1Value, String member2Value,
				boolean member1Match, boolean member2Match, boolean atLeastOneMatch) {
			super(null, field, member1Value, member2Value, member1Match, member2Match, atLeastOneMatch);
		}

		@Override
		public String getName() {
			return field;
		}

		@Override
		public boolean isFieldElement() {
			return true;
		}
	}
	/**
	 * Row node named by its label, used for the fixed rows and for labels not in
	 * attribute-and-field form.
	 */
	public class PairDataSimpleLabelElement extends PairDataTreeElement {
		public PairDataSimpleLabelElement(String attrName,
				String member1Value, String member2Value,
				boolean member1Match, boolean member2Match, boolean atLeastOneMatch) {
			super(attrName, null, member1Value, member2Value, member1Match, member2Match, atLeastOneMatch);
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public boolean isSimpleLabelElement() {
			return true;
		}
	}
}
