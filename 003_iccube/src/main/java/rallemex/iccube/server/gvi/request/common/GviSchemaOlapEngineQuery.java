/*
 * A query bound to one schema name, fixed at construction. It resolves schemas and cubes through
 * the engine component held by the request context, and passes the context to each engine call. By
 * default it reports no schema write. A missing schema either raises a not-found error or yields
 * null, depending on which method is called. Cube lists are reordered so that one base cube comes
 * first.
 */
package rallemex.iccube.server.gvi.request.common;

import rallemex.iccube.authorization.permissions.applications.OlapRoleApplicationPermissions;
import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.olap.component.OlapMissingSchemaException;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.component.naming.OlapNameContext;
import rallemex.iccube.olap.cube.OlapCube;
import rallemex.iccube.olap.entity.permissions.IOlapSchemasPermission;
import rallemex.iccube.olap.schema.OlapSchema;
import rallemex.iccube.olap.schema.OlapSchemaInfo;
import rallemex.iccube.request.task.IcCubeSchemaAccessLockMode;
import rallemex.iccube.server.gvi.request.common.errors.GviSchemaNotFoundException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.Nullable;

public abstract class GviSchemaOlapEngineQuery extends GviOlapEngineQuery {

	private final String schema;

	protected GviSchemaOlapEngineQuery(String uuid, String schema) {
		super(uuid);
		this.schema = schema;
	}

	@Override
	@Nullable
	public String getSchema() {
		return schema;
	}

	@Override
	public boolean isSchemaWrite() {
		return false;
	}

	/**
	 * Pulls the locale, name context, application permissions and schema permissions out of the
	 * context. It hands them, together with the context itself, to the engine's lookup.
	 */
	public List<OlapSchemaInfo> getAuthorizedSchemaInfos(OlapEngineRequestContext olapEngineRequestContext) {
		OlapEngineComponent olapEngine = olapEngineRequestContext.getOlapEngineComponent();
		OlapNameContext nameContext = olapEngineRequestContext.getNameContext();
		Locale locale = olapEngineRequestContext.getLocale();
		OlapRoleApplicationPermissions applicationPermissions = olapEngineRequestContext.getApplicationPermissions();
		IOlapSchemasPermission schemasPermissions = olapEngineRequestContext.getSchemasPermissions();

		return olapEngine.getAuthorizedSchemaInfos(locale, nameContext, olapEngineRequestContext, applicationPermissions,
		    schemasPermissions);
	}

	/**
	 * Does the same lookup as getLoadedSchema, but turns a null result into a
	 * GviSchemaNotFoundException carrying the schema name, so callers never receive null.
	 */
	public OlapSchema getExistingLoadedSchema(OlapEngineRequestContext olapEngineRequestContext,
	    IcCubeSchemaAccessLockMode mode) throws GviSchemaNotFoundException {
		OlapEngineComponent olapEngine = olapEngineRequestContext.getOlapEngineComponent();
		OlapSchema loadedSchema = olapEngine.getAuthorizedSchema(olapEngineRequestContext, mode, schema);
		if (loadedSchema == null) {
			throw new GviSchemaNotFoundException(schema);
		}
		return loadedSchema;
	}

	@Nullable
	public OlapSchema getLoadedSchema(OlapEngineRequestContext olapEngineRequestContext,
	    IcCubeSchemaAccessLockMode mode) {
		OlapEngineComponent olapEngine = olapEngineRequestContext.getOlapEngineComponent();
		OlapSchema loadedSchema = olapEngine.getAuthorizedSchema(olapEngineRequestContext, mode, schema);
		return loadedSchema;
	}

	@Nullable
	protected OlapCube getLoadedCube(OlapEngineRequestContext olapEngineRequestContext,
	    IcCubeSchemaAccessLockMode mode,
	    @Nullable String cubeName)
		  throws OlapMissingSchemaException {
		OlapEngineComponent olapEngine = olapEngineRequestContext.getOlapEngineComponent();
		return olapEngine.getAuthorizedCube(olapEngineRequestContext, mode, schema, cubeName);
	}

	/**
	 * Delegates to the static overload, using this query's schema name.
	 */
	@Nullable
	public List<OlapCube> getLoadedCubes(OlapEngineRequestContext olapEngineRequestContext,
	    IcCubeSchemaAccessLockMode mode)
		  throws OlapMissingSchemaException {
		return getLoadedCubes(olapEngineRequestContext, mode, schema);
	}

	@Nullable
	public static List<OlapCube> getLoadedCubes(OlapEngineRequestContext olapEngineRequestContext,
	    IcCubeSchemaAccessLockMode mode,
	    String schema)
		  throws OlapMissingSchemaException {
		OlapEngineComponent olapEngine = olapEngineRequestContext.getOlapEngineComponent();
		List<OlapCube> cubes = olapEngine.getAuthorizedCubes(olapEngineRequestContext, mode, schema);
		// A null list, an empty list or a single-cube list needs no reordering and is returned as
		// given.
		if (cubes == null || cubes.size() < 2) {
			return cubes;
		}
		/*
		 * move the first cube having perspectives but not being one itself to the first place
		 */
		OlapCube firstCube = null;
		// Picks the first cube that has perspectives but is not a perspective itself. For example,
		// in [P1, B, C], where P1 is a perspective and B is a base cube with perspectives, B is
		// chosen.
		for (OlapCube cube : cubes) {
			if (cube.hasPerspective() && cube.getPerspective() == null) {
				firstCube = cube;
				break;
			}
		}
		// When no cube qualifies, the engine's list is returned unchanged.
		if (firstCube == null) {
			return cubes;
		}
		// Builds a new list and leaves the engine's list untouched. For example, [P1, B, C]
		// becomes [B, P1, C], and the other cubes keep their relative order.
		List<OlapCube> cubesFixed = new ArrayList<>();
		cubesFixed.add(firstCube);
		for (OlapCube cube : cubes) {
			if (cube != firstCube) {
				cubesFixed.add(cube);
			}
		}
		return cubesFixed;
	}

}
