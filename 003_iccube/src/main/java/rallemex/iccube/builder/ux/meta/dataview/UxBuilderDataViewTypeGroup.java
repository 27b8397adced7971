package rallemex.iccube.builder.ux.meta.dataview;

public class UxBuilderDataViewTypeGroup {
}
