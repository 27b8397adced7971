package rallemex.iccube.crac;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.crac.Core;
import org.crac.Resource;

/**
 * Registers the resources to notify before a checkpoint and after a restore (Coordinated Restore
 * at Checkpoint); without a CRaC-enabled JVM the registration has no effect.
 */
public final class CRaCUtils {

    public static final Logger LOG = Logger.getLogger("icCube.crac");

    /**
     * The global context only keeps weak references: the resources are kept here.
     */
    private static final List<Resource> RESOURCES = new ArrayList<>();

    private CRaCUtils() {
    }

    public static synchronized void register(Resource resource, String name) {
        LOG.info("[CRaC] register [" + name + "]");
        RESOURCES.add(resource);
        Core.getGlobalContext().register(resource);
    }

    /**
     * Whether the JVM supports checkpoint/restore.
     */
    public static boolean withCRaC() {
        for (String name : new String[]{"jdk.crac.Core", "javax.crac.Core"}) {
            try {
                Class.forName(name);
                return true;
            } catch (ClassNotFoundException ignored) {
                // next one
            }
        }
        return false;
    }
}
