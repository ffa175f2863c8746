package atg.reporting.datawarehouse.process.calculators;

import atg.beans.DynamicBeans;
import atg.service.pipeline.PipelineResult;

/**
 * This calculator is used for the property "urlKey" --
 * it is calculated from the actual url, using the url's hash code
 * and at most its first 200 characters.
 *
 */
public class UrlKeyCalculator extends BaseSearchCalculator {

  public static String CLASS_VERSION =
    "$Id: //product/ARF/version/10.0.3/ARF/DW/Search/classes/atg/reporting/datawarehouse/process/calculators/UrlKeyCalculator.java#2 $$Change: 651448 $";

  // -------------------------------------
  /**
   * Creates the url key from the input property of given object, and sets it to the output property.
   *
   * @param pParam The object to work on
   * @param pResult Pipeline run result object
   * @return Pipeline code for successful execution
   */
  public int runProcess(Object pParam, PipelineResult pResult) throws Exception {
    String inputString = (String)DynamicBeans.getSubPropertyValue(pParam, getInputPropertyName());
    DynamicBeans.setSubPropertyValue(pParam, getOutputPropertyName(),
        createUrlKey(inputString));
    return RETCODE_OK;
  }

  /**
   * Construct Url key
   */
  private static String createUrlKey(String pString) {
    if (pString == null) {
      // A null url yields an empty key rather than null, so the output property is always set to a
      // String.
      return "";
    }
    // Using URL's first 200 symbols to create the key:
    int lastIdx = (pString.length() < 200) ? pString.length(): 200; 
    // The hash covers the whole url while only the first 200 characters follow it, so two long
    // urls sharing a prefix still differ by hash. Example: a 300-character url gives its hashCode
    // digits, possibly with a minus sign, followed by characters 0 to 199.
    return "" + pString.hashCode() + pString.substring(0, lastIdx);
  }

}
