/*
 * Parses the request for a driver's advanced JDBC properties and builds the action that asks for
 * them. The driver is a required enum parameter given by its constant name, while url and props
 * are optional strings. createAction sends the driver through name(), so the parser's enum lookup
 * can read it back. Unlike the schema builder metas beside it, this meta takes no schema id.
 */
package rallemex.iccube.ux.builder.queries.datasource;

import rallemex.iccube.builder.datasource.jdbc.OlapBuilderDriverType;
import rallemex.iccube.ux.UxActionContinuationKind;
import rallemex.iccube.ux.builder.UxBuilderQueryMeta;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.field.UxField;
import rallemex.iccube.ux.common.field.UxFieldMeta;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.field.UxFieldValue;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxJdbcDataSourceAdvPropsQueryMeta extends UxBuilderQueryMeta {
	public static final UxJdbcDataSourceAdvPropsQueryMeta JdbcDataSourceAdvProps = new UxJdbcDataSourceAdvPropsQueryMeta();

	protected UxJdbcDataSourceAdvPropsQueryMeta() {
		super(UxConsoleConstants.QueryName.JdbcDataSourceAdvProps);
	}

	@Override
	public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
		// Required; read by enum constant name, which is what createAction writes.
		OlapBuilderDriverType driver = params.getExistingEnumParameter(OlapBuilderDriverType.class, "driver");
		// url and props are optional, and the query accepts either as null.
		String url = params.getStringParameter("url");
		String props = params.getStringParameter("props");

		return new UxJdbcDataSourceAdvPropsQuery(this, params.getRequestId(), driver, url, props);
	}

	/**
	 * With no driver there is nothing to query, so null comes back and callers must allow for a
	 * missing action; the url is sent even when it is null.
	 */
	public static @Nullable UxAction createAction(UxQueryContext context,
												  @Nullable OlapBuilderDriverType driver,
												  @Nullable String url) {
		if (driver == null) {
			return null;
		}

		UxBabylonService babylon = context.getUxBabylonService();
		return new UxActionBuilder(context, JdbcDataSourceAdvProps)
				.withContinuation(UxActionContinuationKind.RESULT)
				.withParams(
						new UxField(babylon, "driver", new UxFieldMeta(UxFieldTypes.STRING, false, true, true), new UxFieldValue(driver.name())),
						new UxField(babylon, "url", new UxFieldMeta(UxFieldTypes.STRING, false, false, false), new UxFieldValue(url)),
						new UxField(babylon, "props", new UxFieldMeta(UxFieldTypes.TEXT, false, false, false), new UxFieldValue()))
				.build();
	}
}
