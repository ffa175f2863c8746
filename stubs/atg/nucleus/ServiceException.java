// Stand-in for the host framework: a component that can't start.
package atg.nucleus;

/**
 * Thrown when a component can't start.
 */
public class ServiceException extends Exception {

  /** Creates the exception with its message. */
  public ServiceException(String pMessage) {
    super(pMessage);
  }
}
