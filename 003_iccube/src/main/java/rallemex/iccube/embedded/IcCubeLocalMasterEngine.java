/*
 * Defines the local variant of the master engine. Construction passes every argument unchanged to
 * IcCubeAbstractMasterEngine, and the class adds only its own short display name.
 */
package rallemex.iccube.embedded;

import rallemex.common.exception.CdFatalErrorHandler;
import rallemex.iccube.configuration.OlapConfigurationException;
import rallemex.iccube.directories.OlapDirectories;
import rallemex.iccube.notification.OlapNotificationService;
import rallemex.iccube.runtime.OlapRuntime;
import rallemex.iccube.server.configuration.IcCubeServerConfiguration;

public class IcCubeLocalMasterEngine extends IcCubeAbstractMasterEngine {
    public IcCubeLocalMasterEngine(CdFatalErrorHandler fatalErrorHandler, Object lix, OlapNotificationService notificationService, OlapRuntime olapRuntime, IcCubeServerConfiguration configuration, OlapDirectories directories, boolean withMultiTenant) throws OlapConfigurationException {
        super(fatalErrorHandler, lix, notificationService, olapRuntime, configuration, directories, withMultiTenant);
    }

    @Override
    public String getShortName() {
        // Constant label returned on every call. The constructor keeps no state of its own, so
        // this is the only thing that differs from the abstract base.
        return "Master (Local) Engine";
    }
}
