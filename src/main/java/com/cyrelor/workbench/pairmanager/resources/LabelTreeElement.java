/*
 * Models one node of a label tree: a name, checked and grayed flags, and an ordered, mutable child
 * list whose entries addChild links back to this node. getChildren returns that live list, so
 * callers can reorder siblings in place.
 */
package com.cyrelor.workbench.pairmanager.resources;

import java.util.ArrayList;
import java.util.List;

public class LabelTreeElement {

	protected ArrayList<LabelTreeElement> children = new ArrayList<LabelTreeElement>();
	protected LabelTreeElement parent;
	protected String label;
	protected boolean checked = false;
	protected boolean grayed = false;

	public LabelTreeElement() {
		parent = null;
		label = "root";
	}

	/**
	 * parent stays null until addChild links this element, so isRoot returns true until then.
	 */
	public LabelTreeElement(String label, boolean checked) {
		this.label = label;
		this.checked = checked;
	}

	public LabelTreeElement getParent() {
		return parent;
	}

	public void setParent(LabelTreeElement parent) {
		this.parent = parent;
	}

	public String getName() {
		return label;
	}

	public void setName(String name) {
		label = name;
	}

	public void addChild(LabelTreeElement child) {
		child.setParent(this);
		children.add(child);
	}

	public List<LabelTreeElement> getChildren() {
		return children;
	}

	public boolean hasChildren() {
		return !children.isEmpty();
	}

	public boolean isChecked() {
		return checked;
	}

	/**
	 * With setChildren true the value is pushed recursively to every descendant; in both cases
	 * this element's gray flag is cleared.
	 */
	public void setChecked(boolean checked, boolean setChildren) {
		if (setChildren && children.size() > 0) {
			for(LabelTreeElement child : children) {
				child.setChecked(checked, setChildren);
			}
		}

		this.checked = checked;
		this.grayed = false;
	}

	public boolean isGrayed() {
		return grayed;
	}

	public void setGrayed(boolean grayed) {
		this.grayed = grayed;
	}

	public boolean isRoot() {
		if (parent == null)
			return true;
		return false;
	}

}
