// Stand-in for the OLAP engine's OlapAlertResultStoreSerializer: the engine is not part of this build.
package rallemex.iccube.olap.eval.alert;

public class OlapAlertResultStoreSerializer {
}
