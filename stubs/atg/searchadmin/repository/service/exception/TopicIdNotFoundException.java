// Stand-in for the host framework: an unknown topic id.
package atg.searchadmin.repository.service.exception;

/**
 * Thrown for an unknown topic id.
 */
public class TopicIdNotFoundException extends Exception {

  /** Creates the exception with its message. */
  public TopicIdNotFoundException(String pMessage) {
    super(pMessage);
  }
}
