/*
 * Watches the parent directories of an optional lix file and an optional conf file, and tells a
 * listener when the lix file changes. The outer class keeps the inputs and delegates to an Impl,
 * which opens a WatchService, registers each distinct parent directory and runs a Watcher on its
 * own thread once start is called. The Watcher keeps create and modify events whose file name
 * matches either file, collects their absolute paths in a set, and restarts a one-second Timer for
 * each event. When the timer fires, the set is drained and each lix path goes to onLixChange.
 * Around a checkpoint the Impl is shut down and dropped, then rebuilt from the kept fields after
 * restore.
 */
package rallemex.iccube.server;

import rallemex.iccube.crac.CRaCUtils;
import rallemex.iccube.olap.loggers.OlapLoggers;

import java.io.File;
import java.io.IOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.nio.file.Watchable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.crac.Context;
import org.crac.Resource;
import org.jetbrains.annotations.Nullable;

public class IcCubeServerWatcher implements Resource {

  public static final Logger LOGGER = OlapLoggers.FILE_WATCHER;

  /**
   * Kept, along with conf and listener, so afterRestore can build a fresh Impl; either file may be
   * null.
   */
  @Nullable
  private final File lix;

  @Nullable
  private final File                      conf;
  private final IcCubeServerWatcherListener listener;

  /**
   * Not final because the checkpoint hooks replace it; it is null between beforeCheckpoint and
   * afterRestore.
   */
  private Impl impl;


  public IcCubeServerWatcher(
      @Nullable File lix,
      @Nullable File conf,
      IcCubeServerWatcherListener listener
  ) {
    this.lix = lix;
    this.conf = conf;
    this.listener = listener;
    // Building the Impl already opens the watch service and registers the directories; no thread
    // runs until start.
    this.impl = new Impl( lix, conf, listener );

    // The label shows which files are given, e.g. conf only gives "File Watcher
    // [][configuration]", both give "File Watcher [license][configuration]".
    CRaCUtils.register(
        this, "File Watcher [%s][%s]".formatted(
            ( lix != null ? "license" : "" ),
            ( conf != null ? "configuration" : "" )
        )
    );
  }


  public void start() {
    impl.start();
  }


  public void shutdown() {
    impl.shutdown();
  }


  @Override
  public void beforeCheckpoint( Context< ? extends Resource > context ) throws Exception {
    CRaCUtils.LOG.info( "[CRaC] File Watcher before-checkpoint" );

    // Closing the watch service makes the blocked thread leave its loop, so no watcher thread
    // stays alive across the checkpoint.
    impl.shutdown();
    impl = null;

    CRaCUtils.LOG.info( "[CRaC] File Watcher before-checkpoint completed" );
  }


  @Override
  public void afterRestore( Context< ? extends Resource > context ) throws Exception {
    CRaCUtils.LOG.info( "[CRaC] File Watcher after-restore" );

    // Rebuilding re-creates the WatchService and re-registers the directories from the same lix
    // and conf.
    this.impl = new Impl( lix, conf, listener );

    CRaCUtils.LOG.info( "[CRaC] File Watcher after-restore completed" );
  }

  /**
   * Owns one WatchService and at most one watcher thread; both are meant for a single use, with a
   * new Impl built to watch again.
   */
  static class Impl {

    /**
     * Null when there was nothing to watch, the service could not be created, or no directory
     * could be registered; start then does nothing.
     */
    @Nullable
    private final WatchService watchService;
    private final IcCubeServerWatcherListener listener;
    /**
     * Empty when the matching file is null, so the name checks only use the files that were given.
     */
    private final String lixName;
    private final String confName;

    /**
     * Marks shutdown as done so a second call returns at once, and tells the watcher loop whether
     * an interrupt means stop.
     */
    private final AtomicBoolean shutdown = new AtomicBoolean();
    /**
     * Holds the watcher thread so shutdown can interrupt it when closing the service fails.
     */
    private final AtomicReference< Thread > thread = new AtomicReference<>();


