package atg.reporting.datawarehouse.process.converter;

import atg.nucleus.GenericService;
import atg.reporting.datawarehouse.process.DimensionConverter;
import atg.reporting.datawarehouse.process.LookupProcessor;
import atg.reporting.datawarehouse.process.ProcessorException;

/**
 * Converter used to provide neutral value (a.k.a UNSPECIFIED item) in cases
 * where pipeline parameter value is not relevant for the pipeline 
 *
 */

public class UnspecifiedItemConverter extends GenericService
  implements DimensionConverter {

  public static String CLASS_VERSION =
    "$Id: //product/ARF/version/10.0.3/ARF/DW/Search/classes/atg/reporting/datawarehouse/process/converter/UnspecifiedItemConverter.java#2 $$Change: 651448 $";

  /* -------------------------------------------------------------- */
  /**
   * The lookup processor of the converter
   */
  private LookupProcessor mLookupProcessor;
  
  /**
   * Get the lookup processor of the converter
   */
  public LookupProcessor getLookupProcessor(){
    return mLookupProcessor;
  } 

  /**
   * Set the lookup processor of the converter
   */
  public void setLookupProcessor(LookupProcessor pLookupProcessor){
    mLookupProcessor = pLookupProcessor;
  }
  
  /**
   * Return the object obtained as a value of the "unspecifiedItem" property of 
   * lookup processor component (which is used to find values in DW)
   *
   * @return Object converted 
   */
  public Object convert(Object context) throws ProcessorException {
    try {
      // Ignores the context and returns the same lookup processor value for every call; an unset
      // lookup processor makes this throw, wrapped as ProcessorException.
      return mLookupProcessor.getUnspecifiedItem();
    } catch (Throwable throwable) {
      throw new ProcessorException(throwable);
    }
  }

}
