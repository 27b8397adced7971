package rallemex.iccube.builder.ux.meta.datasource;

public class UxImage {
}
