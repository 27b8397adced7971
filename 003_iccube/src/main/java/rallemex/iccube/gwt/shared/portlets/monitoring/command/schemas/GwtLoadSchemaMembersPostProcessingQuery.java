/*
 * Query for the members post-processing step of a schema. It carries the schema name and a
 * load-monitoring flag, and does not write to the schema.
 */
package rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas;

import rallemex.iccube.gwt.base.shared.comm.request.GwtAbstractQuery;
import rallemex.iccube.gwt.base.shared.model.GwtInfo;

public class GwtLoadSchemaMembersPostProcessingQuery extends GwtAbstractQuery<GwtInfo> {
	private static final long serialVersionUID = -7578120701124920623L;
	
	private String schema;
	
	/**
	 * Drives both isMonitored and isLoadMonitoring, in opposite directions.
	 */
	private boolean isLoadMonitoring;
	
	public GwtLoadSchemaMembersPostProcessingQuery() {
		
	}
	
	public GwtLoadSchemaMembersPostProcessingQuery(String schema, boolean isLoadMonitoring) {
		this.schema = schema;
		this.isLoadMonitoring = isLoadMonitoring;
	}
	
	@Override
	public String getUserFriendlyTypeName() {
		return "Load Schema Members Post-Processing [" + schema + "]";
	}

	@Override
	public String getSchema() {
		return schema;
	}
	
	@Override
	public boolean isSchemaWrite() {
		return false;
	}
	
	@Override
	public boolean isMonitored() {
		// The two answers are always opposite: a load-monitoring query is not monitored itself.
		// With the no-argument constructor the flag is false, so the query is monitored.
		return !isLoadMonitoring;
	}
	
	@Override
	public boolean isLoadMonitoring() {
		return isLoadMonitoring;
	}
}
