/*
 * Schema load command for offline snapshots. Besides the base load fields it carries an enabled
 * flag, an offline mode and an optional snapshot. The snapshot's full name is reported as the
 * schema offline snapshot, or null when there is none. It needs no confirmation, and
 * GwtLoadWithParametersSchemaQuery.asOffline builds it by mapping its own mode onto this type's
 * mode.
 */
package rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas;

import org.jetbrains.annotations.Nullable;

public class GwtLoadOfflineSchemaQuery extends GwtAbstractLoadSchemaQuery<GwtSchemaLifeCycleReply> {
	private static final long serialVersionUID = -5865485065195900754L;

	/**
	 * Defaults to true, so the protected constructor also yields an enabled query.
	 */
	private boolean enabled = true;

	/**
	 * Has the same constants as the mode enum in GwtLoadWithParametersSchemaQuery; asOffline maps
	 * only the four writing and reading constants into this type.
	 */
	public enum Mode {
		RELOAD
		, LOAD
		, WRITING
		, WRITING_ZIP
		, WRITING_ONLY
		, READING
	}

	/**
	 * Null after the protected constructor until setOfflineMode is called.
	 */
	private Mode mode;
	@Nullable
	private GwtOfflineSnapshot offlineSnapshot;
	
	protected GwtLoadOfflineSchemaQuery() {
		enabled = true;
	}
	
	public GwtLoadOfflineSchemaQuery(boolean enabled, String factoryShortFileName, String schemaFactoryFileName, Mode offlineMode,
                                     @Nullable GwtOfflineSnapshot offlineSnapshot) {
		// This form never forces the backup.
		super(factoryShortFileName, schemaFactoryFileName, false);
		this.enabled = enabled;
		this.mode = offlineMode;
		this.offlineSnapshot = offlineSnapshot;
	}

	public GwtLoadOfflineSchemaQuery(boolean enabled, String factoryShortFileName, String schemaFactoryFileName, Mode offlineMode,
                                     @Nullable GwtOfflineSnapshot offlineSnapshot, boolean forceBackupOn) {
		super(factoryShortFileName, schemaFactoryFileName, forceBackupOn);
		this.enabled = enabled;
		this.mode = offlineMode;
		this.offlineSnapshot = offlineSnapshot;
	}

	@Override
	public boolean confirmNeeded() {
		return false;
	}

    @Override
    public String getButtonStyle() {
        return "load-schema";
    }

    @Override
    public String getTooltipTag() {
        return "loadSchemaTooltip";
    }

	public Mode getOfflineMode() {
		return mode;
	}
	
	public void setOfflineMode(Mode offlineMode) {
		this.mode = offlineMode;
	}
	
	@Override
	public String getSchemaOfflineSnapshot() {
		// A missing snapshot gives a null name instead of a NullPointerException.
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

	@Override
	public boolean isEnabled() {
		return enabled;
	}
}
