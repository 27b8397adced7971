/*
 * Full reload command for a schema. It reuses the base load query's fields, storing the absolute
 * factory path in the base's full file name field. It adds a true answer for full load and
 * overrides the display name, style and tags.
 */
package rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas;

public class GwtFullReloadSchemaQuery extends GwtAbstractLoadSchemaQuery<GwtSchemaLifeCycleReply> {
	private static final long serialVersionUID = -8564732051053532810L;
	
	public GwtFullReloadSchemaQuery() {
		
	}

	/**
	 * Without the flag the backup is not forced.
	 */
	public GwtFullReloadSchemaQuery(String factoryShortFileName, String factoryAbsFilePath) {
		this(factoryShortFileName, factoryAbsFilePath, false);
	}

	public GwtFullReloadSchemaQuery(String factoryShortFileName, String factoryAbsFilePath, boolean forceBackupOn) {
		super(factoryShortFileName, factoryAbsFilePath, forceBackupOn);
	}

	@Override
	public boolean isLoadSchema() {
		return true;
	}

	@Override
	public boolean isFullLoadSchema() {
		return true;
	}

	@Override
	public boolean isSchemaWrite() {
		return true;
	}

	@Override
	public String getUserFriendlyTypeName() {
		// For short name sales.xml the label is "Reload (full) Schema (sales.xml)".
		return "Reload (full) Schema (" + factoryShortFileName + ")";
	}
	
	@Override
	public boolean isMonitored() {
		return true;
	}

	/**
	 * Same value as getSchemaFactoryFileName, because the constructors pass the absolute path into
	 * that field.
	 */
	public String getFactoryAbsFilePath() {
		return schemaFactoryFileName;
	}

    @Override
    public String getButtonStyle() {
        return "reload-full-schema";
    }

    @Override
    public String getTitleTag() {
        return "reloadFullSchema";
    }

    @Override
    public String getTooltipTag() {
        return "reloadFullSchemaTooltip";
    }

    @Override
    public boolean confirmNeeded() {
        return true;
    }
}
