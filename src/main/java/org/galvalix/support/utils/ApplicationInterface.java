/*
 * Static holder for the Application; getInstance returns null until setApplication runs.
 */
package org.galvalix.support.utils;

import android.app.Application;

public class ApplicationInterface {
    private static Application app;

    public static void setApplication(Application application){
        app = application;
    }

    public static Application getInstance(){
        return app;
    }
}
