/*
 * Incremental reload command for a schema, built on the base load query, with an enabled flag and
 * a settable keep-MDX-result-cache flag. It restates the base's life-cycle, load, write and
 * monitoring answers and uses its own style and tags. Unlike the base, it needs no confirmation.
 */
package rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas;

public class GwtReloadSchemaQuery extends GwtAbstractLoadSchemaQuery<GwtSchemaLifeCycleReply> {
	private static final long serialVersionUID = -6083741113681884360L;
	
	private boolean enabled;
	/**
	 * No constructor sets it; it stays false until setKeepMdxResultCache is called.
	 */
	private boolean keepMdxResultCache;
	
	public GwtReloadSchemaQuery() {
		
	}

	public GwtReloadSchemaQuery(boolean enabled, String factoryShortFileName, String factoryAbsFilePath) {
		// Never forces the backup.
		super(factoryShortFileName, factoryAbsFilePath);
		
		this.enabled = enabled;
	}
	
	@Override
	public boolean isEnabled() {
		return enabled;
	}
	
	public boolean isKeepMdxResultCache() {
		return keepMdxResultCache;
	}
	
	public void setKeepMdxResultCache(boolean keepMdxResultCache) {
		this.keepMdxResultCache = keepMdxResultCache;
	}
	
	@Override
	public boolean isSchemaLifeCycle() {
		return true;
	}
	
	@Override
	public String getSchemaLifeCycleName() {
		return schemaFactoryFileName;
	}
	
	@Override
	public boolean isLoadSchema() {
		return true;
	}

	@Override
	public boolean isSchemaWrite() {
		return true;
	}

	@Override
	public String getUserFriendlyTypeName() {
		// For short name sales.xml the label is "Reload (incr.) Schema (sales.xml)".
		return "Reload (incr.) Schema (" + factoryShortFileName + ")";
	}
	
	@Override
	public boolean isMonitored() {
		return true;
	}

	/**
	 * The constructor passes the absolute path into the base's full file name field, so this
	 * matches getSchemaFactoryFileName.
	 */
	public String getFactoryAbsFilePath() {
		return schemaFactoryFileName;
	}

    @Override
    public String getButtonStyle() {
        return "reload-schema";
    }

    @Override
    public String getTitleTag() {
        return "reloadSchema";
    }

    @Override
    public String getTooltipTag() {
        return "reloadSchemaTooltip";
    }

    @Override
    public boolean confirmNeeded() {
        return false;
    }
}
