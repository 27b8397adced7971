// Stand-in for the OLAP engine's OlapUserDefinedMemberProperty: the engine is not part of this build.
package rallemex.iccube.olap.entity.properties.member;

import rallemex.iccube.builder.type.OlapBuilderInputType;

/**
 * A property of the members of a level (defined in the schema).
 */
public abstract class OlapUserDefinedMemberProperty {

    public abstract String getName();

    public abstract OlapBuilderInputType getInputType();

    public abstract boolean isAttribute();
}
