package rallalin.com.amyx_android_falcon_sale.customtools;

import rallalin.com.amyx_android_falcon_sale.activities.LoginActivity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * Applies the UI language. The chosen language is kept in the default SharedPreferences under
 * LoginActivity.LANGUAGE_KEY ("en" or "es"), written by the language buttons of the login screen.
 */
public class CustomLocaleHelper {

    /**
     * For attachBaseContext: returns a context in the stored language, or in defaultLanguage when
     * none has been chosen yet. The application context is put in that language too, since
     * adapters and messages take their texts from it.
     */
    public static Context onAttach(Context context, String defaultLanguage) {
        String language = getPersistedLanguage(context, defaultLanguage);
        if (context.getApplicationContext() != null) setLocale(context.getApplicationContext(), language);
        return setLocale(context, language);
    }

    /**
     * Makes language the default locale and the locale of the given context's resources (callers
     * such as LoginActivity.initialize keep no returned context), and returns a context whose
     * resources use it.
     */
    public static Context setLocale(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.createConfigurationContext(configuration);
        }
        return context;
    }

    private static String getPersistedLanguage(Context context, String defaultLanguage) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String language = preferences.getString(LoginActivity.LANGUAGE_KEY, null);
        if (language == null || language.trim().equals("") || language.equals("DEFAULT")) {
            return defaultLanguage;
        }
        return language;
    }
}
