package rallemex.iccube.runtime;

import java.io.File;

/**
 * Creates the runtime from the system properties: "icCube.install" (install directory), else the
 * working directory when it holds "bin", else its parent when the working directory is "bin";
 * "icCube.ping=true" for ping mode and "icCube.idea=true" for a development run.
 */
public final class OlapRuntimeFactory {

    public static final String SYS_PROP_INSTALL = "icCube.install";
    public static final String SYS_PROP_PING = "icCube.ping";
    public static final String SYS_PROP_IDEA = "icCube.idea";

    private OlapRuntimeFactory() {
    }

    public static OlapRuntime create() {
        if (Boolean.getBoolean(SYS_PROP_IDEA)) {
            return new OlapIdeaRuntime();
        }
        return new OlapRuntime(installDirectory(), Boolean.getBoolean(SYS_PROP_PING));
    }

    static File installDirectory() {
        final String install = System.getProperty(SYS_PROP_INSTALL);
        if (install != null && !install.isBlank()) {
            return new File(install).getAbsoluteFile();
        }
        final File cwd = new File(".").getAbsoluteFile().getParentFile();
        if (!new File(cwd, "bin").isDirectory() && "bin".equals(cwd.getName()) && cwd.getParentFile() != null) {
            return cwd.getParentFile();
        }
        return cwd;
    }
}
