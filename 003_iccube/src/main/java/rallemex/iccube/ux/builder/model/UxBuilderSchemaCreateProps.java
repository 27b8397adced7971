/*
 * Carries the name, description and group given when a schema is created, and copies them onto a
 * schema definition through update. The CdProperty constants name these three fields.
 */
package rallemex.iccube.ux.builder.model;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.iccube.builder.model.impl.OlapBuilderSchema;

import org.jetbrains.annotations.Nullable;

public class UxBuilderSchemaCreateProps {

    public static final CdProperty NAME = new CdReadWriteProperty(UxBuilderSchemaCreateProps.class, "name");
    public static final CdProperty DESCRIPTION = new CdReadWriteProperty(UxBuilderSchemaCreateProps.class,
            "description");
    public static final CdProperty GROUP = new CdReadWriteProperty(UxBuilderSchemaCreateProps.class, "group");

    private String name;

    @Nullable
    private String description;

    @Nullable
    private String group;

    /**
     * Values are passed through unchanged, so a null description or group reaches the definition
     * as null.
     */
    public void update(OlapBuilderSchema definition) {
        definition.name_(name);
        definition.description_(description);
        definition.group_(group);
    }
}
