// Stand-in for the host framework: an unknown bean property.
package atg.beans;

/**
 * Thrown for a property that an object doesn't have.
 */
public class PropertyNotFoundException extends Exception {

  /** Creates the exception with its message. */
  public PropertyNotFoundException(String pMessage) {
    super(pMessage);
  }
}
