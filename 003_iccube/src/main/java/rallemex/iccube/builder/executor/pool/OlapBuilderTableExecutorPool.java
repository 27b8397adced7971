package rallemex.iccube.builder.executor.pool;

public class OlapBuilderTableExecutorPool {
}
