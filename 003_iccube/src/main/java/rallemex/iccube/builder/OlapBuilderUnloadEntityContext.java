package rallemex.iccube.builder;

public class OlapBuilderUnloadEntityContext {
}
