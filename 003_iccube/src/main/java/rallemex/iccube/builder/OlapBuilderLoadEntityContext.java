package rallemex.iccube.builder;

import rallemex.iccube.olap.component.context.OlapEngineRequestContext;

/**
 * The progress of the loading of schema entities (partitions, measure groups) for one request: the
 * task being run.
 */
public class OlapBuilderLoadEntityContext extends OlapBuilderBaseEntityContext {

    public OlapBuilderLoadEntityContext(OlapEngineRequestContext requestContext, OlapBuilderContextMode mode) {
        super(requestContext, mode);
    }
}
