/*
 * Exports the facts links overview of a persisted schema as an Excel .xls attachment. Under a
 * schema read, it reuses UxFactsLinksOverviewQuery to build the overview payload. It then turns
 * the dimension names, measure group names and type grid into a single-sheet HSSF workbook and
 * returns the bytes as a file named after the schema. A unique-name error while building the
 * overview is logged and becomes a translated error reply that names the links overview action. A
 * failure while writing the workbook is logged and yields an empty file rather than an error.
 */
package rallemex.iccube.ux.builder.queries.facts;

import rallemex.iccube.builder.model.def.OlapBuilderDataViewLinksType;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.queries.utils.UxFileWrapper;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderUniqueNameError;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxAttachmentReply;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class UxDownloadLinksOverviewQuery extends UxSchemaBuilderQuery
{

    public UxDownloadLinksOverviewQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId)
    {
        super(meta, requestId, schemaId);
    }

    @Override
    protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext)
        throws UxBuilderSchemaServiceException
    {
        // Only UxBuilderUniqueNameError is caught here; schema service exceptions still reach the
        // caller.
        try
        {
            return executeQueryForPersistentSchemaUnsafe(queryContext);
        }
        catch (UxBuilderUniqueNameError error)
        {
            OlapLoggers.UX_REQUEST_BUILDER.error("[ux.builder] unexpected error", error);
            UxBabylonService babylon = queryContext.getUxBabylonService();
            // The translated caption of the links overview action is passed into the error text,
            // so the message names that action.
            String param = babylon.translateActionCaption(
                UxFactsLinksOverviewQueryMeta.FactsLinksOverview.queryName().name());

            String information = babylon.translate("builder.linksOverviewSetupError", param);
            return UxReply.error(information);
        }
    }

    private UxReply executeQueryForPersistentSchemaUnsafe(UxQueryContext queryContext)
        throws UxBuilderSchemaServiceException
    {
        UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
        // A read is enough because nothing is changed. Building the overview and the workbook both
        // happen inside the callback, using the lock it receives.
        return service.readSchema(schemaId, -1, (lock, schema)->{
            UxFactsLinksOverviewReplyPayload overview = UxFactsLinksOverviewQuery.createLinksOverview(queryContext,
                lock, schemaId, schema);
            byte[] content = generateXls(queryContext, overview);
            // For example, a schema named Sales gives the file name Sales-links.xls.
            String filename = schema.getName() + "-links.xls";
            String mimeType = "application/vnd.ms-excel";
            UxFileWrapper wrapper = UxFileWrapper.forBinary(filename, content, mimeType);
            return new UxAttachmentReply(wrapper, null);
        });
    }

    private byte[] generateXls(UxQueryContext context, UxFactsLinksOverviewReplyPayload overview)
    {
        List<String> dimensions = overview.dimensionNames;
        List<String> measureGroups = overview.measureGroupNames;
        UxFactsLinksOverviewReplyPayload.Type[][] types = overview.types;

        // out starts as null so the finally block can close it even when building the workbook
        // throws first; closeQuietly ignores a null stream.
        ByteArrayOutputStream out = null;
        try
        {
            HSSFWorkbook wb = generateXlsWorkBook(context, dimensions, measureGroups, types);
            out = new ByteArrayOutputStream();
            wb.write(out);
            out.flush();
            return out.toByteArray();
        }
        catch (Exception ex)
        {
            OlapLoggers.BUILDER.error("[links] could not generate the XLS file", ex);
            // Any exception, including an IO error from write, ends here, and the caller still
            // sends an attachment whose content is empty.
            return new byte[0];
        }
        finally
        {
            IOUtils.closeQuietly(out);
        }
    }

    private HSSFWorkbook generateXlsWorkBook(UxQueryContext context,
            List<String> dimensions, List<String> measureGroups, UxFactsLinksOverviewReplyPayload.Type[][] types)
    {
        HSSFWorkbook wb = new HSSFWorkbook();
        HSSFSheet sheet = wb.createSheet();
        int rowIdx = 0;
        // Row 0 is the header: cell 0 holds the label "Dimensions" and cell 1+mm holds the name of
        // measure group mm.
        HSSFRow header = sheet.createRow(rowIdx++);
        HSSFCell cell = header.createCell(0);
        cell.setCellValue("Dimensions");

        for (int mm = 0; mm < measureGroups.size(); ++mm)
        {
            HSSFCell cell1 = header.createCell(1 + mm);
            cell1.setCellValue(measureGroups.get(mm));
        }

        // Dimension dd goes on row dd+1, and types is indexed as [dimension][measure group]. For 2
        // dimensions and 3 measure groups the sheet is 3 rows by 4 columns, and types must hold 2
        // rows of 3 entries.
        for (int dd = 0; dd < dimensions.size(); ++dd)
        {
            HSSFRow row = sheet.createRow(rowIdx++);
            HSSFCell cell1 = row.createCell(0);
            cell1.setCellValue(dimensions.get(dd));

            for (int mm = 0; mm < measureGroups.size(); ++mm)
            {
                HSSFCell cell2 = row.createCell(1 + mm);
                UxFactsLinksOverviewReplyPayload.Type type = types[dd][mm];

                // A missing entry and a NOT_MAPPED link both give an empty cell, so only mapped
                // link types show a caption.
                if (type == null)
                {
                    cell2.setCellValue("");
                }
                else if (OlapBuilderDataViewLinksType.NOT_MAPPED.name().equals(type.id))
                {
                    cell2.setCellValue("");
                }
                else
                {
                    cell2.setCellValue(type.caption);
                }
            }
        }

        return wb;
    }
}
