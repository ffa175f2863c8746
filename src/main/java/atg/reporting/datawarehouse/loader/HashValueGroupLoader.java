package atg.reporting.datawarehouse.loader;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.rql.RqlStatement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.transaction.TransactionManager;

/**
 * Loader that finds the stored dimension items of a group of members by
 * their natural key.
 */
public class HashValueGroupLoader
  extends GenericService
{
  //-------------------------------------
  // Properties
  //-------------------------------------

  //-------------------------------------
  private Repository mRepository;

  /**
   * Returns the repository of the member items.
   *
   * @return the repository
   */
  public Repository getRepository() {
    return mRepository;
  }

  /**
   * Sets the repository of the member items.
   *
   * @param pRepository the repository
   */
  public void setRepository(Repository pRepository) {
    mRepository = pRepository;
  }

  //-------------------------------------
  private TransactionManager mTransactionManager;

  /**
   * Returns the transaction manager.
   *
   * @return the transaction manager
   */
  public TransactionManager getTransactionManager() {
    return mTransactionManager;
  }

  /**
   * Sets the transaction manager.
   *
   * @param pTransactionManager the transaction manager
   */
  public void setTransactionManager(TransactionManager pTransactionManager) {
    mTransactionManager = pTransactionManager;
  }

  //-------------------------------------
  private String mMemberItemDescriptorName;

  /**
   * Returns the item descriptor name of the member items.
   *
   * @return the item descriptor name
   */
  public String getMemberItemDescriptorName() {
    return mMemberItemDescriptorName;
  }

  /**
   * Sets the item descriptor name of the member items.
   *
   * @param pMemberItemDescriptorName the item descriptor name
   */
  public void setMemberItemDescriptorName(String pMemberItemDescriptorName) {
    mMemberItemDescriptorName = pMemberItemDescriptorName;
  }

  //-------------------------------------
  private String mMemberLookupPropertyName;

  /**
   * Returns the member item property that holds the natural key.
   *
   * @return the lookup property name
   */
  public String getMemberLookupPropertyName() {
    return mMemberLookupPropertyName;
  }

  /**
   * Sets the member item property that holds the natural key.
   *
   * @param pMemberLookupPropertyName the lookup property name
   */
  public void setMemberLookupPropertyName(String pMemberLookupPropertyName) {
    mMemberLookupPropertyName = pMemberLookupPropertyName;
  }

  //-------------------------------------
  private String[] mParameters;

  /**
   * Returns the names of the values of a list member, in order.
   *
   * @return the parameter names
   */
  public String[] getParameters() {
    return mParameters;
  }

  /**
   * Sets the names of the values of a list member, in order.
   *
   * @param pParameters the parameter names
   */
  public void setParameters(String[] pParameters) {
    mParameters = pParameters;
  }

  // the statement finding a member item by its natural key
  private RqlStatement mMemberStatement;

  //-------------------------------------
  // Methods
  //-------------------------------------
  /**
   * Service startup: without parameters, a list member holds the natural key
   * alone.
   *
   * @exception ServiceException if the member statement can't be parsed
   */
  public void doStartService()
    throws ServiceException
  {
    super.doStartService();
    // A list member's natural key is taken at the position of the lookup property within the
    // parameters. Without parameters that position is 0, so a list member's first value is its
    // key.
    if (mParameters == null) {
      mParameters = new String[] {mMemberLookupPropertyName};
    }
    try {
      // Parsed once here with a single parameter ?0 bound to the natural key. findMembers uses
      // this statement, so the service must be started first.
      mMemberStatement =
        RqlStatement.parseRqlStatement(mMemberLookupPropertyName + " = ?0", true);
    } catch (RepositoryException e) {
      // The parse failure is passed on only through its message.
      throw new ServiceException(e.getMessage());
    }
  }

  //-------------------------------------
  /**
   * Finds the stored items of the members; members not found are left out.
   *
   * @param pMembers the members: lists of parameter values, or natural keys
   * @return array of repository items
   * @exception RepositoryException if error executing repository RQL query
   */
  public RepositoryItem[] findMembers(Collection pMembers)
    throws RepositoryException
  {
    List found = new ArrayList();
    for (Iterator it = pMembers.iterator(); it.hasNext();) {
      Object member = it.next();
      // A List is read through the parameter positions; any other object is itself the natural
      // key.
      Object naturalKey = (member instanceof List) ? naturalKey((List)member) : member;
      RepositoryItem[] items = mMemberStatement.executeQuery(
        mRepository.getView(mMemberItemDescriptorName), new Object[] {naturalKey});
      // A null result means no stored item has the key, and the member is skipped. When several
      // items match, only the first is kept.
      if (items != null) {
        found.add(items[0]);
      }
    }
    // Items follow the order of pMembers, and a member given twice adds two entries. Example:
    // members "shoes" and "boots" with only shoes stored give an array of one.
    return (RepositoryItem[])found.toArray(new RepositoryItem[found.size()]);
  }

  //-------------------------------------
  /**
   * Forms the lock key of a list member: the string form of its natural key.
   *
   * @param pMember a list of parameter values
   * @return the lock key
   */
  protected String formMemberLockKey(List pMember) {
    // This matches the item form below. Member ("shoes", "catalog") under parameters {"term",
    // "adapter"} and a stored item whose term is "shoes" both give "shoes".
    return String.valueOf(naturalKey(pMember));
  }

  /**
   * Forms the lock key of a stored member item: the string form of its
   * natural key.
   *
   * @param pItem a member item
   * @return the lock key
   */
  protected String formMemberLockKey(RepositoryItem pItem) {
    // A null property value gives the string "null".
    return String.valueOf(pItem.getPropertyValue(mMemberLookupPropertyName));
  }

  /**
   * The value of a list member at the position of the lookup property in
   * the parameters.
   */
  private Object naturalKey(List pMember) {
    // Example: parameters {"term", "adapter"} with lookup property "term" give index 0, so
    // ("boots", "catalog") yields "boots". If the lookup property is not among the parameters, the
    // index is -1 and get throws IndexOutOfBoundsException, as it does for a list too short for
    // the position.
    return pMember.get(Arrays.asList(mParameters).indexOf(mMemberLookupPropertyName));
  }
}
