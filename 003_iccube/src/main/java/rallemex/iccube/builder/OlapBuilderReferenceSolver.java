package rallemex.iccube.builder;

public class OlapBuilderReferenceSolver {
}
