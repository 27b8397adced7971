// Stand-in for the OLAP engine's OlapScheduledThreadPoolExecutorService: the engine is not part of this build.
package rallemex.iccube.olap.executor;

public class OlapScheduledThreadPoolExecutorService {
}
