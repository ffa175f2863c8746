package atg.reporting.datawarehouse.process.calculators;

import atg.nucleus.GenericService;
import atg.service.pipeline.PipelineProcessor;
import atg.service.pipeline.PipelineResult;

/**
 * Common base class for all the calculators used in reporting pipelines.
 * 
 */
public class BaseSearchCalculator extends GenericService implements PipelineProcessor {

    public static String CLASS_VERSION =
        "$Id: //product/ARF/version/10.0.3/ARF/DW/Search/classes/atg/reporting/datawarehouse/process/calculators/BaseSearchCalculator.java#2 $$Change: 651448 $";

    public static final int RETCODE_OK = 1;

    /**
     * Every calculator reports RETCODE_OK as its only outcome, so a pipeline link keyed on 1 is
     * the single transition out of any of these processors; a subclass adding codes must return
     * its own array here.
     */
    public static final int[] sRetCodes = new int[] { RETCODE_OK };

    /**
     * Single input and output property paths used by the subclasses that read one value and write
     * one value; LimitLengthCalculator uses its own arrays instead.
     */
    private String mInputPropertyName;
    private String mOutputPropertyName;

    // -------------------------------------
    /**
     * Define default return code. All subclasses should have 
     * one return code if they do any processing, or return this 
     * value as default to indicate success.
     */
    public int[] getRetCodes() {
        // The shared static array is handed out as is, so writing into it changes the return codes
        // seen for every calculator instance.
        return sRetCodes;
    }

    /**
     * Get the input property name.
     * The value of this property determines which values are fed to calculator
     * when pipeline is running processing operations. 
     * 
     */
    public String getInputPropertyName() {
        return mInputPropertyName;
    }

    /**
     * Set the input property name.
     * The value of this property determines which values are fed to calculator
     * when pipeline is running processing operations. 
     * 
     */
    public void setInputPropertyName(String pInputPropertyName) {
        mInputPropertyName = pInputPropertyName;
    }

    /**
     * Get the output property name.
     * The value of this property determines the name of the property which will be 
     * updated with the result of the calculator processing.
     */
    public String getOutputPropertyName() {
        return mOutputPropertyName;
    }

    /**
     * Set the output property name.
     * The value of this property determines the name of the property which will be 
     * updated with the result of the calculator processing.
     */
    public void setOutputPropertyName(String pOutputPropertyName) {
        mOutputPropertyName = pOutputPropertyName;
    }

    // -------------------------------------
    /**
     * The basic implementation of runProcess() does nothing, but always return RETCODE_OK value.
     * Sub-class should re-implement this method to do the real job, (and use getRetCodes()[] method
     * to return appropriate result codes).
     *
     * @param pParam The object to work on
     * @param pResult Pipeline run result object
     * @return Pipeline code for successful execution
     * @throws Exception in case of error
     */
    public int runProcess(Object pParam, PipelineResult pResult) throws Exception {
        // Ignores both arguments and leaves pParam untouched, so a calculator configured without
        // an override is a no-op that still lets the pipeline continue.
        return RETCODE_OK;
    }

}
