/*
 * Lists promotional actions in a ListView, one row per Action, with a cover image scaled to the
 * screen width. getView reuses rows through a ViewHolder kept as the row's tag and picks the
 * title, date, text and cover fields according to ConfigClass.AppName. It hands those values to
 * createInterface, which fills the row and wires the cover tap to open ProgrammsDetailsActivity
 * with a shared-element transition. The context must be an Activity, because both the sizing and
 * the transition cast it.
 */
package vellavio.ru.relaxfm.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import vellavio.ru.relaxfm.R;
import vellavio.ru.relaxfm.activities.ProgrammsDetailsActivity;
import vellavio.ru.relaxfm.config.ConfigClass;
import vellavio.ru.relaxfm.model.actions.Action;

import java.util.ArrayList;

public class ActionsAdapter extends BaseAdapter {

    private Context context;
    /**
     * The constructor stores the caller's list itself, not a copy, so items appended by addItems
     * also appear in the caller's list.
     */
    private ArrayList<Action> listAction;

    public ActionsAdapter(Context ctx_, ArrayList<Action> listProgramms_){
        context = ctx_;
        listAction = listProgramms_;
    }

    /**
     * Appends a further page of items after the existing ones and asks the ListView to redraw;
     * earlier positions keep their items.
     */
    public void addItems(ArrayList<Action> previousNewsList) {
        listAction.addAll(previousNewsList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listAction.size();
    }

    @Override
    public Object getItem(int i) {
        return listAction.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position itself is the id, so an id names a slot in the list rather than a
        // particular Action.
        return i;
    }

    @Override
    public View getView(final int i, View vItem, ViewGroup viewGroup) {

        ViewHolder holder;

        // A new row is inflated and its views are looked up once; a recycled row gets its holder
        // back from the tag and still shows its previous item until it is rebound below.
        if (vItem == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vItem = inflater.inflate(R.layout.item_action, viewGroup, false);
            holder = new ViewHolder();
            holder.coverAction = (ImageView) vItem.findViewById(R.id.coverAction);
            holder.titleAction = (TextView) vItem.findViewById(R.id.titleAction);
            holder.dateAction = (TextView) vItem.findViewById(R.id.dateAction);
            holder.rootLayout = (RelativeLayout) vItem.findViewById(R.id.root_layout);
            holder.share = (ImageView) vItem.findViewById(R.id.share);
            vItem.setTag(holder);
        } else {
            holder = (ViewHolder) vItem.getTag();
        }

        if(vellavio.ru.relaxfm.Application.getTitleFont(context.getAssets()) != null)
            holder.titleAction.setTypeface(vellavio.ru.relaxfm.Application.getTitleFont(context.getAssets()));

        // Cover height is this fraction of the display width: on a 1080-pixel-wide display the
        // cover becomes 1080 by (int) 453.6 = 453 pixels.
        double pr = 0.42;

        // These casts run outside the try block, so a context that is not an Activity throws here
        // instead of being swallowed.
        holder.coverAction.getLayoutParams().width = ((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
        holder.coverAction.getLayoutParams().height = (int) (((Activity)context).getWindowManager().getDefaultDisplay().getWidth()*pr);
        holder.coverAction.requestLayout();

        // Each build keeps its action fields in differently numbered slots, and AppName selects
        // which slots are read; if no branch matches, the row keeps whatever it showed before. An
        // exception from any getter is swallowed and leaves the row only partly rebound.
        try {

            if(ConfigClass.AppName.equals("relaxfm")){

                // Title and date come from string slots one and two and the text from text slot
                // one; the first picture's src is used as the cover only when it is non-empty.
                String title = listAction.get(i).getStringval().getOne();
                String date = listAction.get(i).getStringval().getTwo();
                String text = listAction.get(i).getTextval().getOne();
                String cover = "";
                if(listAction.get(i).getPictures().getOne() != null && !listAction.get(i).getPictures().getOne().getSrc().equals(""))
                    cover = listAction.get(i).getPictures().getOne().getSrc();
                createInterface(holder, title, date, cover, false, text);
            }

            if(ConfigClass.AppName.equals("humor")){

                String title = listAction.get(i).getStringval().getOne();
                String date = listAction.get(i).getStringval().getTwo();
                String text = listAction.get(i).getTextval().getOne();
                String cover = "";
                if(listAction.get(i).getPictures().getOne() != null && !listAction.get(i).getPictures().getOne().equals(""))
                    cover = listAction.get(i).getPictures().getOne().getSrc();
                createInterface(holder, title, date, cover, false, text);
            }

            if(ConfigClass.AppName.equals("avtoradio")){

                String title = listAction.get(i).getStringval().getOne();
                // This build reads the date from string slot three instead of two.
                String date = listAction.get(i).getStringval().getThree();
                String text = listAction.get(i).getTextval().getOne();
                String cover = "";
                if(listAction.get(i).getPictures().getOne() != null && !listAction.get(i).getPictures().getOne().equals(""))
                    cover = listAction.get(i).getPictures().getOne().getSrc();
                createInterface(holder, title, date, cover, false, text);
            }

            if(ConfigClass.AppName.equals("romantika")){

                String title = listAction.get(i).getStringval().getOne();
                String date = listAction.get(i).getStringval().getTwo();
                String text = listAction.get(i).getTextval().getOne();
                String cover = "";

                if(listAction.get(i).getPictures().getOne() != null && !listAction.get(i).getPictures().getOne().equals(""))
                    cover = listAction.get(i).getPictures().getOne().getSrc();

                createInterface(holder, title, date, cover, false, text);
            }

            if(ConfigClass.AppName.equals("energy")){

                String title = listAction.get(i).getStringval().getOne();
                String date = listAction.get(i).getStringval().getTwo();
                String text = listAction.get(i).getTextval().getOne();
                String cover = "";

                if(listAction.get(i).getPictures().getOne() != null && !listAction.get(i).getPictures().getOne().getSrc().equals(""))
                    cover = listAction.get(i).getPictures().getOne().getSrc();

                createInterface(holder, title, date, cover, false, text);
            }

            if(ConfigClass.AppName.equals("detifm")){

                String title = listAction.get(i).getStringval().getOne();
                String date = listAction.get(i).getStringval().getTwo();
                // This build reads the text from text slot two instead of one.
                String text = listAction.get(i).getTextval().getTwo();
                String cover = "";

                if(listAction.get(i).getPictures().getOne() != null && !listAction.get(i).getPictures().getOne().getSrc().equals(""))
                    cover = listAction.get(i).getPictures().getOne().getSrc();

                createInterface(holder, title, date, cover, false, text);
            }

        }catch (Exception e){}

        return vItem;
    }

    /**
     * Binds one row: it sets the texts, starts or clears the cover load, and replaces the cover's
     * click listener so that the listener captures this item's final parameters.
     */
    public void createInterface(final ViewHolder holder, final String title, final String date, final String cover,
                                boolean isShare, final String text){

        holder.titleAction.setText(title);
        holder.dateAction.setText(date);
        // When there is no cover, no load is started and a recycled row's earlier image is cleared.
        if(cover != null && !cover.equals("")){
            // Glide loads the URL asynchronously into the reused ImageView, replacing any load
            // still pending for that view, and caches the transformed result on disk.
            Glide
                    .with(context)
                    .load(cover)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(holder.coverAction);
        }else {
            Glide.clear(holder.coverAction);
        }


        holder.coverAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ProgrammsDetailsActivity.class);
                if(cover != null && !cover.equals(""))
                    intent.putExtra("Cover", cover);
                else
                    intent.putExtra("Cover", "");
                intent.putExtra("title", title);
                intent.putExtra("time", date);
                intent.putExtra("text", text);
                intent.putExtra("type", "action");
                // The pair gives the cover view the transition name cover_Details, which the scene
                // transition matches against the view with the same name in the started activity.
                Pair<View, String> imagePair = new Pair<View, String>(holder.coverAction, "cover_Details");
                ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context,
                        imagePair);
                context.startActivity(intent, optionsCompat.toBundle());
            }
        });
    }

    class ViewHolder{
        ImageView coverAction;
        TextView titleAction, dateAction;
        RelativeLayout rootLayout;
        ImageView share;
    }
}
