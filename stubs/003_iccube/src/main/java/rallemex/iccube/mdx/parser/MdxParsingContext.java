// Stand-in for the OLAP engine's MdxParsingContext: the engine is not part of this build.
package rallemex.iccube.mdx.parser;

import rallemex.iccube.configuration.component.properties.OlapProperties;
import rallemex.iccube.olap.entity.properties.member.OlapIntrinsicMemberPropertyManager;
import rallemex.iccube.olap.eval.function.OlapFunctionRepository;
import rallemex.iccube.olap.schema.OlapSchemaFunctionRepository;

/**
 * What the MDX parser resolves names against: the functions (server and schema) and the member
 * properties.
 */
public class MdxParsingContext {

    private final OlapProperties properties;
    private final OlapFunctionRepository functionRepository;
    private final OlapSchemaFunctionRepository schemaFunctionRepository;
    private final OlapIntrinsicMemberPropertyManager memberPropertyManager;
    private final boolean strict;

    public MdxParsingContext(final OlapProperties properties, final OlapFunctionRepository functionRepository,
                             final OlapSchemaFunctionRepository schemaFunctionRepository,
                             final OlapIntrinsicMemberPropertyManager memberPropertyManager, final boolean strict) {
        this.properties = properties;
        this.functionRepository = functionRepository;
        this.schemaFunctionRepository = schemaFunctionRepository;
        this.memberPropertyManager = memberPropertyManager;
        this.strict = strict;
    }

    public OlapProperties getProperties() {
        return properties;
    }

    public OlapFunctionRepository getFunctionRepository() {
        return functionRepository;
    }

    public OlapSchemaFunctionRepository getSchemaFunctionRepository() {
        return schemaFunctionRepository;
    }

    public OlapIntrinsicMemberPropertyManager getMemberPropertyManager() {
        return memberPropertyManager;
    }

    public boolean isStrict() {
        return strict;
    }
}
