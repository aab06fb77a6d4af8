/*
 * Binds a list of track-history entries shown by a WhatIsSongFragment. getView reuses rows through
 * a ViewHolder tag, alternates background and text colours from theme attributes by row parity,
 * and picks a play or pause drawable depending on whether the static PlayerService.anotherId
 * equals the row position. Track details come from the shorting payload, decoded through
 * StaticValues.getObject into a Short, when present, and from the plain Tracks fields otherwise.
 * Tapping the button sends a message to the service through the fragment and writes anotherId,
 * state that later binds read.
 */
package vellavio.ru.relaxfm.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import vellavio.ru.relaxfm.R;
import vellavio.ru.relaxfm.config.ConfigClass;
import vellavio.ru.relaxfm.config.StaticValues;
import vellavio.ru.relaxfm.fragment.WhatIsSongFragment;
import vellavio.ru.relaxfm.model.searchBroadcast.Tracks;
import vellavio.ru.relaxfm.model.title.Cover;
import vellavio.ru.relaxfm.service.PlayerService;

import java.util.ArrayList;

public class SearchHistoryAdapter extends BaseAdapter {
    /**
     * May be null; getCount then reports 0 rows.
     */
    ArrayList<Tracks> trackses;
    Context context;
    WhatIsSongFragment whatIsSongFragment;

    public SearchHistoryAdapter(ArrayList<Tracks> trackses, Context context, WhatIsSongFragment whatIsSongFragment) {
        this.trackses = trackses;
        this.context = context;
        this.whatIsSongFragment = whatIsSongFragment;
    }


    /**
     * Swaps in the new list before notifying, so the getCount and getView calls that follow read
     * the new data.
     */
    public void notifyDataSetChange(ArrayList<Tracks> trackses) {
        this.trackses = trackses;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return trackses != null ? trackses.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return trackses.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        // With a null list getCount is 0, so the list view does not ask for rows; this guard
        // covers direct calls.
        if (trackses == null) {
            return null;
        }

        ViewHolder holder;
        if (view == null) {
            LayoutInflater layoutInflater;
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.item_whatissong, viewGroup, false);
            holder = new ViewHolder();
            holder.artist = (TextView) view.findViewById(R.id.artist_history);
            holder.track = (TextView) view.findViewById(R.id.track_history);
            holder.play_pause_button = (ImageView) view.findViewById(R.id.playPauseButton_history);
            holder.time_history = (TextView) view.findViewById(R.id.time_history);
            holder.cover = (ImageView) view.findViewById(R.id.cover_history);
            holder.main_layout = (LinearLayout) view.findViewById(R.id.player_preview);
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();

        }

        // Any exception in binding is swallowed; the cover is cleared, and the button stays hidden
        // unless this track's own sample showed it.
        try {
            // Under humor the three texts are forced to the default typeface.
            if (ConfigClass.AppName.equals("humor")) {
                holder.artist.setTypeface(Typeface.DEFAULT);
                holder.track.setTypeface(Typeface.DEFAULT);
                holder.time_history.setTypeface(Typeface.DEFAULT);
            }

            TypedValue typedValue_dark = new TypedValue();
            // resolveAttribute with resolveRefs true follows references, so data holds the final
            // colour value rather than a resource id.
            context.getTheme().resolveAttribute(R.attr.historyCellDarkBackground, typedValue_dark, true);
            TypedValue typedValue_light = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.historyCellLightBackground, typedValue_light, true);

