/*
 * Loads the app's settings from the config.json asset into static ConfigClass fields at startup,
 * then starts Yandex Metrica and Flurry with keys taken from those fields. The order matters:
 * loadConfiguration runs first because the analytics calls read their keys from ConfigClass. The
 * class also builds the HTTP request headers, lazily creates and keeps the ServiceApi clients from
 * ApiFactory, builds ExoPlayer data source factories, and caches a title Typeface chosen by the
 * configured app name.
 */
package vellavio.ru.relaxfm;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.support.multidex.MultiDexApplication;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.gson.Gson;
import com.yandex.metrica.YandexMetrica;

import vellavio.ru.relaxfm.config.ConfigClass;
import vellavio.ru.relaxfm.network.ApiFactory;
import vellavio.ru.relaxfm.network.ServiceApi;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Application extends MultiDexApplication {
    static Gson gson;
    /**
     * Each of these three clients stays null until its getter is first called, and is then reused.
     */
    ServiceApi serviceApiInstance;
    ServiceApi serviceApiInstance101;
    ServiceApi serviceApiInstanceCashed;
    /**
     * Request headers for API calls, built in loadConfiguration; stays null if parsing stops
     * before the header block.
     */
    HashMap<String, String> map;
    /**
     * Key of the JSON array in config.json whose first element holds all settings.
     */
    String appName = "config";

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before the analytics calls below, which read yandexMetrika and
        // flurryBugTracker from ConfigClass.
        loadConfiguration();
        // Metrica activation errors are swallowed so they cannot stop the app from starting.
        try {
            YandexMetrica.activate(getApplicationContext(), ConfigClass.yandexMetrika);
            YandexMetrica.enableActivityAutoTracking(this);
        } catch (Exception e) {

        }

        FlurryAgent.setLogEnabled(false);
        FlurryAgent.init(this, ConfigClass.flurryBugTracker);

    }

    private void loadConfiguration() {
        String json = null;
        try {
            InputStream is = getAssets().open("config.json");
            // The asset is read in a single call into a buffer sized by available(), then decoded
            // as UTF-8.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException e) {
            // On a read failure the user sees a short error toast and json stays null.
            Toast.makeText(this, "Не удалось загрузить настройки, попробуйте переустановить приложение", Toast.LENGTH_SHORT).show();
        }
        try {
            JSONObject obj = new JSONObject(json);
            // Only the first object in the array named by appName is used.
            JSONObject config = obj.getJSONArray(appName).getJSONObject(0);
            // Every key below is required: getString, getBoolean and getInt throw JSONException on
            // a missing or mistyped key. That skips the remaining assignments and the header
            // setup, while fields assigned before the failing key keep their new values.
            ConfigClass.AppName = config.getString("appName");
            ConfigClass.baseUrl = config.getString("baseUrl");
            ConfigClass.channelId = config.getInt("channelId");
            ConfigClass.channleType = config.getString("channelType");
            ConfigClass.stationFormat = config.getString("stationFormat");
            ConfigClass.vkUrl = config.getString("vkUrl");
            ConfigClass.dataBaseName = config.getString("dataBaseName");

            ConfigClass.isWhatsUp = config.getBoolean("isWhatsUp");
            ConfigClass.WhatsUpNumber = config.getString("WhatsUpNumber");
            ConfigClass.isViber = config.getBoolean("isViber");
            ConfigClass.ViberNumber = config.getString("ViberNumber");
            ConfigClass.isSMS = config.getBoolean("isSMS");
            ConfigClass.SMSNumber = config.getString("SMSNumber");
            ConfigClass.isCall = config.getBoolean("isCall");
            ConfigClass.phoneStudio = config.getString("phoneStudio");

            ConfigClass.fullScreenAdMob = config.getString("fullScreenAdMob");
            ConfigClass.bannerScreenAdMob = config.getString("bannerScreenAdMob");
            ConfigClass.yandexMetrika = config.getString("yandexMetrika");
            ConfigClass.googleAnalytic = config.getString("GoogleAnalytic");
            ConfigClass.flurryBugTracker = config.getString("flurryBugTracker");

            ConfigClass.isEmail = config.getBoolean("isEmail");
            ConfigClass.emailAdress = config.getString("emailAdress");

            ConfigClass.OkId = config.getString("OkId");
            ConfigClass.OkApp = config.getString("OkApp");
            ConfigClass.VkId = config.getString("VkId");
            ConfigClass.FbId = config.getString("FbId");
            //доступность функций в приложении для каналов
            ConfigClass.isNews = config.getBoolean("isNews");
            ConfigClass.isNewsInToolbar = config.getBoolean("isNewsInToolbar");
            ConfigClass.isProgramms = config.getBoolean("isProgramms");
            ConfigClass.isProgrammsInToolbar = config.getBoolean("isProgrammsInToolbar");
            ConfigClass.isAction = config.getBoolean("isAction");
            ConfigClass.isActionInToolbar = config.getBoolean("isActionInToolbar");
            ConfigClass.isHistory = config.getBoolean("isHistory");
            ConfigClass.isHistoryInToolbar = config.getBoolean("isHistoryInToolbar");
            ConfigClass.isSearchHistory = config.getBoolean("isSearchHistory");
            ConfigClass.isAlarm = config.getBoolean("isAlarm");
            ConfigClass.isAlarmInToolbar = config.getBoolean("isAlarmInToolbar");
            ConfigClass.isChart = config.getBoolean("isChart");
            ConfigClass.isChartInToolbar = config.getBoolean("isChartInToolbar");
            ConfigClass.isСontact = config.getBoolean("isContact");
            ConfigClass.isСontactInToolbar = config.getBoolean("isContactInToolbar");
            // The JSON keys here start with a lowercase "w" and must match config.json exactly.
            ConfigClass.isWhatIsSong = config.getBoolean("iswhatIsSong");
            ConfigClass.isWhatIsSongInToolbar = config.getBoolean("iswhatIsSongInToolbar");
            ConfigClass.isNovelties = config.getBoolean("isNovelties");
            ConfigClass.isNoveltiesInToolbar = config.getBoolean("isNoveltiesInToolbar");

            PackageInfo pInfo = null;
            try {
                // The version name feeds the User-Agent header. For example, AppName "relax" with
                // version "2.1" gives "AndroidApp_relax_2.1".
                pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

                String version = pInfo.versionName;
                map = new HashMap<String, String>();
                map.put("Content-Type", "application/json");
                map.put("Accept-Charset", "utf-8");
                map.put("User-Agent", "AndroidApp_" + ConfigClass.AppName + "_" + version);

            } catch (PackageManager.NameNotFoundException e) {
                // If the package lookup fails, map is never created and getRequestHeader returns
                // null.
                e.printStackTrace();
            }


        } catch (JSONException e) {
            Toast.makeText(this, "Не удалось загрузить настройки, попробуйте переустановить приложение", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Returns the map built during onCreate, or null if configuration loading did not reach the
     * header step.
     */
    public HashMap<String, String> getRequestHeader() {
        return map;
    }


    /**
     * Title font cached after the first successful load and shared by every caller of
     * getTitleFont.
     */
    private static Typeface tf;

    /**
     * DefaultDataSourceFactory wraps the HTTP factory so ExoPlayer can also open local, asset and
     * content URIs. Both levels report to the same bandwidth meter.
     */
    public DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultDataSourceFactory(this, bandwidthMeter,
                buildHttpDataSourceFactory(bandwidthMeter));
    }

    /**
     * Returns a {@link HttpDataSource.Factory}.
     */
    HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // This User-Agent uses the app_name string resource, not ConfigClass.AppName, so it can
        // differ from the one in getRequestHeader.
        return new DefaultHttpDataSourceFactory("androidApp_" + getResources().getString(R.string.app_name), bandwidthMeter);
    }

    public ServiceApi getServiceApi() {
        if (serviceApiInstance == null) {
            serviceApiInstance = ApiFactory.getService();
        }
        return serviceApiInstance;
    }

    public ServiceApi getServiceApi101() {

        if (serviceApiInstance101 == null) {
            serviceApiInstance101 = ApiFactory.getService101();
        }
        return serviceApiInstance101;
    }

    public ServiceApi getServiceApiCashed() {

        if (serviceApiInstanceCashed == null) {
            serviceApiInstanceCashed = ApiFactory.getCachedService();
        }
        return serviceApiInstanceCashed;
    }

    public static Gson getGsonInstace() {

        if (gson == null) {
            gson = new Gson();
        }
        return new Gson();
    }

    /**
     * Возвращаем шрифт для Title
     */
    public static Typeface getTitleFont(AssetManager asset) {
        // Returns the cached font if one exists. Otherwise it picks a font path by
        // ConfigClass.AppName, so it must run after loadConfiguration. For example, "energy" loads
        // fonts/energy/titleFont.otf. Any other name gives null, and so does any exception,
        // including a null AppName. Callers must handle null.
        try {
            if (tf != null) {
                return tf;
            } else {
                if (ConfigClass.AppName.equals("humor")) {
                    tf = Typeface.createFromAsset(asset, "fonts/humor/titleFont.otf");
                    return tf;
                }
                if (ConfigClass.AppName.equals("romantika")) {
                    tf = Typeface.createFromAsset(asset, "fonts/romantika/titleFont.ttf");
                    return tf;
                }
                if (ConfigClass.AppName.equals("energy")) {
                    tf = Typeface.createFromAsset(asset, "fonts/energy/titleFont.otf");
                    return tf;
                }
                if (ConfigClass.AppName.equals("detifm")) {
                    tf = Typeface.createFromAsset(asset, "fonts/detifm/titleFont.otf");
                    return tf;
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }


}
