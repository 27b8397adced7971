/*
 * Identifies a measure by a UUID plus a three-part path of cube name, measure group name and
 * measure name, read back by position as parts 0, 1 and 2. The path is built either from builder
 * model definitions or from a URL parameter. Only the definition-based factory also links the name
 * to its measure group's unique name.
 */
package rallemex.iccube.ux.builder.model;

import rallemex.iccube.builder.model.def.IOlapBuilderBaseFactsDef;
import rallemex.iccube.builder.model.def.IOlapBuilderCubeDef;
import rallemex.iccube.builder.model.def.IOlapBuilderMeasureDef;
import rallemex.iccube.ux.common.query.UxQueryParserException;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxBuilderMeasureUniqueName extends UxBuilderUniqueName {

    /**
     * Set only by the definition-based factory. It stays null for names parsed from a URL, so
     * callers of getMeasureGroupUniqueName must handle null.
     */
    @Nullable
    private final UxBuilderMeasureGroupUniqueName measureGroupUniqueName;

    protected UxBuilderMeasureUniqueName(String uuid, List<String> parts) {
        super(uuid, parts);
        measureGroupUniqueName = null;
    }

    protected UxBuilderMeasureUniqueName(UxBuilderMeasureGroupUniqueName measureGroupUniqueName, String uuid,
            List<String> parts) {
        super(uuid, parts);
        this.measureGroupUniqueName = measureGroupUniqueName;
    }

    /**
     * The parts are ordered to match the part indexes used by the getters below. For example, cube
     * "Sales", group "Facts" and measure "Amount" give the parts [Sales, Facts, Amount], with the
     * measure's own UUID.
     */
    public static UxBuilderMeasureUniqueName create(IOlapBuilderCubeDef cube, IOlapBuilderBaseFactsDef measureGroup,
            IOlapBuilderMeasureDef measure) {

        return new UxBuilderMeasureUniqueName(
                UxBuilderMeasureGroupUniqueName.create(cube, measureGroup),
                measure.getUUID(),

                Arrays.asList(
                        cube.getName(),
                        measureGroup.getMeasureGroupName(),
                        measure.getName()));
    }

    /**
     * The UUID and the parts both come from the same param and value, and parse failures surface
     * as UxQueryParserException. No measure group link is derived, so getMeasureGroupUniqueName
     * returns null for these.
     */
    public static UxBuilderMeasureUniqueName createFromUrlParam(String param, String value)
            throws UxQueryParserException {

        String uuid = createUuidFromUrlParam(param, value);
        List<String> parts = createPartsFromUrlParam(param, value);

        return new UxBuilderMeasureUniqueName(uuid, parts);
    }

    private String getCubeName() {
        return getPart(0);
    }

    private String getMeasureGroupName() {
        return getPart(1);
    }

    /**
     * Returns the third part, at index 2.
     */
    public String getMeasureName() {
        return getPart(2);
    }

    @Nullable
    public UxBuilderMeasureGroupUniqueName getMeasureGroupUniqueName() {
        return measureGroupUniqueName;
    }
}
