/*
 * Supplies list rows for programme entries. getView inflates a row or reuses one through a
 * ViewHolder kept in the view's tag, and sizes the cover and its overlay to the display width. It
 * then picks which fields of the Programm hold title, presenter, time, text and cover according to
 * ConfigClass.AppName. createInterface shows or hides each text, loads or clears the cover through
 * Glide, and sets a click on the cover that opens ProgrammsDetailsActivity with a shared-element
 * transition. The context must be an Activity, because getView and the click handler both cast it
 * to one.
 */
package vellavio.ru.relaxfm.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import vellavio.ru.relaxfm.Application;
import vellavio.ru.relaxfm.R;
import vellavio.ru.relaxfm.activities.ProgrammsDetailsActivity;
import vellavio.ru.relaxfm.config.ConfigClass;
import vellavio.ru.relaxfm.model.programms.Programm;

import java.util.ArrayList;

public class ProgrammsAdapter extends BaseAdapter {

    /**
     * Serves the inflater, assets, display size, Glide and starting the detail screen; it is cast
     * to Activity, so any other Context fails in getView.
     */
    private Context context;
    /**
     * Held by reference, not copied: getCount reads its current size, so changes to the caller's
     * list show after notifyDataSetChanged.
     */
    private ArrayList<Programm> listProgramms;

    public ProgrammsAdapter(Context context, ArrayList<Programm> listProgramms) {
        this.context = context;
        this.listProgramms = listProgramms;
    }

    @Override
    public int getCount() {
        return listProgramms.size();
    }

