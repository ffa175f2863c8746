package atg.reporting.datawarehouse.process;

import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;
import atg.nucleus.GenericService;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.rql.RqlStatement;

/**
 * Lookup processor that finds a repository item with an RQL statement whose
 * parameters are read from the object passed in.
 */
public class RepositoryItemLookupProcessor
  extends GenericService
  implements LookupProcessor
{
  //-----------------------
  // Properties
  //-----------------------

  //-------------------------------------
  private Repository mRepository;

  /**
   * Returns the repository to look items up in.
   *
   * @return the repository
   */
  public Repository getRepository() {
    return mRepository;
  }

  /**
   * Sets the repository to look items up in.
   *
   * @param pRepository the repository
   */
  public void setRepository(Repository pRepository) {
    mRepository = pRepository;
  }

  //-------------------------------------
  private String mItemDescriptorName;

  /**
   * Returns the item descriptor name of the looked up items.
   *
   * @return the item descriptor name
   */
  public String getItemDescriptorName() {
    return mItemDescriptorName;
  }

  /**
   * Sets the item descriptor name of the looked up items.
   *
   * @param pItemDescriptorName the item descriptor name
   */
  public void setItemDescriptorName(String pItemDescriptorName) {
    mItemDescriptorName = pItemDescriptorName;
  }

  //-------------------------------------
  private RqlStatement mLookupRqlStatement;

  /**
   * Returns the RQL statement which finds the item.
   *
   * @return the RQL statement
   */
  public RqlStatement getLookupRqlStatement() {
    return mLookupRqlStatement;
  }

  /**
   * Sets the RQL statement which finds the item.
   *
   * @param pLookupRqlStatement the RQL statement
   */
  public void setLookupRqlStatement(RqlStatement pLookupRqlStatement) {
    mLookupRqlStatement = pLookupRqlStatement;
  }

  //-------------------------------------
  private String[] mLookupProperties;

  /**
   * Returns the property paths of the object passed in, one for each
   * parameter of the lookup statement, in order.
   *
   * @return the lookup property paths
   */
  public String[] getLookupProperties() {
    return mLookupProperties;
  }

  /**
   * Sets the property paths of the object passed in, one for each
   * parameter of the lookup statement, in order.
   *
   * @param pLookupProperties the lookup property paths
   */
  public void setLookupProperties(String[] pLookupProperties) {
    mLookupProperties = pLookupProperties;
  }

  //-------------------------------------
  private String mUnspecifiedItemId;

  /**
   * Returns the id of the unspecified item.
   *
   * @return the id of the unspecified item
   */
  public String getUnspecifiedItemId() {
    return mUnspecifiedItemId;
  }

  /**
   * Sets the id of the unspecified item.
   *
   * @param pUnspecifiedItemId the id of the unspecified item
   */
  public void setUnspecifiedItemId(String pUnspecifiedItemId) {
    mUnspecifiedItemId = pUnspecifiedItemId;
  }

  //-------------------------------------
  private String mResultParameterName;

  /**
   * Returns the property path the result is written to.
   *
   * @return the result property path
   */
  public String getResultParameterName() {
    return mResultParameterName;
  }

  /**
   * Sets the property path the result is written to.
   *
   * @param pResultParameterName the result property path
   */
  public void setResultParameterName(String pResultParameterName) {
    mResultParameterName = pResultParameterName;
  }

  //-----------------------
  // Methods
  //-----------------------
  /**
   * Finds the item whose lookup values are read from the given object.
   *
   * @param pParam the object holding the lookup values
   * @return the first item found, or null
   * @exception RepositoryException if the lookup query fails
   * @exception PropertyNotFoundException if a lookup value can't be read
   */
  public Object lookupItem(Object pParam)
    throws RepositoryException, PropertyNotFoundException
  {
    // Entry i is bound to ?i of the statement, so lookupProperties must follow the order of the
    // statement's parameters. When unset, the statement runs with no parameters.
    Object[] params = new Object[mLookupProperties == null ? 0 : mLookupProperties.length];
    for (int i = 0; i < params.length; i++) {
      // Paths may be dotted to reach nested values. A value that can't be read raises
      // PropertyNotFoundException, and the query does not run.
      params[i] = DynamicBeans.getSubPropertyValue(pParam, mLookupProperties[i]);
    }
    // lookupRqlStatement must be set before the first lookup. Nothing here parses or defaults it.
    RepositoryItem[] items = mLookupRqlStatement.executeQuery(
      mRepository.getView(mItemDescriptorName), params);
    // Null and empty results are both reported as null. With several matches, the first in query
    // order wins.
    return (items == null || items.length == 0) ? null : items[0];
  }

  /**
   * Returns the item whose id is unspecifiedItemId.
   *
   * @return the unspecified item, or null
   * @exception RepositoryException if the item can't be read
   */
  public Object getUnspecifiedItem() throws RepositoryException {
    // This looks the item up by id on each call, giving null when no item of itemDescriptorName
    // has that id.
    return mRepository.getItem(mUnspecifiedItemId, mItemDescriptorName);
  }

  /**
   * Writes the value under resultParameterName of the given object.
   *
   * @param pParam the object to write to
   * @param pValue the value to write
   * @exception PropertyNotFoundException if the property can't be written
   */
  protected void setResultParameterValue(Object pParam, Object pValue)
    throws PropertyNotFoundException
  {
    // A dotted path writes into a nested object of pParam, which must already exist.
    DynamicBeans.setSubPropertyValue(pParam, mResultParameterName, pValue);
  }
}
