/*
 * Builds the list of JVM-available locales with localized captions and number separators. The
 * optional locale name given at construction sets the language of the captions; without it, the
 * Babylon service's locale is used. Each locale with a non-blank name yields one entry whose
 * separators come from the reporting meta-info helper. The whole list is sorted by caption before
 * being returned as a successful reply.
 */
package rallemex.iccube.ux.gvi;

import rallemex.common.utils.CdLocaleUtils;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.babylon.OlapBabylonService;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.server.gvi.request.report.GviGetReportingMetaInfoQuery;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.Nullable;

public class UxReportingLocalesQuery extends UxQuery {
  @Nullable
  private final Locale locale;

  protected UxReportingLocalesQuery(UxQueryMeta meta, OlapRequestId requestId, @Nullable String locale) {
    super(meta, requestId);
    // A null name stays null so executeQuery can fall back to the service locale.
    this.locale = locale != null ? CdLocaleUtils.fromName(locale) : null;
  }

  @Override
  protected UxReply executeQuery(UxQueryContext queryContext) {
    Locale[] locales = Locale.getAvailableLocales();
    OlapEngineRequestContext requestContext = queryContext.getOlapEngineRequestContext();
    OlapBabylonService babylonService = requestContext.getBabylonService();

    List<UxReportingLocaleInfo> infos = new ArrayList<>();
    // Chooses the caption language. Example: if inLocale is French, Locale.GERMANY gets the
    // caption "allemand (Allemagne)".
    Locale inLocale = this.locale != null ? this.locale : babylonService.getLocale();
    for (Locale locale : locales) {
      String localeInternalName = locale.toString();
      // Skips the root locale, whose toString is empty, so no entry has a blank name.
      if (!CdStringUtils.isNullOrBlank(localeInternalName)) {
        // Caption
        String caption = locale.getDisplayName(inLocale);
        // Make infos
        GviGetReportingMetaInfoQuery.Separators separators =
            GviGetReportingMetaInfoQuery.Separators.getSeparators(requestContext, locale);
        infos.add(new UxReportingLocaleInfo(
            localeInternalName,
            caption,
            separators.decimalSeparator,
            separators.thousandSeparator
        ));
      }
    }
    // Sort
    infos.sort(Comparator.comparing(o -> o.c));
    return UxReply.actionSuccess(new UxReportingLocaleInfos(infos));
  }
}
