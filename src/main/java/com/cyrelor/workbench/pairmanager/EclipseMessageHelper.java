package com.cyrelor.workbench.pairmanager;

import java.text.MessageFormat;
import java.util.MissingResourceException;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

class EclipseMessageHelper implements MessageHelper {

    Bundle bundle;

    public void init() {
        bundle = Platform.getBundle(
                PairManagerConstants.INITIATE_PAIR_MANAGER_PLUGIN_NAME);
    }

    /**
     * Retreive a string from the message bundle
     * 
     * @param key
     *            the key for the string to be retreived
     * @return the message string associated with the key
     */
    public String getString(String key) {
        // When the plugin bundle cannot be found, the key itself is returned, so callers always
        // get a non-null string and the lookup is retried on the next call.
        if (bundle == null) {
            init();
            if (bundle == null) {
                return key;
            }
        }

        try {
            // Platform.getResourceString only translates values that begin with "%", so bare keys
            // get the prefix here.
            if (!key.startsWith("%")) {
                key = "%" + key;
            }
            return Platform.getResourceString(bundle, key);
        } catch (MissingResourceException e) {

            System.err.println("Resource string does not exist: " + key);
            return key;
        }
    }

    /**
     * If the key is missing, the key itself becomes the MessageFormat pattern.
     */
    public String format(String key, Object[] args) {
        String message = getString(key);
        return MessageFormat.format(message, args);
    }
}
