package rallemex.iccube.builder;

public class OlapBuilderLoadEntityContext {
}
