/*
 * Guards deletions in the schema builder. Deleting a data source, table or view fails with a
 * schema constraint error when something still refers to the tabular data's id. onTabularDataUsage
 * is the shared walk: it reports each (table id, user) pair found in localization, colors,
 * dimensions, measure groups, views and bridges to a callback. The deletion check throws from that
 * callback on the first match, which ends the walk. Dimension deletion works differently: it drops
 * the dimension's links from fact-based measure groups instead of failing. Every method passes the
 * caller's schema lock on to the schema accessors.
 */
package rallemex.iccube.ux.builder.model;

import rallemex.common.exception.CdError;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.builder.datasource.facts.OlapBuilderBaseFacts;
import rallemex.iccube.builder.model.def.IOlapBuilderColorsDef;
import rallemex.iccube.builder.model.def.IOlapBuilderDataSource;
import rallemex.iccube.builder.model.def.IOlapBuilderDataTableDef;
import rallemex.iccube.builder.model.def.IOlapBuilderDataViewDef;
import rallemex.iccube.builder.model.def.IOlapBuilderDimensionDef;
import rallemex.iccube.builder.model.def.IOlapBuilderLocalizationDef;
import rallemex.iccube.builder.model.def.IOlapBuilderTabularDataDef;
import rallemex.iccube.builder.model.impl.dimension.OlapBuilderTabularDataBasedDimension;
import rallemex.iccube.builder.model.impl.dimension.OlapBuilderTimeWizardDimension;
import rallemex.iccube.builder.model.impl.table.OlapBuilderBaseDataTable;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.reply.UxErrorCode;

import java.io.Serializable;
import java.util.List;

/**
 * Static helpers only; the private constructor blocks instantiation.
 */
public abstract class UxBuilderSchemaConstraintHelper {

    private UxBuilderSchemaConstraintHelper() {
    }

    public static void onDataSourceDeletion(UxBuilderSchemaLock lock, UxBuilderSchema schema,
            IOlapBuilderDataSource dataSource) throws UxBuilderSchemaServiceException {

        // Tables are checked in list order. The first table still in use throws, and the later
        // tables are not checked. A null or empty table list passes without any check.
        List<OlapBuilderBaseDataTable> dataTables = dataSource.getTables();

        if (dataTables != null && !dataTables.isEmpty()) {
            //CHECKSTYLE:OFF
            for (OlapBuilderBaseDataTable dataTable : dataTables) {
                onTableDeletion(lock, schema, (IOlapBuilderDataTableDef) dataTable);
            }
            //CHECKSTYLE:ON
        }
    }

    public static void onTableDeletion(UxBuilderSchemaLock lock, UxBuilderSchema schema, IOlapBuilderDataTableDef table)
            throws UxBuilderSchemaServiceException {

        onTabularDataDeletion(lock, schema, table);
    }

    public static void onViewDeletion(UxBuilderSchemaLock lock, UxBuilderSchema schema, IOlapBuilderDataViewDef view)
            throws UxBuilderSchemaServiceException {

        onTabularDataDeletion(lock, schema, view);
    }

    public static void onTabularDataDeletion(UxBuilderSchemaLock lock, UxBuilderSchema schema,
            IOlapBuilderTabularDataDef data) throws UxBuilderSchemaServiceException {

        // The callback compares with data.getId().equals(uuid), so a user whose table id is null
        // never matches. Localization and colors are reported without a name through the shorter
        // EX error. Every other user adds its own name as a fourth argument.
        onTabularDataUsage(lock, schema, (uuid, entity) -> {
            if (data.getId().equals(uuid)) {
                if (entity instanceof IOlapBuilderLocalizationDef
                        || entity instanceof IOlapBuilderColorsDef) {
                    onConstraintErrorEx(tableOrView(data), data.getName(), entity.getUsedByTag().name());

                } else {
                    onConstraintError(tableOrView(data), data.getName(), entity.getUsedByTag().name(),
                            entity.getName());
                }
            }
        });
    }

