/*
 * Prepares process-wide state once at application start: it installs MultiDex and sets the
 * language. It also fills DectoStatic's Config and MainContext from the application context, but
 * only while they are still unset.
 */
package com.raldario.com.decto;

import DB.Config;

import GarteZo.DectoStatic;

import Resources.Language;

import android.app.Application;
import android.support.multidex.MultiDex;

public class DectoApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        MultiDex.install(this);

        Language.SetLanguage(this);

        if(DectoStatic.Config == null) {
            DectoStatic.Config = new Config(getApplicationContext());
        }

        if(DectoStatic.MainContext == null) {
            DectoStatic.MainContext = getApplicationContext();
        }
    }
}
