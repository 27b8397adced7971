package rallemex.iccube.builder.executor.common;

public class OlapBuilderTableProcessingHelper {
}
