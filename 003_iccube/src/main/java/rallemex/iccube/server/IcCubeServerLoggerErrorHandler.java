/*
 * Log4j error handler that reacts only to the first error it receives, passing it once to a shared
 * static fatal handler and ignoring the rest. The message, exception and event are not used.
 */
package rallemex.iccube.server;

import rallemex.common.exception.CdFatalErrorHandler;

import org.apache.log4j.Appender;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.ErrorHandler;
import org.apache.log4j.spi.LoggingEvent;
import org.jetbrains.annotations.Nullable;

public class IcCubeServerLoggerErrorHandler implements ErrorHandler {

  /**
   * Static and package-visible, so it is set from other code in this package; while it is null,
   * errors are swallowed without any action.
   */
  @Nullable
  static CdFatalErrorHandler fatalErrorHandler;

  /**
   * Per-instance flag, so each appender's handler reports at most once.
   */
  private boolean firstTime = true;


  /**
   * Logger, appender and backup appender setters are no-ops because this handler keeps no
   * references.
   */
  public void setLogger( Logger logger ) {
  }


  public void error( String message, Exception e, int errorCode ) {
    error( message, e, errorCode, null );
  }


  /**
   * Only the first call reaches bye; the flag is cleared even when no fatal handler is set, so a
   * handler assigned later is never called by this instance.
   */
  public void error( String message, Exception e, int errorCode, LoggingEvent event ) {
    if( firstTime ) {
      firstTime = false;
      bye();
    }
  }


  public void error( String message ) {
    if( firstTime ) {
      firstTime = false;
      bye();
    }
  }


  private void bye() {
    if( fatalErrorHandler != null ) {
      // Always sends the same fixed message and code -1, whatever error arrived.
      fatalErrorHandler.handle( "unexpected log error", -1 );
    }
  }


  public void setAppender( Appender appender ) {
  }


  public void setBackupAppender( Appender appender ) {
  }
}
