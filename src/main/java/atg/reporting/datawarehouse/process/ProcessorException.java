package atg.reporting.datawarehouse.process;

/**
 * Exception thrown by reporting processors and converters, wrapping the
 * failure that stopped them.
 */
public class ProcessorException extends Exception {

  /**
   * Creates the exception wrapping its cause.
   *
   * @param pCause the failure that stopped the processor
   */
  public ProcessorException(Throwable pCause) {
    // Callers read the original failure through getCause.
    super(pCause);
  }
}
