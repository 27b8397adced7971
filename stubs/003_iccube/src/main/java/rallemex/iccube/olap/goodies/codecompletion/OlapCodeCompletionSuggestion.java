// Stand-in for the OLAP engine's OlapCodeCompletionSuggestion: the engine is not part of this build.
package rallemex.iccube.olap.goodies.codecompletion;

public class OlapCodeCompletionSuggestion {
}
