package com.cyrelor.workbench.pairmanager;

import java.util.MissingResourceException;

public class PairManagerMessages {

    private static PairManagerMessages instance;
    private MessageHelper              msgHelper;

    /**
     * Get a singleton instance of this class
     * 
     * @return a singleton instance of this class
     */
    public static PairManagerMessages getInstance() {
        if (null == instance) {
            instance = new PairManagerMessages();
        }
        return instance;
    }

    /**
     * Get the MessageHelper class abstracts the differences between Eclipse
     * based message Strings and Stand alone app message Strings
     * 
     * @return an instance of the MessageHelper
     */
    public MessageHelper getMessageHelper() {
        // The helper kind is fixed on the first call, so PairManager.isStandAlone must already be
        // set.
        if (msgHelper != null) {
            return msgHelper;
        }
        if (PairManager.isStandAlone()) {
            msgHelper = new StandAloneMessageHelper();
        } else {
            msgHelper = new EclipseMessageHelper();
        }
        return msgHelper;
    }

    /**
     * 
     * @param key
     *            the key for the string to be retreived
     * @param args
     *            an optional array of objects that will be used to fill
     *            parameters in the message
     * @return the (formated) message string associated with the key
     */
    public static String format(String key, Object[] args) {
        return getInstance().getMessageHelper().format(key, args);
    }

    /**
     * Retreive a string from the message bundle
     * 
     * @param key
     *            the key for the string to be retreived
     * @return the message string associated with the key
     */
    public static String getString(String key) {
        try {
            String retValue = getInstance().getMessageHelper().getString(key);
            // Platform.getResourceString returns the "%"-prefixed key unchanged when there is no
            // translation. That result is reported here but still returned.
            if ((retValue != null) && (key != null)
                    && (retValue.equals("%" + key))) {

                System.err.println("Resource string does not exist: " + key);
            }
            return retValue;
        } catch (MissingResourceException e) {

            // A MissingResourceException escaping a helper yields the key wrapped in "!" marks.
            return '!' + key + '!';
        }
    }

}
