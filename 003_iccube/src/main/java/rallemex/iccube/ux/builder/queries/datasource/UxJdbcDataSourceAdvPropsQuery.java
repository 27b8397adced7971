/*
 * Lists two sets of JDBC connection properties for one driver: those the user wrote as properties
 * text, and those the driver reports for a URL. The user text is parsed by java.util.Properties,
 * so its key=value lines, comments and escapes follow that format; for example "ssl=true" on one
 * line and "user=bob" on the next give two entries. Both lists go into a single UxProperties
 * reply, and no schema is read or locked.
 */
package rallemex.iccube.ux.builder.queries.datasource;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.builder.datasource.jdbc.OlapBuilderDriverType;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxBuilderQuery;
import rallemex.iccube.ux.builder.common.UxProperties;
import rallemex.iccube.ux.builder.common.UxProperty;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

import java.io.IOException;
import java.io.StringReader;
import java.sql.DriverPropertyInfo;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.jetbrains.annotations.Nullable;

public class UxJdbcDataSourceAdvPropsQuery extends UxBuilderQuery {
	private final OlapBuilderDriverType driver;
	private @Nullable String url;
	private final @Nullable String props;

	public UxJdbcDataSourceAdvPropsQuery(UxQueryMeta meta,
										 OlapRequestId requestId,
										 OlapBuilderDriverType driver,
										 @Nullable String url,
										 @Nullable String props) {
		super(meta, requestId);

		this.driver = driver;
		this.url = url;
		this.props = props;
	}

	@Override
	protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
		List<UxProperty> uProps = new ArrayList<>();

		try {
			Properties userDefinedProps = new Properties();
			// Null or blank text is not parsed, so the user list stays empty.
			if (CdStringUtils.isNotNullAndNotBlank(props)) {
				userDefinedProps.load(new StringReader(props));
			}
			// Properties is a hash table, so entries come out in hash order, not in the order they
			// were written.
			for (Map.Entry<Object, Object> entry : userDefinedProps.entrySet()) {
				String name = (String) entry.getKey();
				String value = (String) entry.getValue();
				uProps.add(new UxProperty(name, value));
			}
		} catch (IOException ignored) {
		}

		List<UxProperty> dProps = new ArrayList<>();
		// The URL is passed on as received, possibly null, and each DriverPropertyInfo the driver
		// returns becomes one UxProperty.
		List<DriverPropertyInfo> driverPropertyInfos = driver.getJdbcProperties(url);
		for (DriverPropertyInfo info : driverPropertyInfos) {
			dProps.add(new UxProperty(info));
		}

		return UxReply.actionSuccess(new UxProperties(uProps, dProps));
	}
}
