// Stand-in for the OLAP engine's OlapCodeCompletionContextInfo: the engine is not part of this build.
package rallemex.iccube.olap.goodies.codecompletion;

public class OlapCodeCompletionContextInfo {
}
