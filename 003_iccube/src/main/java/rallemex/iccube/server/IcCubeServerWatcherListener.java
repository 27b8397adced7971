package rallemex.iccube.server;

import java.io.File;

/**
 * Receives the lix file that the watcher saw change, once per one-second batch of events.
 */
interface IcCubeServerWatcherListener {

  void onLixChange( File lix );
}
