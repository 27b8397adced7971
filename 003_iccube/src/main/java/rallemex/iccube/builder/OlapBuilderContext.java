package rallemex.iccube.builder;

public class OlapBuilderContext {
}
