/*
 * Gives each query-contract method a default, so concrete queries override only what applies to
 * them: no schema or schema lifecycle, kind OTHER, not monitored, no confirmation, enabled. Each
 * instance takes a client UUID when constructed, and equals and hashCode rest on that UUID alone.
 * The tracking string combines the kind, any schema a subclass reports, the caller's class name
 * and the UUID.
 */
package rallemex.iccube.gwt.base.shared.comm.request;

import rallemex.iccube.gwt.base.shared.model.GwtInfo;
import rallemex.iccube.gwt.base.shared.utils.GwtClassUtils;
import rallemex.iccube.gwt.base.shared.utils.GwtUuidUtils;

import org.jetbrains.annotations.Nullable;

public abstract class GwtAbstractQuery<T extends GwtInfo> implements
        GwtQuery<T> {
    private String clientUUID;

    protected GwtAbstractQuery() {
        // The UUID is fetched with this instance passed in, before any subclass constructor body
        // runs, so subclass fields are still unset at that point.
        clientUUID = GwtUuidUtils.getClientUUID(this);
    }

    @Override
    public String getClientUUID() {
        return this.clientUUID;
    }

    @Override
    public String getTrackingInfo(String className) {
        String schema = getSchema();
        // With kind OTHER, a null schema and class name Foo, this yields "OTHER (schema:none) Foo
        // " followed by the UUID.
        return getKind().name() + ((schema != null) ? " (schema:" + schema : " (schema:none") + ")" + " " + className + " " + getClientUUID();
    }

    @Override
    public GwtQueryKind getKind() {
        return GwtQueryKind.OTHER;
    }

    @Override
    abstract public String getUserFriendlyTypeName();


    @Override
    @Nullable
    public String getMdxForCancelReport() {
        return null;
    }

    @Override
    public boolean isSchemaLifeCycle() {
        return false;
    }

    @Override
    @Nullable
    public String getSchemaLifeCycleName() {
        return null;
    }

    @Override
    public boolean isAllSchema() {
        return false;
    }

    @Nullable
    @Override
    public String getSchema() {
        return null;
    }

    @Override
    public boolean isSchemaWrite() {
        return false;
    }

    @Nullable
    @Override
    public String getSchemaFactoryFile() {
        return null;
    }

    @Override
    public boolean isUnloadSchema() {
        return false;
    }

    @Override
    public boolean isLoadSchema() {
        return false;
    }

    @Override
    public boolean isFullLoadSchema() {
        return false;
    }

	@Override
	public String getSchemaOfflineSnapshot() {
		return null;
	}

    @Override
    public String getName() {
        // The name defaults to the simple class name, and the title and tooltip tags fall back to
        // it in turn.
        return GwtClassUtils.getSimpleName(getClass());
    }

    @Override
    public boolean isMonitored() {
        return false;
    }

    @Override
    public boolean isLoadMonitoring() {
        return false;
    }

    public String getTitleTag() {
        return getName();
    }

    public String getTooltipTag() {
        return getTitleTag();
    }

    @Override
    public boolean confirmNeeded() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // An exact class match is required, so a subclass instance never equals a parent-class
        // instance that has the same UUID.
        if (o == null || getClass() != o.getClass()) return false;

        GwtAbstractQuery that = (GwtAbstractQuery) o;

        return clientUUID.equals(that.clientUUID);
    }

    @Override
    public int hashCode() {
        return clientUUID.hashCode();
    }

}
