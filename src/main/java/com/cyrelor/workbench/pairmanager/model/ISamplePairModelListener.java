package com.cyrelor.workbench.pairmanager.model;

/**
 * Interested classes in viewing events regarding
 * changes to the PairManager model import themselves
 * as part of the ISamplePairModelListener interface
 * and are then invoked when the PairManager Model changes.
 */
public interface ISamplePairModelListener {

    /**
     * Constant representing a change in the PairManager Model.
     */
    public static final String MODIFIED = "_modified";

    /**
     * An event has occured in the PairManager model
     * in which the registered listeners must be informed.
     * 
     * @param type The type of modification that occured.  refer 
     * to the constants defined in the ISamplePairModelListener interface.
     */
    public void modelChanged(final String type);

}
