// Stand-in for the OLAP engine's CdCaseInsensitiveHashSet: the engine is not part of this build.
package rallemex.iccube.olap.util;

public class CdCaseInsensitiveHashSet {
}
