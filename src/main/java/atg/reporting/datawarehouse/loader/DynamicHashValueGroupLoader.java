package atg.reporting.datawarehouse.loader;

import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.nucleus.ServiceException;
import atg.nucleus.ServiceMap;
import atg.reporting.datawarehouse.process.LookupProcessor;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Loader that, when the base lookup returns fewer items than requested members, creates the
 * missing dimension items in one transaction and returns the found and created items together.
 */
public class DynamicHashValueGroupLoader 
  extends HashValueGroupLoader
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/ARF/version/10.0.3/ARF/DW/Search/classes/atg/reporting/datawarehouse/loader/DynamicHashValueGroupLoader.java#2 $$Change: 651448 $";

  //-------------------------------------
  //-------------------------------------
  //-------------------------------------
  // Properties
  //-------------------------------------

  // List of additional dimension fields to be copied from lookup parameter.
  private String[] mAdditionalCopyFields;

  /**
   * Returns the list of additional dimension fields to be copied from lookup 
   * parameter.
   *
   * @return additional fields to copy value in
   */
  public String[] getAdditionalCopyFields() {
    return mAdditionalCopyFields;
  }
  
  /**
   * Sets the list of additional dimension fields to be copied from lookup 
   * parameter.
   *
   * @param pAdditionalCopyFields additional dimension fields to be copied from 
   *          lookup parameter
   */
  public void setAdditionalCopyFields(String[] pAdditionalCopyFields) {
    mAdditionalCopyFields = pAdditionalCopyFields;
  }

  //-------------------------------------
  private ServiceMap mRelatedHandlersMapping;
  /**
   * Returns a map to provide lookup of related dimension handlers.
   *
   * @return a map to provide lookup of related dimension handlers
   */
  public ServiceMap getRelatedHandlersMapping() {
    return mRelatedHandlersMapping;
  }

  /**
   * Sets a map to provide lookup of related dimension handlers.
   *
   * @param pRelatedHandlersMapping a map to provide lookup of related dimension 
   *          handlers
   */
  public void setRelatedHandlersMapping(ServiceMap pRelatedHandlersMapping) {
    mRelatedHandlersMapping = pRelatedHandlersMapping;
  }

  // map of lookup parameter names to names in the parameters property.
  private Map mRelatedLookupParametersMapping;

  /**
   * Keys are lookup parameter names passed to related handlers; values are names that must appear
   * in the parameters property, which is checked at startup.
   */
  public Map getRelatedLookupParametersMapping() {
    return mRelatedLookupParametersMapping;
  }
  
  public void setRelatedLookupParametersMapping(Map pRelatedLookupParametersMapping) {
    mRelatedLookupParametersMapping = pRelatedLookupParametersMapping;
  }

  /**
   * Shared, mutable state: overwritten for each list member before its item is created, so related
   * lookups see only the current member's values.
   */
  private Map mConfiguredLookupParametersMap = new HashMap();

  public Map getConfiguredLookupParametersMap() {
    return mConfiguredLookupParametersMap;
  }
  
  public void setConfiguredLookupParametersMap(Map pConfiguredLookupParametersMap) {
    mConfiguredLookupParametersMap = pConfiguredLookupParametersMap;
  }


  //-------------------------------------
  //-------------------------------------
  // Methods
  //-------------------------------------

  //-------------------------------------
  // Overriden methods
  //-------------------------------------
  /**
   * Service startup
   */
  public void doStartService() 
    throws ServiceException
  {
    super.doStartService();

    // Runs after the base startup so getParameters() reflects the configured parameters; a mapping
    // value missing from them stops the service.
    checkProperties();
  }
  
  //-------------------------------------
  /**
   * Overrides base implementation.
   *
   * @param pMembers collection of values of default lookup columns
   * @return array of repository items
   * @exception RepositoryException if error executing repository RQL query
   */
  public RepositoryItem[] findMembers(Collection pMembers)
    throws RepositoryException
  {
    RepositoryItem[] result = super.findMembers(pMembers);

    // Creation only runs when the base lookup missed something; a full match returns the base
    // result untouched.
    if (result == null || result.length != pMembers.size()) {
      List newRecords = new ArrayList();

      // Result members set (including new created members)
      Set resultSet = new HashSet();

      if (result != null) {
        for (int i = 0; i < result.length; i++) {
          newRecords.add(result[i]);
          // Found items are keyed the same way as incoming members, so a member already found is
          // not created again.
          resultSet.add(formMemberLockKey(result[i]));
        }
      }

      boolean rollback = true;
      TransactionDemarcation td = new TransactionDemarcation();
      try {
        // Mode 4 is passed straight to the transaction demarcation; the created items are
        // committed together or rolled back together.
        td.begin(getTransactionManager(), 4);

        for (Iterator it = pMembers.iterator(); it.hasNext(); ) {
          Object member = it.next();
          String key;

          // Search naturalKey for append.
          Object naturalKey;
          if (member instanceof List) {
            key = formMemberLockKey((List)member);
            naturalKey = findNaturalKey((List)member);
            
            // Must run before createDimensionItem, because updateRelatedDimensions reads the map
            // filled here.
            configureLookupParametersMap((List)member);
          } else {
            // Non-list members use their string form as key and themselves as natural key.
            key = member.toString();
            naturalKey = member;
          }

          // First check if the member is in result and created new members.
          if (!resultSet.contains(key)) {

            // now create the dimension item
            RepositoryItem repositoryItem = createDimensionItem(naturalKey);

            // A null item means a related lookup threw; that member is left out, so the result can
            // be shorter than the member count.
            if (repositoryItem != null) {
              newRecords.add(repositoryItem);
              // Adding the key also prevents a duplicate member later in the same collection from
              // creating a second item.
              resultSet.add(key);
            }
          }
        }
        // Reached only if every member was processed; any exception before this leaves rollback
        // true and ends the transaction with a rollback.
        rollback = false;
      } catch (TransactionDemarcationException tde) {
        if (isLoggingError()) {
          logError(tde);
        }
      } finally {
        try {
          td.end(rollback);
        } catch (TransactionDemarcationException tde) {
          if (isLoggingError()) {
            logError(tde);
          }
        }
      }

      // Fill result array
      result = new RepositoryItem[newRecords.size()];
      newRecords.toArray(result);
    }
    return result;
  }
  
  //-------------------------------------
  /**
   * This method creates new member, set copied field values and save it
   * in repository. This method needs therefore mutable repository and should
   * work only under transaction.
   *
   * @param pNaturalKey natural key to copy to the lookup property and the
   *          additional copy fields
   * @return repository item
   * @exception RepositoryException if error retrieving repository item
   */
  private RepositoryItem createDimensionItem(Object pNaturalKey)
    throws RepositoryException
  {
    // Requires the configured repository to be mutable; otherwise this cast throws
    // ClassCastException.
    MutableRepository mutableRepository = (MutableRepository)getRepository();
    MutableRepositoryItem item = mutableRepository.createItem(getMemberItemDescriptorName());

    item.setPropertyValue(getMemberLookupPropertyName(), pNaturalKey);

    if (mAdditionalCopyFields != null && mAdditionalCopyFields.length != 0) {
      for (int i = 0; i < mAdditionalCopyFields.length; i++) {
        // Every additional copy field receives the same natural key value as the lookup property.
        item.setPropertyValue(mAdditionalCopyFields[i], pNaturalKey);
      }
    }

    // Update related to the dimension.
    try {
      // Any exception here discards the new item before it is added, so no partial item is stored.
      updateRelatedDimensions(item);
    } catch (Exception ex) {
      // Catch all exceptions; the error is logged and the member left out.
      if (isLoggingError()) {
        logError(ex);
      }
      return null;
    }
    
    mutableRepository.addItem(item);

    return item;
  }

  //-------------------------------------
  // Assistant methods.
  //-------------------------------------
  /**
   * Check set properties.
   *
   * @exception ServiceException if some required property is not defined
   */
  private void checkProperties() 
    throws ServiceException
  {
    String[] parameters = getParameters();
    List unsetProperties = new ArrayList();

    if (mRelatedLookupParametersMapping != null && !mRelatedLookupParametersMapping.isEmpty()) {
      // With an empty parameters array the check is skipped, so a mapping can pass startup
      // unverified.
      if (parameters.length > 0) {
        for (Iterator it = mRelatedLookupParametersMapping.values().iterator(); it.hasNext();) {
          String parameterName = (String)it.next();
          if (getParameterIndex(parameterName) <= -1) {
            unsetProperties.add(parameterName);
          }
        }
      
        // check if undefined values exist.
        if (unsetProperties.size() != 0) {
          String message = "The following values should be set in the parameters property: ";
          for (Iterator it = unsetProperties.iterator(); it.hasNext();) {
            message = message + it.next();
            if (it.hasNext()) {
              message = message + ", ";
            }
          }
          if (isLoggingError()) {
            logError(message);
          }

          // throw exception that something went wrong.
          throw new ServiceException(message);
        }
      }
    }
  }
  
  /**
   * Define index of parameters in a list.
   * 
   * @param pParameterName a name of parameter.
   */
  private int getParameterIndex(String pParameterName) {
    int result = -1;
    String[] parameters = getParameters();

    // No early exit, so with duplicate names the last matching index wins.
    for (int i = 0; i < parameters.length; i++) {
      if (parameters[i].equals(pParameterName)) {
        result = i;
      }
    }

    return result;
  }

  /**
   * Configure map of related looked members.
   * 
   * @param pMember a list of natural keys.
   */
  private void configureLookupParametersMap(List pMember) {
    if (mRelatedLookupParametersMapping != null && !mRelatedLookupParametersMapping.isEmpty()) {
      for (Iterator it = mRelatedLookupParametersMapping.entrySet().iterator(); it.hasNext();) {
        Map.Entry entry = (Map.Entry)it.next();
        String parameterName = (String)entry.getKey();
        String parameterValue = (String)entry.getValue();
        
        // pMember is read by the position of the mapped name in the parameters property; e.g.
        // parameters {"a","b"} and mapping {"x":"b"} put pMember.get(1) under "x".
        mConfiguredLookupParametersMap.put(parameterName, pMember.get(getParameterIndex(parameterValue)));
      }
    }
  }
    
  /**
   * Sets the item properties from the related dimension handlers, looking up
   * each value with the configured lookup parameters and falling back to the
   * handler's unspecified item.
   * 
   * @param pItem a created item which should be updated from related dimensions
   * @exception Exception if a related lookup fails
   */
  private void updateRelatedDimensions(MutableRepositoryItem pItem) 
    throws Exception
  {

    if (mRelatedHandlersMapping != null && !mRelatedHandlersMapping.isEmpty()) {
      for (Iterator it = mRelatedHandlersMapping.entrySet().iterator(); it.hasNext();) {
        Map.Entry entry = (Map.Entry)it.next();
        String key = (String)entry.getKey();
        LookupProcessor handler = (LookupProcessor)entry.getValue();

        // Each handler sees the whole configured map, not just its own parameter.
        Object value = handler.lookupItem(mConfiguredLookupParametersMap);
        if (value == null) {
          // Falls back to the unspecified item, so the property is set even when the lookup finds
          // nothing.
          value = handler.getUnspecifiedItem();
        }
        
        pItem.setPropertyValue(key, value);
      }
    }

  }
  
  /**
   * Defines natural key from list of parameters. This method defines index of
   * natural values and search for that in the list of parameters. Parameters 
   * added in particular order, so we need define it.
   * 
   * @param pList a list of parameters
   * @return a value of natural field
   */
  private Object findNaturalKey(List pList) {
    String[] parameters = getParameters();
    List parametersList = Arrays.asList(parameters);

    // The member list is assumed to be in parameters order; if the lookup property is not among
    // the parameters, index is -1 and get throws.
    int index = parametersList.indexOf(getMemberLookupPropertyName());

    return pList.get(index);
  }
}
