/*
 * Answers a builder request for the definition of an enum type, named by its simple class name.
 * UxBuilderTypeDefQueryMeta builds the query from the request's type parameter. On execution, a
 * null or blank name, or one missing from MAPPING, gives a BUILDER_TYPE_NOT_FOUND error reply.
 * Otherwise the enum class is turned into a field type through the context's UxBabylonService and
 * returned inside a UxBuilderTypeDef action result.
 */
package rallemex.iccube.ux.builder.queries.type;

import rallemex.common.exception.CdError;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.builder.type.OlapBuilderInputType;
import rallemex.iccube.enums.OlapAggregationType;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.UxActionResult;
import rallemex.iccube.ux.builder.UxBuilderQuery;
import rallemex.iccube.ux.common.field.UxFieldType;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class UxBuilderTypeDefQuery extends UxBuilderQuery {

	/**
	 * Keys are simple class names such as "OlapAggregationType". HashMap lookups are exact and
	 * case-sensitive, so "olapaggregationtype" is not found.
	 */
	static final Map<String, Class<? extends Enum>> MAPPING = new HashMap<>();

	@Nullable
	private final String type;

	static {
		MAPPING.put(OlapAggregationType.class.getSimpleName(), OlapAggregationType.class);
		MAPPING.put(OlapBuilderInputType.class.getSimpleName(), OlapBuilderInputType.class);
	}

	public UxBuilderTypeDefQuery(UxQueryMeta meta, OlapRequestId requestId, @Nullable String type) {
		super(meta, requestId);
		this.type = type;
	}

	@Override
	protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) {
		if (CdStringUtils.isNullOrBlank(type)) {
			return UxReply.error(queryContext, CdError.create(UxErrorCode.BUILDER_TYPE_NOT_FOUND, new Serializable[]{"<null>"}));
		}

		// A non-blank name that was never registered falls through to the error below, which
		// echoes the requested name.
		Class<? extends Enum> eType = MAPPING.get(type);
		if (eType == null) {
			return UxReply.error(queryContext, CdError.create(UxErrorCode.BUILDER_TYPE_NOT_FOUND, new Serializable[]{type}));
		}

		UxBabylonService babylon = queryContext.getUxBabylonService();

		// This local shadows the field, so from here on type means the built field type and not
		// the requested name.
		UxFieldType type = UxFieldTypes.ENUM(babylon, eType);
		UxActionResult result = new UxBuilderTypeDef(type);
		return UxReply.actionSuccess(result);
	}

}
