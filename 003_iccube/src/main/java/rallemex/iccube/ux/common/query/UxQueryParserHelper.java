/*
 * Turns a request's path info into a parsed query. The public entry point matches a console
 * prefix, strips it, and passes the rest to the private overload along with a default home query
 * name. That overload reads the first path segment as a QueryName constant, or uses the default
 * when the segment is blank. It then looks up that name's parser in UxQueryParserRepository and
 * delegates to it. A path outside every prefix, or a name with no registered parser, yields an
 * UxUnknownQuery carrying the request id and path.
 */
package rallemex.iccube.ux.common.query;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.console.queries.unknown.UxUnknownQuery;
import rallemex.iccube.ux.console.queries.unknown.UxUnknownQueryMeta;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public abstract class UxQueryParserHelper {
  /**
   * Static-only helper; the private constructor blocks instantiation.
   */
  private UxQueryParserHelper() {}

  public static UxQuery parseQuery(UxServerRequestParams params)
                                                          throws UxQueryParserException {

    String pathInfo = params.getPathInfo();

    UxQuery query;

    // Longer prefixes are tested before the bare "/console", which would otherwise match them all;
    // matching is by plain prefix, so "/console/adminX" leaves "X" as the remainder.
    if (pathInfo.startsWith("/console/admin")) {
      query = parseQuery(params,
              pathInfo.substring("/console/admin".length()),
              UxConsoleConstants.QueryName.AdminHome);
    } else if (pathInfo.startsWith("/console/builder")) {
      query = parseQuery(params,
              pathInfo.substring("/console/builder".length()),
              UxConsoleConstants.QueryName.BuilderHome);
    } else if (pathInfo.startsWith("/console/mdx")) {
      query = parseQuery(params,
              pathInfo.substring("/console/mdx".length()),
              UxConsoleConstants.QueryName.MdxConsoleHome);
    } else if (pathInfo.startsWith("/console/riskpro")) {
      query = parseQuery(params,
              pathInfo.substring("/console/riskpro".length()),
              UxConsoleConstants.QueryName.ConsoleHome);
    } else if (pathInfo.startsWith("/console")) {
      query = parseQuery(params,
              pathInfo.substring("/console".length()),
              UxConsoleConstants.QueryName.ConsoleHome);
    } else {
      // No console prefix matched, so this falls through to the unknown-query reply below.
      query = null;
    }

    if (null != query) {
      return query;
    }

    // Reached both for non-console paths and when the overload returned null because no parser is
    // registered.
    return new UxUnknownQuery(UxUnknownQueryMeta.Unknown,
                              params.getRequestId(),
                              params.getPathInfo());
  }

  @Nullable
  private static UxQuery parseQuery(UxServerRequestParams params,
                                    String                pathInfo,
                                    UxConsoleConstants.QueryName appHome)
                                                          throws UxQueryParserException {
    try {

      // Dropping one leading slash makes "/Foo/bar" become "Foo/bar", whose first segment is
      // "Foo".
      if (pathInfo.startsWith("/")) {
        pathInfo = pathInfo.substring(1);
      }

      int    pos        = pathInfo.indexOf("/");
      String queryName;

      // Without a further slash the whole remainder is the name, so "Foo" and "Foo/bar" both
      // select "Foo".
      if (pos == -1) {
        queryName = pathInfo;
      } else {
        queryName = pathInfo.substring(0, pos);
      }

      UxConsoleConstants.QueryName name;

      // An empty remainder, as for "/console" or "/console/", selects the prefix's default home
      // query.
      if (CdStringUtils.isNullOrBlank(queryName)) {
        name = appHome;
      } else {
        try {
          // valueOf needs the exact, case-sensitive constant name; any other text throws
          // IllegalArgumentException.
          name = UxConsoleConstants.QueryName.valueOf(queryName);
        } catch (IllegalArgumentException ex) {
          throw new UxQueryParserException(ex,
                                           UxErrorCode.REQUEST_UNKNOWN,
                                           queryName);
        }
      }

      UxQueryParser parser = UxQueryParserRepository.lookupParser(name);

      // A null return makes the caller build an unknown query rather than raising an error.
      if (null == parser) {
        return null;
      }

      return parser.parseQuery(params);
    } catch (RuntimeException ex) {
      throw new UxQueryParserException(ex,
                                       UxErrorCode.ERROR_UNEXPECTED,
                                       ex.getMessage());
    }
  }
}