    public Impl( @Nullable File lix, @Nullable File conf, IcCubeServerWatcherListener listener ) {
      // One entry per distinct parent directory, so a lix and a conf in the same directory give a
      // single path.
      List< Path > paths = setupPaths( lix, conf );

      WatchService watchService = null;
      if( !paths.isEmpty() ) {
        try {
          watchService = FileSystems.getDefault().newWatchService();
          // If no directory could be registered, the service is closed and dropped, so start
          // creates no thread.
          if( !register( watchService, paths ) ) {
            IOUtils.closeQuietly( watchService );
            watchService = null;
          }
        } catch( IOException ex ) {
          LOGGER.error( "[file-watcher] unexpected create error", ex );
          watchService = null;
        }
      }

      this.watchService = watchService;
      this.listener = listener;
      this.lixName = ( lix != null ? lix.getName() : "" );
      this.confName = ( conf != null ? conf.getName() : "" );
      this.thread.set( null );
      this.shutdown.set( false );
    }


    private static List< Path > setupPaths( @Nullable File lix, @Nullable File conf ) {
      List< Path > paths = new ArrayList<>();

      setupPath( paths, lix );
      setupPath( paths, conf );

      return paths;
    }


    /**
     * Adds the file's parent directory unless an equal one is already listed. A null file, or one
     * with no parent such as a bare relative name, adds nothing, so that file is not watched.
     */
    private static void setupPath( List< Path > paths, @Nullable File file ) {
      if( file == null ) {
        return;
      }

      File pFile = file.getParentFile();
      if( pFile == null ) {
        return;
      }

      Path fPath = pFile.toPath();

      boolean contained = false;

      try {
        for( Path path : paths ) {
          // Files.isSameFile compares the real files, so /srv/app and /srv/./app count as the same
          // directory; it may touch the file system and throw IOException.
          if( !Files.isSameFile( path, fPath ) ) {
            continue;
          }

          contained = true;
          break;
        }
      } catch( IOException ex ) {
        LOGGER.error( "[file-watcher] unexpected setup error [" + file.getAbsolutePath() + "]", ex );
        // On error the directory is treated as already listed, so it is left out.
        contained = true;
      }

      if( !contained ) {
        paths.add( fPath );
      }
    }


    /**
     * Registers each directory independently and returns true when at least one succeeds. With two
     * directories where one fails, the result is true and only the other is watched.
     */
    private static boolean register( WatchService watchService, List< Path > paths ) {
      boolean registered = false;

      for( Path path : paths ) {
        try {
          LOGGER.info( "[file-watcher] watching : " + path );

          // DELETE events are registered but later dropped by onChange; OVERFLOW events come
          // without being asked for and carry a null context, which the run loop skips.
          path.register(
              watchService,
              StandardWatchEventKinds.ENTRY_CREATE,
              StandardWatchEventKinds.ENTRY_DELETE,
              StandardWatchEventKinds.ENTRY_MODIFY
          );

          registered = true;
        } catch( IOException ex ) {
          LOGGER.error( "[file-watcher] unexpected register error [" + path + "]", ex );
        }
      }

      return registered;
    }


    public void start() {
      if( watchService != null ) {
        // Nothing starts when the watch service is null.
        thread.set( new Thread( new Watcher(), "watcher" ) );
        thread.get().start();
      }
    }


    /**
     * Closing the service is what stops the watcher: take() then throws
     * ClosedWatchServiceException. The flag is set first so an interrupt seen by the thread is
     * read as a stop.
     */
    public void shutdown() {
      if( shutdown.get() ) {
        return;
      }

      LOGGER.info( "[file-watcher] shutting down" );

      shutdown.set( true );

      if( watchService != null ) {
        try {
          watchService.close();
        } catch( IOException ex ) {
          LOGGER.info( "[file-watcher] unexpected close error", ex );

          // Only when close fails is the thread interrupted as a fallback; since shutdown is
          // already true, the InterruptedException branch then exits.
          Thread thread = this.thread.get();
          if( thread != null ) {
            thread.interrupt();
          }
        }
      }

      LOGGER.info( "[file-watcher] shut down" );
    }

    class Watcher implements Runnable {

      /**
       * Absolute paths waiting for notification; a set, so repeated events for one file collapse
       * into one entry. It is filled on the watcher thread and drained on a Timer thread, so all
       * access is under its own lock.
       */
      private final Set< String > toNotify = new HashSet<>();

