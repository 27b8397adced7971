/*
 * Gives scheduler admin queries three shared operations on the definition file of one scheduler
 * kind: show its content with a save action, download it as an attachment, and replace it from
 * submitted text. Each operation first asks the query context for the file or the scheduler that
 * matches the kind, so ALERTS and SCHEMAS stay separate. Saving parses the text and reschedules in
 * one call, and a definition error comes back as an error reply instead of an exception.
 */
package rallemex.iccube.ux.admin.queries.scheduler.common;

import rallemex.iccube.fs.OlapFile;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.server.scheduler.errors.IcCubeSchedulerDefinitionErrorException;
import rallemex.iccube.server.scheduler.runtime.IcCubeScheduler;
import rallemex.iccube.server.scheduler.runtime.IcCubeSchedulerKind;
import rallemex.iccube.ux.admin.queries.UxAdminQuery;
import rallemex.iccube.ux.admin.queries.alerts.UxSaveAlertsFileQueryMeta;
import rallemex.iccube.ux.admin.queries.scheduler.UxSaveSchemasScheduleFileQueryMeta;
import rallemex.iccube.ux.admin.queries.utils.UxFileUtils;
import rallemex.iccube.ux.admin.queries.utils.UxFileWrapper;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxAttachmentReply;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.table.UxTableOptions;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.jetbrains.annotations.Nullable;

import static rallemex.common.exception.CdError.create;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.apache.commons.io.IOUtils.closeQuietly;

public abstract class UxAbstractSchedulerQuery extends UxAdminQuery {

	/**
	 * Stays null when the two-argument constructor is used; the shown methods never read it.
	 */
	@Nullable
	protected final UxTableOptions tableOptions;

	protected UxAbstractSchedulerQuery(UxQueryMeta meta, OlapRequestId requestId) {
		this(meta, requestId, null);
	}

	protected UxAbstractSchedulerQuery(UxQueryMeta meta, OlapRequestId requestId, @Nullable UxTableOptions tableOptions) {
		super(meta, requestId);
		this.tableOptions = tableOptions;
	}

	/**
	 * Unlike the download path, this does not check that the file exists before wrapping it. The
	 * reply pairs the content with the save action of the same kind, so an edit is written back to
	 * the matching scheduler.
	 */
	protected UxReply getDefinitionFile(UxQueryContext queryContext, IcCubeSchedulerKind schedulerKind) {
		OlapFile file = queryContext.getSchedulerDefinitionFile(schedulerKind);
		String mimeType = queryContext.getMimeTypeByExtension(file.getName());
		UxFileWrapper wrapper = UxFileWrapper.forOlapFile(file, file.getName(), mimeType, false);
		UxAction save;
		switch (schedulerKind) {
			case ALERTS:
				save = UxSaveAlertsFileQueryMeta.createAction(queryContext);
				break;
			case SCHEMAS:
				save = UxSaveSchemasScheduleFileQueryMeta.createAction(queryContext);
				break;
			default:
				// Only ALERTS and SCHEMAS have a save action; any other kind fails here rather
				// than producing a reply that cannot be saved.
				throw new RuntimeException("internal error: unexpected scheduler kind [" + schedulerKind + "]");
		}
		return UxFileUtils.createFileContent(queryContext, meta.queryName(), wrapper, save);
	}

	/**
	 * A missing file gives a FILE_NOT_FOUND error reply that carries the file name, instead of an
	 * empty attachment.
	 */
	protected UxReply downloadDefinitionFile(UxQueryContext queryContext, IcCubeSchedulerKind schedulerKind) {
		OlapFile file = queryContext.getSchedulerDefinitionFile(schedulerKind);
		if (!file.exists()) {
			return UxReply.error(queryContext, create(UxErrorCode.FILE_NOT_FOUND, file.getName()));
		}
		String mimeType = queryContext.getMimeTypeByExtension(file.getName());
		UxFileWrapper wrapper = UxFileWrapper.forOlapFile(file, file.getName(), mimeType, false);
		return new UxAttachmentReply(wrapper, null);
	}

	/**
	 * A null content gives a FILE_IO_ERROR reply and never reaches the scheduler. Empty text is
	 * still passed on to the import.
	 */
	protected UxReply saveDefinitionFile(UxQueryContext queryContext, IcCubeSchedulerKind schedulerKind, @Nullable String fileContent) {
		if (fileContent == null) {
			return UxReply.error(queryContext, create(UxErrorCode.FILE_IO_ERROR, "missing file content"));
		}
		InputStream in = null;
		try {
			in = new ByteArrayInputStream(fileContent.getBytes(UTF_8));
			IcCubeScheduler scheduler = queryContext.getScheduler(schedulerKind);
			// Imports the definition and schedules it. Only a definition error is caught below;
			// any other exception propagates to the caller after the stream is closed.
			scheduler.importAndScheduleDefinitionX(queryContext.asRuntimeContext(), null, in);
			return UxReply.actionSuccess();
		}
		catch (IcCubeSchedulerDefinitionErrorException ex) {
			OlapLoggers.UX_REQUEST.error("[UX] " + schedulerKind.nameLC() + " deployment error", ex);
			// Reports the error under FILE_IO_ERROR with the exception's localized message, so the
			// user sees why the definition was rejected.
			return UxReply.error(queryContext, create(UxErrorCode.FILE_IO_ERROR, ex.getLocalizedMessage()));
		}
		finally {
			// closeQuietly ignores a null stream and close failures, so this line is harmless even
			// if encoding threw first.
			closeQuietly(in);
		}
	}
}
