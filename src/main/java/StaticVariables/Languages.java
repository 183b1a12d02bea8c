/*
 * Defines a fixed set of locales and exposes them both as display names and as language tags
 * chosen by index. The two methods share one order, so position i in GetLanguageNamesList matches
 * case i in GetSelectedLanguageFromListById.
 */
package StaticVariables;

import java.util.Locale;

public class Languages {

    public static Locale English_US = new Locale("en", "US");
    public static Locale English_India = new Locale("en", "IN");
    public static Locale English_Ireland = new Locale("en", "IE");
    public static Locale English_SouthAfrica = new Locale("en", "ZA");
    public static Locale German_Germany = new Locale("de", "DE");
    public static Locale Finnish_Finland = new Locale("fi", "FI");
    public static Locale Russian = new Locale("ru", "RU");
    public static Locale Spanish = new Locale("es", "ES");
    public static Locale French = new Locale("fr", "FR");
    public static Locale Polish = new Locale("pl", "PL");


    /**
     * Names come from getDisplayName, so they appear in the device's current default locale.
     */
    public static CharSequence[] GetLanguageNamesList(){
        return new CharSequence[]{English_US.getDisplayName(), English_India.getDisplayName(), English_Ireland.getDisplayName(), English_SouthAfrica.getDisplayName(), German_Germany.getDisplayName(), Finnish_Finland.getDisplayName(), Russian.getDisplayName(), Spanish.getDisplayName(), French.getDisplayName(), Polish.getDisplayName()};
    }

    /**
     * Returns LanguageString by selected index
     */
    public static String GetSelectedLanguageFromListById(int selectedId){

        // Out-of-range indexes such as -1 or 10 keep this en-US default. For example, index 4,
        // German (Germany) in the names list, gives de-DE.
        String language = "en-US";
        switch (selectedId){
            case 0:
                language = "en-US";
                break;
            case 1:
                language = "en-IN";
                break;
            case 2:
                language = "en-IE";
                break;
            case 3:
                language = "en-ZA";
                break;
            case 4:
                language = "de-DE";
                break;
            case 5:
                language = "fi-FI";
                break;
            case 6:
                language = "ru-RU";
                break;
            case 7:
                language = "es-ES";
                break;
            case 8:
                language = "fr-FR";
                break;
            case 9:
                language = "pl-PL";
                break;
        }
        return language;
    }
}
