/*
 * Plain schema load command on top of the base load query, adding a flag to keep the MDX result
 * cache. It never forces the backup and uses the load-schema style and tooltip.
 */
package rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas;

public class GwtLoadSchemaQuery extends GwtAbstractLoadSchemaQuery<GwtSchemaLifeCycleReply> {
    private static final long serialVersionUID = -5865485065195900754L;

    /**
     * False unless the three-argument constructor sets it; no setter exists.
     */
    private boolean keepMdxResultCache;

    public GwtLoadSchemaQuery() {

    }

    public GwtLoadSchemaQuery(String factoryShortFileName, String schemaFactoryFileName) {
        super(factoryShortFileName, schemaFactoryFileName);
    }

    public GwtLoadSchemaQuery(String factoryShortFileName, String schemaFactoryFileName, boolean keepMdxResultCache) {
        super(factoryShortFileName, schemaFactoryFileName);
        this.keepMdxResultCache = keepMdxResultCache;
    }

    @Override
    public String getButtonStyle() {
        return "load-schema";
    }

    @Override
    public String getTooltipTag() {
        return "loadSchemaTooltip";
    }

    public boolean isKeepMdxResultCache() {
        return keepMdxResultCache;
    }
}
