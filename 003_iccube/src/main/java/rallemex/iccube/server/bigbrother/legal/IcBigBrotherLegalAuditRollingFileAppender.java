/*
 * Appends audit lines to a numbered file, rawFileName.N in the audit directory, and switches to
 * rawFileName.N+1 once the bytes written reach the size limit. The counting writer installed by
 * setQWForFiles tracks the size, and setFile seeds that count with the existing file length when
 * appending, so a resumed file keeps its limit. A failed roll-over disables further rolling and
 * raises an internal-error notification.
 */
package rallemex.iccube.server.bigbrother.legal;

import rallemex.iccube.notification.OlapNotificationService;
import rallemex.iccube.olap.loggers.OlapLoggers;

import java.io.File;
import java.io.IOException;
import java.io.Writer;

import org.apache.log4jx.FileAppender;
import org.apache.log4jx.helpers.CountingQuietWriter;
import org.apache.log4jx.helpers.OptionConverter;
import org.apache.log4jx.spi.LoggingEvent;
import org.jetbrains.annotations.Nullable;

public class IcBigBrotherLegalAuditRollingFileAppender extends FileAppender
{
   @Nullable
   private final OlapNotificationService notificationService;
   private final String auditDirectory;
   private final String rawFileName;
   /**
    * Replaced when setMaxFileSize is called, as the writer does during setup.
    */
   private       long maxFileSize = 10 * 1024 * 1024; // 10 MB
   private boolean rollOverActive;
   /**
    * Number of the file being written; incremented before each roll-over to name the next file.
    */
   private int fileSuffix;

   public IcBigBrotherLegalAuditRollingFileAppender(@Nullable OlapNotificationService notificationService, String auditDirectory, String rawFileName, int fileSuffix)
   {
      super("legal-audit");

      this.notificationService = notificationService;
      this.auditDirectory = auditDirectory;
      this.rawFileName = rawFileName;
      this.rollOverActive = true;
      this.fileSuffix = fileSuffix;
   }

   public void setMaxFileSize(String value)
   {
      maxFileSize = OptionConverter.toFileSize(value, maxFileSize + 1);
   }

   public synchronized void setFile(String fileName, boolean append, boolean bufferedIO, int bufferSize) throws IOException
   {
      super.setFile(fileName, append, this.bufferedIO, this.bufferSize);
      if (append)
      {
         // Without this count, appending to a 1.5 MB file under a 2 MB limit would roll only after
         // another 2 MB instead of 0.5 MB.
         File f = new File(fileName);
         ((CountingQuietWriter) qw).setCount(f.length());
      }
   }

   protected void writeHeader()
   {
      if (layout != null)
      {
         String h = layout.getHeader();
         if (h != null && qw != null)
         {
            File file = new File(this.fileName);
            // Only an absent or empty file gets the header, so resuming a file that already has
            // rows doesn't repeat it.
            if ((!file.exists()) || (file.length() == 0))
            {
               qw.write(h);
               if (this.immediateFlush)
                  qw.flush();
            }
         }
      }
   }

   @Override
   protected void setQWForFiles(Writer writer)
   {
      qw = new CountingQuietWriter(writer, errorHandler);
   }

   protected void subAppend(LoggingEvent event)
   {
      super.subAppend(event);

      if (rollOverActive && fileName != null && qw != null)
      {
         long size = ((CountingQuietWriter) qw).getCount();
         // The check runs after the line is written, so a file can exceed the limit by up to one
         // line.
         if (size >= maxFileSize)
            rollOver();
      }
   }

   protected void rollOver()
   {
      fileSuffix++;

      String fileNameFrom = rawFileName;
      // E.g. with rawFileName legal_mdx.csv and suffix 3, the next file is legal_mdx.csv.4, opened
      // without appending.
      String fileNameTO = rawFileName + "." + fileSuffix;
      try
      {
         OlapLoggers.BIG_BROTHER.info("[legal] audit rolling over to from [" + fileNameFrom + "] to [" + fileNameTO + "]");

         File fileTO = new File(auditDirectory, fileNameTO);
         this.setFile(fileTO.getAbsolutePath(), false, this.bufferedIO, this.bufferSize);
      }
      catch (IOException ex)
      {
         OlapLoggers.BIG_BROTHER.error("[legal] audit error while rolling over to from [" + fileNameFrom + "] to [" + fileNameTO + "]", ex);

         rollOverActive = false;
         if (notificationService != null)
            notificationService.onInternalError("[legal] audit error while rolling over to from [" + fileNameFrom + "] to [" + fileNameTO + "]");
      }

   }
}
