// Stand-in for the OLAP engine's IOlapBigBrotherMgr: the engine is not part of this build.
package rallemex.iccube.olap.component.bigbrother;

/**
 * The server monitoring (counters reported) the engine is given.
 */
public interface IOlapBigBrotherMgr {
}
