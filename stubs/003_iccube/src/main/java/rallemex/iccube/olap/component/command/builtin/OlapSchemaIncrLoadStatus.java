// Stand-in for the OLAP engine's OlapSchemaIncrLoadStatus: the engine is not part of this build.
package rallemex.iccube.olap.component.command.builtin;

public enum OlapSchemaIncrLoadStatus {
    OK,
    DEACTIVATED
}
