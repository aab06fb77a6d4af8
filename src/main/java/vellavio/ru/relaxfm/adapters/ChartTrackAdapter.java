/*
 * Binds a list of ChartItem entries to item_chart rows, one row per element, and lets each row
 * start or stop a sample through the ChartFragment passed in. Rows alternate between two theme
 * colour pairs by position. The play or pause icon is chosen by comparing the row position with
 * the static PlayerService.anotherId, which a tap also writes. Icons and placeholders are looked
 * up by name as ConfigClass.AppName plus a suffix. A tap sends message 20 when this row is already
 * playing, or otherwise message 16 with the position and sample.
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
import vellavio.ru.relaxfm.model.chart.ChartItem;
import vellavio.ru.relaxfm.model.title.Cover;
import vellavio.ru.relaxfm.service.PlayerService;

import java.util.ArrayList;

public class ChartTrackAdapter extends RecyclerView.Adapter<ChartTrackAdapter.ViewHolder> {
    /**
     * Held by reference, not copied. Its order sets the shown row numbers and the position ids
     * sent to the service.
     */
    ArrayList<ChartItem> chartItem;
    Context context;
    /**
     * Receives the click messages. Its isAnotherPlay flag also decides which of the two messages a
     * tap sends.
     */
    ChartFragment chartFragment;

    /**
     * Caches the row's child views once per inflated row, so binds skip repeated findViewById
     * calls. The number view is what this holder has beyond the history row's.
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
            player_preview = (LinearLayout)itemView.findViewById(R.id.player_preview);
            number = (TextView)itemView.findViewById(R.id.numberOfChart);
            artist = (TextView)itemView.findViewById(R.id.artist_history);
            track = (TextView)itemView.findViewById(R.id.track_history);
            play_pause_button = (ImageView)itemView.findViewById(R.id.playPauseButton_history);
            time_history = (TextView)itemView.findViewById(R.id.time_history);
            cover = (ImageView)itemView.findViewById(R.id.cover_history);
        }
    }

    public ChartTrackAdapter(ArrayList<ChartItem> chartItem, Context context, ChartFragment chartFragment) {
        this.chartItem = chartItem;
        this.context = context;
        this.chartFragment = chartFragment;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row itself; passing the parent still
        // lets the layout's params resolve.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_chart, parent, false);
        ViewHolder holder = new ViewHolder(v);
        return holder;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int i) {
        TypedValue typedValue_dark = new TypedValue();
        // The four theme attributes are resolved again on each bind; their colour ints are taken
        // from TypedValue.data.
        context.getTheme().resolveAttribute(R.attr.historyCellDarkBackground, typedValue_dark, true);

        TypedValue typedValue_light = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.historyCellLightBackground, typedValue_light, true);

        TypedValue typedTextValue_dark = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.historyCellDarkTextColor, typedTextValue_dark, true);

        TypedValue typedTextValue_light = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.historyCellLightTextColor, typedTextValue_light, true);

        // textLight takes the dark-cell text colour and textDark the light-cell one, so each name
        // pairs with the background it is drawn on: dark cells get textLight.
        final int backgroundDark = typedValue_dark.data;
        final int backgroundLight = typedValue_light.data;
        final int textLight = typedTextValue_dark.data;
        final int textDark = typedTextValue_light.data;

        // Only for the "humor" app name are the three text views switched to the default typeface;
        // for any other name a recycled row keeps its layout typeface.
        if (ConfigClass.AppName.equals("humor")) {
            holder.artist.setTypeface(Typeface.DEFAULT);
            holder.track.setTypeface(Typeface.DEFAULT);
            holder.time_history.setTypeface(Typeface.DEFAULT);
        }

        // Parity picks the cell: positions 0, 2 and 4 get the light background, and 1, 3 and 5 get
        // the dark one.
        if (i % 2 != 0 && i != 0) {
            holder.player_preview.setBackgroundColor(backgroundDark);
            holder.artist.setTextColor(textLight);
            holder.track.setTextColor(textLight);
            holder.number.setTextColor(textLight);

            // The pause icon marks the row whose position equals anotherId. Dark cells use the
            // _light_ drawables, so for "humor" this loads "humor_history_light_pause".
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
        } else {
            holder.player_preview.setBackgroundColor(backgroundLight);
            holder.artist.setTextColor(textDark);
            holder.track.setTextColor(textDark);
            holder.number.setTextColor(textDark);

            // Light cells take the _dark_ drawable set, the mirror of the branch above.
            if (PlayerService.anotherId == i) {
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
        // An exception here, such as a cover that does not convert, clears the cover and hides
        // the button, so the row cannot show or play the track it held before.
        try {
            // Row numbers are 1-based: position 0 shows "1".
            holder.number.setText(String.valueOf(i + 1));
            // Without a shorting, artist and track are set to empty text, so a recycled row does
            // not keep the previous entry's names.
            holder.artist.setText(chartItem.get(i).getShorting() != null ? chartItem.get(i).getShorting().getTitleExecutor() : "");
            holder.track.setText(chartItem.get(i).getShorting() != null ? chartItem.get(i).getShorting().getTitleTrack() : "");


            // Only a non-null cover that is not the Boolean false gets converted. A missing
            // shorting or a false cover loads AppName + "_nocover_track".
            if (chartItem.get(i).getShorting() != null && chartItem.get(i).getShorting().getCover() != null) {
                if (chartItem.get(i).getShorting().getCover() == null || chartItem.get(i).getShorting().getCover().equals(false))
                {
                    Glide.with(context)
                            .load(context.getResources().getIdentifier(ConfigClass.AppName + "_nocover_track", "drawable", context.getPackageName()))
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .into(holder.cover);
                }else {
                    // getCover150 supplies the small cell image. DiskCacheStrategy.RESULT keeps
                    // the sized result on disk rather than the source.
                    Cover coverClass = (Cover) StaticValues.getObject(chartItem.get(i).getShorting().getCover(), Cover.class);
                    Glide.with(context).load(coverClass.getCover150()).diskCacheStrategy(DiskCacheStrategy.RESULT).into(holder.cover);
                }
            } else {
                Glide.with(context)
                        .load(context.getResources().getIdentifier(ConfigClass.AppName + "_nocover_track", "drawable", context.getPackageName()))
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .into(holder.cover);
            }

            // The button is visible only when a sample exists that is neither "false" nor empty.
            if (chartItem.get(i).getShorting() != null && chartItem.get(i).getShorting().getSample() != null &&
                    !chartItem.get(i).getShorting().getSample().equals("false") && !chartItem.get(i).getShorting().getSample().equals("")) {
                holder.play_pause_button.setVisibility(View.VISIBLE);
            } else {
                holder.play_pause_button.setVisibility(View.GONE);
            }


            // A new listener replaces the old one on every bind and captures the bound position i.
            // The sample is read from chartItem again at tap time.
            holder.play_pause_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the playing row sends message 20 with no bundle. Any other tap
                    // first writes i into PlayerService.anotherId, so later binds draw the pause
                    // icon on this row, then sends message 16.
                    if (chartFragment.isAnotherPlay && PlayerService.anotherId == i) {
                        chartFragment.sendMessageToService(20, 0, null);
                    } else {
                        PlayerService.anotherId = i;
                        Bundle b = new Bundle();
                        b.putInt("ANOTHER_Id", i);
                        // A tap can only reach here while the button is visible, which the check
                        // above allows only for a non-empty sample other than "false".
                        b.putString("Sample", chartItem.get(i).getShorting().getSample());
                        chartFragment.sendMessageToService(16, 0, b);
                    }
                }
            });
        } catch (Exception e) {
            Glide.clear(holder.cover);
            holder.play_pause_button.setVisibility(View.GONE);
        }
    }


    @Override
    public int getItemCount() {
        // A null list shows zero rows instead of throwing.
        return chartItem != null ? chartItem.size() : 0;
    }
}
