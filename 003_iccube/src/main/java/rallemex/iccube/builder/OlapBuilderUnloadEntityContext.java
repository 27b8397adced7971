package rallemex.iccube.builder;

import rallemex.iccube.olap.component.context.OlapEngineRequestContext;

/**
 * The progress of the unloading of schema entities (partitions, measure groups) for one request: the
 * task being run.
 */
public class OlapBuilderUnloadEntityContext extends OlapBuilderBaseEntityContext {

    public OlapBuilderUnloadEntityContext(OlapEngineRequestContext requestContext, OlapBuilderContextMode mode) {
        super(requestContext, mode);
    }
}
