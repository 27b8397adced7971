/*
 * Loads a schema from its factory file in offline WRITE mode and reports the snapshot written for
 * it. executeQuery runs the load through the engine's schema load helper, then asks the engine for
 * the loaded schema's information to read the written snapshot. When the load status is an error
 * it collects extended errors for the active request under the message key
 * sch_loadCreateOfflineError; otherwise an empty error set is sent. Everything is returned in a
 * single life-cycle status inside a success reply.
 */
package rallemex.iccube.ux.admin.queries.schema.lifecycle;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.fs.OlapFile;
import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.olap.component.command.builtin.OlapEngineLoadSchemaParams;
import rallemex.iccube.olap.component.command.builtin.OlapEngineOfflineMode;
import rallemex.iccube.olap.component.command.builtin.OlapLoadSchemaHelper;
import rallemex.iccube.olap.component.command.builtin.OlapSchemaLifeCycleStatus;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;
import rallemex.iccube.olap.schema.OlapSchemaInformation;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.queries.schema.UxExtendedErrors;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryKind;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.processor.UxServerRequestContext;

import java.io.File;

import org.jetbrains.annotations.Nullable;

public class UxLoadSchemaCreateOfflineQuery extends UxAbstractSchemaLifeCycleQuery {

	/**
	 * Required by the parsing meta, so it is present, though not checked for blank here.
	 */
	private final String schemaFile;
	private final int waitS;
	private final int cancelS;

	protected UxLoadSchemaCreateOfflineQuery(UxQueryMeta meta,
	                                         OlapRequestId requestId,
	                                         @Nullable Integer timeoutS,
	                                         String schemaFile,
	                                         int waitS, int cancelS) {
		super(meta, requestId, timeoutS);

		this.schemaFile = schemaFile;

		this.waitS = waitS;
		this.cancelS = cancelS;
	}

	@Override
	public UxQueryKind getKind() {
		return UxQueryKind.LOAD;
	}

	@Override
	public String getSchemaLifeCycleName() {
		return schemaFile;
	}

	/**
	 * Returns null for a blank schemaFile; executeQuery itself does not use this method and builds
	 * the file directly.
	 */
	@Override
	public OlapFile getSchemaFactoryFileName(UxServerRequestContext context) {
		if (CdStringUtils.isNotNullAndNotBlank(schemaFile)) {
			return context.createSchemaFactoryFile(false, schemaFile);
		}
		return null;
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
	protected UxReply executeQuery(UxQueryContext queryContext) {
		OlapEngineRequestContext engineContext = queryContext.getOlapEngineRequestContext();

		OlapLoadSchemaHelper helper = new OlapLoadSchemaHelper(engineContext);
		File schemaFactoryFile = queryContext.createSchemaFactoryFile(false, schemaFile).__getUnderlying();
		// Only this query passes OlapEngineOfflineMode.WRITE; the regular schema load passes OFF.
		OlapEngineLoadSchemaParams params = new OlapEngineLoadSchemaParams(schemaFactoryFile,
				false,
				waitS, cancelS,
				OlapEngineOfflineMode.WRITE, null, false);

		OlapSchemaLifeCycleStatus status = helper.loadSchema(params);

		OlapEngineComponent engine = queryContext.getOlapEngineComponent();
		OlapRuntimeContext rContext = queryContext.asRuntimeContext();
		// Can be null, in which case no snapshot value is reported.
		OlapSchemaInformation info = engine.getLoadedSchemaInformation(rContext, schemaFactoryFile);

		String extra = null;
		if (info != null) {
			extra = info.getWrittenOfflineSnapshot();
		}

		// Starts empty so the reply fields below can be read even when the load succeeded.
		UxExtendedErrors errors = new UxExtendedErrors();
		if (status.isError()) {
			errors = getErrorForActiveRequest(queryContext, status.getSchema(), schemaFactoryFile,
					"sch_loadCreateOfflineError");
		}

		return UxReply.actionSuccess(new UxSchemaLifeCycleStatus(status.getSchema(), status.getLoadStatus(),
				extra,
				errors.errors, errors.vMessage, errors.vMessages));
	}
}
