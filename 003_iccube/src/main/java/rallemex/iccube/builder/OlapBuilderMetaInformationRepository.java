package rallemex.iccube.builder;

public class OlapBuilderMetaInformationRepository {
}