      /**
       * Read and replaced only inside synchronized(toNotify); each event cancels the previous
       * timer before making a new one.
       */
      private Timer delayedNotificationTimer;


      @Override
      public void run() {
        LOGGER.info( "[file-watcher] watching" );

        // The outer loop restarts the inner one after an interrupt while not shut down; a closed
        // service and an interrupt during shutdown both reach the final break.
        while( true ) {
          try {
            while( true ) {
              // Blocks until a registered directory has events, or throws once the service is
              // closed.
              WatchKey watchKey = watchService.take();

              Watchable watched = watchKey.watchable();
              // The watchable is the registered directory and each event context is a name
              // relative to it; other contexts, such as the null of OVERFLOW, are skipped.
              if( watched instanceof Path path ) {
                for( WatchEvent< ? > event : watchKey.pollEvents() ) {
                  Object context = event.context();
                  if( !( context instanceof Path ) ) {
                    continue;
                  }

                  onChange( path, event.kind(), event.count(), ( Path ) context );
                }
              }

              // reset re-arms the key for more events; false means the key is no longer valid,
              // e.g. its directory was deleted, and that directory is no longer watched.
              if( !watchKey.reset() ) {
                watchKey.cancel();
              }
            }
          } catch( ClosedWatchServiceException ex ) {
            LOGGER.warn( "[file-watcher] closed [" + shutdown.get() + "]" );
          } catch( InterruptedException ex ) {
            LOGGER.warn( "[file-watcher] interrupted [" + shutdown.get() + "]" );
            if( !shutdown.get() ) {
              continue;
            }
          }

          break;
        }

        LOGGER.info( "[file-watcher] watching done" );
      }


      /**
       * Keeps only create and modify events whose file name equals the lix or conf name. Both
       * names are checked in every watched directory, e.g. a modify of b.xml in /srv/app, with
       * conf named b.xml, queues /srv/app/b.xml.
       */
      private void onChange( Path parent, WatchEvent.Kind< ? > kind, int count, Path path ) {
        if( LOGGER.isDebugEnabled() ) {
          LOGGER.debug( "[file-watcher] " + kind + "(" + count + ") " + parent + " - " + path );
        }

        final File parentFile = parent.toFile();
        final File file = path.toFile();
        final String name = file.getName();

        if( ( kind == StandardWatchEventKinds.ENTRY_CREATE ) ||
            ( kind == StandardWatchEventKinds.ENTRY_MODIFY ) ) {

          if( lixName.equals( name ) ||
              confName.equals( name ) ) {

            // Rebuilds the full path from the watched directory and the event's name.
            onFileChange( new File( parentFile, file.getName() ) );
          }
        }
      }


      private void onFileChange( File file ) {
        synchronized( toNotify ) {
          // add returns false when the path is already pending; the flag is only used for the
          // debug log.
          boolean present = !toNotify.add( file.getAbsolutePath() );

          if( LOGGER.isDebugEnabled() ) {
            LOGGER.debug( "[file-watcher] " + file.getName() + " (duplicated:" + present + ")" );
          }

          // restart the delay so that a burst of events results in a single notification
          if( this.delayedNotificationTimer != null ) {
            this.delayedNotificationTimer.cancel();
          }

          // Each event replaces the timer, so a notification fires only after one second with no
          // new matching event: events at 0, 0.4 and 0.9 s give a single notification at about 1.9
          // s.
          this.delayedNotificationTimer = new Timer();
          this.delayedNotificationTimer.schedule( new TimerTask() {
            @Override
            public void run() {
              performNotifications();
            }
          }, 1_000L );
        }
      }


      /**
       * Runs on the Timer thread. The set is copied and cleared under the lock, so the listener is
       * called outside it and events arriving meanwhile go to the next batch.
       */
      private void performNotifications() {
        List< String > paths = new ArrayList<>();

        synchronized( toNotify ) {
          paths.addAll( toNotify );
          toNotify.clear();
        }

        for( String path : paths ) {
          // Passes on a path ending with the lix name; when no lix file was given, the empty name
          // makes this skip every path.
          if( !lixName.isEmpty() && path.endsWith( lixName ) ) {
            LOGGER.info( "[file-watcher] " + path );
            Impl.this.listener.onLixChange( new File( path ) );
          }
        }
      }
    }
  }
}
