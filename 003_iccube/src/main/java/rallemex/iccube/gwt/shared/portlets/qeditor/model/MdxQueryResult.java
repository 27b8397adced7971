/*
 * Base for the result of one MDX query, tagged with a schema name and keyed by a query id.
 * Equality and hashing use only queryId plus the exact runtime class, so results with the same id
 * but different subclasses are never equal. Offsets are ignored unless a subclass overrides
 * applyOffset.
 */
package rallemex.iccube.gwt.shared.portlets.qeditor.model;

import rallemex.iccube.gwt.base.shared.model.GwtInfo;

public abstract class MdxQueryResult
    implements GwtInfo
{
    private static final long serialVersionUID = -3999412506222628124L;
    /**
     * Protected so subclasses can read it directly. It is the sole input to equals and hashCode.
     */
    protected String queryId;
    private String schemaName;

    public MdxQueryResult()
    {
    }

    public MdxQueryResult(
        final String schemaName,
        final String queryId
    )
    {
        this.queryId = queryId;
        this.schemaName = schemaName;
    }

    public String getQueryId()
    {
        return queryId;
    }

    public String getSchemaName()
    {
        return schemaName;
    }

    @Override
    public boolean equals(final Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        final MdxQueryResult that = (MdxQueryResult)o;

        // A null-safe id comparison: two null ids count as equal, and a null against a non-null id
        // does not. The schema name plays no part.
        return !(queryId != null ? !queryId.equals(that.queryId) : that.queryId != null);

    }

    @Override
    public int hashCode()
    {
        // Consistent with equals: a null id hashes to 0, and equal ids give equal hashes.
        return queryId != null ? queryId.hashCode() : 0;
    }

    /**
     * A no-op by default. Subclasses holding positions in the query text override it to shift
     * them.
     */
    public void applyOffset(final int pos)
    {
    }
}
