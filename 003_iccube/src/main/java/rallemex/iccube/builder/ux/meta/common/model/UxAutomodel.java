package rallemex.iccube.builder.ux.meta.common.model;

public class UxAutomodel {
}
