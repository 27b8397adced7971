package rallemex.iccube.builder.ux.meta;

public class UxBuilderMetaInfo {
}
