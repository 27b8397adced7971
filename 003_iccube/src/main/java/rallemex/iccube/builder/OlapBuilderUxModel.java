package rallemex.iccube.builder;

public interface OlapBuilderUxModel {
}
