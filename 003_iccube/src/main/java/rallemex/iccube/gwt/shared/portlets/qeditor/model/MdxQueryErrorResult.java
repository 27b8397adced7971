/*
 * Describes a failed MDX query: an error code, a detail message, an optional range in the query
 * text, and native Java errors that can be attached afterwards. Schema name and query id go to the
 * base, so equality still follows the query id only. Shifting offsets affects only the range.
 */
package rallemex.iccube.gwt.shared.portlets.qeditor.model;

import rallemex.iccube.gwt.base.shared.model.mdx.GwtMdxQueryRange;
import rallemex.iccube.gwt.base.shared.model.validation.GwtJavaNativeErrors;

import org.jetbrains.annotations.Nullable;

public class MdxQueryErrorResult
    extends MdxQueryResult
{
    private static final long serialVersionUID = -3999412506222628124L;

    private String errorCode;
    private String detailMessage;

    @Nullable
    private GwtMdxQueryRange range;

    @Nullable
    private GwtJavaNativeErrors javaNativeErrors;

    public MdxQueryErrorResult()
    {
    }

    public MdxQueryErrorResult(
        final String schemaName,
        final String queryId,
        final String errorCode,
        final String detailMessage,
        final @Nullable GwtMdxQueryRange range
    )
    {
        super(schemaName, queryId);

        this.errorCode = errorCode;
        this.detailMessage = detailMessage;
        this.range = range;
    }

    /**
     * Mutates and returns this same instance so it can be chained after the constructor. A second
     * call replaces the first value.
     */
    public MdxQueryErrorResult withJavaNativeErrors(final GwtJavaNativeErrors javaNativeErrors)
    {
        this.javaNativeErrors = javaNativeErrors;
        return this;
    }

    public String getErrorCode()
    {
        return errorCode;
    }

    public String getDetailMessage()
    {
        return detailMessage;
    }

    @Nullable
    public GwtMdxQueryRange getRange()
    {
        return range;
    }

    @Override
    public void applyOffset(final int pos)
    {
        // A zero or negative offset, or a null range, leaves the result unchanged. Otherwise the
        // shift is delegated to the range, e.g. pos 10 calls range.applyOffset(10).
        if (pos > 0 && range != null)
        {
            range.applyOffset(pos);
        }
    }

    @Nullable
    public GwtJavaNativeErrors getJavaNativeErrors()
    {
        return javaNativeErrors;
    }
}
