/*
 * Configurable schema load command whose button style, title tag and tooltip tag come from the
 * caller instead of constants. It also carries a schema name, a mode, an optional offline snapshot
 * and an unload flag. The as-methods turn it into one of the concrete commands, each built from
 * the same short and full factory file names: a full reload, a plain load, or an offline load
 * whose mode is mapped from this one.
 */
package rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas;

import rallemex.iccube.gwt.base.shared.comm.request.GwtQuery;

import org.jetbrains.annotations.Nullable;

public class GwtLoadWithParametersSchemaQuery extends GwtAbstractLoadSchemaQuery<GwtSchemaLifeCycleReply> {
	private static final long serialVersionUID = 3972761770245345378L;

	private String buttonStyle;
	private String titleTag;
	private String tooltipTag;

	private String schemaName;

	/**
	 * asOffline accepts only WRITING, WRITING_ZIP, WRITING_ONLY and READING; RELOAD and LOAD make
	 * it throw.
	 */
	public enum Mode {
		RELOAD
		, LOAD
		, WRITING
		, WRITING_ZIP
		, WRITING_ONLY
		, READING
	}

	private Mode mode;
	/**
	 * No constructor sets it, so it stays null and getSchemaOfflineSnapshot returns null until
	 * setOfflineSnapshot is called.
	 */
	@Nullable
	private GwtOfflineSnapshot offlineSnapshot;

	/**
	 * False unless setUnload is called; none of the conversions carries it over.
	 */
	private boolean unload;
	
	protected GwtLoadWithParametersSchemaQuery() {
	}

	public GwtLoadWithParametersSchemaQuery(String buttonStyle, String titleTag, String tooltipTag, String schemaName, String factoryShortFileName, String schemaFactoryFileName, Mode mode) {
		// This form never forces the backup.
		super(factoryShortFileName, schemaFactoryFileName);

		this.buttonStyle = buttonStyle;
		this.titleTag = titleTag;
		this.tooltipTag = tooltipTag;

		this.schemaName = schemaName;
        this.mode = mode;
	}

	@Override
	public boolean confirmNeeded() {
		return false;
	}

    @Override
    public String getButtonStyle() {
        return buttonStyle;
    }

    @Override
    public String getTitleTag() {
        return titleTag;
    }

    @Override
    public String getTooltipTag() {
        return tooltipTag;
    }

	public String getSchemaName() {
		return schemaName;
	}

	public Mode getMode() {
		return mode;
	}
	
	public void setMode(Mode mode) {
		this.mode = mode;
	}

	@Override
	public String getSchemaOfflineSnapshot() {
		if (offlineSnapshot != null) {
			return offlineSnapshot.getFullName();
		} else {
			return null;
		}
	}
	
	@Nullable
	public GwtOfflineSnapshot getOfflineSnapshot() {
		return offlineSnapshot;
	}
	
	public void setOfflineSnapshot(@Nullable GwtOfflineSnapshot offlineSnapshot) {
		this.offlineSnapshot = offlineSnapshot;
	}

	public boolean isUnload() {
		return unload;
	}

	public void setUnload(boolean unload) {
		this.unload = unload;
	}

	// turn to a full reload schema query
	public GwtQuery asFullReload() {
		// The new query keeps only the file names and does not force the backup; mode, snapshot,
		// unload flag, schema name, style and tags are dropped.
		return new GwtFullReloadSchemaQuery(getFactoryShortFileName(), getSchemaFactoryFileName());
	}

	// turn to a load query
	public GwtQuery asLoad() {
		// Likewise keeps only the file names; the keep-MDX-result-cache flag of the new query
		// stays false.
		return new GwtLoadSchemaQuery(getFactoryShortFileName(), getSchemaFactoryFileName());
	}

	// turn to an offline query
	public GwtQuery asOffline(boolean enabled) {
		// Maps each allowed mode to the offline constant of the same name; for example WRITING_ZIP
		// becomes GwtLoadOfflineSchemaQuery.Mode.WRITING_ZIP.
		final GwtLoadOfflineSchemaQuery.Mode offlineMode;
		if (mode == Mode.WRITING) {
			offlineMode = GwtLoadOfflineSchemaQuery.Mode.WRITING;
		} else if (mode == Mode.WRITING_ZIP) {
			offlineMode = GwtLoadOfflineSchemaQuery.Mode.WRITING_ZIP;
		} else if (mode == Mode.WRITING_ONLY) {
			offlineMode = GwtLoadOfflineSchemaQuery.Mode.WRITING_ONLY;
		} else if (mode == Mode.READING) {
			offlineMode = GwtLoadOfflineSchemaQuery.Mode.READING;
		} else {
			// RELOAD, LOAD and a null mode all end here, since none of them matches the checks
			// above.
			throw new RuntimeException("internal error: unexpected offline load command");
		}
		
		// The snapshot is passed on as is, possibly null, and the backup is not forced.
		return new GwtLoadOfflineSchemaQuery(enabled, getFactoryShortFileName(), getSchemaFactoryFileName(), offlineMode, getOfflineSnapshot());
	}
}
