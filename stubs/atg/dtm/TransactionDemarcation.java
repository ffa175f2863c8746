// Stand-in for the host framework: transaction boundaries over a JTA TransactionManager.
package atg.dtm;

import javax.transaction.TransactionManager;

/**
 * Begins a transaction when none is active, joins it otherwise.
 */
public class TransactionDemarcation {

  private TransactionManager mManager;
  private boolean mBegun;

  /** Begins or joins a transaction; the mode is taken as "required". */
  public void begin(TransactionManager pManager, int pMode)
    throws TransactionDemarcationException
  {
    // ATG's class honors the mode instead; REQUIRES_NEW, for one, always begins anew.
    mManager = pManager;
    try {
      mBegun = pManager.getTransaction() == null;
      if (mBegun) {
        pManager.begin();
      }
    } catch (Exception e) {
      throw new TransactionDemarcationException(e);
    }
  }

  /** Commits or rolls back what begin began; marks a joined one rollback-only on rollback. */
  public void end(boolean pRollback) throws TransactionDemarcationException {
    try {
      if (mBegun && pRollback) {
        mManager.rollback();
      } else if (mBegun) {
        mManager.commit();
      } else if (pRollback) {
        mManager.setRollbackOnly();
      }
    } catch (Exception e) {
      throw new TransactionDemarcationException(e);
    }
  }
}
