// Stand-in for the host framework: the base of hosted components, started by the host.
package atg.nucleus;

/**
 * A hosted component; logs errors and warnings as printed lines.
 */
public class GenericService {

  /** Called by the host once the properties are set. */
  public void doStartService() throws ServiceException {
  }

  /** Whether errors are logged. */
  public boolean isLoggingError() {
    return true;
  }

  /** Whether warnings are logged. */
  public boolean isLoggingWarning() {
    return true;
  }

  /** Whether debug lines are logged. */
  public boolean isLoggingDebug() {
    // Fixed here; in ATG these are settable properties, with debug off by default.
    return false;
  }

  /** Logs an error line. */
  public void logError(String pMessage) {
    System.out.println("**** Error " + getClass().getSimpleName() + ": " + pMessage);
  }

  /** Logs an error. */
  public void logError(Throwable pError) {
    logError(String.valueOf(pError));
  }

  /** Logs a warning line. */
  public void logWarning(String pMessage) {
    System.out.println("**** Warning " + getClass().getSimpleName() + ": " + pMessage);
  }

  /** Logs a debug line. */
  public void logDebug(String pMessage) {
    System.out.println("**** Debug " + getClass().getSimpleName() + ": " + pMessage);
  }
}
