/*
 * Runs one ExoPlayer, for either the live stream or a single track sample, and talks to bound
 * screens only through Messenger codes. A client registers with code 1 and receives a snapshot of
 * the cached state. Registration also starts a 20-second poll for now-playing and history, which
 * lasts until the last client unregisters with 2. Play requests pass through stopPlayback first,
 * which releases the player and broadcasts the matching stop codes, so only one source plays. The
 * stream path resolves URLs from the cache or the server, then moves on to the next address when
 * the player fails.
 */
package vellavio.ru.relaxfm.service;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

import vellavio.ru.relaxfm.Application;
import vellavio.ru.relaxfm.config.ConfigClass;
import vellavio.ru.relaxfm.config.StaticValues;
import vellavio.ru.relaxfm.model.cashe.DB;
import vellavio.ru.relaxfm.model.history.History;
import vellavio.ru.relaxfm.model.history.HistoryManager;
import vellavio.ru.relaxfm.model.listServers.ServerManager;
import vellavio.ru.relaxfm.model.title.Cover;
import vellavio.ru.relaxfm.model.title.Short;
import vellavio.ru.relaxfm.model.title.TrackManager;
import vellavio.ru.relaxfm.network.NetworkHelper;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Plays the live stream and track samples for the screens bound to it, and keeps them informed
 * through Messenger codes: now playing, broadcast history, player state and the sleep timer.
 */
public class PlayerService extends Service {
    // Rows of the lists whose sample plays; -1 when none. The adapters read them to draw pause icons.
    public static int anotherId = -1;
    public static int historyId = -1;

    /**
     * Milliseconds between now-playing and history requests.
     */
    private static final long POLL_INTERVAL = 20000;

    /**
     * Carries poll, sleepTick and player events on the main thread; onDestroy clears all of them
     * in one call.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Clients send requests to this messenger, whose binder onBind returns.
     */
    private final Messenger mMessenger = new Messenger(new IncomingHandler());
    /**
     * Reply messengers of registered screens; sendTo drops a client whose send throws.
     */
    private List<Messenger> mClients = new ArrayList<>();

    /**
     * Stream addresses tried in order; streamUrlsNumber is the index now playing.
     */
    private ArrayList<String> urlString = new ArrayList<>();
    private int streamUrlsNumber;
    private DataSource.Factory mediaDataSourceFactory;
    private SimpleExoPlayer player;
    /**
     * The pending server request, kept so releasePlayer can cancel it; null when there is none.
     */
    private Call<ServerManager> callServer;

    private boolean isStream;       // the live stream is loading or playing
    private boolean isPlaying;      // the live stream is playing
    /**
     * Private copies of the static ids; releasePlayer resets these, and stopPlayback reads them to
     * choose the stop codes.
     */
    private int playingAnotherId = -1;
    private int playingHistoryId = -1;

