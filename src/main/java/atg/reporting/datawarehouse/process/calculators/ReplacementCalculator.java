package atg.reporting.datawarehouse.process.calculators;

import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;
import atg.service.pipeline.PipelineResult;

import java.util.Iterator;
import java.util.Map;

/**
 * This calculator class is intended to replace nullable property values.
 * Configurable property is named as nullProperties. 
 * This is a Map, which contains pairs of property path 
 * within the processed object (e.g. "foo.bar") as keys, and replacement values, which are set as strings.
 * During processing of this calculator, these property paths are used to find the object property, and value for it
 * is retrieved. If this value is null, the path is read along with the value from the property nullProperties,
 * and set as the value for given property.
 *
 */
public class ReplacementCalculator extends BaseSearchCalculator {

  public static String CLASS_VERSION =
    "$Id: //product/ARF/version/10.0.3/ARF/DW/Search/classes/atg/reporting/datawarehouse/process/calculators/ReplacementCalculator.java#2 $$Change: 651448 $";

  // -------------------------------------

  /**
   * A map of property-name: replacement value, which is used in case 
   * the actual property value is null.
   */
  private Map mNullProperties;

  /**
   * Get the property map used while processing this pipeline
   */
  public Map getNullProperties() {
    return mNullProperties;
  }

  /**
   * Set the map used while processing this pipeline
   */
  public void setNullProperties(Map pNullProperties) {
    mNullProperties = pNullProperties;
  }

  // -------------------------------------
  /**
   * Modifies the pParam object by replacing null-values with the corresponding values from the properties Map
   * Properties being modified are represented as keys which contain '.'-separated object path within pParam.
   *
   * @param pParam The object to work on
   * @param pResult Pipeline run result object
   * @return Pipeline code for successful execution
   * @throws Exception in case of error
   */
  public int runProcess(Object pParam, PipelineResult pResult) throws Exception {
    replaceEmptyProperties(pParam);
    return RETCODE_OK;
  }

  private void replaceEmptyProperties(Object pParam) throws Exception {
     // Without a configured map the calculator leaves pParam unchanged.
     if ((mNullProperties == null) || mNullProperties.isEmpty())
      return;

     Iterator it = mNullProperties.entrySet().iterator();
     while (it.hasNext()) {
      Map.Entry entry = (Map.Entry)it.next();
      // Keys and values are converted with toString, so a null key or value in the map throws
      // NullPointerException, and non-string values are written as their string form.
      String key = entry.getKey().toString();
      String newValue = entry.getValue().toString();
      Object value = null;
      try {
        value = DynamicBeans.getSubPropertyValue(pParam, key);
      }
      catch (PropertyNotFoundException e) {}
      if (value == null) {
        if (isLoggingDebug()) {
          logDebug("Value of pipeline parameter \"" + key + "\" is null. " +
            "Replaced by new value = \"" + newValue + "\"");
        }
        // Only null values are replaced; an empty string or any other present value is kept.
        DynamicBeans.setSubPropertyValue(pParam, key, newValue);
      }
    }
  }

}
