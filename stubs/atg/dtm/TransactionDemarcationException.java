// Stand-in for the host framework: a failed transaction boundary.
package atg.dtm;

/**
 * Thrown when a transaction can't be begun or ended.
 */
public class TransactionDemarcationException extends Exception {

  /** Wraps the cause. */
  public TransactionDemarcationException(Throwable pCause) {
    super(pCause);
  }
}
