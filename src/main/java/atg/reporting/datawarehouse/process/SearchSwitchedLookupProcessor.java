/*
 * Runs the inherited repository item lookup only when a property of the pipeline parameter equals
 * a configured switcher value. runProcess asks checkSwitcher first; on a match it looks the item
 * up and returns RETCODE_OK, otherwise it takes the unspecified item and returns RETCODE_FALSE.
 * Either way the chosen item is written back through setResultParameterValue.
 */
package atg.reporting.datawarehouse.process;

import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;
import atg.service.pipeline.PipelineProcessor;
import atg.service.pipeline.PipelineResult;

public class SearchSwitchedLookupProcessor 
  extends RepositoryItemLookupProcessor
  implements PipelineProcessor
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/ARF/version/10.0.3/ARF/DW/Search/classes/atg/reporting/datawarehouse/process/SearchSwitchedLookupProcessor.java#2 $$Change: 651448 $";


  //-------------------------------------
  // return codes
  //-------------------------------------
  public static final int RETCODE_OK    = 1;
  /**
   * Returned when the switcher does not match, so the pipeline can take a different branch.
   */
  public static final int RETCODE_FALSE = 2;

  public static final int [] sRetCodes = new int [] {
    RETCODE_OK, 
    RETCODE_FALSE
  };

  //---------------------------------------------------------------------------
  // properties
  //---------------------------------------------------------------------------
  
  //---------------------------------------------------------------------------
  private String mSwitcherPropertyName;

  public String getSwitcherPropertyName() {
    return mSwitcherPropertyName;
  }

  public void setSwitcherPropertyName(String pSwitcherPropertyName) {
    mSwitcherPropertyName = pSwitcherPropertyName;
  }

  //---------------------------------------------------------------------------
  private String mSwitcherValue;
  
  public String getSwitcherValue() {
    return mSwitcherValue;
  }

  public void setSwitcherValue(String pSwitcherValue) {
    mSwitcherValue = pSwitcherValue;
  }

  //---------------------------------------------------------------------------
  // PipelineProcessor
  //---------------------------------------------------------------------------

  /**
   * Return the list of return values from the process
   */
  public int[] getRetCodes() 
  {
    return sRetCodes;
  }

  //-------------------------------------
  public int runProcess(Object pParam,PipelineResult pResult)
    throws Exception
  {
    int retCode = RETCODE_OK;
    Object result;
    if(!checkSwitcher(pParam)) {
      result = getUnspecifiedItem();
      retCode = RETCODE_FALSE;
    }
    else
      result = lookupItem(pParam);
    // Runs on both paths, so the result parameter always holds either the looked-up item or the
    // unspecified item.
    setResultParameterValue(pParam, result);
    return retCode;
  }

  //-------------------------------------
  protected boolean checkSwitcher(Object pParam) 
    throws PropertyNotFoundException
  {
    // A null or blank switcher value makes every check fail, so every call yields the unspecified
    // item.
    if(mSwitcherValue == null || mSwitcherValue.trim().length() == 0)
      return false;
    Object switcherValue = DynamicBeans.getSubPropertyValue(pParam, mSwitcherPropertyName);
    // Compares toString() of the property value exactly and case-sensitively, so an Integer 3
    // matches "3" but not " 3"; a null property value never matches.
    return switcherValue != null 
      && mSwitcherValue.equals(switcherValue.toString());
  }
}
