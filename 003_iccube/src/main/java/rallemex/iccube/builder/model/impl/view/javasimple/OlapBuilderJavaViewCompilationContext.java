package rallemex.iccube.builder.model.impl.view.javasimple;

/**
 * Why and how the code of a Java view is compiled.
 */
public class OlapBuilderJavaViewCompilationContext {

    private final OlapBuilderJavaViewCompilationMode mode;

    private final OlapBuilderJavaViewUsage usage;

    public OlapBuilderJavaViewCompilationContext(OlapBuilderJavaViewCompilationMode mode, OlapBuilderJavaViewUsage usage) {
        this.mode = mode;
        this.usage = usage;
    }

    public OlapBuilderJavaViewCompilationMode getMode() {
        return mode;
    }

    public OlapBuilderJavaViewUsage getUsage() {
        return usage;
    }
}
