package atg.reporting.datawarehouse.process;

import atg.beans.DynamicBeans;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.service.pipeline.PipelineProcessor;
import atg.service.pipeline.PipelineResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <p>Pipeline processor that pairs custom terms with dictionary adapters
 * into custom data.</p>
 *
 * Return codes:     ok - 1
 */
public class CustomTermConverterProcessor 
  extends GenericService
  implements PipelineProcessor
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/ARF/version/10.0.3/ARF/DW/Search/classes/atg/reporting/datawarehouse/process/CustomTermConverterProcessor.java#2 $$Change: 651448 $";


  //---------------------------------------------------------------------------
  // PipelineProcessor methods
  //---------------------------------------------------------------------------

  //-------------------------------------
  // ret codes
  //-------------------------------------
  /**
   * Return code - ok
   */
  public static final int RETCODE_OK = 1;

  /**
   * Only code this processor returns; runProcess always yields RETCODE_OK.
   */
  public static final int [] sRetCodes = new int [] {
    RETCODE_OK
  };

  //-------------------------------------
  public int [] getRetCodes() 
  {
    return sRetCodes;
  }

  //-----------------------
  // Properties
  //-----------------------

  //-------------------------------------
  private String mCustomTermPropertyName;
  
  /**
   * Returns a dynamic related property path to the custom terms.
   * 
   * @return a dynamic related property path to the custom terms
   */
  public String getCustomTermPropertyName() {
    return mCustomTermPropertyName;
  }
  
  /**
   * Sets a dynamic related property path to the custom terms.
   * 
   * @param pCustomTermPropertyName a dynamic related property path to the 
   *          custom terms
   */
  public void setCustomTermPropertyName(String pCustomTermPropertyName) {
    mCustomTermPropertyName = pCustomTermPropertyName;
  }

  //-------------------------------------
  private String mDictionaryAdapterPropertyName;
  
  /**
   * Returns a dynamic related property path to the dictionary adapters.
   * 
   * @return a dynamic related property path to the dictionary adapters
   */
  public String getDictionaryAdapterPropertyName() {
    return mDictionaryAdapterPropertyName;
  }
  
  /**
   * Sets a dynamic related property path to the dictionary adapters.
   * 
   * @param pDictionaryAdapterPropertyName a dynamic related property path to 
   *          the dictionary adapters
   */
  public void setDictionaryAdapterPropertyName(String pDictionaryAdapterPropertyName) {
    mDictionaryAdapterPropertyName = pDictionaryAdapterPropertyName;
  }
  
  //-------------------------------------
  private String mCustomDataPropertyName;
  
  /**
   * Returns a dynamic related property path to the custom data. Custom data
   * is provided as a list of two-element lists. First element contains custom 
   * term, second element - dictionary adapter.
   * 
   * @return a dynamic related property path to the custom data
   */
  public String getCustomDataPropertyName() {
    return mCustomDataPropertyName;
  }
  
  /**
   * Sets a dynamic related property path to the custom data.
   * 
   * @param pCustomDataPropertyName a dynamic related property path to the custom 
   *          data
   */
  public void setCustomDataPropertyName(String pCustomDataPropertyName) {
    mCustomDataPropertyName = pCustomDataPropertyName;
  }

  //-----------------------
  // Methods
  //-----------------------
  /**
   * Check set properties.
   *
   * @exception ServiceException if some required property is not defined
   */
  private void checkProperties() 
    throws ServiceException
  {
    // Collects all missing names so one startup error lists them together.
    List unsetProperties = new ArrayList();

    if (mCustomTermPropertyName == null) {
      unsetProperties.add("customTermPropertyName");
    }
    if (mDictionaryAdapterPropertyName == null) {
      unsetProperties.add("dictionaryAdapterPropertyName");
    }
    if (mCustomDataPropertyName == null) {
      unsetProperties.add("customDataPropertyName");
    }
    
    // check if undefined values exist.
    if (unsetProperties.size() != 0) {
      String message = "Properties are not set: ";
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
  
  /**
   * Service startup
   */
  public void doStartService() 
    throws ServiceException
  {
    super.doStartService();

    // Validation follows base startup; any unset property path stops the service.
    checkProperties();
  }


  //---------------------------------------------------------------------------
  /**
   * <p>This method is called by the pipeline manager to invoke this process
   * </p>
   */
  public int runProcess(Object pParam,PipelineResult pResult)
    throws Exception
  {
    List customTerms = (List)DynamicBeans.getSubPropertyValue(pParam, mCustomTermPropertyName);
    List dictionaryAdapters = (List)DynamicBeans.getSubPropertyValue(pParam, 
      mDictionaryAdapterPropertyName);
    
    // Pairing is only done for two non-null lists of equal size; element i of one goes with
    // element i of the other.
    if (customTerms != null && dictionaryAdapters != null && customTerms.size() == 
      dictionaryAdapters.size()) {
      List customData = new ArrayList();
      for (int i = 0; i < customTerms.size(); i++) {
        // Each pair is a two-element list: term first, adapter second, as
        // getCustomDataPropertyName describes.
        List customItem = new ArrayList(2);
        customItem.add(customTerms.get(i));
        customItem.add(dictionaryAdapters.get(i));

        customData.add(customItem);
      }

      // e.g. terms [t1,t2] and adapters [a1,a2] give [[t1,a1],[t2,a2]].
      DynamicBeans.setSubPropertyValue(pParam, mCustomDataPropertyName, customData);
    } else {
      // Size mismatch is a warning; a null input is only debug-logged, as it is treated as an
      // expected case.
      if (customTerms != null && dictionaryAdapters != null) {
        if (isLoggingWarning() && customTerms.size() != dictionaryAdapters.size()) {
          logWarning("Incoming parameters customTerms and dictionaryAdapters " +
            "have different size.");
        }
      } else {
        if (isLoggingDebug()) {
          logDebug("Incoming parameter customTerms or dictionaryAdapters is null.");
        }
      }
      
      // Custom data is cleared on every failing case, so stale data from an earlier run is not
      // left behind.
      DynamicBeans.setSubPropertyValue(pParam, mCustomDataPropertyName, null);
    }

    return RETCODE_OK;
  }
}
