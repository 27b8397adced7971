/*
 * Request context for a GVI request. On construction it derives a Java locale from the request's
 * locale parameter, applies the query's MDX settings to the engine context and creates the reply.
 * It also holds the MDX compilation stored during scheduling setup, which is null for non-MDX
 * queries.
 */
package rallemex.iccube.server.request.request.gvi;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.gwt.server.common.converters.UiModelConverterHelper;
import rallemex.iccube.olap.component.mdx.ICompilationInfo;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.server.context.IcCubeServerSessionContext;
import rallemex.iccube.server.request.request.common.IcCubeServerRequestContext;

import jakarta.servlet.http.HttpServletResponse;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;

/**
 * A [GVI] request context.
 *
 */
public class IcCubeGviServerRequestContext extends
		IcCubeServerRequestContext<IcCubeGviServerRequest, IcCubeGviServerRequestReply> {

	// reply
	private final IcCubeGviServerRequestReply reply;
	// MDX compiled statements
	@Nullable
	private ICompilationInfo mdxCompilationInfo;

	/**
	 * The locale is computed through a static helper because it must be passed to super.
	 * setupMdxRequestProperties uses olapEngineRequestContext from the superclass, so it can only
	 * run after super returns.
	 */
	public IcCubeGviServerRequestContext(IcCubeServerSessionContext sessionContext, IcCubeGviServerRequest request) {
		super(sessionContext, request, extractLocale(request));

		// setup
		request.setupMdxRequestProperties(olapEngineRequestContext);

		reply = new IcCubeGviServerRequestReply(request);
	}

	/**
	 * The name is tried as given, then with hyphens turned into underscores, so fr-BE is retried
	 * as fr_BE. If both attempts throw, a warning is logged and null is returned, so a bad locale
	 * never fails the request.
	 */
	@Nullable
	private static Locale extractLocale(IcCubeGviServerRequest request) {
		String localeName = request.getLocale();
		if (CdStringUtils.isNullOrBlank(localeName)) {
			return null;
		}
		try {
			Locale locale = UiModelConverterHelper.createJavaLocale(localeName);
			return locale;
		} catch (RuntimeException ex) {
			// try with underscore
			try {
				String localeNameEx = localeName.replace("-", "_");
				Locale localeEx = UiModelConverterHelper.createJavaLocale(localeNameEx);
				return localeEx;
			} catch (RuntimeException e) {
				OlapLoggers.GVI_REQUEST.warn("[GVI] invalid locale name [" + localeName + "]");
				return null;
			}
		}
	}

	public HttpServletResponse getHttpResponse() {
		return request.getHttpResponse();
	}

	@Override
	public IcCubeGviServerRequestReply getRequestReply() {
		return reply;
	}

	@Nullable
	public ICompilationInfo getMdxCompilationInfo() {
		return mdxCompilationInfo;
	}

	public void setMdxCompilationInfo(ICompilationInfo compilationInfo) {
		this.mdxCompilationInfo = compilationInfo;
	}

	@Nullable
	public String getRequestScope() {
		return request.getRequestScope();
	}
}
