/*
 * Binds a ranked chart of popular tracks into RecyclerView rows inflated from item_chart, showing
 * a one-based rank, artist, title, cover and a play/pause button. Rows alternate dark and light
 * colors by position parity, the rank text following the row's text color. PlayerService.anotherId
 * is shared state: bind compares it with the row index to choose the pause icon, and the click
 * listener sets it before messaging the service through the chart fragment. The whole bind runs
 * inside a catch that clears the cover and hides the button if any step throws.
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
import vellavio.ru.relaxfm.fragment.ChartFragment;
import vellavio.ru.relaxfm.model.popularTrack.ResultPopular;
import vellavio.ru.relaxfm.model.title.Cover;
import vellavio.ru.relaxfm.service.PlayerService;

import java.util.ArrayList;

public class PopularTrackAdapter  extends RecyclerView.Adapter<PopularTrackAdapter.ViewHolder> {

    /**
     * Chart entries in rank order, held by reference; the rank shown is the index plus one.
     */
    ArrayList<ResultPopular> resultPopulars;
    Context context;
    /**
     * Receives the button's service messages and supplies isAnotherPlay, which with
     * PlayerService.anotherId decides whether a click toggles the current row.
     */
    ChartFragment chartFragment;

    /**
     * Caches the row's views once per inflated layout, including the rank field absent from other
     * row types.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout player_preview;
        TextView number;
        TextView artist;
        TextView track;
        ImageView play_pause_button;
        TextView time_history;
        ImageView cover;

        public ViewHolder(View itemView) {
            super(itemView);
            player_preview = (LinearLayout) itemView.findViewById(R.id.player_preview);
            number = (TextView)itemView.findViewById(R.id.numberOfChart);
            artist = (TextView) itemView.findViewById(R.id.artist_history);
            track = (TextView) itemView.findViewById(R.id.track_history);
            play_pause_button = (ImageView) itemView.findViewById(R.id.playPauseButton_history);
            time_history = (TextView) itemView.findViewById(R.id.time_history);
            cover = (ImageView) itemView.findViewById(R.id.cover_history);
        }
    }

    public PopularTrackAdapter(ArrayList<ResultPopular> resultPopulars , Context context, ChartFragment chartFragment) {
        this.resultPopulars = resultPopulars;
        this.context = context;
        this.chartFragment = chartFragment;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chart, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Any exception during bind, such as a cover that does not convert, is swallowed; the
        // cover is cleared and the button hidden, so the row plays no track it showed before.
        try {
            // Only the humor app switches these three fields to the default typeface.
            if (ConfigClass.AppName.equals("humor")) {
                holder.artist.setTypeface(Typeface.DEFAULT);
                holder.track.setTypeface(Typeface.DEFAULT);
                holder.time_history.setTypeface(Typeface.DEFAULT);
            }
            // UI
            TypedValue typedValue_dark = new TypedValue();
            // Resolved on every bind with resolveRefs true, so data carries the final color even
            // when the attribute references a color resource.
            context.getTheme().resolveAttribute(R.attr.historyCellDarkBackground, typedValue_dark, true);
            TypedValue typedValue_light = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.historyCellLightBackground, typedValue_light, true);

            TypedValue typedTextValue_dark = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.historyCellDarkTextColor, typedTextValue_dark, true);
            TypedValue typedTextValue_light = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.historyCellLightTextColor, typedTextValue_light, true);

            int cellDarkBg = typedValue_dark.data;
            int cellLightBg = typedValue_light.data;
            int textDarkColor = typedTextValue_dark.data;
            int textLightColor = typedTextValue_light.data;
            // Parity picks the scheme: position 1 or 3 gets cellDarkBg, dark text and
            // "_history_light_*" icons; positions 0 and 2 get cellLightBg, light text and
            // "_history_dark_*" icons.
            if (position % 2 != 0 && position != 0) {
                holder.player_preview.setBackgroundColor(cellDarkBg);
                holder.artist.setTextColor(textDarkColor);
                holder.track.setTextColor(textDarkColor);
                // The rank number is recolored with the other texts so it matches the row
                // background.
                holder.number.setTextColor(textDarkColor);
                // Only the row whose index equals PlayerService.anotherId shows pause; the
                // drawable is found by name built from AppName at run time.
                if (PlayerService.anotherId == position) {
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
            } else {
                holder.player_preview.setBackgroundColor(cellLightBg);
                holder.artist.setTextColor(textLightColor);
                holder.track.setTextColor(textLightColor);
                holder.number.setTextColor(textLightColor);
                if (PlayerService.anotherId == position) {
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
            // Ranks are one-based: position 0 shows "1", position 9 shows "10".
            int num = position + 1;
            holder.number.setText(String.valueOf(num));
            // A missing shorting shows empty artist and title.
            holder.artist.setText(resultPopulars.get(position).getShorting() != null ? resultPopulars.get(position).getShorting().getTitleExecutorFull() : "");
            holder.track.setText(resultPopulars.get(position).getShorting() != null ? resultPopulars.get(position).getShorting().getTitleTrack() : "");
            // A null cover or one equal to Boolean false falls back to the app's nocover drawable;
            // any other value is passed to StaticValues.getObject, cast to Cover, and its 150
            // image URL loaded.
            if (resultPopulars.get(position).getShorting() != null && resultPopulars.get(position).getShorting().getCover() != null) {
                if (resultPopulars.get(position).getShorting().getCover() != null && !resultPopulars.get(position).getShorting().getCover().equals(false)) {
                    Cover coverClass = (Cover) StaticValues.getObject(resultPopulars.get(position).getShorting().getCover(), Cover.class);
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
                Glide.with(context)
                        .load(context.getResources().getIdentifier(ConfigClass.AppName + "_nocover_track", "drawable", context.getPackageName()))
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .into(holder.cover);
            }
            // A null shorting or sample, or a sample of "false" or "", hides the button.
            if (resultPopulars.get(position).getShorting() == null || resultPopulars.get(position).getShorting().getSample() == null || resultPopulars.get(position).getShorting().getSample().equals("false") || resultPopulars.get(position).getShorting().getSample().equals("")) {
                holder.play_pause_button.setVisibility(View.GONE);
            } else {
                holder.play_pause_button.setVisibility(View.VISIBLE);
            }

            // A fresh listener replaces the recycled row's old one on each bind and captures the
            // index current at bind time.
            holder.play_pause_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the row already playing sends code 20 with no bundle; any other
                    // click sends code 16 with the index and sample.
                    if (chartFragment.isAnotherPlay && PlayerService.anotherId == position) {
                        chartFragment.sendMessageToService(20, 0, null);

                    } else {
                        // Set before the message so the next bind of this row draws the pause
                        // icon.
                        PlayerService.anotherId = position;
                        Bundle bundle = new Bundle();
                        bundle.putInt("ANOTHER_Id", position);
                        // Reached only through a visible button, which requires a non-null
                        // shorting and sample.
                        bundle.putString("Sample", resultPopulars.get(position).getShorting().getSample());
                        chartFragment.sendMessageToService(16, 0, bundle);
                    }
                }
            });
        } catch (Exception e) {
            // Glide.clear cancels a pending load into the cover view and empties it, so an image
            // from the row's earlier use does not remain.
            Glide.clear(holder.cover);
            holder.play_pause_button.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows.
        return resultPopulars != null ? resultPopulars.size() : 0;
    }
}
