/*
 * Serves a schema definition factory file as a download attachment. executeQuery resolves the
 * requested name to a factory file and replies with FILE_NOT_FOUND when there is none. Otherwise
 * it wraps the file with a MIME type taken from its extension.
 */
package rallemex.iccube.ux.admin.queries.schema;

import rallemex.common.exception.CdError;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.fs.OlapFile;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.queries.utils.UxFileWrapper;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxAttachmentReply;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxReply;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

public class UxDownloadSchemaFileQuery extends UxAbstractSchemaQuery {

	@Nullable
	private final String schemaFile;
	/**
	 * Stays null until executeQuery resolves a non-blank name.
	 */
	@Nullable
	private OlapFile file;

	// ==============================================================
	protected UxDownloadSchemaFileQuery(UxQueryMeta meta, OlapRequestId requestId, @Nullable String schemaFile) {
		super(meta, requestId);
		this.schemaFile = schemaFile;
	}

	// ==============================================================
	@Override
	protected UxReply executeQuery(UxQueryContext queryContext) {
		// A null or blank name is not resolved, so the file stays null and the not-found branch
		// below runs.
		if (!CdStringUtils.isNullOrBlank(schemaFile)) {
			file = queryContext.createSchemaFactoryFile(false, schemaFile);
		}
		if (file == null) {
			// The requested name, which may be null, is passed as the argument of the not-found
			// error.
			return UxReply.error(queryContext, CdError.create(UxErrorCode.FILE_NOT_FOUND, new Serializable[] { schemaFile }));
		}
		String mimeType = queryContext.getMimeTypeByExtension(file.getName());
		// The requested name is given along with the file when building the attachment wrapper.
		UxFileWrapper wrapper = UxFileWrapper.forOlapFile(file, schemaFile, mimeType, false);
		return new UxAttachmentReply(wrapper, null);
	}

}
