/*
 * Shared base for schema load commands. It keeps a short and a full schema factory file name plus
 * a force-backup flag, and answers the query framework with fixed values: a schema life-cycle,
 * load and write query of kind LOAD that is monitored and needs confirmation. The full file name
 * serves as life-cycle name and factory file, while the short name goes only into the display
 * label. Subclasses supply the button style and tooltip tag and may override the other answers.
 */
package rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas;

import rallemex.iccube.gwt.base.shared.comm.request.GwtQueryKind;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.common.GwtMonitoringQuery;

public abstract class GwtAbstractLoadSchemaQuery<REPLY extends GwtSchemaLifeCycleReply> extends GwtMonitoringQuery<REPLY> {
    private static final long serialVersionUID = -518244572512964264L;

	/**
	 * Used only in the display label; for example sales.xml gives "Load Schema [sales.xml]".
	 */
	protected String factoryShortFileName;
	/**
	 * Subclasses that speak of an absolute path store it here.
	 */
	protected String schemaFactoryFileName;
	// if true then force the backup
	private boolean forceBackupOn;

	/**
	 * Leaves both names null and the backup flag false.
	 */
	public GwtAbstractLoadSchemaQuery() {

    }

    public GwtAbstractLoadSchemaQuery(String factoryShortFileName, String schemaFactoryFileName) {
        // The two-name form never forces the backup.
        this(factoryShortFileName, schemaFactoryFileName, false);
    }

    public GwtAbstractLoadSchemaQuery(String factoryShortFileName, String schemaFactoryFileName, boolean forceBackupOn) {
        this.factoryShortFileName = factoryShortFileName;
        this.schemaFactoryFileName = schemaFactoryFileName;
        this.forceBackupOn = forceBackupOn;
    }

    public boolean isForceBackupOn() {
        return forceBackupOn;
    }

    @Override
	public boolean isSchemaLifeCycle() {
		return true;
	}
	
	@Override
	public String getSchemaLifeCycleName() {
		// Returns the full factory file name, the same value as getSchemaFactoryFile and
		// getSchemaFactoryFileName.
		return schemaFactoryFileName;
	}
	
	@Override
	public boolean isLoadSchema() {
		return true;
	}
	
	public String getFactoryShortFileName() {
	    return factoryShortFileName;
    }
	
	@Override
	public String getSchemaFactoryFile() {
		return schemaFactoryFileName;
	}
	
	@Override
	public boolean isSchemaWrite() {
		return true;
	}
	
	@Override
	public GwtQueryKind getKind() {
		return GwtQueryKind.LOAD;
	}

	@Override
	public String getUserFriendlyTypeName() {
		// A null short name prints as "Load Schema [null]".
		return "Load Schema [" + factoryShortFileName+"]";
	}
	
	@Override
	public boolean isMonitored() {
		return true;
	}

    @Override
    public abstract String getButtonStyle();

    public String getSchemaFactoryFileName() {
        return schemaFactoryFileName;
    }

    @Override
    public String getTitleTag() {
        return "loadSchema";
    }

    @Override
    public abstract String getTooltipTag();

    @Override
    public boolean confirmNeeded() {
        return true;
    }
}
