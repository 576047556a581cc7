/*
 * Application subclass that registers Crashlytics through Fabric, keeps itself in a static
 * volatile field for global access, and builds ExoPlayer data source factories.
 * buildDataSourceFactory wraps the HTTP factory from buildHttpDataSourceFactory, which adds the
 * stored login tokens as a Cookie header. getUserAgent builds the agent string that the HTTP
 * factory uses. getGlobalApplicationContext throws an IllegalStateException before onCreate sets
 * the instance and after onTerminate clears it.
 */
package obsanor.vcamp.vkinny;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.google.android.exoplayer2.ExoPlayerLibraryInfo;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import obsanor.vcamp.vkinny.Define.VkinnyPreference;

import io.fabric.sdk.android.Fabric;

import java.util.HashSet;

public class VkinnyApplication extends MultiDexApplication {
    private static volatile VkinnyApplication instance;

    public static VkinnyApplication getGlobalApplicationContext() {
        if (instance == null) {
            throw new IllegalStateException("this application does not inherit obsanor.vcamp.vkinny.VkinnyApplication");
        }
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        instance = this;
        // This must come after instance is assigned, because getGlobalApplicationContext throws
        // while instance is null.
        MultiDex.install(getGlobalApplicationContext());
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        instance = null;
    }

    public boolean useExtensionRenderers() {
        // True only when the build flavor is exactly "withExtensions".
        return BuildConfig.FLAVOR.equals("withExtensions");
    }

    public DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultDataSourceFactory(this, bandwidthMeter, buildHttpDataSourceFactory(bandwidthMeter));
    }

    public HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // Uses an 8000 ms connect timeout and an 8000 ms read timeout, and allows cross-protocol
        // redirects through the final true argument.
        DefaultHttpDataSourceFactory factory = new DefaultHttpDataSourceFactory(getUserAgent(this, "aa"), bandwidthMeter, 8000, 8000, true);
        HttpDataSource.RequestProperties defaultRequestProperties = factory.getDefaultRequestProperties();

        HashSet<String> login = VkinnyPreference.getUserLoginToken(getGlobalApplicationContext());

        // Attach the stored login cookie so media requests are authenticated
        if (login != null) {
            // Tokens are joined with "; ", so {"a=1", "b=2"} becomes "a=1; b=2". HashSet iteration
            // order is not fixed, so the order of the pairs can vary.
            defaultRequestProperties.set("Cookie", TextUtils.join("; ", login));
            // This default header is set only for logged-in users, inside the same branch as the
            // cookie.
            defaultRequestProperties.set("User-Agent", "Android");
        }
        return factory;
    }

    public static String getUserAgent(Context context, String applicationName) {
        String versionName;
        try {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the version part of the string falls back to "?".
            versionName = "?";
        }
        // The string has the form name/version (Linux;Android release) ExoPlayerLib/library
        // version, with no space after "Linux;".
        return applicationName + "/" + versionName + " (Linux;" + "Android"
                + " " + Build.VERSION.RELEASE + ") " + "ExoPlayerLib/" + ExoPlayerLibraryInfo.VERSION;

    }
}
