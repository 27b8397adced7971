/*
 * Wraps a table, with optional table metadata and use case info, as a reply payload; unlike
 * UxTableReplyPayload, the constructor taking all three is public, and it passes the info on to
 * UxReplyPayload.
 */
package rallemex.iccube.ux.common.table;

import rallemex.iccube.ux.UxRestReplyPayload;
import rallemex.iccube.ux.common.reply.payload.UxReplyPayload;

import org.jetbrains.annotations.Nullable;

public class UxTableWithUseCasesReplyPayload extends UxReplyPayload
{
    @Nullable
    private UxTableMeta tableMeta;
    private UxTable     table;

    public UxTableWithUseCasesReplyPayload(
        final UxTable table ) {

        this(table, null);
    }

    public UxTableWithUseCasesReplyPayload(
        final UxTable table, @Nullable final String useCaseAdditionalInfo ) {

        this(null, table, useCaseAdditionalInfo);
    }

    public UxTableWithUseCasesReplyPayload(
        @Nullable final UxTableMeta tableMeta, final UxTable table ) {

        this(tableMeta, table, null);
    }

    public UxTableWithUseCasesReplyPayload(
        @Nullable final UxTableMeta tableMeta, final UxTable table, @Nullable final String useCaseAdditionalInfo ) {

        super(useCaseAdditionalInfo);
        this.tableMeta = tableMeta;
        this.table = table;
    }

    /**
     * Only the table's REST form is returned; tableMeta is kept on the payload but not included
     * here.
     */
    @Override
    public UxRestReplyPayload toRestFormat() {

        return table.toRestFormat();
    }
}
