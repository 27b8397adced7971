// Stand-in for the OLAP engine's OlapSchemaLifeCycleStatusPhase: the engine is not part of this build.
package rallemex.iccube.olap.component.command.builtin;

/**
 * Phase I reads (loads) the schema, phase II swaps it in.
 */
public enum OlapSchemaLifeCycleStatusPhase {
    I,
    II
}
