/*
 * Saves edited schema definition content into a schema factory file. The path is resolved through
 * the query context. The content is then checked against the engine's builder meta information,
 * and the text that check returns is what gets written. The write goes through the virtual file
 * system with a revision recorded under the user's name as a manual edit. Every failure path,
 * whether the file is not found, the check fails or the write fails, returns an error reply
 * instead of throwing.
 */
package rallemex.iccube.ux.admin.queries.schema;

import rallemex.common.exception.CdError;
import rallemex.common.fs.CdVFileSystem;
import rallemex.common.fs.revision.CdVFileRevAction;
import rallemex.common.fs.revision.CdVFileRevActionOperation;
import rallemex.common.fs.revision.CdVFileRevHelperConf;
import rallemex.common.fs.revision.CdVFileRevManagerKind;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.builder.OlapBuilderMetaInformationRepository;
import rallemex.iccube.directories.OlapDirectoriesResolved;
import rallemex.iccube.fs.OlapFile;
import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.common.action.UxActionPerformed;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxReply;

import jakarta.xml.bind.JAXBException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.Nullable;

public class UxSaveSchemaFileQuery extends UxAbstractSchemaQuery {
    private final String filePath;
    /**
     * May be null; it is handed to validation as is.
     */
    private final @Nullable String fileContent;

    protected UxSaveSchemaFileQuery(UxQueryMeta meta, OlapRequestId requestId, String filePath, @Nullable String fileContent) {
        super(meta, requestId);

        this.filePath = filePath;
        this.fileContent = fileContent;
    }

    @Override
    protected UxReply executeQuery(UxQueryContext queryContext) {
        OlapFile file = null;
        // A blank path skips resolution, so file stays null and FILE_NOT_FOUND is returned with
        // the path.
        if (!CdStringUtils.isNullOrBlank(filePath)) {
            file = queryContext.createSchemaFactoryFile(false, filePath);
        }

        // Also covers resolution returning null for a non-blank path.
        if (file == null) {
            return UxReply.error(queryContext, CdError.create(UxErrorCode.FILE_NOT_FOUND, new Serializable[]{filePath}));
        }

        String validatedFileContent;
        try {
            OlapEngineComponent engine = queryContext.getOlapEngineComponent();
            OlapBuilderMetaInformationRepository metaInformation = engine.getBuilderMetaInformationRepository();
            // The returned text, not the raw request content, is what gets saved.
            validatedFileContent = UxBuilderSchemaService.validateSchemaDefinition(metaInformation, fileContent);
        } catch (JAXBException ex) {
            OlapLoggers.UX_REQUEST.error("could not save schema file [" + filePath + "]", ex);
            return UxReply.error(queryContext, CdError.create(UxErrorCode.FILE_IO_ERROR, new Serializable[]{ex.getMessage()}));
        }

        // The content is encoded as UTF-8 bytes for the write.
        InputStream validatedFileStream = new ByteArrayInputStream(validatedFileContent.getBytes(StandardCharsets.UTF_8));

        try {
            OlapRuntimeContext rContext = queryContext.asRuntimeContext();
            OlapDirectoriesResolved directories = rContext.getDirectoriesResolved();
            // The revision records the current user name and the fixed note "manually edited".
            CdVFileRevAction action = new CdVFileRevActionOperation(queryContext.getUserName(), "manually edited");

            CdVFileSystem vfs = directories.getVfs();
            // Revision handling is set up for schema cubes and uses the resolved tmp and cubes
            // directories.
            CdVFileRevHelperConf configuration = new CdVFileRevHelperConf(
                CdVFileRevManagerKind.SCHEMA_CUBES,
                directories.getTmpDirectory(),
                directories.getCubesDirectory());

            // Writes to the file underlying the resolved OlapFile.
            vfs.saveOrUpdateWithRevision(configuration, file.__getUnderlying(), validatedFileStream, action);

            return UxReply.actionSuccess(new UxActionPerformed(true));
        } catch (IOException ex) {
            OlapLoggers.UX_REQUEST.error("could not save schema file [" + filePath + "]", ex);
            return UxReply.error(queryContext, CdError.create(UxErrorCode.FILE_IO_ERROR, new Serializable[]{ex.getMessage()}));
        }
    }
}
