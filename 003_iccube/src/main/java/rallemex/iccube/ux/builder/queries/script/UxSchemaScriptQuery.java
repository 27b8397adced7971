/*
 * Serves a persistent schema's script to the client as an editable file.
 * executeQueryForPersistentSchema reads the schema under lock, takes the script text and revision
 * number, and gathers what the editor needs: a help link, the engine's function names and MDX
 * tokens for completion, a completion action and a save action. The text is wrapped in an
 * in-memory UxFileWrapper and everything is handed to UxFileUtils.createFileContent. The revision
 * read here is the one the save action later sends back.
 */
package rallemex.iccube.ux.builder.queries.script;

import rallemex.iccube.builder.model.impl.OlapBuilderScript;
import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.olap.eval.function.OlapFunction;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.queries.utils.UxFileUtils;
import rallemex.iccube.ux.admin.queries.utils.UxFileWrapper;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.url.UxUrlConstants;
import rallemex.iccube.ux.mdx.queries.completion.UxMdxCompletionKind;
import rallemex.iccube.ux.mdx.queries.completion.UxMdxCompletionQueryMeta;
import rallemex.iccube.ux.mdx.queries.init.UxMdxConsoleHomeQuery;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class UxSchemaScriptQuery extends UxSchemaBuilderQuery {
    public UxSchemaScriptQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId) {
        super(meta, requestId, schemaId);
    }

    @Override
    protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
        UxBuilderSchemaService service = queryContext.getPersistentSchemaService();

        // -1 is passed as the revision to read; what that selects is decided by readSchema.
        return service.readSchema(schemaId, -1, (lock, schema) -> {
            UxBabylonService babylon = queryContext.getUxBabylonService();

            // Revision and content come from the same read under the same lock, so the save action
            // refers to the exact text shown.
            int revNumber = schema.getRevNumber();
            OlapBuilderScript script = schema.getScript(lock);

            String content = script.getContent();
            // The help text is looked up under the key "mdxOnlineHelp", with an HTML link to the
            // MDX help page as the second argument.
            String additionalHelp = babylon.translate("mdxOnlineHelp", "<a href='" + UxUrlConstants.HELP_MDX.toUrl() + "' target='_blank'>www</a>.");

            OlapEngineComponent engine = queryContext.getOlapEngineComponent();

            Map<String, Object> completionUtils = new HashMap<>();
            // Completion data lists the name of every function the engine returns from
            // getAllFunctions, collected into a list of strings.
            completionUtils.put("mdxFunctions", engine.getAllFunctions().stream().map(OlapFunction::getName).collect(Collectors.toList()));
            completionUtils.put("mdxTokens", UxMdxConsoleHomeQuery.setupMdxTokens());

            // The completion action is created with the BUILDER_SCRIPT kind and the schema name.
            UxAction completion = UxMdxCompletionQueryMeta.createAction(queryContext, UxMdxCompletionKind.BUILDER_SCRIPT, schema.getName());
            // The save action carries schemaId and the revision read above;
            // UxSaveSchemaScriptQuery then passes that revision to writeSchema.
            UxAction save = UxSaveSchemaScriptQueryMeta.createAction(queryContext, schemaId, revNumber);

            UxFileWrapper wrapper = setupFileWrapper(content);
            return UxFileUtils.createFileContent(queryContext, meta.queryName(), wrapper, additionalHelp, completion, completionUtils, save);
        });
    }

    @Override
    protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
        // The reply is tagged with the SchemaScript use case for this schema.
        reply.withUseCase(queryContext.getUseCase(UxBuilderUseCaseName.SchemaScript, schemaId));
    }

    /**
     * Exposes the in-memory script content as a (non-deletable) file.
     */
    private static UxFileWrapper setupFileWrapper(String content) {
        // A null script text is shown as an empty file.
        if (content == null) {
            content = "";
        }

        // The text is encoded once; length, createInputStream and the reader all work on these
        // UTF-8 bytes, so length counts bytes, not characters, and for example "é" gives a length
        // of 2.
        byte[] bytes = content.getBytes(StandardCharsets.UTF_8);

        // The wrapper has no backing disk file: it reports a fixed name, always exists, and
        // refuses deletion.
        return new UxFileWrapper() {
            @Override
            public String getName() {
                return "schema-script";
            }

            @Override
            public String getCodeMirrorMode() {
                return "cm-mdx";
            }

            @Override
            public String getMimeType() {
                return "text/plain";
            }

            @Override
            public boolean deleteOnExit() {
                return false;
            }

            @Override
            public String getAbsolutePath() {
                // The path is the fixed name, since no file exists on disk.
                return getName();
            }

            @Override
            public boolean exists() {
                return true;
            }

            @Override
            public long length() {
                return bytes.length;
            }

            @Override
            public InputStream createInputStream() throws IOException {
                // Each call returns a fresh stream over the same bytes, so the content can be read
                // more than once.
                return new ByteArrayInputStream(bytes);
            }

            @Override
            public Reader createInputStreamReader(InputStream in) {
                // Decoding uses UTF-8 to match the encoding in setupFileWrapper, whatever stream
                // is passed in.
                return new InputStreamReader(in, StandardCharsets.UTF_8);
            }

            @Override
            public boolean delete() {
                return false;
            }
        };
    }
}
