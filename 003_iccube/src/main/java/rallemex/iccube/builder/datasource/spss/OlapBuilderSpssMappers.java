package rallemex.iccube.builder.datasource.spss;

public class OlapBuilderSpssMappers {
}
