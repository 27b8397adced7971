package rallemex.iccube.builder.model.impl.view.groupby;

public class Aggregators {
}
