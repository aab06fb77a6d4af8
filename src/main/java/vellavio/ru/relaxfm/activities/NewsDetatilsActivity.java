/*
 * Shows one news item passed in as JSON through the launching intent, with its title, HTML body
 * and at most one image, above a small player bar that mirrors a bound PlayerService. The activity
 * binds to the service on resume and unbinds on pause. It talks to the service only through
 * Message objects: requests go to mServiceMessenger, and each carries mMessenger as replyTo so the
 * service can answer. Answers arrive in IncomingMessageHandler, which updates the play/pause
 * button, the track labels and the cover, or shows a no-connection snackbar.
 */
package vellavio.ru.relaxfm.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import apk.tool.patcher.RemoveAds;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.daimajia.slider.library.SliderLayout;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;

import vellavio.ru.relaxfm.Application;
import vellavio.ru.relaxfm.R;
import vellavio.ru.relaxfm.config.ConfigClass;
import vellavio.ru.relaxfm.model.concreteNews.ConcreteNews;
import vellavio.ru.relaxfm.model.concreteNews.ConcreteNewsImages;
import vellavio.ru.relaxfm.model.concreteNews.ConcreteNewsManager;
import vellavio.ru.relaxfm.service.PlayerService;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class NewsDetatilsActivity extends AppCompatActivity implements ServiceConnection {
    AdView mAdView;
    Toolbar toolbar;
    /**
     * Created during construction on the main thread, so the handler runs on the main Looper and
     * handleMessage can touch views directly; the service answers to this Messenger because every
     * outgoing message sets it as replyTo.
     */
    private final Messenger mMessenger = new Messenger(new IncomingMessageHandler());
    Call<ConcreteNewsManager> call;
    TextView textViewConcreteNews, titleTextView;
    ImageView imageView;
    SliderLayout mDemoSlider;

    //Плеер
    private ServiceConnection mConnection = this;
    /**
     * Null until onServiceConnected and again after onServiceDisconnected; every send checks it
     * first, so messages issued while it is null are dropped.
     */
    private Messenger mServiceMessenger = null;
    /**
     * Set when the bind is requested, before any connection arrives, and cleared by
     * doUnbindService; it gates both unbinding and sending.
     */
    boolean mIsBound;


    ImageView cover, playPauseButton;
    TextView artist, track;
    Application application;
    ProgressBar progressBarPlayPause;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detatils);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // ARGB value: fully opaque white title text.
        toolbar.setTitleTextColor(0xFFFFFFFF);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        textViewConcreteNews = (TextView) findViewById(R.id.textViewConcreteNews);
        imageView = (ImageView) findViewById(R.id.imageConcreteNews);
        mDemoSlider = (SliderLayout) findViewById(R.id.slider);
        progressBarPlayPause = (ProgressBar) findViewById(R.id.progressBar_playpause);

        imageView.setAdjustViewBounds(true);
        mDemoSlider.setMinimumHeight(500);
        titleTextView = (TextView) findViewById(R.id.titleConcreteNews);
        // A null font leaves the layout's default typeface on the title.
        if (Application.getTitleFont(getAssets()) != null)
            titleTextView.setTypeface(Application.getTitleFont(getAssets()));

        mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.BANNER);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Renders the banner in a software layer; the layer-type API exists only from
            // Honeycomb (API 11), hence the version check.
            mAdView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        mAdView.setAdUnitId(ConfigClass.bannerScreenAdMob);
        AdRequest.Builder adBuilder = new AdRequest.Builder();
        adBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
        AdRequest adRequest = adBuilder.build();

        RemoveAds.Zero();
        ((LinearLayout) findViewById(R.id.adView)).addView(mAdView);
        getSupportActionBar().setTitle(R.string.news_tab_name);

        cover = (ImageView) findViewById(vellavio.ru.relaxfm.R.id.cover);
        artist = (TextView) findViewById(vellavio.ru.relaxfm.R.id.artist);
        track = (TextView) findViewById(vellavio.ru.relaxfm.R.id.track);

        playPauseButton = (ImageView)findViewById(vellavio.ru.relaxfm.R.id.playPauseButton);
        // Tapping swaps the button for the spinner until the service answers with what 3 or 6,
        // which restores it; if the service is not connected, sendMessageToService sends nothing
        // and the spinner stays.
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressBarPlayPause.setVisibility(View.VISIBLE);
                playPauseButton.setVisibility(View.GONE);
                // toggle play/pause in the player service
                sendMessageToService(4, 0, null);
            }
        });





        // Without extras the content views keep their layout defaults; with them, the
        // Concrete_news_content extra must hold ConcreteNews JSON.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            String contentNews = b.getString("Concrete_news_content");
            ConcreteNews concrete = application.getGsonInstace().fromJson(contentNews, ConcreteNews.class);
            // Text and title arrive as HTML and are rendered as styled text rather than raw
            // markup.
            textViewConcreteNews.setText(Html.fromHtml(concrete.getText()));
            titleTextView.setText(Html.fromHtml(concrete.getTitle()));
            // The images value may be a boolean false instead of a list, so both null and false
            // fall to the else branch, which hides every image view.
            if (concrete.getImages() != null && !concrete.getImages().equals(false)) {
                Gson gson =application.getGsonInstace();
                List<ConcreteNewsImages> images = new ArrayList<>();
                // The elements are generic JSON objects rather than ConcreteNewsImages, so each
                // one is written back to JSON and parsed again into the typed class; a list of
                // three maps yields three ConcreteNewsImages in the same order.
                for(int i = 0; i < ((ArrayList)concrete.getImages()).size();i++){
                    String json = gson.toJson(((ArrayList)concrete.getImages()).get(i));
                    ConcreteNewsImages objectToSend = gson.fromJson(json,ConcreteNewsImages.class);
                    images.add(objectToSend);
                }

                // Only the single ImageView is used and the slider stays hidden; the list must
                // hold at least one element because images.get(0) is loaded.
                imageView.setVisibility(View.VISIBLE);
                mDemoSlider.setVisibility(View.GONE);

                // The first image is cached on disk in its transformed form but is not kept in the
                // memory cache.
                Glide.with(NewsDetatilsActivity.this)
                        .load(images.get(0).getPath())
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .skipMemoryCache(true)
                        .into(imageView);
            } else {
                mDemoSlider.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);

            }

        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        // The toolbar's up arrow reports android.R.id.home and goes through the same back path;
        // other items fall to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }


    @Override
    public void onBackPressed() {
        // On API 21 and above this plays any shared-element return transition before finishing; on
        // older versions it just finishes.
        ActivityCompat.finishAfterTransition(this);
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // Registers with the service by sending what 1 with replyTo set, after which the service
        // can push state messages to IncomingMessageHandler; a RemoteException leaves the activity
        // bound but unregistered.
        mServiceMessenger = new Messenger(iBinder);
        try {
            Message msg = Message.obtain(null, 1);
            msg.replyTo = mMessenger;
            mServiceMessenger.send(msg);
        }
        catch (RemoteException e) {
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // Called when the service connection is lost; mIsBound keeps its value, so a later unbind
        // still runs.
        mServiceMessenger = null;
    }

    private void doBindService() {
        // Flag 0 omits BIND_AUTO_CREATE, so the connection only completes while PlayerService
        // already exists; otherwise onServiceConnected never fires and sends are skipped.
        bindService(new Intent(this, PlayerService.class), mConnection, 0);
        mIsBound = true;
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Binding on every resume and unbinding on pause keeps the service registration to the
        // time the screen is in the foreground.
        doBindService();
    }

    @Override
    protected void onPause() {
        super.onPause();
        doUnbindService();
    }

    private void doUnbindService() {
        // Order matters: the unregister message what 2 has to go out while the messenger is still
        // reachable, before unbindService drops the connection.
        if (mIsBound) {
            // If we have received the service, and hence registered with it, then now is the time to unregister.
            if (mServiceMessenger != null) {
                try {
                    Message msg = Message.obtain(null, 2);
                    msg.replyTo = mMessenger;
                    mServiceMessenger.send(msg);
                }
                catch (RemoteException e) {
                    // There is nothing special we need to do if the service has crashed.
                }
            }
            // Detach our existing connection.
            try{
                // Any exception from unbindService, such as IllegalArgumentException for a
                // connection that is not registered, is swallowed and the flag is cleared anyway,
                // so the next resume binds again.
                unbindService(mConnection);
                mIsBound = false;
            }
            catch (Exception e)
            {
                mIsBound=false;
            }
        }

    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }



    /**
     * Builds a Message with what and arg1 = intvaluetosend (arg2 always 0), attaches data only
     * when it is non-null, and drops the message when unbound, not yet connected, or when sending
     * throws.
     */
    private void sendMessageToService(int what, int intvaluetosend, Bundle data) {
        if (mIsBound) {
            if (mServiceMessenger != null) {
                try {
                    Message msg = Message.obtain(null, what, intvaluetosend, 0);
                    if (data != null) {
                        msg.setData(data);
                    }
                    msg.replyTo = mMessenger;
                    mServiceMessenger.send(msg);
                } catch (RemoteException e) {
                }
            }
        }
    }


    //Сообщения от сервиса
    private class IncomingMessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            // Codes handled: 3 and 6 restore the button with the pause or play icon, 8 updates the
            // track info, 7 shows a no-connection snackbar; unknown codes are ignored.
            switch (msg.what) {
                // 3 shows the pause icon and ends the spinner that a tap started.
                case 3:

                    try {
                        if (playPauseButton != null
                                ) {
                            progressBarPlayPause.setVisibility(View.GONE);
                            playPauseButton.setVisibility(View.VISIBLE);

                            Glide.with(NewsDetatilsActivity.this)
                                    .load(vellavio.ru.relaxfm.R.drawable.ic_pause_circle_outline)
                                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                    .into(playPauseButton);

                        }
                    }catch (Exception e){}
                    break;

                // 6 does the same but shows the play icon.
                case 6:

                    try {
                        if (playPauseButton != null) {

                            progressBarPlayPause.setVisibility(View.GONE);
                            playPauseButton.setVisibility(View.VISIBLE);

                            Glide.with(NewsDetatilsActivity.this)
                                    .load(vellavio.ru.relaxfm.R.drawable.ic_play_circle_outline)
                                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                    .into(playPauseButton);

                        }
                    }catch (Exception e){}
                    break;

                case 8:



                    try {
                        // Reads Artist, Track and Cover from the message bundle; a missing Cover
                        // makes equals throw, which the catch swallows after the labels have
                        // already been set.
                        artist.setText((msg.getData().getString("Artist")));
                        track.setText(msg.getData().getString("Track"));

                        // The value NoCover selects a drawable named ConfigClass.AppName plus
                        // _nocover_track, looked up by name at runtime; any other value is handed
                        // to Glide as the image source.
                        if (msg.getData().getString("Cover").equals("NoCover")) {
                            Glide.with(NewsDetatilsActivity.this)
                                    .load(getResources().getIdentifier(ConfigClass.AppName + "_nocover_track", "drawable", getPackageName()))
                                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                    .into(cover);
                        } else {

                            Glide.with(NewsDetatilsActivity.this)
                                    .load(msg.getData().getString("Cover"))
                                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                    .into(cover);
                        }
                    } catch (Exception e) {
                    }


                    break;

                case 7:
                    // The banner view only serves as the anchor from which Snackbar finds a parent
                    // layout.
                    Snackbar.make(mAdView,R.string.noInternet, Snackbar.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
        }
    }
    //конец обработчика сообщений от сервиса
}
