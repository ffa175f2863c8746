package atg.reporting.datawarehouse.process.calculators;

import atg.beans.DynamicBeans;
import atg.service.pipeline.PipelineResult;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

/**
 *  Calculator to determine, if the input value is a non-empty collection or array.
 *
 */
public class NotEmptyCalculator extends BaseSearchCalculator {

  public static String CLASS_VERSION =
    "$Id: //product/ARF/version/10.0.3/ARF/DW/Search/classes/atg/reporting/datawarehouse/process/calculators/NotEmptyCalculator.java#2 $$Change: 651448 $";

  /**
   * Writes to the output property whether the input property value is not empty.
   *
   * @param pParam The object to work on
   * @param pResult Pipeline run result object
   * @return Pipeline code for successful execution
   */
  public int runProcess(Object pParam, PipelineResult pResult) throws Exception {
    Object inputObject = DynamicBeans.getSubPropertyValue(pParam, getInputPropertyName());
    // A null input, a non-collection value, a primitive array or an empty container all write
    // false; only a Collection or object array with at least one element writes true.
    DynamicBeans.setSubPropertyValue(pParam, getOutputPropertyName(), !isEmptyObject(inputObject));
    return RETCODE_OK;
  }

  /**
   * Checks, if the object is neither a collection nor an array, or has no members.
   */
  private boolean isEmptyObject(Object pMembers) {
    Iterator it = null;
    if (pMembers instanceof Collection) {
      it = ((Collection)pMembers).iterator();
    }
    else if (pMembers instanceof Object[]) {
      it = Arrays.asList((Object [])pMembers).iterator();
    }
    if (it == null)
      return true;
    return !it.hasNext();
  }
}
