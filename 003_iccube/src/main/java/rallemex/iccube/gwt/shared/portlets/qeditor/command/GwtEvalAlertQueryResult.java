/*
 * Result of evaluating an alert. A Kind says whether evaluation ran or which lookup failed, a flag
 * says whether the alert fired, and an optional error text comes with it.
 */
package rallemex.iccube.gwt.shared.portlets.qeditor.command;

import rallemex.iccube.gwt.base.shared.model.GwtInfo;

import org.jetbrains.annotations.Nullable;

public class GwtEvalAlertQueryResult implements GwtInfo
{
    private static final long serialVersionUID = 5918696361032907194L;

    private Kind kind;
    private boolean alerted;

    @Nullable
    private String error;

    public GwtEvalAlertQueryResult()
    {
    }

    public GwtEvalAlertQueryResult(
        final Kind kind,
        final boolean alerted,
        final @Nullable String error
    )
    {
        this.kind = kind;
        this.alerted = alerted;
        this.error = error;
    }

    public Kind kind()
    {
        return kind;
    }

    public boolean isOk()
    {
        // An enum identity check. A null kind, as left by the empty constructor, yields false
        // rather than throwing.
        return Kind.OK == kind;
    }

    public boolean isAlerted()
    {
        // Stored independently of kind, so callers should check isOk before trusting it.
        return alerted;
    }

    @Nullable
    public String getError()
    {
        return error;
    }

    public enum Kind
    {
        SCHEMA_NOT_LOADED,
        MISSING_SCHEMA,
        MISSING_ALERT,
        MISSING_CUBE,
        OK
    }
}
