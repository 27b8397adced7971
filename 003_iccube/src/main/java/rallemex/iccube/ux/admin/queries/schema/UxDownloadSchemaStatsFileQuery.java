/*
 * Downloads the statistics of a loaded schema as a text attachment. It uses the nullable wrapper
 * variant, so a missing schema name or missing statistics produces a FILE_NOT_FOUND error rather
 * than an "n/a" file. The attached use case points to the schema statistics file view.
 */
package rallemex.iccube.ux.admin.queries.schema;

import rallemex.common.exception.CdError;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.queries.utils.UxFileWrapper;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxAttachmentReply;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

public class UxDownloadSchemaStatsFileQuery extends UxAbstractSchemaStatsFileQuery {

	// ==============================================================
	protected UxDownloadSchemaStatsFileQuery(UxQueryMeta meta, OlapRequestId requestId, @Nullable String schemaName) {
		super(meta, requestId, schemaName);
	}

	// ==============================================================
	@Override
	protected UxReply executeQuery(UxQueryContext queryContext) {
		// The X variant returns null rather than a placeholder file when no statistics exist.
		UxFileWrapper wrapper = createFileWrapperX(queryContext);
		if (wrapper == null) {
			// The error names the file that was expected, for example "sales-stats.txt" for the
			// schema "sales".
			return UxReply.error(queryContext, CdError.create(UxErrorCode.FILE_NOT_FOUND, new Serializable[] { schemaName + "-stats.txt" }));
		}
		return new UxAttachmentReply(wrapper, null);
	}

	// ==============================================================
	@Override
	protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
		// The reply carries the statistics-file use case for the same schema name.
		reply.withUseCase(UxSchemaStatsFileQueryMeta.createUseCase(queryContext, schemaName));
	}

}
