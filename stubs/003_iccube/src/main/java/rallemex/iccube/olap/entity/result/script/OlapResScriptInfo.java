// Stand-in for the OLAP engine's OlapResScriptInfo: the engine is not part of this build.
package rallemex.iccube.olap.entity.result.script;

/**
 * What a statement of a script did: its type and details.
 */
public class OlapResScriptInfo {

    private final String type;
    private final String details;

    public OlapResScriptInfo(final String type, final String details) {
        this.type = type;
        this.details = details;
    }

    public String getType() {
        return type;
    }

    public String getDetails() {
        return details;
    }
}
