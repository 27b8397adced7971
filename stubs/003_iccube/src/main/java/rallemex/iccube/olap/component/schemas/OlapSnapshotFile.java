// Stand-in for the OLAP engine's OlapSnapshotFile: the engine is not part of this build.
package rallemex.iccube.olap.component.schemas;

import java.io.File;

/**
 * An offline snapshot of a schema: a folder of the offline directory, for a schema definition file.
 */
public class OlapSnapshotFile {

    private final File factory;
    private final File snapshot;

    public OlapSnapshotFile(final File factory, final File snapshot) {
        this.factory = factory;
        this.snapshot = snapshot;
    }

    public OlapSnapshotFile(final String factory, final String snapshot) {
        this(new File(factory), new File(snapshot));
    }

    public File getFactory() {
        return factory;
    }

    public String getName() {
        return snapshot.getName();
    }

    public String getPath() {
        return snapshot.getPath();
    }

    @Override
    public String toString() {
        return getPath();
    }
}
