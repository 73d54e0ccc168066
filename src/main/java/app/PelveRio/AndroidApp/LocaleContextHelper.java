/*
 * Builds a Context whose resources use the given language, choosing by Android version how the
 * locale is applied, and returns it wrapped in a ContextWrapper.
 */
package app.PelveRio.AndroidApp;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

/** Helper class to manage locale context on the fly */
public class LocaleContextHelper
{
    public static ContextWrapper wrapWithLocale(Context context, String language)
    {
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        Locale locale = new Locale(language);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(locale);
            LocaleList localeList = new LocaleList(locale);
            // From Android N the whole locale list is replaced, and setDefault also changes the
            // process-wide default list, not only the returned context.
            LocaleList.setDefault(localeList);
            config.setLocales(localeList);

            context = context.createConfigurationContext(config);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
            context = context.createConfigurationContext(config);

        } else {
            // Before JELLY_BEAN_MR1 there is no configuration context, so the passed context's own
            // resources are updated in place and that same context is wrapped.
            config.locale = locale;
            res.updateConfiguration(config, res.getDisplayMetrics());
        }

        return new ContextWrapper(context);
    }
}
