// Stand-in for the host framework: a failed repository operation.
package atg.repository;

/**
 * Thrown when a repository operation fails.
 */
public class RepositoryException extends Exception {

  /** Creates the exception with its message. */
  public RepositoryException(String pMessage) {
    super(pMessage);
  }
}
