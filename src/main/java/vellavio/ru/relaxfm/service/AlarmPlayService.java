/*
 * Sounds an alarm from a radio stream and falls back to a bundled looping sound. At creation it
 * takes stream URLs cached within the last hour for the configured station, or else requests the
 * server list; either way the URLs fill urlString, and the first plays through ExoPlayer. On a
 * player error, streamUrlsNumber picks the next URL, and after the last one alarm.mp3 loops on the
 * alarm stream. playerStop releases focus, the locks and the player, and onDestroy cancels a
 * pending request before stopping.
 */
package vellavio.ru.relaxfm.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Messenger;
import android.os.PowerManager;
import android.text.TextUtils;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Util;

import vellavio.ru.relaxfm.Application;
import vellavio.ru.relaxfm.config.ConfigClass;
import vellavio.ru.relaxfm.model.cashe.DB;
import vellavio.ru.relaxfm.model.listServers.ServerManager;
import vellavio.ru.relaxfm.network.ServiceApi;

import java.io.File;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AlarmPlayService extends Service implements AudioManager.OnAudioFocusChangeListener {
    private List<Messenger> mClients = new ArrayList<>();

    /**
     * Candidate stream URLs in the order they are tried, filled from the cache or from the server
     * response.
     */
    ArrayList<String> urlString;

    private AudioManager audioManager;

    private DataSource.Factory mediaDataSourceFactory;
    private SimpleExoPlayer player;
    private Handler mainHandler;
    private TrackSelector trackSelector;
    /**
     * True while the current player has no media; playAlarm prepares a source only while this is
     * set, then clears it.
     */
    private boolean playerNeedsSource = true;
    private DefaultBandwidthMeter BANDWIDTH_METER;

    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    private WifiManager wifiManager;
    private WifiManager.WifiLock wifiLock;

    private boolean isPrepared = false;
    private boolean isPlaying = false;
    ServiceApi service101;
    Call<ServerManager> callServer;
    /**
     * Index into urlString of the next URL to try after an error; it is set to 1 whenever index 0
     * starts playing.
     */
    int streamUrlsNumber;

    @Override
    public void onCreate() {
        super.onCreate();
        // Work starts at creation, and onCreate runs once per service instance, so a later start
        // request to a running instance does not fetch or play again.
        getStreamUrlAndPlay();

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Focus changes are ignored, so playback keeps going when another app takes focus.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {

    }


    /**
     * Plays one stream URL. It creates a player only when none exists, which after playerStop is
     * every time; if the existing player already has a source, url is not used.
     */
    private void playAlarm(String url) {
        requestAudioFocus();
        if (mainHandler == null) {
            mainHandler = new Handler();
        }
        if (mediaDataSourceFactory == null) {
            mediaDataSourceFactory = buildDataSourceFactory(true);
        }
        MediaSource mediaSource;
        if (player == null) {
            trackSelector = new DefaultTrackSelector();
            // This first player is released and replaced two lines later; only the one with
            // loadControl is kept.
            player = ExoPlayerFactory.newSimpleInstance(getApplicationContext(), trackSelector);
            player.release();
            // Library buffer settings in milliseconds: keep 10 to 15 seconds buffered, start
            // playback after 5 seconds, or after 6 seconds following a rebuffer.
            DefaultLoadControl loadControl = new DefaultLoadControl(
                    new DefaultAllocator(true, 131584),
                    10000,
                    15000, 5000, 6000);
            player = ExoPlayerFactory.newSimpleInstance(getApplicationContext(), trackSelector, loadControl);
            player.addListener(this.mExoPlayerListener);
            player.setPlayWhenReady(true);
            playerNeedsSource = true;
        }
        if (playerNeedsSource) {
            // With no candidate URLs it returns after creating the player but before preparing it,
            // so no locks are taken.
            if (urlString == null || urlString.size() == 0) {
                return;
            }
            // The "MP3" override makes buildMediaSource infer the type from ".MP3", which matches
            // no SS, DASH or HLS suffix, so an extractor source is used whatever the URL looks
            // like.
            mediaSource = buildMediaSource(Uri.parse(url), "MP3");
            player.prepare(mediaSource);
            playerNeedsSource = false;
        }
        isPrepared = true;

        powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
        // A partial wake lock keeps the CPU running with the screen off, and the Wi-Fi lock keeps
        // Wi-Fi up for streaming; playerStop releases both, and onPlayerError calls it before
        // retrying.
        wakeLock.acquire();
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "WIFI_LOCK_NAME");
        }
        if (wifiLock != null && !wifiLock.isHeld()) {
            wifiLock.acquire();
        }

        player.setVolume(1);
    }

    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        if (BANDWIDTH_METER == null) {
            BANDWIDTH_METER = new DefaultBandwidthMeter();
        }
        return ((Application) getApplication()).buildDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    private MediaSource buildMediaSource(Uri uri, String overrideExtension) {
        // A non-empty override takes precedence over the URI's last path segment; with a null
        // override, a URI ending in alarm.mp3 is inferred from "alarm.mp3" and gives TYPE_OTHER.
        int type = Util.inferContentType(!TextUtils.isEmpty(overrideExtension) ? "." + overrideExtension
                : uri.getLastPathSegment());
        switch (type) {
            case C.TYPE_SS:
                // Manifests load through an unmetered factory, while media chunks go through the
                // shared metered one.
                return new SsMediaSource(uri, buildDataSourceFactory(false),
                        new DefaultSsChunkSource.Factory(mediaDataSourceFactory), mainHandler, null);
            case C.TYPE_DASH:
                return new DashMediaSource(uri, buildDataSourceFactory(false),
                        new DefaultDashChunkSource.Factory(mediaDataSourceFactory), mainHandler, null);
            case C.TYPE_HLS:
                return new HlsMediaSource(uri, mediaDataSourceFactory, mainHandler, null);
            case C.TYPE_OTHER:
                return new ExtractorMediaSource(uri, mediaDataSourceFactory, new DefaultExtractorsFactory(),
                        mainHandler, null);
            default: {
                return null;
            }
        }
    }

    ExoPlayer.EventListener mExoPlayerListener = new ExoPlayer.EventListener() {

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest) {

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Ready marks the player as playing; buffering marks it as preparing again.
            if (playbackState == ExoPlayer.STATE_READY) {
                isPlaying = true;
                isPrepared = false;
            }
            if (playbackState == ExoPlayer.STATE_BUFFERING) {
                isPrepared = true;
            }

        }

        // Tries the URLs in order and ends on the bundled sound. Example with three URLs: index 0
        // plays and the counter is 1; the following errors play index 1 (counter 2) and index 2
        // (counter 3); a fourth error finds 3 >= 3 and starts the built-in alarm, whose player has
        // no listener, so the chain stops there.
        @Override
        public void onPlayerError(ExoPlaybackException error) {
            playerStop();
            if (urlString != null) {
                if (streamUrlsNumber >= urlString.size()) {
                    playerStandartAlarmStart();
                } else {
                    playAlarm(urlString.get(streamUrlsNumber));
                    streamUrlsNumber++;
                }
            }
        }

        @Override
        public void onPositionDiscontinuity() {

        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }
    };

    private void requestAudioFocus() {
        // The service registers itself as the focus listener, and abandonAudioFocus must pass the
        // same object to release the focus.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    private void abandonAudioFocus() {
        // audioManager is null when playerStop runs before any focus request, for example on a
        // destroy while the server request is still pending.
        if (audioManager != null) {
            audioManager.abandonAudioFocus(this);
        }
    }

    /**
     * Chooses between the cached URLs and a network fetch; on every branch the cursor and the DB
     * are closed before returning.
     */
    public void getStreamUrlAndPlay() {

        //---check cashe---//
        if (urlString == null) {
            urlString = new ArrayList<>();
        }
        Cursor cursor = null;
        try {
            DB.getInstance(getApplicationContext()).open();
            cursor = DB.getInstance(getApplicationContext()).getURLFromCashe();
            if (cursor.getCount() == 0) {
                sendRequest();
                if (cursor != null) {
                    cursor.close();
                }
                DB.getInstance(getApplicationContext()).close();
            } else {

                cursor.moveToFirst();
                long last_update = cursor.getLong(cursor.getColumnIndex("last_update"));
                long nowTime = new GregorianCalendar().getTimeInMillis();
                String idStation = cursor.getString(cursor.getColumnIndex("idStation"));
                // Stepping back before the first row lets the while loop's moveToNext visit every
                // row, starting with the first.
                cursor.moveToPrevious();
                // cached URLs are reused for up to one hour for the same station
                if ((nowTime - last_update) <= 3600000 && idStation.equals(String.valueOf(ConfigClass.channelId))) {
                    while (cursor.moveToNext()) {
                        urlString.add(cursor.getString(cursor.getColumnIndex("StreamURL")));
                    }
                    // Index 0 plays now, and a streamUrlsNumber of 1 sends the first error to the
                    // second URL.
                    playAlarm(urlString.get(0));
                    streamUrlsNumber = 1;
                    if (cursor != null) {
                        cursor.close();
                    }
                    DB.getInstance(getApplicationContext()).close();
                } else {
                    sendRequest();
                    if (cursor != null) {
                        cursor.close();
                    }
                    DB.getInstance(getApplicationContext()).close();
                }
            }
        } catch (Exception e) {
            // An unreadable cache is treated as an empty one.
            if (cursor != null) {
                // An exception from playAlarm in the cached branch also ends here, so a failed
                // cached start falls through to a network fetch.
                cursor.close();
            }
            DB.getInstance(getApplicationContext()).close();
            sendRequest();
        }

    }

    public void sendRequest() {
        // The call is kept in callServer so onDestroy can cancel it; on Android, Retrofit delivers
        // the callback on the main thread.
        service101 = ((Application) getApplication()).getServiceApi101();
        // Asks for the configured channel's servers at quality 128, using the Application's
        // request headers.
        callServer = service101.listServers(((Application) getApplication()).getRequestHeader(), ConfigClass.channelId, ConfigClass.channleType, ConfigClass.stationFormat, 128);
        callServer.enqueue(new Callback<ServerManager>() {
            @Override
            public void onResponse(Call<ServerManager> call, Response<ServerManager> response) {
                if (response.isSuccessful()) {
                    try {
                        // Only status "1" with error code "0" is accepted; any other response
                        // falls back to the built-in alarm sound below.
                        if (response.body().getStatus().equals("1") && response.body().getErrorCode().equals("0")) {
                            // Clearing drops URLs left from a cached attempt that failed before
                            // this request, so the list holds only this response.
                            urlString.clear();
                            for (int i = 0; i < response.body().getResult().length; i++) {
                                urlString.add(response.body().getResult()[i].getUrlStream());
                            }
                            String[] stockArr = new String[urlString.size()];
                            // The cache stores this array copy together with the station id, which
                            // later cache reads compare, plus the type and format.
                            stockArr = urlString.toArray(stockArr);

                            // Throws on an empty result, which falls back too.
                            playAlarm(urlString.get(0));
                            streamUrlsNumber = 1;
                            DB.getInstance(getApplicationContext()).addStreamURLtoCashe(String.valueOf(ConfigClass.channelId),
                                    ConfigClass.channleType, stockArr, ConfigClass.stationFormat);
                            return;
                        }
                    } catch (Exception e) {
                    }
                }
                // Reached on an unsuccessful HTTP status, an unaccepted status or error code, an
                // empty result, or any exception.
                playerStandartAlarmStart();
            }

            @Override
            public void onFailure(Call<ServerManager> call, Throwable t) {
                // Network failure goes straight to the built-in alarm sound; a call cancelled at destroy plays nothing.
                if (!call.isCanceled()) {
                    playerStandartAlarmStart();
                }
            }
        });

    }

    /**
     * Can be called repeatedly: each release is guarded, and the wake lock, player and track
     * selector fields are nulled, so a later playAlarm builds new ones.
     */
    public void playerStop() {
        abandonAudioFocus();
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
        if (player == null) {
        } else {
            player.stop();
            player.release();
            player = null;
            trackSelector = null;
        }
        isPlaying = false;
        isPrepared = false;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        if (callServer != null) {
            // Cancelling first makes a pending request end in onFailure with isCanceled true, so
            // no sound starts after the service is destroyed.
            callServer.cancel();
        }
        playerStop();
    }


    /**
     * Loops the bundled alarm.mp3 on a new player that has no error listener and no custom load
     * control; it holds a wake lock but takes no Wi-Fi lock.
     */
    public void playerStandartAlarmStart() {
        requestAudioFocus();
        if (mainHandler == null) {
            mainHandler = new Handler();
        }
        if (mediaDataSourceFactory == null) {
            mediaDataSourceFactory = buildDataSourceFactory(true);
        }
        MediaSource mediaSource;
        trackSelector = new DefaultTrackSelector();
        player = ExoPlayerFactory.newSimpleInstance(getApplicationContext(), trackSelector);
        player.setPlayWhenReady(true);
        playerNeedsSource = true;
        mediaSource = buildMediaSource(Uri.fromFile(new File("//android_asset/alarm.mp3")), null);

        LoopingMediaSource mediaSourceLooping = new LoopingMediaSource(mediaSource);
        player.prepare(mediaSourceLooping);
        // STREAM_ALARM makes the device's alarm volume govern this sound instead of the media
        // volume.
        player.setAudioStreamType(AudioManager.STREAM_ALARM);
        isPrepared = true;
        powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
        wakeLock.acquire();
        player.setVolume(1);


    }
}
