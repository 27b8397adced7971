/*
 * Builds the action that lets a user pick an offline snapshot for the builder, as an enumerable
 * "snapshot" field whose values are snapshot file names and whose captions are readable dates.
 * getSnapshots takes all offline snapshots from the engine and, when the schema id names a schema
 * file, keeps only those for that file. It names each snapshot's schema, captions it and sorts the
 * list. createAction turns the result into the action, or returns null when nothing is left or
 * listing failed. This meta throws if asked to parse a request.
 */
package rallemex.iccube.ux.builder.queries.init;

import rallemex.common.collection.CdPair;
import rallemex.common.exception.programming.CdShouldNotBeHereProgrammingException;
import rallemex.iccube.builder.offline.common.OlapBuilderOfflineHelper;
import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;
import rallemex.iccube.olap.component.schemas.OlapSchemaFactoryInfo;
import rallemex.iccube.olap.component.schemas.OlapSnapshotFile;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.ux.admin.queries.schema.UxAbstractSchemaQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.field.UxField;
import rallemex.iccube.ux.common.field.UxFieldMeta;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.field.UxFieldValue;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.console.UxConsoleQueryMeta;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nullable;

public class UxSetBuilderSnapshotQueryMeta extends UxConsoleQueryMeta {
    public static final UxSetBuilderSnapshotQueryMeta SetBuilderSnapshot = new UxSetBuilderSnapshotQueryMeta();

    private UxSetBuilderSnapshotQueryMeta() {
        super(UxConsoleConstants.QueryName.SetBuilderSnapshot);
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) {
        // Throws whenever called, so no request is ever parsed into a query through this meta.
        throw new CdShouldNotBeHereProgrammingException();
    }

    public static @Nullable
    UxAction createAction(UxQueryContext context, UxSchemaId schemaId) {
        // Starts as null so a failed lookup reaches the same null return as an empty result.
        CdPair<List<String>, List<String>> snapshots = null;
        try {
            snapshots = getSnapshots(context, schemaId);
        } catch (Exception ex) {
            // The exception is logged and not rethrown, so doCreateActions still gets its list,
            // with null in this slot.
            OlapLoggers.UX_REQUEST.error("[UX] could not retrieve offline snapshot names", ex);
        }
        // Null covers both no snapshots at all and a filter that left none. fst holds the values
        // and snd the captions, aligned by index.
        if (snapshots == null || snapshots.fst.isEmpty()) {
            return null;
        }
        UxBabylonService babylon = context.getUxBabylonService();
        // The enumerable field is named "snapshot" and is built from the value and caption lists,
        // with an empty UxFieldValue.
        return new UxActionBuilder(context, SetBuilderSnapshot)
            .withParams(new UxField(babylon, "snapshot", new UxFieldMeta(UxFieldTypes.ENUMERABLE(babylon, String.class, snapshots.fst, snapshots.snd)), new UxFieldValue()))
            .build();
    }

    private static @Nullable
    CdPair<List<String>, List<String>> getSnapshots(UxQueryContext context, UxSchemaId schemaId) throws IOException {
        OlapEngineComponent engine = context.getOlapEngineComponent();
        UxBabylonService babylon = context.getUxBabylonService();
        OlapRuntimeContext rContext = context.asRuntimeContext();

        Map<File, List<OlapSnapshotFile>> snapshots = engine.getAllOfflineSnapshots(rContext);
        if (snapshots == null || snapshots.isEmpty()) {
            return null;
        }

        // When schemaFile is set, only entries whose key file has exactly that name are kept. The
        // comparison uses the last path component; e.g. "sales" keeps ".../sales" and drops
        // ".../hr".
        String factory = schemaId.schemaFile;
        if (factory != null) {
            // toMap meets no duplicate keys here, because the keys come from an existing map's
            // entry set.
            snapshots = snapshots.entrySet().stream()
                .filter(entry -> entry.getKey().getName().equals(factory))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
        }

        if (snapshots.isEmpty()) {
            return null;
        }

        List<Snapshot> offlines = new ArrayList<>();
        for (Map.Entry<File, List<OlapSnapshotFile>> entry : snapshots.entrySet()) {
            File schemaFactoryFile = entry.getKey();
            // The factory info may be null; getSchema then falls back to names derived from the
            // snapshot file.
            OlapSchemaFactoryInfo schemaInfo = engine.getSchemaFactoryInfo(rContext, schemaFactoryFile);

            List<OlapSnapshotFile> schemaSnapshots = entry.getValue();
            for (OlapSnapshotFile schemaSnapshot : schemaSnapshots) {
                // Both the displayed date and the sort timestamp are derived from the snapshot
                // file name.
                String date = UxAbstractSchemaQuery.offlineCaptionAsDate(babylon, schemaSnapshot.getName());
                long ts = UxAbstractSchemaQuery.offlineTimestamp(schemaSnapshot.getName());
                String schema = getSchema(schemaSnapshot, schemaInfo);
                String caption;
                // With a schema file given, every row belongs to one schema, so only the date is
                // shown; otherwise the caption is "schema : date".
                if (factory != null) {
                    caption = date;
                } else {
                    caption = schema + " : " + date;
                }
                offlines.add(new Snapshot(schemaSnapshot.getName(), caption, schema, ts));
            }
        }

        // For one schema file, rows sort newest first by timestamp. Otherwise they are grouped by
        // schema name ignoring case, then newest first within each group. E.g. b/200, b/100 and
        // A/150 sort as A/150, b/200, b/100.
        offlines.sort((o1, o2) -> {
            if (factory != null) {
                return -Long.compare(o1.ts, o2.ts);
            }
            int cmp = o1.schema.compareToIgnoreCase(o2.schema);
            return cmp != 0 ? cmp : -Long.compare(o1.ts, o2.ts);
        });

        // Values hold the file names submitted as the choice; captions hold what the user sees,
        // both in the sorted order.
        List<String> values = new ArrayList<>();
        List<String> captions = new ArrayList<>();
        for (Snapshot offline : offlines) {
            values.add(offline.filename);
            captions.add(offline.caption);
        }
        return new CdPair<>(values, captions);
    }

    /**
     * Prefers the factory info's name, then a schema name parsed from the snapshot file name, and
     * finally the raw snapshot file name.
     */
    private static String getSchema(OlapSnapshotFile schemaSnapshot, @Nullable OlapSchemaFactoryInfo schemaInfo) {
        if (schemaInfo != null) {
            return schemaInfo.getName();
        }

        String schema = OlapBuilderOfflineHelper.getSchemaName(schemaSnapshot.getName());
        if (schema != null) {
            return schema;
        }

        return schemaSnapshot.getName();
    }

    /**
     * Row kept only until sorting: filename becomes the enum value and caption its label, while
     * schema and ts are the sort keys.
     */
    static class Snapshot {
        final String filename;
        final String caption;
        final String schema;
        final long ts;

        public Snapshot(String filename, String caption, String schema, long ts) {
            this.filename = filename;
            this.caption = caption;
            this.schema = schema;
            this.ts = ts;
        }
    }
}
