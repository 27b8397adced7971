package rallemex.iccube.ux.builder.service;

import com.google.common.cache.CacheBuilder;

import rallemex.iccube.olap.component.schemas.OlapSchemaFactoryInfo;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderSchema;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * The cache guts
 */
class UxBuilderSchemaCacheGuts
{
    /**
     * The (unmarshalled) schemas
     */
    private final Map<String, UxBuilderSchema> unmarshalledSchemasByName;

    /**
     * The tenant information
     */
    private final String tenantInfo;

    /**
     * Ctor
     *
     * @param tenantInfo (NotNull) The tenant information
     */
    UxBuilderSchemaCacheGuts(String tenantInfo) {
        // Soft values let the garbage collector evict schemas under memory pressure, so a get may
        // miss even after an add; the map view is thread-safe.
        this.unmarshalledSchemasByName = CacheBuilder.newBuilder()
            .softValues()
            .<String, UxBuilderSchema>build()
            .asMap();
        this.tenantInfo = tenantInfo;
    }

    /**
     * Return stats
     *
     * @return (NotNull) The stats
     */
    UxBuilderSchemaCacheStats stats() {
        List<UxBuilderSchemaCacheStats.Prop> props = new ArrayList<>();

        // Keys are copied first so sorting and formatting do not iterate the live concurrent map.
        List<String> defNames = new ArrayList<>(unmarshalledSchemasByName.keySet());
        defNames.sort(String::compareToIgnoreCase);

        props.add(
            new UxBuilderSchemaCacheStats.Prop(
                "schema definitions count",
                String.valueOf(defNames.size())
            )
        );

        // The list entry is added only when at least one definition is cached; the count entry is
        // always present.
        if (defNames.size() > 0) {
            StringBuilder sb = new StringBuilder();
            int count = 1;
            for (String entry : defNames) {
                // Rows are numbered from 1 with the number left-aligned in 4 characters, e.g. "1
                // : Sales".
                sb.append(
                    String.format("%-4s : %s \n", count++, entry)
                );
            }

            props.add(
                new UxBuilderSchemaCacheStats.Prop(
                    "schema definitions",
                    sb.toString()
                )
            );
        }

        return new UxBuilderSchemaCacheStats(
            props
        );
    }

    /**
     * Gets a schema
     *
     * @param repository (NotNull) The (connected) mother repository
     * @param schemaId   (NotNull) The schema id
     * @return (Null-able) The cached definition
     */
    @Nullable
    UxBuilderSchema getSchema(UxBuilderSchemaRepository repository, UxSchemaId schemaId) {
        // A name, when present, takes precedence and the file path is ignored, even if the name is
        // not cached.
        if (schemaId.schemaName != null) {
            return unmarshalledSchemasByName.get(schemaId.schemaName);
        }

        // Lookup by file is a linear scan comparing real files, so different path spellings of one
        // file still match.
        if (schemaId.schemaFile != null && !unmarshalledSchemasByName.isEmpty()) {
            File file = UxBuilderSchemaRepositoryHelper.createBuilderFile(
                repository.getVfs(),
                repository.getBuilderDirectory(),
                schemaId.schemaFile
            );

            for (Map.Entry<String, UxBuilderSchema> entry : unmarshalledSchemasByName.entrySet()) {
                try {
                    // Entries with no XML file, or whose file cannot be compared, such as a file
                    // that no longer exists, are skipped.
                    File xml = entry.getValue().getFactory().getXmlFile();
                    if (xml != null &&
                        Files.isSameFile(
                            xml.toPath(),
                            file.toPath()
                        )
                    ) {
                        return entry.getValue();
                    }
                } catch (IOException ignored) {
                    // we continue
                }
            }
        }

        return null;
    }

