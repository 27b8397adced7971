/*
 * Adds static helpers for engine-backed GWT request handlers that turn engine errors and schema
 * life-cycle status into reply objects. Each error in a list becomes one EngineErrorResult
 * carrying the code value and a message rendered through the babylon service. When the error has a
 * location, the result also carries a location string, and permission errors get a role prefix.
 * Schema replies combine the schema name, its load status mapped by constant name, and optional
 * backup-status text read from the loaded schema information. Subclasses still implement
 * handleImpl, which the inherited handle runs after authorization.
 */
package rallemex.iccube.gwt.server.requesthandler.common;

import rallemex.common.babylon.CdBabylonService;
import rallemex.common.exception.CdError;
import rallemex.common.exception.CdErrorLocation;
import rallemex.iccube.contextual.OlapContextualError;
import rallemex.iccube.gwt.base.shared.comm.request.GwtAbstractOlapEngineQuery;
import rallemex.iccube.gwt.base.shared.model.GwtInfo;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.common.EngineErrorResult;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas.GwtSchemaLifeCycleReply;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas.GwtSchemaLoadStatus;
import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.olap.component.command.builtin.OlapSchemaLifeCycleStatus;
import rallemex.iccube.olap.component.command.builtin.OlapSchemaLoadStatus;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;
import rallemex.iccube.olap.schema.OlapSchemaInformation;
import rallemex.iccube.server.request.request.gwt.IcCubeGwtServerRequestContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public abstract class GwtAbstractOlapEngineQueryHandler<REQUEST extends GwtAbstractOlapEngineQuery<REPLY>, REPLY extends GwtInfo> extends GwtAbstractQueryHandler<REQUEST, REPLY> {

    // Functions

    @Override
    protected abstract REPLY handleImpl(rallemex.iccube.server.request.request.gwt.IcCubeGwtServerRequestContext requestContext, REQUEST request);

    /**
     * Flattens errors grouped by role into one list, in map iteration order and then list order.
     * For example, {"admin": [e1, e2]} gives two results, both prefixed with the admin role. A
     * null map gives an empty list, not null.
     */
    public static List<EngineErrorResult> setupEnginePermsErrors(CdBabylonService babylon, Map<String, List<? extends CdError>> errors) {
        List<EngineErrorResult> engineErrors = new ArrayList<EngineErrorResult>();

        if (errors == null) {
            return engineErrors;
        }

        for (Map.Entry<String, List<? extends CdError>> entry : errors.entrySet()) {
            String roleName = entry.getKey();
            for (CdError error : entry.getValue()) {
                engineErrors.add(setupEnginePermsError(babylon, roleName, error));
            }
        }

        return engineErrors;
    }

    /**
     * Null input yields an empty ArrayList, so callers can add to the result without a null check.
     */
    public static List<EngineErrorResult> setupEngineErrors(CdBabylonService babylon, List<? extends CdError> errors) {
        List<EngineErrorResult> engineErrors = new ArrayList<EngineErrorResult>();

        if (errors == null) {
            return engineErrors;
        }

        for (CdError error : errors) {
            engineErrors.add(setupEngineError(babylon, error));
        }

        return engineErrors;
    }

    public static EngineErrorResult setupEnginePermsError(CdBabylonService babylon, String roleName, CdError error) {
        CdErrorLocation location = error.getLocation();

        if (location == null) {
            // Without a location only the two-argument result is built; the role prefix is added
            // in both branches.
            return new EngineErrorResult(error.getCode().getValue(), "[ role : " + roleName + " ] " + error.asMessage(babylon));
        } else {
            return new EngineErrorResult(error.getCode().getValue(), "[ role : " + roleName + " ] " + error.asMessage(babylon), location.asString(babylon));
        }
    }

    public static EngineErrorResult setupEngineError(CdBabylonService babylon, CdError error) {
        CdErrorLocation location = error.getLocation();

        if (location == null) {
            return new EngineErrorResult(error.getCode().getValue(), error.asMessage(babylon));
        } else {
            // Starts from the outer error's location string; line information can only come from a
            // wrapped embedded error.
            String xmlPath = location.asString(babylon);

            if (error instanceof OlapContextualError) {
                OlapContextualError contextualError = (OlapContextualError) error;

                CdError embeddedError = contextualError.getEmbeddedError();
                if (embeddedError != null) {
                    CdErrorLocation embeddedErrorLocation = embeddedError.getLocation();

                    if (embeddedErrorLocation != null) {
                        int lineNumber = embeddedErrorLocation.lineNumber();
                        if (lineNumber != -1) {
                            xmlPath += ".line." + lineNumber;
                        }
                    }
                }
            }

            return new EngineErrorResult(error.getCode().getValue(), error.asMessage(babylon), xmlPath);
        }
    }

    public static GwtSchemaLoadStatus createUiStatus(OlapSchemaLoadStatus status) {
        // Relies on GwtSchemaLoadStatus having a constant with the same name as each engine
        // status; valueOf throws IllegalArgumentException otherwise.
        return GwtSchemaLoadStatus.valueOf(status.name());
    }

    @Nullable
    public static String getExtraInfo(IcCubeGwtServerRequestContext serverRequestContext, OlapSchemaLifeCycleStatus status) {
        String schemaName = status.getSchema();

        OlapEngineRequestContext requestContext = serverRequestContext.getOlapEngineRequestContext();
        OlapEngineComponent olapEngine = requestContext.getOlapEngineComponent();

        OlapRuntimeContext rContext = serverRequestContext.asRuntimeContext();

        // A null from the engine leaves extraInfo null, so the reply simply has no extra text.
        OlapSchemaInformation info = olapEngine.getLoadedSchemaInformation(rContext, schemaName);
        String extraInfo = null;
        if (info != null) {
            extraInfo = info.getBackupStatus();
        }

        return extraInfo;
    }

    public static GwtSchemaLifeCycleReply createSchemaLifeCycleGwtResponse(IcCubeGwtServerRequestContext serverRequestContext, OlapSchemaLifeCycleStatus status) {
        String schemaName = status.getSchema();
        // extraInfo may be null and is passed through unchanged to the reply.
        String extraInfo = getExtraInfo(serverRequestContext, status);

        return new GwtSchemaLifeCycleReply(schemaName, createUiStatus(status.getLoadStatus()), extraInfo);
    }
}
