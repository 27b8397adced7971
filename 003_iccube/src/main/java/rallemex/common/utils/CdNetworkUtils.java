package rallemex.common.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.jetbrains.annotations.Nullable;

public class CdNetworkUtils {

    private CdNetworkUtils() {
    }

    /**
     * The configured host name; for none (or a wildcard address) the name of this machine, else
     * "localhost".
     */
    public static String getHostname(@Nullable String hostName) {
        if (hostName != null && !hostName.isBlank() && !"0.0.0.0".equals(hostName.trim()) && !"::".equals(hostName.trim())) {
            return hostName.trim();
        }
        try {
            return InetAddress.getLocalHost().getHostName();
        }
        catch (UnknownHostException ex) {
            return "localhost";
        }
    }
}
