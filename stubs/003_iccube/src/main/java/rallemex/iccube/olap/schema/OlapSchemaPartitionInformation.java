// Stand-in for the OLAP engine's OlapSchemaPartitionInformation: the engine is not part of this build.
package rallemex.iccube.olap.schema;

/**
 * A partition of the facts of a cube (table or facts partitioning).
 */
public class OlapSchemaPartitionInformation {

    public enum Kind {
        TABLE,
        FACTS
    }

    private final String cube;
    private final String facts;
    private final String name;
    private final Kind kind;

    public OlapSchemaPartitionInformation(final String cube, final String facts, final String name, final Kind kind) {
        this.cube = cube;
        this.facts = facts;
        this.name = name;
        this.kind = kind;
    }

    public String getCube() {
        return cube;
    }

    public String getFacts() {
        return facts;
    }

    public String getName() {
        return name;
    }

    public Kind getKind() {
        return kind;
    }
}
