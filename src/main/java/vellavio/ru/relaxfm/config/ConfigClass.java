/*
 * Holds per-station settings as public static fields with no initializers, so each String starts
 * as null, each int as 0 and each boolean as false until other code assigns them. Fragments read
 * these fields directly rather than through an instance: AppName picks the request path in
 * ActionFragment, and isActionInToolbar and isAlarmInToolbar decide whether those screens pad
 * their top edge.
 */
package vellavio.ru.relaxfm.config;

public class ConfigClass {
    /**
     * ActionFragment calls AppName.equals(...), so it must be assigned before that fragment sends
     * a request, or the call throws NullPointerException.
     */
    public static String AppName;
    public static String stationFormat;
    public static String phoneStudio;
    public static String SMSNumber;
    public static String WhatsUpNumber;
    public static String ViberNumber;
    public static String emailAdress;
    public static String googleAnalytic;

    public static String fullScreenAdMob;
    public static String bannerScreenAdMob;
    public static int backgroundDrawable;
    public static int backgroundFileName;

    public static String dataBaseName;
    public static int channelId;
    public static String baseUrl;

    public static boolean isHistory;
    public static boolean isNews;
    public static boolean isAlarm;
    public static boolean isWhatIsSong;
    public static boolean isProgramms;
    public static boolean isNovelties;
    public static boolean isChart;
    public static boolean isAction;
    public static boolean isSearchHistory;
    public static boolean isWhatsUp;
    public static boolean isViber;
    public static boolean isCall;
    public static boolean isSMS;
    public static boolean isEmail;
    public static boolean isСontact;

    /**
     * When isActionInToolbar or isAlarmInToolbar is true, the matching fragment adds 105 dp of top
     * padding to its root layout.
     */
    public static boolean isHistoryInToolbar;
    public static boolean isNewsInToolbar;
    public static boolean isAlarmInToolbar;
    public static boolean isWhatIsSongInToolbar;
    public static boolean isСontactInToolbar;
    public static boolean isProgrammsInToolbar;
    public static boolean isNoveltiesInToolbar;
    public static boolean isChartInToolbar;
    public static boolean isActionInToolbar;

    public static String VkId;
    public static String OkId;
    public static String OkApp;
    public static String FbId;

    public static String vkUrl;
    public static String channleType;
    public static int logoFileName;
    public static String yandexMetrika;
    public static  String flurryBugTracker;
}
