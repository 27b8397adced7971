// Stand-in for the OLAP engine's OlapSchema: the engine is not part of this build.
package rallemex.iccube.olap.schema;

import rallemex.iccube.olap.cube.OlapCube;
import rallemex.iccube.olap.entity.dimension.OlapDimension;
import rallemex.iccube.olap.eval.set.OlapSetDeclaration;
import rallemex.iccube.olap.eval.set.OlapSetInfoEx;
import java.util.UUID;

import java.text.Collator;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import rallemex.iccube.builder.model.def.IOlapBuilderDimensionDef;
import rallemex.iccube.builder.model.def.IOlapBuilderSchemaDef;
import rallemex.iccube.builder.factory.schema.IOlapBuilderSchemaDefFactory;
import rallemex.iccube.olap.entity.permissions.IOlapDimensionsPermission;
import rallemex.iccube.olap.entity.permissions.IOlapSchemaPermission;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.jetbrains.annotations.Nullable;
import rallemex.iccube.builder.model.impl.OlapBuilderBaseDataSource;
import rallemex.iccube.olap.entity.cmember.OlapCalculatedMemberManager;
import rallemex.iccube.olap.schema.localization.OlapEmptySchemaLocalization;
import rallemex.iccube.olap.component.naming.OlapRequestNamesContext;
import rallemex.iccube.olap.schema.localization.OlapSchemaLocalization;

/**
 * A loaded schema: its definition. The cubes and dimensions are built from the data by the
 * engine, which is not part of this build: a loaded schema has none.
 */
public class OlapSchema implements IOlapSchema {

    private final OlapSchemaInformation information;
    private final String uuid = UUID.randomUUID().toString();
    private final OlapCalculatedMemberManager calcMemberManager = new OlapCalculatedMemberManager();
    private volatile long lastRefreshTime = System.currentTimeMillis();
    private volatile long lastDataUpdateTime = lastRefreshTime;

    public OlapSchema(final OlapSchemaInformation information) {
        this.information = information;
    }

    public static Comparator<String> getNameComparator(final Locale locale) {
        final Collator collator = Collator.getInstance(locale);
        collator.setStrength(Collator.SECONDARY);
        return collator::compare;
    }

    @Override
    public String getName() {
        return information.getName();
    }

    public String getUuid() {
        return uuid;
    }

    public OlapSchemaInformation getInformation() {
        return information;
    }

    public IOlapBuilderSchemaDefFactory getDefinitionFactory() {
        return information.getFactory();
    }

    public IOlapBuilderSchemaDef getSchemaDefinition() {
        return information.getFactory().getSchemaDefinition();
    }

    @Nullable
    public IOlapBuilderDimensionDef getDimensionDefinition(final String id) {
        return getSchemaDefinition().getDimensionDefinition(id);
    }

    public OlapSchemaLocalization getLocalization() {
        return new OlapEmptySchemaLocalization();
    }

    @Override
    public boolean hasCubes() {
        return false;
    }

    @Override
    public boolean hasDimensions() {
        return false;
    }

    public List<OlapCube> getCubes(final IOlapSchemaPermission permission) {
        return Collections.emptyList();
    }

    @Nullable
    public OlapCube lookupCubeByName(final IOlapSchemaPermission permission, final OlapRequestNamesContext nameContext, final String name) {
        return null;
    }

    public List<OlapDimension> getDimensions() {
        return Collections.emptyList();
    }

    public List<OlapDimension> getDimensions(final IOlapDimensionsPermission permission) {
        return Collections.emptyList();
    }

    public List<String> getLinkingMeasureGroups(final OlapDimension dimension) {
        return Collections.emptyList();
    }

    public List<OlapSetDeclaration> getSetDeclarations(final IOlapSchemaPermission permission) {
        return Collections.emptyList();
    }

    @Nullable
    public OlapSetInfoEx getSetInfoEx(final OlapRequestNamesContext nameContext, final IOlapSchemaPermission permission,
                                      final OlapSetDeclaration set) {
        return null;
    }

    public OlapCalculatedMemberManager getCalcMemberManager() {
        return calcMemberManager;
    }

    @Nullable
    public OlapBuilderBaseDataSource<?> getReportingDataSource(final IOlapSchemaPermission permission, final String name) {
        return getSchemaDefinition().lookupDataSource(name);
    }

    public Date getNullableLastRefreshTime() {
        return new Date(lastRefreshTime);
    }

    public Date getNullableLastDataUpdatedTime() {
        return new Date(lastDataUpdateTime);
    }

    public OlapSchemaDataUpdate getLastDataUpdate() {
        return new OlapSchemaDataUpdate(lastRefreshTime, lastDataUpdateTime);
    }

    @Override
    public String toString() {
        return getName();
    }
}
