/*
 * Declares the load-schema query. parseQuery turns request parameters into a UxLoadSchemaQuery,
 * and three static factories build the console actions that lead the user to that query. Each
 * factory starts from the shared LoadSchema instance and puts the schema factory file name on the
 * query URL. Each also attaches the same three progress actions, so the client can follow a long
 * load. The factories differ in their action id, and the incremental one also carries two editable
 * boolean fields that parseQuery later reads back as incrLoad and keepMdxResultCache.
 */
package rallemex.iccube.ux.admin.queries.schema.lifecycle;

import rallemex.iccube.ux.admin.queries.schema.UxAbstractSchemaQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.field.UxField;
import rallemex.iccube.ux.common.field.UxFieldMeta;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.field.UxFieldValue;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxLoadSchemaQueryMeta extends UxAbstractSchemaQueryMeta {
    /**
     * Shared instance that every static factory below uses to build both the URL and the action.
     */
    public final static UxLoadSchemaQueryMeta LoadSchema = new UxLoadSchemaQueryMeta();

    // PUBLIC
    public UxLoadSchemaQueryMeta() {
        super(UxConsoleConstants.QueryName.LoadSchema);
    }

    // IMPLEMENT UxAbstractQueryMeta
    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        // timeoutS is read as an Integer and may stay null, while the schema id is read with the
        // getExisting variant, unlike the optional flags that follow.
        Integer timeoutS = params.getIntegerParameter("timeoutS");
        UxSchemaId schemaId = params.getExistingSchemaIdParameter();
        boolean incrLoad = params.getBooleanParameter("incrLoad");
        boolean keepMdxResultCache = params.getBooleanParameter("keepMdxResultCache");
        boolean forceBackup = params.getBooleanParameter("forceBackup");
        // waitS and cancelS fall back to -1 when the request omits them, and the query receives
        // them unchanged.
        int waitS = params.getIntegerParameter("waitS", -1);
        int cancelS = params.getIntegerParameter("cancelS", -1);
        return new UxLoadSchemaQuery(this, params.getRequestId(), timeoutS, schemaId, incrLoad, keepMdxResultCache, forceBackup, waitS, cancelS);
    }

    // PUBLIC
    public UxUrl createQueryUrl(String schemaFile) {
        // Adds the factory file name as the schemaFile parameter on top of the base query URL
        // built by the parent class.
        return createQueryUrl().addParam("schemaFile", schemaFile);
    }

    /**
     * The result is declared nullable, so callers must handle a missing action; the construction
     * matches createLoadAction except for the "FullReloadSchema" id.
     */
    @Nullable
    public static UxAction createFullReloadAction(final UxQueryContext context, String factoryFileName) {
        UxUrl url = LoadSchema.createQueryUrl(factoryFileName);
        return new UxActionBuilder(context, LoadSchema)
            .withId("FullReloadSchema")
            .withOkCancel()
            .withUrl(url)
            .withProgressInfo(
                createProgressInfoAction(context),
                createProgressInfoActionRefreshS(context),
                createProgressContinuationAction(context))
            .build();
    }

    /**
     * Same builder chain as createFullReloadAction, so only the id "LoadSchema" tells the two
     * actions apart on the client.
     */
    @Nullable
    public static UxAction createLoadAction(final UxQueryContext context, String factoryFileName) {
        UxUrl url = LoadSchema.createQueryUrl(factoryFileName);
        return new UxActionBuilder(context, LoadSchema)
            .withId("LoadSchema")
            .withOkCancel()
            .withUrl(url)
            .withProgressInfo(
                createProgressInfoAction(context),
                createProgressInfoActionRefreshS(context),
                createProgressContinuationAction(context))
            .build();
    }

    @Nullable
    public static UxAction createIncrLoadAction(final UxQueryContext context, String factoryFileName) {
        // The babylon service is needed only to build the two parameter fields below.
        UxBabylonService babylon = context.getUxBabylonService();
        UxUrl url = LoadSchema.createQueryUrl(factoryFileName);
        return new UxActionBuilder(context, LoadSchema)
            .withId("IncrLoadSchema")
            .withOkCancel()
            .withUrl(url)
            .withParams(
                new UxField(babylon, "incrLoad", new UxFieldMeta(UxFieldTypes.BOOLEAN, false, true, true), new UxFieldValue(true)),
                new UxField(babylon, "keepMdxResultCache", new UxFieldMeta(UxFieldTypes.BOOLEAN, true, false, false), new UxFieldValue(false))
            )
            .withProgressInfo(
                createProgressInfoAction(context),
                createProgressInfoActionRefreshS(context),
                createProgressContinuationAction(context))
            .build();
    }
}
