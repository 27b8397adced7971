/*
 * Duplicates a dimension of a persistent schema inside a single write callback on the schema
 * service. The existing dimension is looked up under the lock, copied through the engine's builder
 * meta-information repository, given a fresh id and a free name, inserted and then saved with a
 * message naming the source. The reply either carries a navigation continuation to the new
 * dimension's use case or none, depending on the info marker.
 */
package rallemex.iccube.ux.builder.queries.dimension;

import rallemex.common.exception.CdError;
import rallemex.iccube.builder.OlapBuilderMetaInformationRepository;
import rallemex.iccube.builder.model.def.IOlapBuilderDimensionDef;
import rallemex.iccube.builder.model.def.IOlapBuilderHierarchyDef;
import rallemex.iccube.builder.model.def.IOlapBuilderHierarchyLevelDef;
import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.UxActionContinuationKind;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderDimensionUniqueName;
import rallemex.iccube.ux.builder.model.UxBuilderSchema;
import rallemex.iccube.ux.builder.model.UxBuilderSchemaLock;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.action.UxActionContinuation;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxReply;

import jakarta.xml.bind.JAXBException;

import java.io.IOException;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxDuplicateDimensionQuery extends UxSchemaBuilderQuery {

	/**
	 * Optional marker from the request; only the value "table" suppresses navigation after
	 * success.
	 */
	@Nullable
	private final String info;
	/**
	 * Unique name of the dimension to copy, resolved with getExistingDimension.
	 */
	private final UxBuilderDimensionUniqueName dimensionName;
	/**
	 * Requested name for the copy; setupDuplicatedDimension may append a numeric suffix to it.
	 */
	private final String newDimensionName;

	public UxDuplicateDimensionQuery(UxQueryMeta meta, OlapRequestId requestId, @Nullable String info, UxSchemaId schemaId, final UxBuilderDimensionUniqueName dimensionName, final String newDimensionName) {
		super(meta, requestId, schemaId);
		this.info = info;
		this.dimensionName = dimensionName;
		this.newDimensionName = newDimensionName;
	}

	@Override
	protected UxReply executeQueryForPersistentSchema(final UxQueryContext queryContext) throws UxBuilderSchemaServiceException {

		final UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
		return service.writeSchema(schemaId, -1, (lock, schema) -> {

			final IOlapBuilderDimensionDef dimension = schema.getExistingDimension(lock, dimensionName);

			final IOlapBuilderDimensionDef duplicatedDimension;
			try {
				final OlapEngineComponent engine = queryContext.getOlapEngineComponent();
				final OlapBuilderMetaInformationRepository metaInformation = engine.getBuilderMetaInformationRepository();
				duplicatedDimension = UxBuilderSchemaService.duplicateDefinition(metaInformation, dimension);

				// Runs before insertDimension, so the free-name search checks the schema without
				// the copy in it.
				setupDuplicatedDimension(lock, schema, dimension, duplicatedDimension);

				schema.insertDimension(lock, duplicatedDimension);

			} catch (final JAXBException | IOException ex) {
				// On a serialization or IO failure the error is logged and returned as a reply,
				// and the callback ends before saveSchemaDef is reached.
				OlapLoggers.UX_REQUEST.error("[UX] duplicate dimension [" + dimensionName.asString() + "] error", ex);
				return UxReply.error(queryContext, CdError.create(UxErrorCode.BUILDER_DIMENSION_DUPLICATE, dimensionName.asString(), ex.getMessage()));
			}

			// Persists the change under the same lock, recording the user and a message with the
			// source dimension's unique name.
			service.saveSchemaDef(queryContext.getUserName(), lock, schema, "duplicate dimension: " + dimensionName.asString());

			UxActionContinuation continuation = null;
			// A null info also navigates, because the constant-first equals returns false for
			// null.
			if (!"table".equals(info)) {
				// Navigation targets the copy's own use case, built from its unique name, with no
				// previous name and the copy's hierarchy-creation flag.
				continuation = new UxActionContinuation(
						UxActionContinuationKind.NAVIGATE,
						UxDimensionQueryMeta.createUseCase(queryContext, schemaId, null, UxBuilderDimensionUniqueName.create(duplicatedDimension), duplicatedDimension.withCreateHierarchy())
				);
			}
			return UxReply.actionSuccess(continuation);
		});
	}

	private void setupDuplicatedDimension(final UxBuilderSchemaLock lock, final UxBuilderSchema schema, final IOlapBuilderDimensionDef dimension, final IOlapBuilderDimensionDef duplicatedDimension) {
		// The copy gets a new id before any name is chosen.
		duplicatedDimension.resetId();
		String duplicatedDimensionName = newDimensionName;
		int count = 1;
		// Suffixes are appended to the requested name, not to the previous attempt: "Sales" taken
		// gives "Sales 1", and if that is taken too, "Sales 2".
		while (schema.hasDimension(lock, duplicatedDimensionName)) {
			duplicatedDimensionName = newDimensionName + " " + count;
			count++;
		}

		duplicatedDimension.setName(duplicatedDimensionName);

		// The local is the source definition's plain name and shadows the dimensionName field,
		// which holds the unique name.
		final String dimensionName = dimension.getName();
		final List<IOlapBuilderHierarchyDef> hierarchies = duplicatedDimension.getHierarchies();
		for (final IOlapBuilderHierarchyDef hierarchy : hierarchies) {
			// String.replace substitutes every literal occurrence: with source "Time" and copy
			// "Time 1", hierarchy "Time Fiscal" becomes "Time 1 Fiscal", while a name without
			// "Time" stays unchanged.
			hierarchy.setName(hierarchy.getName().replace(dimensionName, duplicatedDimensionName));

			for (final IOlapBuilderHierarchyLevelDef level : hierarchy.getLevels()) {
				// Levels get the same substitution, so level names that contain the dimension name
				// follow the copy.
				level.setName(level.getName().replace(dimensionName, duplicatedDimensionName));
			}
		}
	}
}
