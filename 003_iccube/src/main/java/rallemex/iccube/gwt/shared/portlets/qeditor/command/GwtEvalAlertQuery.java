/*
 * Monitored OLAP engine query that evaluates one named alert statement in a schema and returns a
 * GwtEvalAlertQueryResult. Role, locale and alert cube are optional and may be null, while the
 * schema, alert name and statement are expected to be set. The schema it reports to the engine
 * layer is schemaName. The text used when a running report is cancelled combines the alert name
 * with its statement. Title and tooltip tags are fixed keys for display.
 */
package rallemex.iccube.gwt.shared.portlets.qeditor.command;

import rallemex.iccube.gwt.base.shared.comm.request.GwtAbstractOlapEngineQuery;

import org.jetbrains.annotations.Nullable;

public class GwtEvalAlertQuery extends GwtAbstractOlapEngineQuery<GwtEvalAlertQueryResult>
{
    private static final long serialVersionUID = 7918810846937720566L;

    @Nullable
    private String roleName;

    @Nullable
    private String localeName;

    private String schemaName;
    private String alertName;
    private String alertStatement;

    @Nullable
    private String alertCubeName;

    /**
     * The empty constructor leaves every field null, so getSchema and the cancel text reflect
     * nulls until the fields are filled.
     */
    public GwtEvalAlertQuery()
    {
    }

    public GwtEvalAlertQuery(
        final @Nullable String roleName,
        final @Nullable String localeName,
        final String schemaName,
        final String alertName,
        final String alertStatement,
        final @Nullable String alertCubeName
    )
    {
        this.roleName = roleName;
        this.localeName = localeName;
        this.schemaName = schemaName;

        this.alertName = alertName;
        this.alertStatement = alertStatement;
        this.alertCubeName = alertCubeName;
    }

    @Override
    public boolean isMonitored()
    {
        return true;
    }

    @Override
    @Nullable
    public String getMdxForCancelReport()
    {
        // Prefixes the statement with the alert name, e.g. name "Stock" and statement "S" give
        // "[alert:Stock] S". A null name or statement prints as "null" because of string
        // concatenation.
        return "[alert:" + alertName + "] " + alertStatement;
    }

    @Override
    @Nullable
    public String getSchema()
    {
        // Same value as getSchemaName, returned through the engine-query contract.
        return schemaName;
    }

    @Nullable
    public String getRoleName()
    {
        return roleName;
    }

    @Nullable
    public String getLocaleName()
    {
        return localeName;
    }

    public String getSchemaName()
    {
        return schemaName;
    }

    public String getAlertName()
    {
        return alertName;
    }

    public String getAlertStatement()
    {
        return alertStatement;
    }

    @Nullable
    public String getAlertCubeName()
    {
        return alertCubeName;
    }

    @Override
    public String getUserFriendlyTypeName()
    {
        return "Eval. Alert";
    }

    @Override
    public String getTitleTag()
    {
        return "evalAlert";
    }

    @Override
    public String getTooltipTag()
    {
        return "evalAlertTooltip";
    }
}
