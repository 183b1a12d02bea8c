/*
 * Lets the themes adapter report finished binding or purchase requests and ask its host to show a
 * loader.
 */
package Tools;

public interface ThemesChangedCallBack {

    void notifyChangedCompleted();

    void showloader();
}
