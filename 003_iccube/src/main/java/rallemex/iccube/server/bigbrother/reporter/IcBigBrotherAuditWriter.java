/*
 * Appends ready-made CSV lines to one audit file through a rolling file appender, writing a header
 * only when the file starts out missing or empty, and can read the file back to recover the last
 * UID written. The constructor wires a layout that passes each message through unchanged, sets
 * size and backup limits, and opens the file in append mode. write then hands each line to the
 * appender, and close releases the file.
 */
package rallemex.iccube.server.bigbrother.reporter;

import rallemex.common.utils.CdBufferedLineReader;
import rallemex.common.utils.CdLineReader;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.builder.datasource.csv.OlapBuilderCSVReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.log4jx.Layout;
import org.apache.log4jx.RollingFileAppender;
import org.apache.log4jx.spi.LoggingEvent;

public
class IcBigBrotherAuditWriter
{
    private final File file;

    private final RollingFileAppender appender;

    public IcBigBrotherAuditWriter(String auditDirectory, String fileName,
                                   final String header,
                                   String maxFileSize, int maxBackupIndex)
        throws IOException
    {
        this.file = new File(auditDirectory, fileName);

        this.appender = new RollingFileAppender("audit")
        {
            @Override
            protected
            void writeHeader()
            {
                // The header is flushed at once when immediate flushing is on, so a fresh file
                // shows its header before any record arrives.
                super.writeHeader();

                if (immediateFlush)
                {
                    qw.flush();
                }
            }
        };

        final Layout layout =
            new Layout()
            {
                @Override
                public
                String getHeader()
                {
                    // header only written into a new (or empty) file
                    if (file.exists() && file.length() != 0)
                    {
                        return null;
                    }

                    return header;
                }

                @Override
                public
                String format(LoggingEvent event)
                {
                    // The message is already a full line ending in a newline, so it is written as
                    // is with nothing added.
                    return "" + event.getMessage();
                }

                @Override
                public
                boolean ignoresThrowable()
                {
                    return true;
                }


                @Override
                public
                void activateOptions()
                {
                }
            };

        // A blank size means 2MB per file, and a negative backup count means 9; zero is kept as
        // given.
        if (CdStringUtils.isNullOrBlank(maxFileSize))
        {
            maxFileSize = "2MB";
        }

        if (maxBackupIndex < 0)
        {
            maxBackupIndex = 9;
        }

        appender.setMaxFileSize (maxFileSize);
        appender.setMaxBackupIndex(maxBackupIndex);
        appender.setEncoding ("UTF-8");
        // The layout must be set before setFile, because opening the file is what asks the layout
        // for its header.
        appender.setLayout(layout);
        appender.setImmediateFlush(true);
        // Append mode keeps earlier records across restarts, which restoreAuditUID depends on.
        appender.setFile(
            file.getAbsolutePath(),
            true /*append*/,
            false /*bufferedio*/,
            8*1024 /*buffersize*/
        );
    }

    public
    String getAbsolutePath()
    {
        return file.getAbsolutePath();
    }

    public
    long restoreAuditUID()
        throws IOException
    {
        // The result stays 0 when the file is absent or holds only a header. Otherwise it is the
        // first field of the last data row, so rows "UID,...", "1,...", "2,..." give 2.
        long uid = 0;
        if (file.exists())
        {
            final InputStreamReader r =
                new InputStreamReader(new FileInputStream(file), "UTF-8");

            CdLineReader br = new
                CdBufferedLineReader(new BufferedReader(r), file.getName());

            OlapBuilderCSVReader csvReader = new OlapBuilderCSVReader(br);
            String[] line = null;

            boolean header = true;
            while ((line = csvReader.readNext()) != null)
            {
                // A blank line parses as a single empty field and is skipped before the header
                // check, so it is neither taken as the header nor passed to parseLong.
                if (
                    (line.length == 1) &&
                    (line[0].isEmpty())
                )
                {
                    continue;
                }

                if (header)
                {
                    header = false;
                    continue;
                }

                final String uid_ = line[0];
                // A first field that is not a whole number throws NumberFormatException out of
                // this method.
                uid = Long.parseLong(uid_);
            }

            csvReader.close();
        }
        return uid;
    }

    public
    void write(String value)
        throws IOException
    {
        appender.doAppend(new LoggingEvent(value));
    }

    public
    void close()
        throws IOException
    {
        appender.close();
    }
}
