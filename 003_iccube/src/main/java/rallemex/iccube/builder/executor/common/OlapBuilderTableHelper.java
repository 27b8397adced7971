package rallemex.iccube.builder.executor.common;

public class OlapBuilderTableHelper {
}
