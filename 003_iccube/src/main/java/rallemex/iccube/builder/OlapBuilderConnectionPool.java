package rallemex.iccube.builder;

public class OlapBuilderConnectionPool {
}