    /**
     * Adds a schema
     *
     * @param schema (NotNull) The unmarshalled definition
     */
    void addSchema(UxBuilderSchema schema) {
        OlapSchemaFactoryInfo info = schema.getInfo();

        // An existing entry under the same name is overwritten; the warning only records the
        // re-index.
        UxBuilderSchema existing = unmarshalledSchemasByName.get(schema.getName());
        if (existing != null) {
            OlapLoggers.UX_REQUEST_BUILDER.warn(
                "[ux.builder]" + tenantInfo + " re-indexing schema definition [" + schema.getName() + "] with file [ " + info.getFile() + " ]"
            );
        }

        // index it by name
        unmarshalledSchemasByName.put(
            schema.getName(),
            schema
        );
    }

    /**
     * Remove a schema definition (from cache)
     *
     * @param schemaName (Null-able) The delete name (if any)
     */
    void removeSchemaDefinition(@Nullable String schemaName) {
        // A null name is a no-op.
        if (schemaName != null) {
            unmarshalledSchemasByName.remove(schemaName);
        }
    }

    /**
     * On create processing
     *
     * @param createdSchema (NotNull) The created schema
     */
    void onSchemaCreated(UxBuilderSchema createdSchema) {
        addSchema(createdSchema);
    }

    /**
     * On upload processing
     *
     * @param uploadedSchema (NotNull) The uploaded schema
     */
    void onSchemaUploaded(UxBuilderSchema uploadedSchema) {
        addSchema(uploadedSchema);
    }

    /**
     * On restore processing
     *
     * @param restoredSchema (NotNull) The restored schema
     */
    void onSchemaRestored(UxBuilderSchema restoredSchema) {
        addSchema(restoredSchema);
    }

    /**
     * On XML edit processing
     *
     * @param editedSchema (NotNull) The edited schema
     */
    void onSchemaXmlEdited(UxBuilderSchema editedSchema) {
        addSchema(editedSchema);
    }

    /**
     * On duplicate processing
     *
     * @param duplicatedSchema (NotNull) The new schema
     */
    void onSchemaDuplicated(UxBuilderSchema duplicatedSchema) {
        addSchema(duplicatedSchema);
    }

    /**
     * On save processing
     *
     * @param repository (NotNull) The mother repository
     * @param schema     (NotNull) The schema to save on disk
     * @param onError    (If cannot be saved => we remove the old entry)
     */
    void onSchemaSaved(
        UxBuilderSchemaRepository repository,
        UxBuilderSchema schema,
        boolean onError
    ) {
        // On a failed save the entry is dropped by name so a stale definition is not served.
        if (onError) {
            OlapSchemaFactoryInfo info = schema.getInfo();
            // we remove from the cache
            onSchemaDeleted(
                repository,
                new UxSchemaId(
                    info.getName(),
                    null
                )
            );
        } else {
            // we do have a success
            addSchema(schema);
        }
    }

    /**
     * On delete processing
     *
     * @param repository (NotNull) The mother repository
     * @param schemaId   (NotNull) The schema id
     */
    void onSchemaDeleted(UxBuilderSchemaRepository repository, UxSchemaId schemaId) {
        // removing cached definitionS
        if (schemaId.schemaName != null) {
            // Removal by name returns at once, without also matching by file.
            unmarshalledSchemasByName.remove(schemaId.schemaName);
            return;
        }

        if (schemaId.schemaFile != null && !unmarshalledSchemasByName.isEmpty()) {
            File file = UxBuilderSchemaRepositoryHelper.createBuilderFile(
                repository.getVfs(),
                repository.getBuilderDirectory(),
                schemaId.schemaFile
            );
            // Names are collected first and removed afterwards, so every entry with the same file
            // is removed, not only the first.
            List<String> toDelete = new ArrayList<>();
            for (Map.Entry<String, UxBuilderSchema> entry : unmarshalledSchemasByName.entrySet()) {
                try {
                    File xml = entry.getValue().getFactory().getXmlFile();
                    if (xml != null &&
                        Files.isSameFile(
                            xml.toPath(),
                            file.toPath()
                        )
                    ) {
                        toDelete.add(entry.getKey());
                    }
                } catch (IOException ignored) {
                    // we continue
                }
            }

            for (String name : toDelete) {
                unmarshalledSchemasByName.remove(name);
            }
        }
    }
}
