// Stand-in for the OLAP engine's IOlapExecutor: the engine is not part of this build.
package rallemex.iccube.olap.executor;

/**
 * The executor of the requests of the server.
 */
public interface IOlapExecutor {
}
