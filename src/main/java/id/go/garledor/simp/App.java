/*
 * Holds the application context and a Storage over the SQLite cache in static fields, which are
 * set once in onCreate and stay null until then. It also reads the version name and code of the
 * installed package.
 */
package id.go.garledor.simp;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;

import id.go.garledor.simp.utils.SqlConnection;
import id.go.garledor.simp.utils.Storage;

public class App extends Application {
    public static Context context;
    public static Storage storage;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        storage = new Storage(new SqlConnection(context));
    }

    private static PackageInfo packageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            // If the lookup fails, this empty PackageInfo has versionName null and versionCode 0,
            // so getAppBuild answers "0".
            return new PackageInfo();
        }
    }

    public static String getAppVersion() {
        return packageInfo().versionName;
    }

    public static String getAppBuild() {
        return "" + packageInfo().versionCode;
    }
}
