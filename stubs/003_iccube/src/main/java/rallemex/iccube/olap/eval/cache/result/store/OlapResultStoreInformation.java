// Stand-in for the OLAP engine's OlapResultStoreInformation: the engine is not part of this build.
package rallemex.iccube.olap.eval.cache.result.store;

public class OlapResultStoreInformation {
}
