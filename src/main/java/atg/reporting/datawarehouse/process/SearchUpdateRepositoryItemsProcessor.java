package atg.reporting.datawarehouse.process;

import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;
import atg.nucleus.GenericService;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryUtils;
import atg.repository.RepositoryView;
import atg.repository.rql.RqlStatement;
import atg.service.pipeline.PipelineProcessor;
import atg.service.pipeline.PipelineResult;

import java.util.Iterator;
import java.util.Map;

/**
 * Pipeline processor that updates repository items found by RQL and properties of the pipeline
 * object, setting fixed values and values copied from that object.
 */
public class SearchUpdateRepositoryItemsProcessor 
  extends GenericService
  implements PipelineProcessor
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/ARF/version/10.0.3/ARF/DW/Search/classes/atg/reporting/datawarehouse/process/SearchUpdateRepositoryItemsProcessor.java#2 $$Change: 651448 $";


  //---------------------------------------------------------------------------
  // PipelineProcessor methods
  //---------------------------------------------------------------------------

  //-------------------------------------
  // ret codes
  //-------------------------------------
  public static final int RETCODE_OK = 1;

  public static final int [] sRetCodes = new int [] {
    RETCODE_OK
  };

  //---------------------------------------------------------------------------
  public int [] getRetCodes() 
  {
    return sRetCodes;
  }

  //---------------------------------------------------------------------------
  // properties
  //---------------------------------------------------------------------------

  //-------------------------------------
  // Properties to find repository items
  //-------------------------------------
  private Repository mRepository;
  
  /**
   * Returns Repository.
   *
   * @return a repository to use.
   */
  public Repository getRepository() {
    return mRepository;
  }
  
  /**
   * Sets repository.
   *
   * @param pRepository a repository to update items in.
   */
  public void setRepository(Repository pRepository) {
    mRepository = pRepository;
  }

  //-------------------------------------
  private String mRepositoryItemDescriptorName;
  
  /**
   * Returns repository item descriptor name to update.
   *
   * @return item descriptor name to update
   */
  public String getRepositoryItemDescriptorName() {
    return mRepositoryItemDescriptorName;
  }
  
  /**
   * Sets repository item descriptor name to update items from.
   *
   * @param pRepositoryItemDescriptorName item descriptor name to update items
   *          from
   */
  public void setRepositoryItemDescriptorName(String pRepositoryItemDescriptorName) {
    mRepositoryItemDescriptorName = pRepositoryItemDescriptorName;
  }

  //-------------------------------------
  private RqlStatement mSearchRqlStatement;
  
  /**
   * Returns RQL statement which used to find repository items to update.
   *
   * @return RQL statement
   */
  public RqlStatement getSearchRqlStatement() {
    return mSearchRqlStatement;
  }
  
  /**
   * Sets RQL statement which searches items to update in repository
   * table.
   *
   * @param pSearchRqlStatement RQL statement which searches items to update in 
   *          repository table
   */
  public void setSearchRqlStatement(RqlStatement pSearchRqlStatement) {
    mSearchRqlStatement = pSearchRqlStatement;
  }
  
  //-------------------------------------
  private String[] mSearchProperties;
  
  /**
   * Returns a list of property methods which is needed to find item in
   * repository table. Parameters values taken from pipeline parameter object.
   *
   * @return a list of property methods
   */
  public String[] getSearchProperties() {
    return mSearchProperties;
  }
  
  /**
   * Sets a list of property methods which provide data to find item in
   * repository to update.
   *
   * @param pSearchProperties a list of property methods to find item in 
   *          repository
   */
  public void setSearchProperties(String[] pSearchProperties) {
    mSearchProperties = pSearchProperties;
  }

  //-------------------------------------
  // Properties to update repository items
  //-------------------------------------
  private Map mRepositoryItemFixedValues;
  
  /**
   * Returns a map of repository items property-values update. Value by key
   * used as static parameter. Key can be string of available property name.
   * Value can be string representation of property value.
   *
   * @return a map of repository items property-values update
   */
  public Map getRepositoryItemFixedValues() {
    return mRepositoryItemFixedValues;
  }
  
  /**
   * Sets a map of repository items property-values update to set static
   * known values. Key should be repository item property name, value
   * should be a string representation of value.
   *
   * @param pRepositoryItemFixedValues a map of repository items property-values 
   *          update
   */
  public void setRepositoryItemFixedValues(Map pRepositoryItemFixedValues) {
    mRepositoryItemFixedValues = pRepositoryItemFixedValues;
  }

  //-------------------------------------
  private Map mRepositoryItemValues;
  
  /**
   * Property to map repository item's properties with pipeline object properties.
   *
   * @return repository item property name - pipeline object property name map.
   */ 
  public Map getRepositoryItemValues() {
    return mRepositoryItemValues;
  }
  
  /**
   * Sets map of repository item property name to pipeline object property name.
   * Key represents repository item's property name and value -- pipeline
   * object's property name.
   *
   * @param pRepositoryItemValues a map of repository item property names to 
   *          pipeline object property names
   */
  public void setRepositoryItemValues(Map pRepositoryItemValues) {
    mRepositoryItemValues = pRepositoryItemValues;
  }

  //-------------------------------------
  private String[] mUpdatePropertyNames;
  
  /**
   * Returns a list of property methods which should be updated with specified
   * items. Property methods values taken from pipeline parameter object.
   *
   * @return a list of property methods
   */
  public String[] getUpdatePropertyNames() {
    return mUpdatePropertyNames;
  }
  
  /**
   * Sets property methods of the pipeline parameter object which values should
   * be updated.
   *
   * @param pUpdatePropertyNames property methods which values should be updated
   */
  public void setUpdatePropertyNames(String[] pUpdatePropertyNames) {
    mUpdatePropertyNames = pUpdatePropertyNames;
  }

  //-------------------------------------
  private Map mUpdatePropertyFixedValues;
  
  /**
   * Returns a map of properties which should be updated with specified values.
   * Value by key used as static parameter. Key can be string of available 
   * property name. Value can be string representation of property value.
   *
   * @return a map of properties which should be updated with specified values
   */
  public Map getUpdatePropertyFixedValues() {
    return mUpdatePropertyFixedValues;
  }
  
  /**
   * Sets a map of properties which should be updated with specified values.
   * Values are static string representations which are converted to the
   * property type.
   *
   * @param pUpdatePropertyFixedValues a map of properties which should be updated
   *          with specified values
   */
  public void setUpdatePropertyFixedValues(Map pUpdatePropertyFixedValues) {
    mUpdatePropertyFixedValues = pUpdatePropertyFixedValues;
  }

  //-------------------------------------
  private Map mUpdatePropertyValues;
  
  /**
   * Property to map updated object's properties with pipeline object properties.
   *
   * @return updated object property name - pipeline object property name map.
   */ 
  public Map getUpdatePropertyValues() {
    return mUpdatePropertyValues;
  }
  
  /**
   * Sets map of updated object property name to pipeline object property name.
   * Key represents updated object's property name and value -- pipeline
   * object's property name.
   *
   * @param pUpdatePropertyValues a map of updated object property names to
   *          pipeline object property names
   */
  public void setUpdatePropertyValues(Map pUpdatePropertyValues) {
    mUpdatePropertyValues = pUpdatePropertyValues;
  }

  //-----------------------
  // methods
  //-----------------------
  /**
   * <p>This method is called by the pipeline manager to invoke this process
   * </p>
   */
  public int runProcess(Object pParam,PipelineResult pResult)
    throws Exception
  {
    // Repository items are updated before the pipeline object's own properties; both are skipped
    // independently when unconfigured.
    updateRepositoryItems(pParam);
    updateProperties(pParam);
    
    return RETCODE_OK;
  }
  
  //-------------------------------------
  /**
   * This method updates repository items setting specified fixed values and
   * in addition values from pipeline parameters.
   * 
   * @param pParam pipeline parameter object providing search and update values
   * @exception RepositoryException error if error finding item in repository
   * @exception PropertyNotFoundException error if error call property method
   */
  private void updateRepositoryItems(Object pParam)
    throws RepositoryException, PropertyNotFoundException
  {
    // Missing repository, descriptor or query silently disables the repository update; nothing is
    // validated at startup.
    if (mRepository == null || mRepositoryItemDescriptorName == null || 
        mSearchRqlStatement == null) {
      return;
    }
    
    if ((mRepositoryItemFixedValues == null || mRepositoryItemFixedValues.isEmpty()) &&
      (mRepositoryItemValues == null || mRepositoryItemValues.isEmpty())
    ) {
      return;
    }

    // find the repository items to update.
    RepositoryView view = mRepository.getView(mRepositoryItemDescriptorName);
    if (view == null) {
      return;
    }

    // Query parameters follow the order of searchProperties, matching positional parameters in the
    // RQL statement.
    Object[] paramsArray;
    if (mSearchProperties != null) {
      paramsArray = new Object[mSearchProperties.length];
      for (int i = 0; i < mSearchProperties.length; i++) {
        paramsArray[i] = DynamicBeans.getSubPropertyValue(pParam, mSearchProperties[i]);
      }
    } else {
      // No search properties gives an empty parameter array, for a query without parameters.
      paramsArray = new Object[0];
    }

    // Execute RQL query.
    RepositoryItem[] result = mSearchRqlStatement.executeQuery(view, paramsArray);
    
    if (result == null || result.length == 0) {
    	// nothing found -- nothing to change.
    	return;
    }
    
    for (int i = 0; i < result.length; i++) {
      // Fixed values are applied first, so a key present in both maps takes the value copied from
      // the pipeline object.
      updateObject(result[i], mRepositoryItemFixedValues);
      updateObjectFromBean(result[i], mRepositoryItemValues, pParam);
      saveItem(result[i]);
    }
  }

  //-------------------------------------
  /**
   * This method updates any properties specified with object values. Properties
   * also are specified with their methods names.
   * 
   * @param pParam pipeline parameter object containing the properties to update
   * @exception RepositoryException error if error finding item in repository
   * @exception PropertyNotFoundException error if error call property method
   */
  private void updateProperties(Object pParam)
    throws RepositoryException, PropertyNotFoundException
  {
    if (mUpdatePropertyNames == null || mUpdatePropertyNames.length == 0) {
      return;
    }
    
    if ((mUpdatePropertyFixedValues == null || mUpdatePropertyFixedValues.isEmpty()) &&
      (mUpdatePropertyValues == null || mUpdatePropertyValues.isEmpty())
    ) {
      return;
    }

    Object item;
    for (int i = 0; i < mUpdatePropertyNames.length; i++) {
      // Take a property from list
      item = DynamicBeans.getSubPropertyValue(pParam, mUpdatePropertyNames[i]);

      updateObject(item, mUpdatePropertyFixedValues);
      updateObjectFromBean(item, mUpdatePropertyValues, pParam);
      saveItem(item);
    }
  }
  
  //-------------------------------------
  // assistants methods
  //-------------------------------------
  /**
   * This method updates object fields with specified values. It uses key value 
   * map as static string representation of value which should be set in field.
   * 
   *@param pItem object to update.
   *@param pCopyFields fields to copy in object. 
   *@exception RepositoryException error if error set property
   *@exception PropertyNotFoundException error if error call property method
   */
  private void updateObject(Object pItem, Map pCopyFields) 
    throws RepositoryException, PropertyNotFoundException
  {
    if (pCopyFields == null || pCopyFields.isEmpty()) {
      return;
    }
    
    String key;
    String keyValue;
    
    for (Iterator it = pCopyFields.keySet().iterator(); it.hasNext();) {
      key = it.next().toString();
      // A null map value throws NullPointerException here; values are converted from their string
      // form to the property type.
      keyValue = pCopyFields.get(key).toString();
      
      DynamicBeans.setSubPropertyValueFromString(pItem, key, keyValue);
	    }
  }

  //-------------------------------------
  /**
   * Updates object in pItem by property methods values
   *
   * @param pItem object to update
   * @param pCopyFields map of object property names to pipeline object
   *          property names
   * @param pParam pipeline parameter object to take values from
   * @exception RepositoryException if error setting property
   * @exception PropertyNotFoundException if error calling property method
   */
  private void updateObjectFromBean(Object pItem, Map pCopyFields, Object pParam) 
    throws RepositoryException, PropertyNotFoundException
  {
    if (pCopyFields == null || pCopyFields.isEmpty()) {
      return;
    }
    
    String key;
    String paramPropertyName;
    Object value;
    
    for (Iterator it = pCopyFields.keySet().iterator(); it.hasNext();) {
      key = it.next().toString();
      paramPropertyName = pCopyFields.get(key).toString();
      
      // A null source value is copied as null onto the target property.
      value = DynamicBeans.getSubPropertyValue(pParam, paramPropertyName);
      
      DynamicBeans.setSubPropertyValue(pItem, key, value);
	    }
  }

  //-------------------------------------
  /**
   * Saves item in repository.
   *
   * @param pItem saving item
   * @exception RepositoryException if error saving item in repository
   */
  private static void saveItem(Object pItem) 
    throws RepositoryException
  {
    // Need mutable repository here because repository items needed to update.
    if (pItem instanceof RepositoryItem) {
      // Any item found is turned into a mutable version, which requires its repository to be
      // mutable.
      MutableRepositoryItem item = RepositoryUtils.getMutableRepositoryItem((RepositoryItem)pItem);
      MutableRepository repository = (MutableRepository)item.getRepository();
   
      // Transient items have not been stored yet, so they are added instead of updated.
      if (item.isTransient()) {
        repository.addItem(item);
      } else {
        repository.updateItem(item);
      }
    }
  }
  
  //-------------------------------------
}
