/*
 * Binds a list of new-release tracks into RecyclerView rows inflated from item_novels, each
 * showing artist, title, cover and a play/pause button. Row colors alternate by position parity,
 * and the icon set switches with them. Playback state is shared through the static
 * PlayerService.anotherId, which bind reads to pick the pause icon and the click listener writes
 * before messaging the service through the fragment. The fragment's isAnotherPlay flag decides
 * whether a click on the active row sends a bundle-less message or a new bundle with the row index
 * and sample.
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
import vellavio.ru.relaxfm.fragment.NoveltiesFragment;
import vellavio.ru.relaxfm.model.novelties.NoveltiesItem;
import vellavio.ru.relaxfm.model.title.Cover;
import vellavio.ru.relaxfm.service.PlayerService;

import java.util.ArrayList;

public class NoveltiesAdapter extends RecyclerView.Adapter<NoveltiesAdapter.ViewHolder> {

    /**
     * Held by reference from the constructor; a row's position indexes it directly, and a null
     * list yields zero rows.
     */
    ArrayList<NoveltiesItem> novels;
    Context context;
    /**
     * Receives the button's service messages and supplies isAnotherPlay for the click decision.
     */
    NoveltiesFragment noveltiesFragment;

    /**
     * Looks up each row view once per inflated layout, so binds reuse the references instead of
     * searching the tree again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout player_preview;
        TextView artist;
        TextView track;
        ImageView play_pause_button;
        TextView time_history;
        ImageView cover;

        public ViewHolder(View itemView) {
            super(itemView);
            player_preview = (LinearLayout) itemView.findViewById(R.id.player_preview);
            artist = (TextView) itemView.findViewById(R.id.artist_history);
            track = (TextView) itemView.findViewById(R.id.track_history);
            play_pause_button = (ImageView) itemView.findViewById(R.id.playPauseButton_history);
            time_history = (TextView) itemView.findViewById(R.id.time_history);
            cover = (ImageView) itemView.findViewById(R.id.cover_history);
        }
    }

    public NoveltiesAdapter(ArrayList<NoveltiesItem> novels, Context context, NoveltiesFragment noveltiesFragment) {
        this.novels = novels;
        this.context = context;
        this.noveltiesFragment = noveltiesFragment;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_novels, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // UI
        TypedValue typedValue_dark = new TypedValue();
        // Colors are resolved on every bind with resolveRefs true, so data holds the final color
        // value even if the theme attribute points at a color resource.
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
        // Only the humor app resets the typeface; the check does not vary by row, so recycled
        // holders stay consistent.
        if (ConfigClass.AppName.equals("humor")) {
            holder.artist.setTypeface(Typeface.DEFAULT);
            holder.track.setTypeface(Typeface.DEFAULT);
            holder.time_history.setTypeface(Typeface.DEFAULT);
        }
        // Odd rows get the dark background with light icons, even rows the light background with
        // dark icons; for example position 3 uses cellDarkBg and "_history_light_*", positions 0
        // and 2 use cellLightBg and "_history_dark_*".
        if (position % 2 != 0 && position != 0) {
            holder.player_preview.setBackgroundColor(cellDarkBg);
            holder.artist.setTextColor(textDarkColor);
            holder.track.setTextColor(textDarkColor);
            // The pause icon marks only the row whose index equals the static
            // PlayerService.anotherId; the drawable name is AppName plus a suffix, looked up at
            // run time.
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

        // A missing shorting leaves both text fields empty rather than failing.
        holder.artist.setText(novels.get(position).getShorting() != null ? novels.get(position).getShorting().getTitleExecutorFull() : "");
        holder.track.setText(novels.get(position).getShorting() != null ? novels.get(position).getShorting().getTitleTrack() : "");
        // A cover that is null or equals Boolean false gets the app's nocover drawable; anything
        // else goes through StaticValues.getObject into a Cover whose 150 image URL is loaded.
        if (novels.get(position).getShorting() != null && novels.get(position).getShorting().getCover() != null) {
            if (novels.get(position).getShorting().getCover() != null && !novels.get(position).getShorting().getCover().equals(false)) {
                Cover coverClass = (Cover) StaticValues.getObject(novels.get(position).getShorting().getCover(), Cover.class);
                Glide.with(context)
                         .load(coverClass.getCover150())
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .into(holder.cover);
            } else {
                Glide.with(context)
                        .load(context.getResources().getIdentifier(ConfigClass.AppName +"_nocover_track", "drawable", context.getPackageName()))
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .into(holder.cover);
            }
        } else {
            Glide.with(context)
                    .load(context.getResources().getIdentifier(ConfigClass.AppName +"_nocover_track", "drawable", context.getPackageName()))
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(holder.cover);
        }
        // A null shorting or sample, or a sample of "false" or "", hides the button.
        if (novels.get(position).getShorting() == null || novels.get(position).getShorting().getSample() == null || novels.get(position).getShorting().getSample().equals("false") || novels.get(position).getShorting().getSample().equals("")) {
            holder.play_pause_button.setVisibility(View.GONE);
        } else {
            holder.play_pause_button.setVisibility(View.VISIBLE);
        }

        // Set on every bind, replacing the listener from the row's previous use; position is the
        // index captured at bind time.
        holder.play_pause_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the row already playing sends code 20 with no bundle; any other click
                // sends code 16.
                if (noveltiesFragment.isAnotherPlay && PlayerService.anotherId == position) {
                    noveltiesFragment.sendMessageToService(20, 0, null);

                } else {
                    // Written before sending, so a later bind of this row draws the pause icon.
                    PlayerService.anotherId = position;
                    Bundle bundle = new Bundle();
                    bundle.putInt("ANOTHER_Id", position);
                    // The button is only visible when shorting and a sample are set, so a click
                    // reaching here has a non-null shorting.
                    bundle.putString("Sample", novels.get(position).getShorting().getSample());
                    noveltiesFragment.sendMessageToService(16, 0, bundle);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        // Zero rows when no list was given.
        return novels != null ? novels.size() : 0;
    }
}
