// Stand-in for the OLAP engine's RestResultStoreReferenceKey: the engine is not part of this build.
package rallemex.iccube.olap.eval.rest;

public class RestResultStoreReferenceKey {
}
