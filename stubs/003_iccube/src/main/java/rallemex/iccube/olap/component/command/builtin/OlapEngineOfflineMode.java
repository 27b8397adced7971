// Stand-in for the OLAP engine's OlapEngineOfflineMode: the engine is not part of this build.
package rallemex.iccube.olap.component.command.builtin;

public enum OlapEngineOfflineMode {
    OFF,
    READ,
    WRITE,
    WRITE_ZIP,
    WRITE_ONLY
}
