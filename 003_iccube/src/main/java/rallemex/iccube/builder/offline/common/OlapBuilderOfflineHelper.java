package rallemex.iccube.builder.offline.common;

public class OlapBuilderOfflineHelper {
}
