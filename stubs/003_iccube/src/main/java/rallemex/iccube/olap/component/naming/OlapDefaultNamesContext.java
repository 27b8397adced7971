// Stand-in for the OLAP engine's OlapDefaultNamesContext: the engine is not part of this build.
package rallemex.iccube.olap.component.naming;

/**
 * Entities named by their own (not localized) names.
 */
public final class OlapDefaultNamesContext implements OlapNameContext {

    public static final OlapDefaultNamesContext DEFAULT_VALUES = new OlapDefaultNamesContext();

    private OlapDefaultNamesContext() {
    }
}
