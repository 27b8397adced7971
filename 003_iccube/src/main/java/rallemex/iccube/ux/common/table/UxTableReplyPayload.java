/*
 * Wraps a table, with optional table metadata and use case info, as a reply payload; the private
 * constructor sets all three and passes the info to UxReplyPayload.
 */
package rallemex.iccube.ux.common.table;

import rallemex.iccube.ux.UxRestReplyPayload;
import rallemex.iccube.ux.common.reply.payload.UxReplyPayload;

import org.jetbrains.annotations.Nullable;

public class UxTableReplyPayload extends UxReplyPayload
{
    @Nullable
    private UxTableMeta tableMeta;
    private UxTable     table;

    public UxTableReplyPayload(
        final UxTable table ) {

        this(null, table, null);
    }

    public UxTableReplyPayload(
        final UxTable table, @Nullable final String useCaseAdditionalInfo ) {

        this(null, table, useCaseAdditionalInfo);
    }

    public UxTableReplyPayload(
        @Nullable final UxTableMeta tableMeta, final UxTable table ) {

        this(tableMeta, table, null);
    }

    private UxTableReplyPayload(
        @Nullable final UxTableMeta tableMeta, final UxTable table, @Nullable final String useCaseAdditionalInfo ) {

        super(useCaseAdditionalInfo);
        this.tableMeta = tableMeta;
        this.table = table;
    }

    /**
     * The REST form is only the table's own REST form; tableMeta does not appear in it.
     */
    @Override
    public UxRestReplyPayload toRestFormat() {

        return table.toRestFormat();
    }
}
