/*
 * Reports the server version by asking CdVersion about this class, and prints it when run on its
 * own.
 */
package rallemex.iccube.server.version;

import rallemex.common.version.CdVersion;

public class IcCubeServerVersion {

    public static CdVersion get() {
        return CdVersion.get(IcCubeServerVersion.class);
    }

    public static void main(String[] args) {
        System.out.println(get());
    }
}
