package rallemex.iccube.builder.ux.meta.common.model;

public interface UxSchemaInfoReadI {
}
