/*
 * Schema life-cycle query that loads chosen table partitions of one schema through a data source.
 * The meta parser fills all fields once, and they are read-only afterwards. executeQuery packs
 * them into OlapEngineLoadPartitionsParams and runs them through an OlapLoadPartitionsHelper on
 * the engine request context. It answers with an action-success reply that holds the resulting
 * schema and load status.
 */
package rallemex.iccube.ux.admin.queries.schema.partition;

import rallemex.iccube.olap.component.command.builtin.OlapEngineLoadPartitionsParams;
import rallemex.iccube.olap.component.command.builtin.OlapEngineLoadTablePartitionsParams;
import rallemex.iccube.olap.component.command.builtin.OlapLoadPartitionsHelper;
import rallemex.iccube.olap.component.command.builtin.OlapSchemaLifeCycleStatus;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.queries.schema.lifecycle.UxAbstractSchemaLifeCycleQuery;
import rallemex.iccube.ux.admin.queries.schema.lifecycle.UxSchemaLifeCycleStatus;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryKind;
import rallemex.iccube.ux.common.reply.UxReply;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxLoadPartitionsQuery extends UxAbstractSchemaLifeCycleQuery {

	private final String schemaName;
	private final String dataSourceName;
	private final List<OlapEngineLoadTablePartitionsParams> partitions;
	/**
	 * The parser sets both to -1 when the request gives no waitS or cancelS.
	 */
	private final int waitS, cancelS;
	private final boolean continueBackupOnError;

	protected UxLoadPartitionsQuery(UxQueryMeta meta, OlapRequestId requestId, @Nullable Integer timeoutS, String schemaName,
			String dataSourceName, List<OlapEngineLoadTablePartitionsParams> partitions,
			int waitS, int cancelS, boolean continueBackupOnError) {
		super(meta, requestId, timeoutS);
		this.schemaName = schemaName;
		this.dataSourceName = dataSourceName;
		this.partitions = partitions;
		this.waitS = waitS;
		this.cancelS = cancelS;
		this.continueBackupOnError = continueBackupOnError;
	}

	@Override
	public UxQueryKind getKind() {
		return UxQueryKind.LOAD;
	}

	/**
	 * Both flags report true, which marks this query as a schema load and, more narrowly, a
	 * partition load.
	 */
	@Override
	public boolean isLoadSchema() {
		return true;
	}

	@Override
	public boolean isLoadPartitions() {
		return true;
	}

	@Nullable
	@Override
	public String getSchemaName() {
		return schemaName;
	}

	@Override
	public String getSchemaLifeCycleName() {
		return schemaName;
	}

	@Override
	protected UxReply executeQuery(UxQueryContext queryContext) {
		// The first argument is passed as null; the partition list is handed over as parsed,
		// including any merged definitions.
		OlapEngineLoadPartitionsParams params = new OlapEngineLoadPartitionsParams(//
				null, schemaName, dataSourceName,//
				partitions, waitS, cancelS, continueBackupOnError//
		);
		OlapEngineRequestContext eContext = queryContext.getOlapEngineRequestContext();
		OlapLoadPartitionsHelper helper = new OlapLoadPartitionsHelper(eContext);
		OlapSchemaLifeCycleStatus status = helper.loadPartitions(params);
		// The engine status is repackaged as schema plus load status; this method does not turn a
		// failed load into an error reply.
		return UxReply.actionSuccess(new UxSchemaLifeCycleStatus(status.getSchema(), status.getLoadStatus()));
	}

}
