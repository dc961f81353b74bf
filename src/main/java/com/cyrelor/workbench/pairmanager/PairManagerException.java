/*
 * Checked exception that carries only a text reason, with no extra state.
 */
package com.cyrelor.workbench.pairmanager;

public class PairManagerException extends Exception {
  private static final long serialVersionUID = 1L;

  /**
   * The reason becomes the message that getMessage returns.
   */
  public PairManagerException(String reason) {
    super(reason); 
  }
}