            TypedValue typedTextValue_dark = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.historyCellDarkTextColor, typedTextValue_dark, true);
            TypedValue typedTextValue_light = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.historyCellLightTextColor, typedTextValue_light, true);

            int backgroundDark = typedValue_dark.data;
            int backgroundLight = typedValue_light.data;

            // textLight is read from historyCellDarkTextColor and textDark from
            // historyCellLightTextColor; below, textDark goes with the light background and
            // textLight with the dark one.
            int textLight = typedTextValue_dark.data;
            int textDark = typedTextValue_light.data;


            // Even positions get the light background, odd ones the dark. Row 3: 3 % 2 = 1, so
            // dark background, textLight, and a light play or pause drawable.
            if (i % 2 == 0 || i == 0) {
                holder.main_layout.setBackgroundColor(backgroundLight);
                holder.artist.setTextColor(textDark);
                holder.time_history.setTextColor(textDark);
                holder.track.setTextColor(textDark);
                if (PlayerService.anotherId == i) {
                    // The drawable name is AppName plus a suffix, resolved with getIdentifier; for
                    // AppName "relaxfm" this is relaxfm_history_dark_pause, and getIdentifier
                    // returns 0 when no such drawable exists.
                    Glide.with(context)
                            .load(context.getResources().getIdentifier(ConfigClass.AppName + "_history_dark_pause", "drawable", context.getPackageName()))
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .into(holder.play_pause_button);

                } else {
                    Glide.with(context)
                            .load(context.getResources().getIdentifier(ConfigClass.AppName + "_history_dark_play", "drawable", context.getPackageName()))
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .into(holder.play_pause_button);
                }

            } else {
                holder.main_layout.setBackgroundColor(backgroundDark);
                holder.artist.setTextColor(textLight);
                holder.time_history.setTextColor(textLight);
                holder.track.setTextColor(textLight);
                if (PlayerService.anotherId == i) {
                    Glide.with(context)
                            .load(context.getResources().getIdentifier(ConfigClass.AppName + "_history_light_pause", "drawable", context.getPackageName()))
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .into(holder.play_pause_button);
                } else {
                    Glide.with(context)
                            .load(context.getResources().getIdentifier(ConfigClass.AppName + "_history_light_play", "drawable", context.getPackageName()))
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .into(holder.play_pause_button);
                }
            }

            holder.time_history.setText(trackses.get(i).getLastTimeStringTime());

            // Hidden first so a recycled row never keeps the button of the previous track; only a
            // sample below shows it again.
            holder.play_pause_button.setVisibility(View.GONE);
            // shorting counts as absent when null, equal to Boolean false, empty, or the string
            // "false".
            if (trackses.get(i).getShorting() != null && !trackses.get(i).getShorting().equals(false) && !trackses.get(i).getShorting().equals("") && !trackses.get(i).getShorting().equals("false")) {
                final vellavio.ru.relaxfm.model.title.Short shorting = (vellavio.ru.relaxfm.model.title.Short) StaticValues.getObject(trackses.get(i).getShorting(), vellavio.ru.relaxfm.model.title.Short.class);
                holder.artist.setText(shorting.getTitleExecutorFull());
                holder.track.setText(shorting.getTitleTrack());
                if (shorting.getSample() != null && !shorting.getSample().equals("false") && !shorting.getSample().equals("")) {
                    holder.play_pause_button.setVisibility(View.VISIBLE);
                    // The listener is replaced on each bind and captures this row's position and
                    // decoded Short.
                    holder.play_pause_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // If the fragment's isAnotherPlay is set and this row is the recorded
                            // one, code 20 is sent with no bundle; otherwise anotherId becomes
                            // this position before code 16 is sent with the position and sample.
                            if (whatIsSongFragment.isAnotherPlay && PlayerService.anotherId == i) {
                                whatIsSongFragment.sendMessageToService(20, 0, null);
                            } else {
                                PlayerService.anotherId = i;
                                Bundle b = new Bundle();
                                b.putInt("ANOTHER_Id", i);
                                b.putString("Sample", shorting.getSample());
                                whatIsSongFragment.sendMessageToService(16, 0, b);
                            }
                        }
                    });
                }
                // With a cover, the decoded Cover's getCover150 value is loaded; otherwise the
                // app's _nocover_track drawable.
                if (shorting.getCover() != null && !shorting.getCover().equals(false)) {
                    Cover coverClass = (Cover) StaticValues.getObject(shorting.getCover(), Cover.class);
                    Glide.with(context)
                            .load(coverClass.getCover150())
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .into(holder.cover);
                } else {
                    Glide.with(context)
                            .load(context.getResources().getIdentifier(ConfigClass.AppName + "_nocover_track", "drawable", context.getPackageName()))
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .into(holder.cover);
                }
            } else {
                // Without shorting only title fields and the placeholder cover are set; the play
                // button stays hidden.
                holder.artist.setText(trackses.get(i).getTitleExecutor());
                holder.track.setText(trackses.get(i).getTitleTrack());
                Glide.with(context)
                        .load(context.getResources().getIdentifier(ConfigClass.AppName + "_nocover_track", "drawable", context.getPackageName()))
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .into(holder.cover);

            }
        } catch (Exception e) {
            // malformed track data leaves the texts partially filled
            Glide.clear(holder.cover);
        }

        return view;
    }

    /**
     * Caches the child views of one inflated history row.
     */
    public static class ViewHolder {
        TextView artist, track, time_history;
        ImageView cover, play_pause_button;
        LinearLayout main_layout;
    }
}
