package rallemex.iccube.builder.ux.meta.datasource;

import rallemex.iccube.builder.model.def.IOlapBuilderDataSource;
import rallemex.iccube.builder.ux.meta.datasource.wizard.UxBuilderCreateTypedDataSourceWizard;

import org.jetbrains.annotations.Nullable;

/**
 * A data source type the create data source wizard proposes: its id (the simple name of its class,
 * the translation key) and its class.
 */
public class UxBuilderDataSourceType {

    private final Class<? extends IOlapBuilderDataSource> dataSourceClass;

    @Nullable
    private final UxImage image;

    public UxBuilderDataSourceType(Class<? extends IOlapBuilderDataSource> dataSourceClass, @Nullable UxImage image) {
        this.dataSourceClass = dataSourceClass;
        this.image = image;
    }

    public String getId() {
        return dataSourceClass.getSimpleName();
    }

    public Class<? extends IOlapBuilderDataSource> getDataSourceClass() {
        return dataSourceClass;
    }

    @Nullable
    public UxImage getImage() {
        return image;
    }

    public UxBuilderCreateTypedDataSourceWizard createTypedWizard() {
        return new UxBuilderCreateTypedDataSourceWizard(dataSourceClass);
    }
}
