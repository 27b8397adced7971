// Stand-in for the OLAP engine's OlapEngineLoadSchemaParams: the engine is not part of this build.
package rallemex.iccube.olap.component.command.builtin;

import java.io.File;
import org.jetbrains.annotations.Nullable;

public class OlapEngineLoadSchemaParams {

    @Nullable
    public final File schemaFactoryFile;
    public final boolean fullLoad;
    public final int waitS;
    public final int cancelS;
    public final OlapEngineOfflineMode offlineMode;
    @Nullable
    public final String offlineSnapshot;
    public final boolean forceBackup;
    public final boolean keepMdxResultCache;

    public OlapEngineLoadSchemaParams(@Nullable final File schemaFactoryFile, final boolean fullLoad, final int waitS, final int cancelS,
                                      final OlapEngineOfflineMode offlineMode, @Nullable final String offlineSnapshot,
                                      final boolean forceBackup) {
        this(schemaFactoryFile, fullLoad, waitS, cancelS, offlineMode, offlineSnapshot, forceBackup, false);
    }

    public OlapEngineLoadSchemaParams(@Nullable final File schemaFactoryFile, final boolean fullLoad, final int waitS, final int cancelS,
                                      final OlapEngineOfflineMode offlineMode, @Nullable final String offlineSnapshot,
                                      final boolean forceBackup, final boolean keepMdxResultCache) {
        this.schemaFactoryFile = schemaFactoryFile;
        this.fullLoad = fullLoad;
        this.waitS = waitS;
        this.cancelS = cancelS;
        this.offlineMode = offlineMode;
        this.offlineSnapshot = offlineSnapshot;
        this.forceBackup = forceBackup;
        this.keepMdxResultCache = keepMdxResultCache;
    }
}
