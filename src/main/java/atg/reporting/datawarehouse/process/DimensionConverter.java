package atg.reporting.datawarehouse.process;

/**
 * Converts a conversion context into the value of a dimension.
 */
public interface DimensionConverter {

  /**
   * Converts the context into a dimension value.
   *
   * @param pContext the object the value is taken from
   * @return the converted value
   * @exception ProcessorException if the conversion fails
   */
  public Object convert(Object pContext) throws ProcessorException;
}
