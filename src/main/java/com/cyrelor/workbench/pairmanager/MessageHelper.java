package com.cyrelor.workbench.pairmanager;

/**
 * Hides whether messages come from the plugin bundle or from a plain ResourceBundle.
 */
interface MessageHelper {

    /**
     * Retreive a string from the message bundle
     * 
     * @param key
     *            the key for the string to be retreived
     * @return the message string associated with the key
     */
    public String getString(String key);

    /**
     * Format a message
     * 
     * @param key
     *            the key for the string to be retreived
     * @param args
     *            an optional array of objects that will be used to fill
     *            parameters in the message
     * @return the (formated) message string associated with the key
     */
    public String format(String key, Object[] args);

    /**
     * Loads the backing bundle. getString calls it lazily while the bundle is still null.
     */
    public void init();

}
