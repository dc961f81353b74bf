package com.cyrelor.workbench.pairmanager;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

class StandAloneMessageHelper implements MessageHelper {

  ResourceBundle bundle;

  /**
   * A failure is only printed. The bundle stays null, so getString retries on every call and
   * returns the key.
   */
  public void init() {
    try {
      bundle = ResourceBundle.getBundle(PairManagerConstants.PAIR_MANAGER_BUNDLE_NAME);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Retreive a string from the message bundle
   * 
   * @param key
   *          the key for the string to be retreived
   * @return the message string associated with the key
   */
  public String getString(String key) {
    if (bundle == null) {
      init();
      if (bundle == null) {
        return key;
      }
    }
    
    try {
      return bundle.getString(key);
    }
    catch (MissingResourceException e) {
      
      System.err.println("Resource string does not exist: " + key);
      // Returns the key instead of throwing, so a missing entry shows up as its key in the UI.
      return key;
    }
  }

  /**
   * A missing key becomes the MessageFormat pattern itself.
   */
  public String format(String key, Object[] args) {
    String message = getString(key);
    return MessageFormat.format(message, args);
  }
}
