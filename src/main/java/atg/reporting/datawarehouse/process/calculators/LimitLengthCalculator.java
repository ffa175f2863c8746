package atg.reporting.datawarehouse.process.calculators;

import atg.beans.DynamicBeans;
import atg.service.pipeline.PipelineResult;

/**
 *  Calculator for Limit length of the string
 *
 */

public class LimitLengthCalculator extends BaseSearchCalculator {

  public static String CLASS_VERSION = "$Id: //product/ARF/version/10.0.3/ARF/DW/Search/classes/atg/reporting/datawarehouse/process/calculators/LimitLengthCalculator.java#2 $$Change: 651448 $";

  // -------------------------------------

  private String[] mInputPropertyNames;
  private String[] mOutputPropertyNames;
  private Integer[] mLimitLengths;

  // -------------------------------------
  /**
   * @beaninfo description: Input property names array: these are the names of
   *           the property of the input object to read values from. The
   *           conversion result will be written to the property at the same
   *           index of the output property names array. Note that the size of
   *           this property determines the total number of processes that
   *           will be run.
   **/
  public String[] getInputPropertyNames() {
    return mInputPropertyNames;
  }

  public void setInputPropertyNames(String[] pInputPropertyNames) {
    mInputPropertyNames = pInputPropertyNames;
  }

  // -------------------------------------
  /**
   * @beaninfo description: Output property names array: these are the names of
   *           the property of the input object to write the calculation result.
   *           Note that the size of this property array should match the size
   *           of inputPropertyName array.
   **/
  public String[] getOutputPropertyNames() {
    return mOutputPropertyNames;
  }

  public void setOutputPropertyNames(String[] pOutputPropertyNames) {
    mOutputPropertyNames = pOutputPropertyNames;
  }
  
  // -------------------------------------
  /**
	   * @beaninfo description: Limit length array: these are the max lengths of the string.
	   *                        Note that the size of this property array should match the size
	   *                        of inputPropertyName array.
	   **/

	public Integer[] getLimitLengths() {
		return mLimitLengths;
	}

	public void setLimitLengths(Integer[] pLimitLengths) {
		mLimitLengths = pLimitLengths;
	}
  
  // -------------------------------------
  /**
   * Calculate specify length of string
   *
   * @param pParam The object to work on
   * @param pResult Pipeline run result object
   * @return Pipeline code for successful execution
   * @throws Exception
   *           in case of error
   */
  
  public int runProcess(Object pParam, PipelineResult pResult) throws Exception {
	    String[] inputPropertyNames = getInputPropertyNames();
	    String[] outputPropertyNames = getOutputPropertyNames();
	    // Each Integer is unboxed when passed to limitLength, so a null entry throws
	    // NullPointerException.
	    Integer[] limitLengths = getLimitLengths();
	    // Any missing array or any length mismatch skips all work silently and still reports
	    // success, so a misconfigured component truncates nothing rather than failing the
	    // pipeline.
	    if (inputPropertyNames == null || outputPropertyNames == null || limitLengths == null
	        || inputPropertyNames.length != outputPropertyNames.length || outputPropertyNames.length != limitLengths.length) {
	      return RETCODE_OK;
	    }
	    String inputString = null;
	    for (int i = 0; i < inputPropertyNames.length; i++){
	    	// The cast requires the input property to hold a String or null; any other type throws
	    	// ClassCastException out of runProcess.
	    	inputString = (String) DynamicBeans.getSubPropertyValue(pParam, inputPropertyNames[i]);
		    // Input and output names at the same index may be identical, which truncates the
		    // property in place.
		    DynamicBeans.setSubPropertyValue(pParam, outputPropertyNames[i], limitLength(inputString,limitLengths[i]));
	    }
	    return RETCODE_OK;
  }

  /***
   * Limit the size of the string to pSize
   * @param pString      - String to limit length to
   * @param pSize        - size to limit to
   * @return the string cut to at most pSize characters, or null if pString is null
   */
  private static String limitLength(String pString, int pSize) {
	     
	        if (pString == null) {
	            return null;
	        }
	        // A negative limit makes substring throw; a zero limit yields an empty string.
	        // Example: "abcdef" with limit 4 becomes "abcd", and "abc" with limit 4 is returned
	        // unchanged.
	        return pString.length() <= pSize ? pString : pString.substring(0, pSize);
  }


}
