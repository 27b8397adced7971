package rallemex.iccube.builder.model.impl.view.javasimple;

public class OlapBuilderJavaViewCompilationContext {
}
