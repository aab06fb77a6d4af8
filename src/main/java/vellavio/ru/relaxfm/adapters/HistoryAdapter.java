/*
 * Fills item_history rows from a list of History entries, showing artist, track, play time and a
 * cover, and lets each row ask the StreamFragment's service to play that entry. Row colours
 * alternate by position. The pause icon marks the row whose position matches the static
 * PlayerService.historyId, which this adapter only reads. notifyDataSetChange swaps in a new list
 * and redraws everything. A tap sends message 14 carrying only the row position.
 */
package vellavio.ru.relaxfm.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import vellavio.ru.relaxfm.R;
import vellavio.ru.relaxfm.config.ConfigClass;
import vellavio.ru.relaxfm.config.StaticValues;
import vellavio.ru.relaxfm.fragment.StreamFragment;
import vellavio.ru.relaxfm.model.history.History;
import vellavio.ru.relaxfm.model.title.Cover;
import vellavio.ru.relaxfm.service.PlayerService;

import java.util.ArrayList;


public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {
    ArrayList<History> histories;
    Context context;
    /**
     * Target for the play message; sendMessageToService is the only call made on it.
     */
    StreamFragment fragment;


    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout player_preview;
        TextView artist;
        TextView track;
        ImageView play_pause_button;
        TextView time_history;
        ImageView cover;

        public ViewHolder(View itemView) {
            super(itemView);
            player_preview = (LinearLayout)itemView.findViewById(R.id.player_preview);
            artist = (TextView)itemView.findViewById(R.id.artist_history);
            track = (TextView)itemView.findViewById(R.id.track_history);
            play_pause_button = (ImageView)itemView.findViewById(R.id.playPauseButton_history);
            time_history = (TextView)itemView.findViewById(R.id.time_history);
            cover = (ImageView)itemView.findViewById(R.id.cover_history);
        }
    }

    public HistoryAdapter( ArrayList<History> histories, Context context, StreamFragment fragment) {
        this.histories = histories;
        this.context = context;
        this.fragment = fragment;
    }


    /**
     * Replaces the list reference rather than merging, then redraws every row. A null list shows
     * nothing because getItemCount returns 0.
     */
    public void notifyDataSetChange(ArrayList<History> histories) {
        this.histories = histories;
        notifyDataSetChanged();
    }


    @Override
    public HistoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false since RecyclerView attaches the row; the parent is passed so
        // layout params resolve.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_history, parent, false);
        HistoryAdapter.ViewHolder holder = new HistoryAdapter.ViewHolder(v);
        return holder;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(final HistoryAdapter.ViewHolder holder, final int i) {
        // Each colour attribute resolves into its own TypedValue, and only the data field, the
        // colour int, is used below.
        TypedValue typedValue_dark = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.historyCellDarkBackground, typedValue_dark, true);

        TypedValue typedValue_light = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.historyCellLightBackground, typedValue_light, true);

        TypedValue typedTextValue_dark = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.historyCellDarkTextColor, typedTextValue_dark, true);

        TypedValue typedTextValue_light = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.historyCellLightTextColor, typedTextValue_light, true);

        // The text names are swapped against their attributes: textLight holds the dark-cell text
        // colour, drawn on dark backgrounds.
        final int backgroundDark = typedValue_dark.data;
        final int backgroundLight = typedValue_light.data;
        final int textLight = typedTextValue_dark.data;
        final int textDark = typedTextValue_light.data;

        // Only the "humor" app name forces the default typeface on artist, track and time; other
        // names keep the layout's typeface.
        if (ConfigClass.AppName.equals("humor")) {
            holder.artist.setTypeface(Typeface.DEFAULT);
            holder.track.setTypeface(Typeface.DEFAULT);
            holder.time_history.setTypeface(Typeface.DEFAULT);
        }

        // Everything below sits in one try; a failing step, such as a missing time, skips the steps
        // after it, and the catch clears the cover and hides the button, so the row plays no
        // earlier entry.
        try {
            // Parity picks the cell: rows 0, 2 and 4 are light with textDark, and 1, 3 and 5 are
            // dark with textLight. Here the time text is coloured too, which the chart row does
            // not do.
            if (i % 2 != 0 && i != 0) {
                holder.player_preview.setBackgroundColor(backgroundDark);
                holder.artist.setTextColor(textLight);
                holder.time_history.setTextColor(textLight);
                holder.track.setTextColor(textLight);

                // Only the row at PlayerService.historyId gets the pause icon. For example, with
                // historyId 3 the fourth row, a dark cell, loads AppName + "_history_light_pause".
                if (i == PlayerService.historyId) {
                    Glide.with(context)
                            .load(context.getResources().getIdentifier(ConfigClass.AppName + "_history_light_pause", "drawable", context.getPackageName()))
                            .diskCacheStrategy(DiskCacheStrategy.RESULT).into(holder.play_pause_button);
                } else {
                    Glide.with(context)
                            .load(context.getResources().getIdentifier(ConfigClass.AppName + "_history_light_play", "drawable", context.getPackageName()))
                            .diskCacheStrategy(DiskCacheStrategy.RESULT).into(holder.play_pause_button);
                }
            } else {
                holder.player_preview.setBackgroundColor(backgroundLight);
                holder.artist.setTextColor(textDark);
                holder.time_history.setTextColor(textDark);
                holder.track.setTextColor(textDark);

                if (i == PlayerService.historyId) {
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
            }

            // A non-empty executor title on the entry wins. Otherwise both texts come from the
            // shorting's full executor title and its track, and a null shorting there throws into
            // the catch.
            if (histories.get(i).getTitleExecutor() != null && !histories.get(i).getTitleExecutor().equals("")) {
                holder.artist.setText(histories.get(i).getTitleExecutor());
                holder.track.setText(histories.get(i).getTitleTrack());
            } else {
                holder.artist.setText(histories.get(i).getShorting().getTitleExecutorFull());
                holder.track.setText(histories.get(i).getShorting().getTitleTrack());
            }

            // The string from getWas_time().getTime() is shown as it is, with no formatting here.
            holder.time_history.setText(histories.get(i).getWas_time().getTime());

            // Visibility is the only thing the sample controls here, since the click below sends
            // no sample. The button shows only for a non-null sample other than "false" and "".
            if (histories.get(i).getShorting() != null && histories.get(i).getShorting().getSample() != null &&
                    !histories.get(i).getShorting().getSample().equals("false") && !histories.get(i).getShorting().getSample().equals("")) {
                holder.play_pause_button.setVisibility(View.VISIBLE);
            } else {
                holder.play_pause_button.setVisibility(View.GONE);
            }


            // The cover field is either false or an object that StaticValues.getObject converts to
            // a Cover; a missing shorting, false and null fall back to the app's nocover drawable.
            if (histories.get(i).getShorting() != null && histories.get(i).getShorting().getCover() != null) {
                if (histories.get(i).getShorting().getCover() == null || histories.get(i).getShorting().getCover().equals(false))
                {
                    Glide.with(context)
                            .load(context.getResources().getIdentifier(ConfigClass.AppName + "_nocover_track", "drawable", context.getPackageName()))
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .into(holder.cover);
                }else {
                    // The converted Cover supplies its 150 URL. DiskCacheStrategy.RESULT keeps the
                    // sized image on disk.
                    Cover coverClass = (Cover) StaticValues.getObject(histories.get(i).getShorting().getCover(), Cover.class);
                    Glide.with(context).load(coverClass.getCover150()).diskCacheStrategy(DiskCacheStrategy.RESULT).into(holder.cover);
                }
            } else {
                Glide.with(context)
                        .load(context.getResources().getIdentifier(ConfigClass.AppName + "_nocover_track", "drawable", context.getPackageName()))
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .into(holder.cover);
            }

            // The listener is replaced on each bind and captures position i. It sends only that
            // position under "History_Id" with message 14, and no sample or track data.
            holder.play_pause_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundlePlayHistoryId = new Bundle();
                    bundlePlayHistoryId.putInt("History_Id",i);
                    fragment.sendMessageToService(14, 0, bundlePlayHistoryId);
                }
            });
        } catch (Exception e) {
            Glide.clear(holder.cover);
            holder.play_pause_button.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return histories != null ? histories.size() : 0;
    }
}
