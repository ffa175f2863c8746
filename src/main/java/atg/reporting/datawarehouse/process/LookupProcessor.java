package atg.reporting.datawarehouse.process;

import atg.beans.PropertyNotFoundException;
import atg.repository.RepositoryException;

/**
 * Looks up the dimension item of a lookup parameter object.
 */
public interface LookupProcessor {

  /**
   * Looks up the item of the given object.
   *
   * @param pParam the object that holds the lookup values
   * @return the item found, or null
   * @exception RepositoryException if the lookup query fails
   * @exception PropertyNotFoundException if a lookup value can't be read
   */
  public Object lookupItem(Object pParam)
    throws RepositoryException, PropertyNotFoundException;

  /**
   * Returns the neutral (UNSPECIFIED) item of the dimension.
   *
   * @return the unspecified item
   * @exception RepositoryException if the item can't be read
   */
  public Object getUnspecifiedItem() throws RepositoryException;
}
