// Stand-in for the OLAP engine's CdCaseInsensitiveHashMap: the engine is not part of this build.
package rallemex.iccube.olap.util;

public class CdCaseInsensitiveHashMap {
}
