/*
 * Applies the user's chosen app language. It reads the Language setting from SavedSettings, maps
 * it to a Locale, and sets that locale as the JVM default and in both the application and the
 * given context resources. SavedSettings must be refreshed beforehand; otherwise the lookup
 * returns an empty string, which falls to English (US).
 */
package Resources;

import Tools.Enums.SettingsEnums;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class Language {
    /**
     * Sets the language of the APP and application context
     */
    public static void SetLanguage(Context context){
        try {
            Locale locale = null;
            String selectedLanguage = SavedSettings.GetSettingsValueBySettingName(SettingsEnums.SettingsNamesEnum.Language);
            // Null only arrives from a stored setting whose value is null; a missing setting comes
            // back as an empty string and reaches the final else.
            if(selectedLanguage != null){
                if(selectedLanguage.equals(SettingsEnums.LanguageChoises.Eesti)) {
                    locale = new Locale("et", "EE");
                }
                else if(selectedLanguage.equals(SettingsEnums.LanguageChoises.Russian)) {
                    locale = new Locale("ru", "RU");
                } else if(selectedLanguage.equals(SettingsEnums.LanguageChoises.English)) {
                    locale = new Locale("en", "US");
                } else if(selectedLanguage.equals(SettingsEnums.LanguageChoises.French)) {
                    locale = new Locale("fr", "FR");
                } else if(selectedLanguage.equals(SettingsEnums.LanguageChoises.Spanish)) {
                    locale = new Locale("es", "ES");
                } else if(selectedLanguage.equals(SettingsEnums.LanguageChoises.Polish)) {
                    locale = new Locale("pl", "PL");
                } else if(selectedLanguage.equals(SettingsEnums.LanguageChoises.Finnish)) {
                    locale = new Locale("fi", "FI");
                } else{
                    // Any unrecognised value, including an empty string, falls back to English
                    // (US).
                    locale = new Locale("en", "US");
                }
            }else {
                locale = new Locale("en", "US");
            }
            Locale.setDefault(locale);
            // A fresh Configuration carrying only the locale is applied to both the application
            // resources and this context's resources, so lookups through either see the new
            // language.
            Configuration cf = new Configuration();
            cf.locale = locale;
            context.getApplicationContext().getResources().updateConfiguration(cf, null);
            context.getResources().updateConfiguration(cf, null);
        }catch (Exception _ex){}
    }
}