    /**
     * Anything that is not a data table is reported as "view".
     */
    private static String tableOrView(IOlapBuilderTabularDataDef data) {
        return (data instanceof IOlapBuilderDataTableDef) ? "table" : "view";
    }

    /**
     * Always throws; it never returns normally.
     */
    private static void onConstraintError(String type, String name, String usedByType, String usedByName)
            throws UxBuilderSchemaServiceException {
        throw new UxBuilderSchemaServiceException(
                CdError.create(UxErrorCode.SCHEMA_CONSTRAINT_ERROR,
                        new Serializable[]{ type, name, usedByType, usedByName }));
    }

    private static void onConstraintErrorEx(String type, String name, String usedByType)
            throws UxBuilderSchemaServiceException {
        throw new UxBuilderSchemaServiceException(
                CdError.create(UxErrorCode.SCHEMA_CONSTRAINT_ERROR_EX,
                        new Serializable[]{ type, name, usedByType }));
    }

    /**
     * Never fails. Every OlapBuilderBaseFacts measure group drops its link to the dimension, and
     * other measure group kinds are left untouched.
     */
    public static void onDimensionDeletion(UxBuilderSchemaLock lock, UxBuilderSchema schema,
            IOlapBuilderDimensionDef dimension) {

        schema.forEachMeasureGroups(lock, facts -> {
            if (facts.measureGroup instanceof OlapBuilderBaseFacts) {
                ((OlapBuilderBaseFacts) facts.measureGroup).removeLink(dimension);
            }
        });
    }

    /**
     * Reports users in a fixed order: localization, colors, dimensions, measure groups, views,
     * bridges. Localization and colors are reported even when their table id is null or blank, so
     * the callback must cope with such ids.
     */
    public static void onTabularDataUsage(UxBuilderSchemaLock lock, UxBuilderSchema schema, UxBuilderTableUsedBy cb)
            throws UxBuilderSchemaServiceException {

        // localization, colors
        {
            IOlapBuilderLocalizationDef localization = schema.getLocalization(lock);
            cb.onUsedBy(localization.getDataTableId(), localization);

            IOlapBuilderColorsDef colors = schema.getColors(lock);
            cb.onUsedBy(colors.getDataTableId(), colors);
        }

        // dimensions
        schema.forEachDimension(lock, dim -> {
            // Only tabular-data dimensions and time wizard dimensions are reported. A time wizard
            // dimension is reported only when its table id is not blank, and other dimension kinds
            // are skipped.
            if (dim instanceof OlapBuilderTabularDataBasedDimension) {
                cb.onUsedBy(dim.getDataTableId(), dim);

            } else if (dim instanceof OlapBuilderTimeWizardDimension wizardDimension) {
                String dataTableId = wizardDimension.getDataTableId();

                if (CdStringUtils.isNotNullAndNotBlank(dataTableId)) {
                    cb.onUsedBy(dataTableId, dim);
                }
            }
        });

        // measure groups
        schema.forEachMeasureGroups(lock, facts -> {
            // This walk writes to the model: each fact-based measure group has its cube set from
            // the iteration entry before it is reported. Other measure group kinds are not
            // reported.
            if (facts.measureGroup instanceof OlapBuilderBaseFacts) {
                ((OlapBuilderBaseFacts) facts.measureGroup).setCube(facts.cube);
                cb.onUsedBy(facts.measureGroup.getDataTableId(), facts.measureGroup);
            }
        });

        // views
        schema.forEachView(lock, view -> {
            // A view is reported once for each internal tabular data id, so the callback may see
            // the same view several times.
            List<String> internalTabularDataIds = view.getInternalTabularDataIds();

            // CHECKSTYLE:OFF
            for (String id : internalTabularDataIds) {
                cb.onUsedBy(id, view);
            }
            // CHECKSTYLE:ON
        });

        // bridges
        schema.forEachBridge(lock, bridge -> {
            // A bridge is reported once for each table id it lists.
            List<String> tableIds = bridge.getTableIds();

            // CHECKSTYLE:OFF
            for (String tableId : tableIds) {
                cb.onUsedBy(tableId, bridge);
            }
            // CHECKSTYLE:ON
        });
    }
}