    @Override
    public Object getItem(int i) {
        return listProgramms.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable when items are inserted or
        // removed.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        ViewHolder holder;

        if (view == null) {
            LayoutInflater layoutInflater;
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing the parent with attachToRoot false lets the row get the parent's layout
            // params without being attached twice.
            view = layoutInflater.inflate(R.layout.item_programm, viewGroup, false);
            holder = new ViewHolder();
            holder.coverProgramm = (ImageView) view.findViewById(R.id.coverProgramm);
            holder.one = (TextView) view.findViewById(R.id.textViewOne);
            holder.two = (TextView) view.findViewById(R.id.textViewTwo);
            holder.three = (TextView) view.findViewById(R.id.textViewThree);
            holder.blackout = (LinearLayout) view.findViewById(R.id.blackout_layout);
            holder.root_layout = (RelativeLayout) view.findViewById(R.id.root_layout);
            // Keeping the holder in the tag lets recycled rows skip the findViewById lookups.
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The title font is applied only when Application returns one; otherwise the layout's
        // default typeface stays.
        if (Application.getTitleFont(context.getAssets()) != null) {
            holder.one.setTypeface(Application.getTitleFont(context.getAssets()));
        }
        int width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
        // The height is 28% of the display width, truncated to int; a 1080 px wide display gives
        // 1080 * 0.28 = 302.4, so 302 px.
        int height = (int) (((Activity) context).getWindowManager().getDefaultDisplay().getWidth() * 0.28);

        holder.coverProgramm.getLayoutParams().width = width;
        holder.coverProgramm.getLayoutParams().height = height;
        // Changing LayoutParams fields in place does not relayout the view by itself, so
        // requestLayout is needed for the new size to apply.
        holder.coverProgramm.requestLayout();

        // The overlay gets the same size as the cover so it lies exactly over the image.
        holder.blackout.getLayoutParams().width = width;
        holder.blackout.getLayoutParams().height = height;
        holder.blackout.requestLayout();


        // The branches are separate ifs on distinct literals, so at most one runs; if AppName
        // matches none, a recycled row keeps the previous item's texts and cover.
        try {
            // relaxfm: title and presenter from stringval one and two, text and time from textval
            // one and two, cover from picture one only when its src is non-empty.
            if (ConfigClass.AppName.equals("relaxfm")) {
                String title = listProgramms.get(position).getStringval().getOne();
                String presenter = listProgramms.get(position).getStringval().getTwo();
                String time = listProgramms.get(position).getTextval().getTwo();
                String text = listProgramms.get(position).getTextval().getOne();
                String cover = "";
                if (listProgramms.get(position).getPictures().getOne() != null && !listProgramms.get(position).getPictures().getOne().getSrc().equals("")) {
                    cover = listProgramms.get(position).getPictures().getOne().getSrc();
                }
                createInterface(holder, title, presenter, time, cover, text);
            }

            if (ConfigClass.AppName.equals("comedy")) {
                String title = listProgramms.get(position).getStringval().getOne();
                // comedy takes the presenter from stringval five and the time from stringval two
                // rather than from textval.
                String presenter = listProgramms.get(position).getStringval().getFive();
                String time = listProgramms.get(position).getStringval().getTwo();
                String text = listProgramms.get(position).getTextval().getOne();
                String cover = "";
                // An empty src of picture two falls back to picture one.
                if (listProgramms.get(position).getPictures().getTwo() != null && !listProgramms.get(position).getPictures().getTwo().getSrc().equals("")) {
                    cover = listProgramms.get(position).getPictures().getTwo().getSrc();
                } else if (listProgramms.get(position).getPictures().getOne() != null && !listProgramms.get(position).getPictures().getOne().equals("")) {
                    cover = listProgramms.get(position).getPictures().getOne().getSrc();
                }
                createInterface(holder, title, presenter, time, cover, text);
            }

            // humor reads its texts like relaxfm but, like comedy, prefers picture two for the
            // cover.
            if (ConfigClass.AppName.equals("humor")) {
                String title = listProgramms.get(position).getStringval().getOne();
                String presenter = listProgramms.get(position).getStringval().getTwo();
                String time = listProgramms.get(position).getTextval().getTwo();
                String text = listProgramms.get(position).getTextval().getOne();
                String cover = "";
                if (listProgramms.get(position).getPictures().getTwo() != null && !listProgramms.get(position).getPictures().getTwo().getSrc().equals("")) {
                    cover = listProgramms.get(position).getPictures().getTwo().getSrc();
                } else if (listProgramms.get(position).getPictures().getOne() != null && !listProgramms.get(position).getPictures().getOne().equals("")) {
                    cover = listProgramms.get(position).getPictures().getOne().getSrc();
                }
                createInterface(holder, title, presenter, time, cover, text);
            }

            if (ConfigClass.AppName.equals("energy")) {
                String title = listProgramms.get(position).getStringval().getOne();
                String presenter = listProgramms.get(position).getStringval().getTwo();
                String time = listProgramms.get(position).getTextval().getTwo();
                String text = listProgramms.get(position).getTextval().getOne();
                String cover = "";
                // Here picture one's src is taken whenever picture one exists, even if empty;
                // createInterface then treats an empty cover as none.
                if (listProgramms.get(position).getPictures().getOne() != null) {
                    cover = listProgramms.get(position).getPictures().getOne().getSrc();
                }
                createInterface(holder, title, presenter, time, cover, text);
            }
            if (ConfigClass.AppName.equals("avtoradio")) {
                String title = listProgramms.get(position).getStringval().getOne();
                String presenter = listProgramms.get(position).getStringval().getTwo();
                String time = listProgramms.get(position).getTextval().getTwo();
                String text = listProgramms.get(position).getTextval().getOne();
                String cover = "";
                if (listProgramms.get(position).getPictures().getOne() != null) {
                    cover = listProgramms.get(position).getPictures().getOne().getSrc();
                }
                createInterface(holder, title, presenter, time, cover, text);
            }
            if (ConfigClass.AppName.equals("romantika")) {
                String title = listProgramms.get(position).getStringval().getOne();
                String presenter = listProgramms.get(position).getStringval().getTwo();
                String time = listProgramms.get(position).getTextval().getTwo();
                String text = listProgramms.get(position).getTextval().getOne();
                String cover = "";
                if (listProgramms.get(position).getPictures().getOne() != null) {
                    cover = listProgramms.get(position).getPictures().getOne().getSrc();
                }
                createInterface(holder, title, presenter, time, cover, text);
            }
            if (ConfigClass.AppName.equals("detifm")) {
                String title = listProgramms.get(position).getStringval().getOne();
                String presenter = listProgramms.get(position).getStringval().getTwo();
                // detifm reads both time and text from stringval getThree.
                String time = listProgramms.get(position).getStringval().getThree();
                String text = listProgramms.get(position).getStringval().getThree();
                String cover = "";
                if (listProgramms.get(position).getPictures().getOne() != null) {
                    cover = listProgramms.get(position).getPictures().getOne().getSrc();
                }
                createInterface(holder, title, presenter, time, cover, text);
            }
        } catch (Exception e) {
            // malformed item data leaves the row partially filled
        }
        return view;
    }

    /**
     * Each of title, presenter and time is shown only when non-null and non-empty, otherwise set
     * GONE so it takes no space; presenter and time are parsed as HTML, the title is set as plain
     * text. text is not displayed in the row, only passed to the detail screen.
     */
    public void createInterface(final ViewHolder holder, final String title, final String presenter, final String time, final String cover, final String text) {
        if (title != null && !title.equals("")) {
            holder.one.setVisibility(View.VISIBLE);
            holder.one.setText(title);
        } else {
            holder.one.setVisibility(View.GONE);
        }

        if (presenter != null && !presenter.equals("")) {
            holder.two.setVisibility(View.VISIBLE);
            holder.two.setText(Html.fromHtml(presenter));
        } else {
            holder.two.setVisibility(View.GONE);
        }

        if (time != null && !time.equals("")) {
            holder.three.setVisibility(View.VISIBLE);
            holder.three.setText(Html.fromHtml(time));
        } else {
            holder.three.setVisibility(View.GONE);
        }

        // With an empty cover no load is made, and the recycled ImageView is cleared of the
        // previous item's image.
        if (cover != null && !cover.equals("")) {
            Glide.with(context)
                    .load(cover)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(holder.coverProgramm);
        } else {
            Glide.clear(holder.coverProgramm);
        }
        // A new listener is set on every bind, so a recycled row always opens the item it
        // currently shows; the final parameters are captured by the anonymous class.
        holder.coverProgramm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ProgrammsDetailsActivity.class);

                // cover can be an empty string here when the item had no picture.
                intent.putExtra("Cover", cover);
                intent.putExtra("title", title);
                intent.putExtra("time", time);
                intent.putExtra("text", text);
                intent.putExtra("type", "programms");
                // The cover image is the shared element of the transition
                Pair<View, String> imagePair = new Pair<View, String>(holder.coverProgramm, "cover_Details");

                // Start the new activity with shared element transitions
                ActivityOptionsCompat transitionActivityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, imagePair);
                context.startActivity(intent, transitionActivityOptions.toBundle());
            }
        });
    }


    /**
     * Caches the child views of one inflated row so later binds reuse them.
     */
    class ViewHolder {
        ImageView coverProgramm;
        TextView one, two, three;
        LinearLayout blackout;
        RelativeLayout root_layout;
    }
}
