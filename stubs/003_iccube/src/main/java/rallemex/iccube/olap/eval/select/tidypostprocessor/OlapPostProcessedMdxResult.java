// Stand-in for the OLAP engine's OlapPostProcessedMdxResult: the engine is not part of this build.
package rallemex.iccube.olap.eval.select.tidypostprocessor;

public class OlapPostProcessedMdxResult {
}
