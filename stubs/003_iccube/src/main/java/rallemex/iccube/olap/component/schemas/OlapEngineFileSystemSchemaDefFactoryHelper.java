// Stand-in for the OLAP engine's OlapEngineFileSystemSchemaDefFactoryHelper: the engine is not part of this build.
package rallemex.iccube.olap.component.schemas;

import rallemex.common.fs.revision.CdVFileRevHelperConf;
import rallemex.common.fs.CdVFileSystem;
import java.io.File;
import rallemex.iccube.builder.OlapBuilderMetaInformationRepository;

public class OlapEngineFileSystemSchemaDefFactoryHelper extends OlapEngineSchemaDefFactoryHelper {

    public OlapEngineFileSystemSchemaDefFactoryHelper(final CdVFileSystem vfs, final CdVFileRevHelperConf revConfiguration,
                                                      final File cubesDirectory, final File offlineDirectory,
                                                      final OlapBuilderMetaInformationRepository metaInformation) {
        super(vfs, revConfiguration, cubesDirectory, offlineDirectory, metaInformation);
    }
}
