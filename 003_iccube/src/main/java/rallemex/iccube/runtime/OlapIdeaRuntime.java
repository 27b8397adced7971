package rallemex.iccube.runtime;

import java.io.File;

/**
 * Runtime of a server started from the sources in a development environment: the install
 * directory is the system property "icCube.install", else the working directory.
 */
public class OlapIdeaRuntime extends OlapRuntime {

    public OlapIdeaRuntime() {
        super(new File(System.getProperty(OlapRuntimeFactory.SYS_PROP_INSTALL, ".")), false);
    }

    @Override
    public boolean isIDEA() {
        return true;
    }

    @Override
    public boolean requiresLoginPage() {
        return false;
    }
}