    /**
     * The last now-playing and history bundles, replayed to each newly registered client.
     */
    private Bundle lastTrack;
    private Bundle lastHistory;
    private ArrayList<History> histories;
    private boolean isPolling;
    /**
     * Milliseconds left on the sleep timer, or -1 when it is off.
     */
    private long sleepTimeLeft = -1;

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An "isAutoStart" extra starts the stream unless it is already loading or playing; a null
        // intent does nothing.
        if (intent != null && intent.getBooleanExtra("isAutoStart", false) && !isStream) {
            startStream();
        }
        // NOT_STICKY: if the process is killed, the system does not recreate the service to
        // redeliver a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes pending polls, sleep ticks and player events so none fires on a destroyed
        // service.
        mainHandler.removeCallbacksAndMessages(null);
        isPolling = false;
        sleepTimeLeft = -1;
        releasePlayer();
        // The statics outlive the service, so they are reset for the adapters.
        anotherId = -1;
        historyId = -1;
    }

    private class IncomingHandler extends Handler {
        IncomingHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // A screen that binds again with the same messenger stays one client.
                    if (!mClients.contains(msg.replyTo)) {
                        mClients.add(msg.replyTo);
                    }
                    // Snapshot for the new client: 3 if the stream plays, else 6; then 21 while it
                    // loads; then the cached track (8) and history (13); then 27 with the
                    // remaining time, or 28 when the timer is off.
                    sendTo(msg.replyTo, isPlaying ? 3 : 6, null);
                    if (isStream && !isPlaying) {
                        sendTo(msg.replyTo, 21, null);
                    }
                    if (lastTrack != null) {
                        sendTo(msg.replyTo, 8, lastTrack);
                    }
                    if (lastHistory != null) {
                        sendTo(msg.replyTo, 13, lastHistory);
                    }
                    if (sleepTimeLeft >= 0) {
                        sendTo(msg.replyTo, 27, timeBundle());
                    } else {
                        sendTo(msg.replyTo, 28, null);
                    }
                    // Only the first registration starts the poll, which runs at once and then
                    // every POLL_INTERVAL.
                    if (!isPolling) {
                        isPolling = true;
                        mainHandler.post(poll);
                    }
                    break;
                case 2:
                    // The poll stops when the last client leaves; playback itself continues.
                    mClients.remove(msg.replyTo);
                    if (mClients.isEmpty()) {
                        mainHandler.removeCallbacks(poll);
                        isPolling = false;
                    }
                    break;
                case 4:
                    // A press while the stream loads or plays stops it; otherwise, with a
                    // connection, startStream also stops any sample that is playing.
                    if (isStream) {
                        stopPlayback();
                    } else if (!NetworkHelper.hasConnection(PlayerService.this)) {
                        // 6 after 7 puts back the play button that the mini players hid on their click.
                        sendToClients(7, null);
                        sendToClients(6, null);
                    } else {
                        startStream();
                    }
                    break;
                case 14: {
                    // An index into the last history list received; pressing the row that is
                    // already playing only stops it.
                    int id = msg.getData().getInt("History_Id");
                    boolean same = id == playingHistoryId;
                    // stopPlayback resets playingHistoryId, so same must be read before it.
                    stopPlayback();
                    if (!same) {
                        play(histories.get(id).getShorting().getSample());
                        playingHistoryId = id;
                        historyId = id;
                        // 14 is sent here on start and by stopPlayback on stop, with historyId
                        // telling the two apart.
                        sendToClients(14, null);
                    }
                    break;
                }
                case 16: {
                    // Unlike the history case, the sample URL comes in the message itself; 17
                    // announces the start and stopPlayback sends 18 on stop.
                    int id = msg.getData().getInt("ANOTHER_Id");
                    boolean same = id == playingAnotherId;
                    stopPlayback();
                    if (!same) {
                        play(msg.getData().getString("Sample"));
                        playingAnotherId = id;
                        anotherId = id;
                        sendToClients(17, null);
                    }
                    break;
                }
                case 20:
                    // Stops only a list sample; the stream or a history sample keeps playing.
                    if (playingAnotherId != -1) {
                        stopPlayback();
                    }
                    break;
                case 26:
                    mainHandler.removeCallbacks(sleepTick);
                    // arg1 is the length in milliseconds, since sleepTick subtracts 1000 per
                    // second; a new 26 replaces any running countdown.
                    sleepTimeLeft = msg.arg1;
                    sendToClients(27, timeBundle());
                    mainHandler.postDelayed(sleepTick, 1000);
                    break;
                case 29:
                    // Cancels the countdown without stopping playback.
                    mainHandler.removeCallbacks(sleepTick);
                    sleepTimeLeft = -1;
                    sendToClients(28, null);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    private void sendTo(Messenger client, int what, Bundle data) {
        try {
            Message msg = Message.obtain(null, what);
            if (data != null) {
                msg.setData(data);
            }
            client.send(msg);
        } catch (RemoteException e) {
            // A client that cannot be reached is dropped from the list.
            mClients.remove(client);
        }
    }

    private void sendToClients(int what, Bundle data) {
        // Iterates a copy because sendTo may remove a dead client from mClients during the loop.
        for (Messenger client : new ArrayList<>(mClients)) {
            sendTo(client, what, data);
        }
    }

    // Asks for the track on air and the history now, then again every POLL_INTERVAL while clients
    // are registered.
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            requestTrackInfo();
            requestHistory();
            // Reposts itself; removeCallbacks(poll) on the last unregister, or in onDestroy, ends
            // the chain.
            mainHandler.postDelayed(this, POLL_INTERVAL);
        }
    };

    private void requestTrackInfo() {
        Application app = (Application) getApplication();
        app.getServiceApi().getTrackInfo(app.getRequestHeader()).enqueue(new Callback<TrackManager>() {
            @Override
            public void onResponse(Call<TrackManager> call, Response<TrackManager> response) {
                try {
                    // Success is status "1" with errorCode "0"; a null anywhere on the way throws
                    // into the empty catch, and this update is skipped.
                    if (response.body().getStatus().equals("1") && response.body().getErrorCode().equals("0")) {
                        Short shorting = response.body().getResult().getShorting();
                        Bundle bundle = new Bundle();
                        bundle.putString("Artist", shorting.getTitleExecutor());
                        bundle.putString("Track", shorting.getTitleTrack());
                        // cover arrives as either an object or false. False and null both become
                        // the marker "NoCover"; otherwise the value is read again as a Cover and
                        // its cover150 value is sent.
                        if (shorting.getCover() == null || shorting.getCover().equals(false)) {
                            bundle.putString("Cover", "NoCover");
                        } else {
                            bundle.putString("Cover", ((Cover) StaticValues.getObject(shorting.getCover(), Cover.class)).getCover150());
                        }
                        // Cached so a client that registers later gets it at once.
                        lastTrack = bundle;
                        sendToClients(8, bundle);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(Call<TrackManager> call, Throwable t) {
            }
        });
    }

    private void requestHistory() {
        Application app = (Application) getApplication();
        app.getServiceApi().getHistoryBroadcast(app.getRequestHeader()).enqueue(new Callback<HistoryManager>() {
            @Override
            public void onResponse(Call<HistoryManager> call, Response<HistoryManager> response) {
                try {
                    if (response.body().getStatus().equals("1") && response.body().getErrorCode().equals("0")) {
                        // Kept for case 14, which plays a history row by its index in this list.
                        histories = response.body().getResult();
                        Bundle bundle = new Bundle();
                        // Sent as JSON text, since a list of History cannot go into a Bundle as it
                        // is.
                        bundle.putString("History_Array", Application.getGsonInstace().toJson(histories));
                        lastHistory = bundle;
                        sendToClients(13, bundle);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(Call<HistoryManager> call, Throwable t) {
            }
        });
    }

    private void startStream() {
        // Stops any sample first; 21 then tells clients the stream is loading.
        stopPlayback();
        isStream = true;
        sendToClients(21, null);
        getStreamUrlAndPlay();
    }

    /**
     * The cached URLs of this channel are used when under an hour old; otherwise they are asked
     * for again.
     */
    private void getStreamUrlAndPlay() {
        urlString.clear();
        DB.getInstance(getApplicationContext()).open();
        Cursor cursor = DB.getInstance(getApplicationContext()).getURLFromCashe();
        long nowTime = new GregorianCalendar().getTimeInMillis();
        while (cursor.moveToNext()) {
            long last_update = cursor.getLong(cursor.getColumnIndex("last_update"));
            String idStation = cursor.getString(cursor.getColumnIndex("idStation"));
            // The station id is compared as text because the table stores it as a string.
            if ((nowTime - last_update) <= 3600000 && idStation.equals(String.valueOf(ConfigClass.channelId))) {
                urlString.add(cursor.getString(cursor.getColumnIndex("StreamURL")));
            }
        }
        cursor.close();
        DB.getInstance(getApplicationContext()).close();
        // With no fresh rows the server is asked; otherwise playback starts with the first cached
        // address.
        if (urlString.isEmpty()) {
            sendRequest();
        } else {
            playStream(0);
        }
    }

    private void sendRequest() {
        Application app = (Application) getApplication();
        callServer = app.getServiceApi101().listServers(app.getRequestHeader(), ConfigClass.channelId,
                ConfigClass.channleType, ConfigClass.stationFormat, 128);
        callServer.enqueue(new Callback<ServerManager>() {
            @Override
            public void onResponse(Call<ServerManager> call, Response<ServerManager> response) {
                // Cleared first so releasePlayer does not cancel a call that has already finished.
                callServer = null;
                try {
                    if (response.body().getStatus().equals("1") && response.body().getErrorCode().equals("0")
                            && response.body().getResult().length > 0) {
                        for (int i = 0; i < response.body().getResult().length; i++) {
                            // urlString was cleared before the cache lookup, so it holds only
                            // these addresses.
                            urlString.add(response.body().getResult()[i].getUrlStream());
                        }
                        // Stored so a start within the next hour skips this request; it replaces
                        // all cached URLs.
                        DB.getInstance(getApplicationContext()).addStreamURLtoCashe(String.valueOf(ConfigClass.channelId),
                                ConfigClass.channleType, urlString.toArray(new String[urlString.size()]), ConfigClass.stationFormat);
                        playStream(0);
                        return;
                    }
                } catch (Exception e) {
                }
                // Any failed or empty answer ends the attempt, and stopPlayback sends 6.
                stopPlayback();
            }

            @Override
            public void onFailure(Call<ServerManager> call, Throwable t) {
                // A cancelled request was stopped on purpose; callServer may already be a newer one.
                if (!call.isCanceled()) {
                    callServer = null;
                    stopPlayback();
                }
            }
        });
    }

    private void playStream(int number) {
        streamUrlsNumber = number;
        // Reset so the next STATE_READY sends 3 and 15 again, also when moving on to another
        // address.
        isPlaying = false;
        play(urlString.get(number));
    }

    private void play(String url) {
        // A new player is built for every URL and the old one released; the listener is added to
        // each.
        if (player != null) {
            player.stop();
            player.release();
        }
        if (mediaDataSourceFactory == null) {
            // Built once and reused across players.
            mediaDataSourceFactory = ((Application) getApplication()).buildDataSourceFactory(new DefaultBandwidthMeter());
        }
        player = ExoPlayerFactory.newSimpleInstance(getApplicationContext(), new DefaultTrackSelector());
        player.addListener(mExoPlayerListener);
        // Playback starts as soon as enough is buffered.
        player.setPlayWhenReady(true);
        player.prepare(new ExtractorMediaSource(Uri.parse(url), mediaDataSourceFactory, new DefaultExtractorsFactory(),
                mainHandler, null));
    }

    private void releasePlayer() {
        // Cancelling a pending server request keeps its answer from starting playback after a
        // stop.
        if (callServer != null) {
            callServer.cancel();
            callServer = null;
        }
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        // Resets every flag but sends nothing; stopPlayback adds the notices.
        isStream = false;
        isPlaying = false;
        playingAnotherId = -1;
        playingHistoryId = -1;
    }

    /**
     * Stops whatever plays and tells the clients: 18 for a list's sample, 14 for a history
     * sample, 6 for the live stream.
     */
    private void stopPlayback() {
        // State is read before releasePlayer resets it.
        boolean wasStream = isStream;
        boolean wasAnother = playingAnotherId != -1;
        boolean wasHistory = playingHistoryId != -1;
        releasePlayer();
        if (wasAnother) {
            anotherId = -1;
            sendToClients(18, null);
        }
        if (wasHistory) {
            historyId = -1;
            sendToClients(14, null);
        }
        if (wasStream) {
            sendToClients(6, null);
        }
    }

    private final ExoPlayer.EventListener mExoPlayerListener = new ExoPlayer.EventListener() {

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
            // Only the first READY of a stream attempt counts, so a return to READY after
            // rebuffering does not resend 3 and 15.
            if (playbackState == ExoPlayer.STATE_READY && isStream && !isPlaying) {
                isPlaying = true;
                sendToClients(3, null);
                sendToClients(15, null);
            }
            if (playbackState == ExoPlayer.STATE_ENDED) {
                if (isStream) {
                    stopPlayback();
                } else {
                    // A sample ran to its end: clients get 19, plus 14 if it was a history row.
                    // The statics are cleared here directly, as stopPlayback is not used.
                    boolean wasHistory = playingHistoryId != -1;
                    releasePlayer();
                    anotherId = -1;
                    historyId = -1;
                    sendToClients(19, null);
                    if (wasHistory) {
                        sendToClients(14, null);
                    }
                }
            }
        }

        // A failing stream address gives way to the next one; after the last, playback stops.
        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // Example: with three addresses, an error at index 1 plays index 2; if 2 fails, 2 + 1
            // is not below 3 and playback stops. A sample error stops at once.
            if (isStream && streamUrlsNumber + 1 < urlString.size()) {
                playStream(streamUrlsNumber + 1);
            } else {
                stopPlayback();
            }
        }

        @Override
        public void onPositionDiscontinuity() {

        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }
    };

    // Counts the sleep timer down each second; at zero playback stops and the timer goes off.
    private final Runnable sleepTick = new Runnable() {
        @Override
        public void run() {
            // Ticks are 1000 ms apart: 1500 left becomes 500 and is sent, then the next tick
            // reaches -500 and stops.
            sleepTimeLeft -= 1000;
            if (sleepTimeLeft <= 0) {
                sleepTimeLeft = -1;
                stopPlayback();
                sendToClients(28, null);
            } else {
                sendToClients(27, timeBundle());
                mainHandler.postDelayed(this, 1000);
            }
        }
    };

    // The remaining time as text, e.g. "1:05:00", or "05:00" under an hour.
    private Bundle timeBundle() {
        // Whole seconds, rounded down: 299500 ms gives 299 s, shown as "04:59".
        long seconds = sleepTimeLeft / 1000;
        Bundle bundle = new Bundle();
        if (seconds >= 3600) {
            bundle.putString("time", String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60));
        } else {
            bundle.putString("time", String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
        }
        return bundle;
    }
}
