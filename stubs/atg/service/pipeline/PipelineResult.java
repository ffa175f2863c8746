// Stand-in for the host framework: the result of a pipeline run.
package atg.service.pipeline;

/**
 * The result a pipeline run hands to each processor.
 */
public interface PipelineResult {
}
