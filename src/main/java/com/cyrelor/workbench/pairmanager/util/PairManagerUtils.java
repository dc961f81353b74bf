/*
 * Static helpers for the pair manager. They convert match values to and from their text constants,
 * build and search a two-level label tree of attributes and fields, and split labels at the
 * delimiter from PairManager. They also show JFace error and confirm dialogs. The match
 * conversions lose information: any unrecognised text reads back as UNDECIDED.
 */
package com.cyrelor.workbench.pairmanager.util;

import com.cyrelor.workbench.pairmanager.PairManager;
import com.cyrelor.workbench.pairmanager.PairManagerConstants;
import com.cyrelor.workbench.pairmanager.PairManagerMessages;
import com.cyrelor.workbench.pairmanager.resources.LabelTreeElement;
import com.cyrelor.workbench.pairmanager.ui.LabelDisplayItem;

import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class PairManagerUtils
{
    /**
     * Null and UNDECIDED both map to "", and getMatchFromString maps "" back to UNDECIDED, so a
     * null match becomes UNDECIDED after a round trip.
     */
    public static String getStringFromMatch(PairManagerConstants.Match match)
    {
        if (match == PairManagerConstants.Match.YES)
        {
            return PairManagerConstants.YES;
        }
        else if (match == PairManagerConstants.Match.NO)
        {
            return PairManagerConstants.NO;
        }
        else if (match == PairManagerConstants.Match.MAYBE)
        {
            return PairManagerConstants.MAYBE;
        }
        else  // null or undecided
        {
            return "";
        }
    }

    /**
     * Matching uses exact, case-sensitive String.equals; null, empty or any other text gives
     * UNDECIDED.
     */
    public static PairManagerConstants.Match getMatchFromString(String matchString)
    {
        if (matchString != null && !matchString.equals(""))
        {
            if (matchString.equals(PairManagerConstants.YES))
            {
                return PairManagerConstants.Match.YES;
            }
            else if (matchString.equals(PairManagerConstants.NO))
            {
                return PairManagerConstants.Match.NO;
            }
            else if (matchString.equals(PairManagerConstants.MAYBE))
            {
                return PairManagerConstants.Match.MAYBE;
            }
        }

        return PairManagerConstants.Match.UNDECIDED;
    }


    /**
     * Labels containing the delimiter become field elements under an attribute element on the
     * root; other labels become direct root children. With delimiter "." as an example,
     * "addr.city" and "addr.zip" give one "addr" node with two children, and "name" becomes a root
     * leaf.
     */
    public static LabelTreeElement buildLabelTree(List<LabelDisplayItem> labelDisplayItems)
    {
        LabelTreeElement labelTreeRoot = new LabelTreeElement();

        for (LabelDisplayItem labelItem : labelDisplayItems)
        {
            String label = labelItem.getLabel();

            if (isAttrNameFieldLabelFormat(label))
            {
                // attribute name
                String attrName = getAttrNameFromLabel(label);
                LabelTreeElement attrElement = findLabelElementByName(labelTreeRoot,
                                                                      attrName);

                // Only an element of the root is an attribute
                if ((attrElement != null) && (attrElement.getParent() != labelTreeRoot))
                {
                    attrElement = null;
                }

                if (attrElement == null)
                {
                    // The attribute takes the displayed flag of the first label that creates it;
                    // later labels in the same group do not change it.
                    attrElement = new LabelTreeElement(attrName,
                                                       labelItem.isDisplayed());
                    labelTreeRoot.addChild(attrElement);
                }

                String fieldName = getFieldNameFromLabel(label);
                LabelTreeElement fieldElement = findLabelElementByName(attrElement,
                                                                       fieldName);

                // A repeated field under the same attribute is skipped, so its displayed flag is
                // ignored.
                if (fieldElement == null)
                {
                    fieldElement = new LabelTreeElement(fieldName, labelItem.isDisplayed());
                    attrElement.addChild(fieldElement);
                }
            }
            else
            {
                // Plain labels are always appended, so duplicates give separate root elements.
                LabelTreeElement labelElement = new LabelTreeElement(label, labelItem.isDisplayed());
                labelTreeRoot.addChild(labelElement);
            }
        }

        return labelTreeRoot;
    }


    /**
     * Returns -1 for a null child or one that is not a direct child of parent; parent must not be
     * null.
     */
    public static int getIndexOfElement(LabelTreeElement parent, LabelTreeElement child)
    {
        if (child != null)
        {
            List<LabelTreeElement> children = parent.getChildren();

            if (children.contains(child))
            {
                return children.indexOf(child);
            }
        }

        return -1;

    }

    /**
     * Returns the first element whose name equals the given name, or null. Direct children are
     * checked before any descendant, so a shallow match wins over a deeper one.
     */
    public static LabelTreeElement findLabelElementByName(LabelTreeElement parent, String name)
    {
        List<LabelTreeElement> children = parent.getChildren();

        // A child of the parent comes before an element further down
        for (LabelTreeElement labelElement : children)
        {
            if (labelElement.getName().equals(name))
            {
                return labelElement;
            }
        }

        // Second pass: a depth-first search through each child's subtree, in child order.
        for (LabelTreeElement labelElement : children)
        {
            if (labelElement.hasChildren())
            {
                LabelTreeElement subElement = findLabelElementByName(labelElement, name);

                if (subElement != null)
                {
                    return subElement;
                }
            }

            if (labelElement.getName().equals(name))
            {
                return labelElement;
            }
        }

        return null;
    }

    /**
     * Splits at the first delimiter and trims the part before it; a label without a delimiter is
     * returned whole and untrimmed. With ":" as the delimiter, "Name : First" gives "Name".
     */
    public static String getAttrNameFromLabel(String label)
    {
        // Check if the label contains the attribute/field delimiter
        int delimIdx = label.indexOf(PairManager.getAttrFieldDelimiter());

        if (delimIdx >= 0)
        {
            return label.substring(0, delimIdx).trim();
        }

        // It's just a normal label
        return label;
    }

    public static String getFieldNameFromLabel(String label)
    {
        // Check if there is an attribute/field delimiter in the label
        int delimIdx = label.indexOf(PairManager.getAttrFieldDelimiter());

        if (delimIdx >= 0)
        {
            // Skips the single character at the delimiter's position and trims the rest. The same
            // ":" example gives "First", and a label without a delimiter gives "".
            return label.substring(delimIdx + 1, label.length()).trim();
        }

        return "";
    }


    /**
     * Uses the same indexOf test as both extractors, so a true result means they split the label.
     */
    public static boolean isAttrNameFieldLabelFormat(String label)
    {
        return (label.indexOf(PairManager.getAttrFieldDelimiter()) != -1);
    }

    public static void openErrorDialog(Shell parent, String title, String message)
    {
        MessageDialog dialog = new MessageDialog(parent, title,
                                                 null, // no image
                                                 message,
                                                 MessageDialog.ERROR,
                                                 new String[] {
                                                     PairManagerMessages.getString("PairManager.ok_label")},
                                                 0); // first one (ok) is default

        // MessageDialog.open blocks until the user closes the dialog.
        dialog.open();
    }

    public static boolean openConfirmDialog(Shell parent, String title, String message)
    {
        MessageDialog dialog = new MessageDialog(parent, title, null, message, MessageDialog.QUESTION,
                                   new String[] { PairManagerMessages.getString("PairManager.ok_label"),
                                                  PairManagerMessages.getString("PairManager.cancel_label")},
                                   0); // ok is the default
        int result = dialog.open();

        // Index 0 is the OK button; Cancel or closing the dialog any other way gives false.
        if (result == 0) // ok is pressed
        {
            return true;
        }
        else
        {
            return false;
        }
    }

}
