/*
 * Sets up and wraps one rolling audit appender for a single CSV audit file. The constructor scans
 * the audit directory through the virtual file system for the highest existing suffix of
 * rawFileName, resumes writing in that numbered file, and gives the appender a layout that prints
 * each message as is under the given header. write sends one preformatted line per call, and close
 * ends the file.
 */
package rallemex.iccube.server.bigbrother.legal;

import rallemex.common.fs.CdVFileSystem;
import rallemex.common.utils.CdMutableInt;
import rallemex.common.utils.CdMutableRef;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.notification.OlapNotificationService;
import rallemex.iccube.olap.loggers.OlapLoggers;

import java.io.File;
import java.io.IOException;

import org.apache.log4jx.Layout;
import org.apache.log4jx.spi.LoggingEvent;
import org.jetbrains.annotations.Nullable;

public class IcBigBrotherLegalAuditWriter
{
   private final IcBigBrotherLegalAuditRollingFileAppender appender;

   public IcBigBrotherLegalAuditWriter(CdVFileSystem vfs, @Nullable OlapNotificationService notificationService, String auditDirectory, String rawFileName, String header, String maxFileSize) throws IOException
   {
      // An empty directory gives 0, so the first file is rawFileName.0.
      int fileNumber = extractFileNumber(vfs, new File(auditDirectory), rawFileName);

      File file = new File(auditDirectory, rawFileName + "." + fileNumber);

      appender = new IcBigBrotherLegalAuditRollingFileAppender(notificationService, auditDirectory, rawFileName, fileNumber);

      // The layout adds nothing around the message, so callers must pass complete lines with their
      // trailing newline, as the audit data format methods do.
      Layout layout = new Layout()
      {
         @Override
         public String getHeader()
         {
            return header;
         }

         @Override
         public String format(LoggingEvent event)
         {
            return "" + event.getMessage();
         }

         @Override
         public boolean ignoresThrowable()
         {
            return true;
         }

         @Override
         public void activateOptions()
         {
         }
      };

      // Same "2MB" default the reporter applies, so a blank size never reaches the appender.
      if (CdStringUtils.isNullOrBlank(maxFileSize))
         maxFileSize = "2MB";

      appender.setMaxFileSize(maxFileSize);
      appender.setEncoding("UTF-8");
      appender.setLayout(layout);
      // Immediate flush with unbuffered IO pushes each audit line to the file as it is written.
      appender.setImmediateFlush(true);
      appender.setBufferSize(8 * 1024);
      appender.setBufferedIO(false);

      appender.setFile(file.getAbsolutePath());

      // The settings above take effect here, so this call has to come last.
      appender.activateOptions();
   }

   private static int extractFileNumber(CdVFileSystem vfs, File auditDirectory, String rawFileName) throws IOException
   {
      CdMutableRef<String> error = new CdMutableRef<String>();
      CdMutableInt fileNumber = new CdMutableInt(0);

      // Only names starting with rawFileName are visited, and the text after the last dot is read
      // as the suffix, e.g. legal_mdx.csv.7 gives 7.
      vfs.forEachFile(auditDirectory, path -> path.toFile().getName().startsWith(rawFileName), vPath ->
      {
         try
         {
            String fileName = vPath.path.toFile().getName();
            int pos = fileName.lastIndexOf('.');
            if (pos == -1)
            {
               OlapLoggers.BIG_BROTHER.error("[legal] legal-audit : could not extract the file number : " + fileName);
               error.value = "could not extract the file number : " + fileName;
               return;
            }

            // A name whose last part isn't an integer, such as the bare legal_mdx.csv ending in
            // csv, throws here and is recorded as the error.
            int number = Integer.parseInt(fileName.substring(pos + 1));
            if (number > fileNumber.value)
               fileNumber.value = number;
         }
         catch (RuntimeException ex)
         {
            OlapLoggers.BIG_BROTHER.error("[legal] legal-audit : could not extract the file number : " + rawFileName, ex);
            error.value = "could not extract the file number : " + rawFileName;
         }
      });

      // Errors are collected inside the callback and raised once after the scan, since the lambda
      // cannot throw IOException.
      if (error.value != null)
         throw new IOException(error.value);

      return fileNumber.value;
   }

   public String getAbsolutePath()
   {
      return appender.getFile();
   }

   public void write(String value)
   {
      appender.doAppend(new LoggingEvent(value));
   }

   public void close() throws IOException
   {
      appender.close();
   }
}
