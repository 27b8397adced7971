/*
 * Builds a display caption for a schema snapshot. It combines the schema name, the snapshot time
 * formatted in the caller's locale and the raw snapshot in parentheses. It falls back to the raw
 * snapshot when that is blank, cannot be parsed, or parsing throws a runtime exception.
 */
package rallemex.iccube.ux.common.model;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.builder.offline.common.OlapBuilderOfflineHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class UxModelConverterHelper {

  /**
   * Static helpers only; the private constructor prevents instances.
   */
  private UxModelConverterHelper() {
  }

  public static String getSchemaSnapshotCaption(Locale locale, String snapshot) {
    if (!CdStringUtils.isNullOrBlank(snapshot)) {
      try {
        String name = OlapBuilderOfflineHelper.getSchemaName(snapshot);
        long millis = OlapBuilderOfflineHelper.getNameMillis(snapshot);
        if (name == null || millis == -1)
          return snapshot;

        SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy HH:mm:ss", locale);
        String captionAsDate = df.format(new Date(millis));
        return name + " : " + captionAsDate + " ( " + snapshot + " )";
      } catch (RuntimeException e) {
        return snapshot;
      }
    }

    return snapshot;
  }
}
