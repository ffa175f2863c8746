// Stand-in for the host framework: a link of a processor chain.
package atg.service.pipeline;

/**
 * A processor that the pipeline manager runs on the pipeline object.
 */
public interface PipelineProcessor {

  /** The codes runProcess may return. */
  int[] getRetCodes();

  /** Works on the pipeline object and returns one of the codes. */
  int runProcess(Object pParam, PipelineResult pResult) throws Exception;
}
