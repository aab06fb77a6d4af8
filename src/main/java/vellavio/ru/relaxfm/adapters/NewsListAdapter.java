/*
 * Shows News entries in item_news rows with an optional cover, an HTML-stripped title and a date,
 * and opens NewsDetatilsActivity for a tapped row. addItems appends to the held list in place and
 * redraws. The images field arrives as generic Gson maps: the first image's "path" is loaded and
 * its "y" sets a minimum height. The tapped item is serialized back to JSON for the activity,
 * together with its id.
 */
package vellavio.ru.relaxfm.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import vellavio.ru.relaxfm.Application;
import vellavio.ru.relaxfm.R;
import vellavio.ru.relaxfm.activities.NewsDetatilsActivity;
import vellavio.ru.relaxfm.model.news.News;

import java.util.ArrayList;

public class NewsListAdapter extends RecyclerView.Adapter<NewsListAdapter.ViewHolder> {
    private Context context;
    /**
     * Held by reference from the constructor, so addItems grows the caller's list as well.
     */
    private ArrayList<News> news;

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView coverNews;
        TextView titleNews;
        TextView dateNews;
        RelativeLayout main_layout_item_news;

        public ViewHolder(View itemView) {
            super(itemView);
            coverNews = (ImageView) itemView.findViewById(R.id.coverNews);
            titleNews = (TextView) itemView.findViewById(R.id.titleNews);
            dateNews = (TextView) itemView.findViewById(R.id.dateNews);
            main_layout_item_news = (RelativeLayout) itemView.findViewById(R.id.main_layout_item_news);
        }
    }

    public NewsListAdapter(Context context, ArrayList<News> news) {
        this.context = context;
        this.news = news;
    }

    /**
     * Appends the given items after the current ones, then redraws every row rather than only the
     * inserted range.
     */
    public void addItems(ArrayList<News> previousNewsList) {
        this.news.addAll(previousNewsList);
        notifyDataSetChanged();
    }


    @Override
    public NewsListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_news, parent, false);
        ViewHolder holder = new ViewHolder(v);
        return holder;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(final NewsListAdapter.ViewHolder holder, final int position) {
        // The title font is fetched from Application twice per bind. When it is null, the layout's
        // typeface stays.
        if (Application.getTitleFont(context.getAssets()) != null) {
            holder.titleNews.setTypeface(Application.getTitleFont(context.getAssets()));
        }

        try {
            // images is false when an item has no pictures. Otherwise it is a list of
            // LinkedTreeMap, the form Gson gives untyped JSON objects, and only element 0 is used.
            if (news.get(position).images != null && !news.get(position).images.equals(false)) {

                ArrayList<LinkedTreeMap<String, Object>> images = (ArrayList<LinkedTreeMap<String, Object>>) news.get(position).images;
                holder.coverNews.setAdjustViewBounds(true);
                // Gson stores JSON numbers in untyped fields as Double, hence the cast. A "y" of
                // 240.0 becomes a minimum height of 240 pixels.
                Double d = (Double) images.get(0).get("y");
                holder.coverNews.setMinimumHeight(d.intValue());
                // skipMemoryCache bypasses Glide's memory cache, and dontAnimate drops the
                // crossfade when recycled rows reload.
                Glide.with(context)
                        .load(images.get(0).get("path"))
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .dontAnimate()
                        .into(holder.coverNews);

                holder.coverNews.setVisibility(View.VISIBLE);
            } else {
                holder.coverNews.setVisibility(View.GONE);
            }

            // Html.fromHtml turns tags and entities into plain text, so "&amp;" shows as "&". A
            // null title shows as empty.
            holder.titleNews.setText (Html.fromHtml(news.get(position).title != null ? news.get(position).title.trim() :  "").toString ());
            // String concatenation prints any null part as "null".
            holder.dateNews.setText(news.get(position).pubDateString + " " + news.get(position).pubTime);



            holder.main_layout_item_news.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item goes to the activity as JSON under "Concrete_news_content", plus
                    // its id under "News_id". Both are read from the list at tap time using the
                    // bound position.
                    Intent intent = new Intent(context, NewsDetatilsActivity.class);
                    intent.putExtra("Concrete_news_content", new Gson().toJson(news.get(position)));
                    intent.putExtra("News_id", news.get(position).id);
                    context.startActivity(intent);
                }
            });

        } catch (Exception e) {
            // Any failure, such as a first image without "y", blanks both texts and paints the
            // cover with R.color.white.
            holder.titleNews.setText("");
            holder.dateNews.setText("");
            Glide.with(context)
                    .load(R.color.white)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .dontAnimate()
                    .into(holder.coverNews);
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of throwing.
        return news != null ? news.size() : 0;
    }
}
