/*
 * Abstract base for MDX query requests sent to the OLAP engine, whose result type is
 * MdxQueryResult. It stores the schema, a query id, the MDX text and an offset. Every subclass is
 * marked as a monitored, non-writing query of kind MDX, and the MDX text is exposed for cancel
 * reports.
 */
package rallemex.iccube.gwt.shared.portlets.common.command;

import rallemex.iccube.gwt.base.shared.comm.request.GwtAbstractOlapEngineQuery;
import rallemex.iccube.gwt.base.shared.comm.request.GwtQueryKind;
import rallemex.iccube.gwt.shared.portlets.qeditor.model.MdxQueryResult;

import org.jetbrains.annotations.Nullable;

/**
 * Base MDX query
 */
public abstract class GwtAbstractMdxQuery extends GwtAbstractOlapEngineQuery<MdxQueryResult> {
    private static final long serialVersionUID = -604158001407969985L;

    protected GwtAbstractMdxQuery() {
        // GWT rpc
    }

    public GwtAbstractMdxQuery(String schema, String queryId, String query, int queryOffset) {
        this.schema = schema;
        this.queryId = queryId;
        this.query = query;
        this.queryOffset = queryOffset;
    }

    protected String schema;
    protected String queryId;
    protected String query;
    /**
     * Offset supplied by the creator; this class only stores it and returns it.
     */
    protected int queryOffset;

    @Override
    @Nullable
    public String getMdxForCancelReport() {
        // Returns the stored MDX text unchanged; it is null when the object was built with the
        // no-arg constructor and not filled afterwards.
        return this.query;
    }

    @Override
    public String getSchema() {
        return this.schema;
    }

    @Override
    public boolean isSchemaWrite() {
        return false;
    }

    @Override
    public boolean isMonitored() {
        return true;
    }

    public String getQuery() {
        return this.query;
    }

    public String getQueryId() {
        return this.queryId;
    }

    public int getQueryOffset() {
        return queryOffset;
    }

    @Override
    public GwtQueryKind getKind() {
        return GwtQueryKind.MDX;
    }
}
