package rallemex.iccube.builder.model.impl.view.common;

public class OlapBuilderViewCycleDetector {
}
