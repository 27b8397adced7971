// Stand-in for the OLAP engine's OlapNameContext: the engine is not part of this build.
package rallemex.iccube.olap.component.naming;

/**
 * How entities are named in a request: by their own names (DEFAULT_VALUES) or as seen by a
 * request (locale).
 */
public interface OlapNameContext {

    OlapNameContext DEFAULT_VALUES = OlapDefaultNamesContext.DEFAULT_VALUES;
}
