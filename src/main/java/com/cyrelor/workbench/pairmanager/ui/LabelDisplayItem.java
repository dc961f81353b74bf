package com.cyrelor.workbench.pairmanager.ui;

/**
 * A column label of the pair sheet and whether its row is displayed in the
 * pair data tree.
 */
public class LabelDisplayItem
{
    private String label;
    private boolean displayed;

    /**
     * Construct a label display item.
     * @param label The column label
     * @param displayed true if the label's row is displayed
     */
    public LabelDisplayItem(String label, boolean displayed)
    {
        this.label = label;
        this.displayed = displayed;
    }

    /**
     * @return The column label
     */
    public String getLabel()
    {
        return label;
    }

    /**
     * @return true if the label's row is displayed
     */
    public boolean isDisplayed()
    {
        return displayed;
    }
}
