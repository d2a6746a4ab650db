/*
 * Checked exception that records which field was incomplete. No message is passed to the
 * superclass, so getMessage returns null.
 */
package pellevio.montirid.model;

public class IncompleteException extends Exception {

  public final String fieldName;

  public IncompleteException(final String fieldName) {
    this.fieldName = fieldName;
  }
}
