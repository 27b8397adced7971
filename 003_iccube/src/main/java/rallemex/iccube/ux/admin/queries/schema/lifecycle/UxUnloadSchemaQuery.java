/*
 * Unloads one named schema through OlapLoadSchemaHelper, passing the wait and cancel delays in
 * seconds. The query declares a WRITE schema access lock and marks itself as an unload. It opts
 * out of timeout monitoring. The reply is always an action success whose status is UNLOADED or
 * NOP, depending on the helper's result.
 */
package rallemex.iccube.ux.admin.queries.schema.lifecycle;

import rallemex.iccube.olap.component.command.builtin.OlapLoadSchemaHelper;
import rallemex.iccube.olap.component.command.builtin.OlapSchemaLoadStatus;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.request.task.IcCubeSchemaAccessLockMode;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

import org.jetbrains.annotations.Nullable;

public class UxUnloadSchemaQuery extends UxAbstractSchemaLifeCycleQuery {

    private final String schemaName;
    /**
     * waitS and cancelS are -1 when the request omits them, per the meta's parser defaults.
     */
    private final int waitS;
    private final int cancelS;

    protected UxUnloadSchemaQuery(final UxQueryMeta meta, final OlapRequestId requestId, final String schemaName, final int waitS, final int cancelS) {
        // No timeout is given to the base query; duration is governed by waitS and cancelS
        // instead.
        super(meta, requestId, null);
        this.schemaName = schemaName;
        this.waitS = waitS;
        this.cancelS = cancelS;
    }

    @Override
    public boolean isMonitoredForTimeout() {
        return false;
    }

    @Override
    public @Nullable String getSchemaLifeCycleName() {
        return schemaName;
    }

    @Override
    public @Nullable String getSchemaName() {
        return schemaName;
    }

    @Override
    public IcCubeSchemaAccessLockMode getSchemaAccessLockMode() {
        return IcCubeSchemaAccessLockMode.WRITE;
    }

    @Override
    public boolean isUnloadSchema() {
        return true;
    }

    @Override
    protected UxReply executeQuery(final UxQueryContext queryContext) {
        final OlapEngineRequestContext engineContext = queryContext.getOlapEngineRequestContext();
        final OlapLoadSchemaHelper helper = new OlapLoadSchemaHelper(engineContext);
        // Returns whether the schema was actually unloaded.
        final boolean unloaded = helper.unloadSchema(schemaName, waitS, cancelS);
        // false maps to NOP, so unloading a schema that did not unload still yields a success
        // reply.
        return UxReply.actionSuccess(new UxSchemaLifeCycleStatus(schemaName, unloaded ? OlapSchemaLoadStatus.UNLOADED : OlapSchemaLoadStatus.NOP));
    }
}
