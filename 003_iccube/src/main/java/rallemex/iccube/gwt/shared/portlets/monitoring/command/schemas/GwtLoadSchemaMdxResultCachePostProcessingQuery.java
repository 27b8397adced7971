/*
 * Query for the MDX result cache post-processing step of a schema. It carries the schema name and
 * an opaque serializable payload, is monitored, and does not write to the schema.
 */
package rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas;

import rallemex.iccube.gwt.base.shared.comm.request.GwtAbstractQuery;
import rallemex.iccube.gwt.base.shared.model.GwtInfo;

import java.io.Serializable;

public class GwtLoadSchemaMdxResultCachePostProcessingQuery extends GwtAbstractQuery<GwtInfo> {
	private static final long serialVersionUID = -7578120881124920623L;
	
	private String schema;
	/**
	 * Held and returned as is; this class never reads its contents.
	 */
	private Serializable infos;
	
	public GwtLoadSchemaMdxResultCachePostProcessingQuery() {
		
	}
	
	public GwtLoadSchemaMdxResultCachePostProcessingQuery(String schema, Serializable infos) {
		this.schema = schema;
		this.infos = infos;
	}
	
	@Override
	public String getUserFriendlyTypeName() {
		// A null schema prints as "[null]" in the label.
		return "Load Schema Mdx Result Cache Post-Processing [" + schema + "]";
	}

	@Override
	public String getSchema() {
		return schema;
	}
	
	public Serializable getInfos() {
		return infos;
	}
	
	@Override
	public boolean isSchemaWrite() {
		return false;
	}
	
	@Override
	public boolean isMonitored() {
		return true;
	}
}
