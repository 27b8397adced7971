package rallemex.iccube.ux.builder.service;

import rallemex.iccube.olap.component.schemas.OlapSchemaFactoryInfo;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderSchema;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.Nullable;

/**
 * The cache of unmarshalled schemas
 */
class UxBuilderSchemaCache
{
    /**
     * The repository
     */
    private final UxBuilderSchemaRepository repository;

    /**
     * The schemas cache
     */
    private final AtomicReference<UxBuilderSchemaCacheGuts> guts;

    /**
     * Ctor
     *
     * @param repository (NotNull) The repository
     */
    UxBuilderSchemaCache(UxBuilderSchemaRepository repository) {
        this.repository = repository;
        // The guts are swapped as a whole on refresh, so every access goes through guts.get() and
        // never keeps an older instance.
        this.guts = new AtomicReference<>(
            new UxBuilderSchemaCacheGuts(
                repository.getTenantInfo()
            )
        );
    }

    /**
     * Refresh
     */
    void refresh() {
        OlapLoggers.UX_REQUEST_BUILDER.info(
            "[ux.builder]" + repository.getTenantInfo() + " refresh schema def. cache started"
        );
        try {
            // Replacing the whole guts drops every cached entry at once; callers still holding the
            // old guts finish against it undisturbed.
            guts.set(
                new UxBuilderSchemaCacheGuts(
                    repository.getTenantInfo()
                )
            );
        } finally {
            // Logged in finally so the completion line appears even if building the new guts
            // throws.
            OlapLoggers.UX_REQUEST_BUILDER.info(
                "[ux.builder]" + repository.getTenantInfo() + " refresh schema def. cache completed"
            );
        }
    }

    /**
     * Remove a schema definition (from cache)
     *
     * @param schemaId (NotNull) The schema id
     */
    void removeSchemaDefinition(UxSchemaId schemaId) {
        OlapLoggers.UX_REQUEST_BUILDER.info(
            "[ux.builder]" + repository.getTenantInfo() + " removing schema def. from cache : " + schemaId.toString()
        );
        // Only the name is used; an id carrying just a file path removes nothing here, unlike
        // onSchemaDeleted which also matches by file.
        guts.get().removeSchemaDefinition(schemaId.schemaName);
    }

    /**
     * Return stats
     *
     * @return (NotNull) The stats
     */
    UxBuilderSchemaCacheStats stats() {
        return guts.get().stats();
    }

    /**
     * Gets a schema
     *
     * @param schemaId (NotNull) The schema id
     * @return (Null-able) The schema
     */
    @Nullable
    UxBuilderSchema getSchemaEx(UxSchemaId schemaId) {
        // A cache hit is not trusted as is: its revision number is checked against the one on disk
        // before it is returned.
        UxBuilderSchema schemaFromCache = guts.get().getSchema(repository, schemaId);

        try {
            // On a miss the full definition is read and cached; a null from the repository is
            // passed on as null and nothing is cached.
            if (schemaFromCache == null) {
                // not cached => read it from disk
                UxBuilderSchema schema = repository.unmarshallSchemaDefinition(schemaId);
                if (schema != null) {
                    // cache it
                    addSchema(schema);
                    return schema;
                } else {
                    return null;
                }
            }

            OlapSchemaFactoryInfo infoFromCache = schemaFromCache.getInfo();
            int revNumberFromCache = schemaFromCache.getRevNumber();

            // read the short info from disk
            File schemaFile = infoFromCache.getFile();
            // Only the short info is read here, which keeps the up-to-date check cheaper than a
            // full unmarshalling.
            OlapSchemaFactoryInfo infoFromDisk = repository.getSchemaShortInfo(schemaFile, false);
            int revNumberFromDisk = infoFromDisk.getRevNumber();

            // Revisions are compared for equality only, so a lower number on disk also counts as
            // out-of-sync and triggers a reload.
            if (revNumberFromCache == revNumberFromDisk) {
                // same revision => up-to-date
                return schemaFromCache;
            }

            // different revision => not sync => replace it in the cache
            OlapLoggers.BUILDER.warn("[builder] cached definition for [" + schemaId.schemaName + "] is out-of-sync [" +
                revNumberFromCache + "][" + revNumberFromDisk + "] => updating the cache");
            // full unmarshalling from the file
            UxBuilderSchema schema = repository.unmarshallSchemaDefinition(schemaFile);
            // The reloaded schema replaces the stale entry under its name.
            addSchema(schema);
            return schema;
        } catch (RuntimeException ex) {
            // Any runtime failure, whether reading the short info or unmarshalling, ends with null
            // rather than an exception.
            OlapLoggers.UX_REQUEST_BUILDER.error(
                "[ux.builder] could not retrieve the schema " + schemaId,
                ex
            );

            // removing it from the cache
            try {
                // The possibly stale entry is dropped so the next call reads from disk again; a
                // failure while dropping it is swallowed so null is still returned.
                guts.get().onSchemaDeleted(repository, schemaId);
            } catch (RuntimeException ignored) {
            }

            // no definition instead of a failure
            return null;
        }
    }

    /**
     * Add a schema (into the indexes)
     *
     * @param schema (NotNull) The schema
     */
    void addSchema(UxBuilderSchema schema) {
        guts.get().addSchema(schema);
    }

    /**
     * On create processing
     *
     * @param uploadedSchema (NotNull) The created schema
     */
    void onSchemaCreated(UxBuilderSchema uploadedSchema) {
        guts.get().onSchemaCreated(uploadedSchema);
    }

    /**
     * On upload processing
     *
     * @param uploadedSchema (NotNull) The uploaded schema
     */
    void onSchemaUploaded(UxBuilderSchema uploadedSchema) {
        guts.get().onSchemaUploaded(uploadedSchema);
    }

    /**
     * On restore processing
     *
     * @param restoredSchema (NotNull) The restored schema
     */
    void onSchemaRestored(UxBuilderSchema restoredSchema) {
        guts.get().onSchemaRestored(restoredSchema);
    }

    /**
     * On xml edit processing
     *
     * @param editedSchema (NotNull) The edited schema
     */
    void onSchemaXmlEdited(UxBuilderSchema editedSchema) {
        guts.get().onSchemaXmlEdited(editedSchema);
    }

    /**
     * On duplicate processing
     *
     * @param duplicatedSchema (NotNull) The duplicated schema
     */
    void onSchemaDuplicated(UxBuilderSchema duplicatedSchema) {
        guts.get().onSchemaDuplicated(duplicatedSchema);
    }

    /**
     * On save processing
     *
     * @param schema  (NotNull) The schema to save on disk
     * @param onError (If cannot be saved => we remove the old entry)
     */
    void onSchemaSaved(UxBuilderSchema schema, boolean onError) {
        guts.get().onSchemaSaved(repository, schema, onError);
    }

    /**
     * On delete processing
     *
     * @param schemaId (NotNull) The schema id
     */
    void onSchemaDeleted(UxSchemaId schemaId) {
        guts.get().onSchemaDeleted(repository, schemaId);
    }
}
