/*
 * Declares what each query exposes, typed by the GwtInfo reply it expects: identity and tracking,
 * schema lifecycle flags and names, an optional cancel MDX, its kind, and flags for monitoring,
 * confirmation and enabling.
 */
package rallemex.iccube.gwt.base.shared.comm.request;

import rallemex.iccube.gwt.base.shared.event.GwtQueryEvent;
import rallemex.iccube.gwt.base.shared.model.GwtInfo;

import org.jetbrains.annotations.Nullable;

/**
 * getName comes from GwtQueryEvent, so each query is also a serializable event.
 */
public interface GwtQuery<REPLY extends GwtInfo> extends GwtQueryEvent {

    String getClientUUID();

    String getTrackingInfo(String className);

    @Nullable
    String getMdxForCancelReport();

    boolean isSchemaLifeCycle();

    @Nullable
    String getSchemaLifeCycleName();

    boolean isAllSchema();

    @Nullable
    String getSchema();

	boolean isSchemaWrite();

	boolean isUnloadSchema();

    boolean isLoadSchema();

    boolean isFullLoadSchema();

    @Nullable
    String getSchemaFactoryFile();

	@Nullable
	String getSchemaOfflineSnapshot();

	GwtQueryKind getKind();

    String getUserFriendlyTypeName();


    boolean isMonitored();

    boolean confirmNeeded();

    boolean isEnabled();

    boolean isLoadMonitoring();
}
