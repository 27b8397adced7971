package rallemex.iccube.builder.model.def;

import rallemex.iccube.builder.model.impl.OlapBuilderBaseDataSource;
import rallemex.iccube.builder.type.MembersUpperLowerStrategyType;

import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.Nullable;

/**
 * A schema definition: its data sources, views, dimensions, cubes and settings.
 */
public interface IOlapBuilderSchemaDef extends IOlapBuilderNamedDef {

    String getDescription();

    List<IOlapBuilderDataSource> getDataSources();

    @Nullable
    OlapBuilderBaseDataSource<?> lookupDataSource(String name);

    List<IOlapBuilderDataViewDef> getViews();

    List<IOlapBuilderDimensionDef> getDimensions();

    /**
     * The dimension of that id (UUID), null when none.
     */
    @Nullable
    IOlapBuilderDimensionDef getDimensionDefinition(String id);

    List<IOlapBuilderCubeDef> getCubes();

    OlapBuilderStoragePolicy getStoragePolicy();

    @Nullable
    Locale getSchemaLocalizationFallbackLocale();

    MembersUpperLowerStrategyType membersUpperLowerCaseStrategy();

    @Nullable
    Locale getLocaleForStringCompare();
}
