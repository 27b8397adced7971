/*
 * Loads the console's localized texts for the user's locale and falls back to an empty instance of
 * this class when they cannot be found.
 */
package rallemex.iccube.ux.console.queries.init;

import rallemex.iccube.ux.common.app.UxAppType;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class UxConsoleLocalization
{
  public static Object setup ( UxQueryContext context, UxAppType appType )
  {
    UxBabylonService babylon = context.getUxBabylonService ();

    Locale locale = babylon.getLocale ();

    try
    {
      Class < ? > clazz = UxConsoleLocalization.class;
      String bundleName = clazz.getName ();

      ClassLoader cl = clazz.getClassLoader ();
      UxJsonResourceBundle.Control control = new UxJsonResourceBundle.Control ();

      // The bundle's base name is this class's full name, looked up through its own class loader
      // with the JSON control.
      ResourceBundle bundle = ResourceBundle.getBundle ( bundleName, locale, cl, control );

      return bundle.getObject ( "json" );
    }
    catch ( MissingResourceException ex )
    {
      // Thrown both when no bundle exists and when the bundle has no "json" key; either way an
      // empty instance is returned.
      return new UxConsoleLocalization ();
    }
  }
}
