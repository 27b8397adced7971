// Stand-in for the OLAP engine's OlapScheduledTimeGenerator: the engine is not part of this build.
package rallemex.iccube.olap.executor;

public class OlapScheduledTimeGenerator {
}
