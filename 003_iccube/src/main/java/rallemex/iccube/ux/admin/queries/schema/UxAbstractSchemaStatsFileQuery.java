/*
 * Base for queries that serve the statistics of a loaded schema as a text file named after the
 * schema. The private createFileWrapper asks the OLAP engine for the schema's statistics and
 * prints them. It falls back to the text "n/a" when the schema name is null or no statistics
 * exist. Of its two public-facing variants, createFileWrapper always returns a file, while
 * createFileWrapperX returns null in the fallback case so that the caller can report an error
 * instead.
 */
package rallemex.iccube.ux.admin.queries.schema;

import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;
import rallemex.iccube.olap.schema.stats.OlapSchemaStats;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.queries.utils.UxFileWrapper;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;

import org.jetbrains.annotations.Nullable;

public abstract class UxAbstractSchemaStatsFileQuery extends UxAbstractSchemaQuery {

	/**
	 * Null when the request carried no schema name; both the lookup and the file name depend on
	 * it.
	 */
	@Nullable
	protected final String schemaName;

	// ==============================================================================================
	protected UxAbstractSchemaStatsFileQuery(UxQueryMeta meta, OlapRequestId requestId, @Nullable String schemaName) {
		super(meta, requestId);
		this.schemaName = schemaName;
	}

	// ==============================================================================================
	protected UxFileWrapper createFileWrapper(UxQueryContext queryContext) {
		// Never null: without statistics the file still exists and contains "n/a".
		return createFileWrapper(queryContext, false);
	}

	// ==============================================================================================
	@Nullable
	protected UxFileWrapper createFileWrapperX(UxQueryContext queryContext) {
		// Returns null instead of an "n/a" file when statistics are unavailable.
		return createFileWrapper(queryContext, true);
	}

	// ==============================================================================================
	@Nullable
	private UxFileWrapper createFileWrapper(UxQueryContext queryContext, boolean nullable) {
		String stats;
		boolean available;
		// Without a schema name the engine is not asked at all.
		if (schemaName != null) {
			OlapEngineComponent engine = queryContext.getOlapEngineComponent();
			OlapRuntimeContext rContext = queryContext.asRuntimeContext();
			// Null when the schema is not loaded, so nothing can be printed.
			OlapSchemaStats statistics = engine.getLoadedSchemaStatistics(rContext, schemaName);
			if (statistics != null) {
				stats = statistics.print(false);
				available = true;
			} else {
				stats = "n/a";
				available = false;
			}
		} else {
			stats = "n/a";
			available = false;
		}

		// Only the X variant stops here; the other variant goes on to wrap the "n/a" text.
		if (nullable && !available) {
			return null;
		}

		// The MIME type is chosen from the ".txt" extension; with a null schema name, string
		// concatenation gives "null-stats.txt".
		String fileName = schemaName + "-stats.txt";
		String mimeType = queryContext.getMimeTypeByExtension(fileName);
		return UxFileWrapper.forString(fileName, stats, mimeType);
	}

}
