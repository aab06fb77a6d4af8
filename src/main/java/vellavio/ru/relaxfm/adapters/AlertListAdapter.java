/*
 * Lists the ways to contact the station, each row an ItemSendSMS shown with its icon and title,
 * and starts the matching app when a row is tapped. The tap branches on packageApp to one of three
 * targets: an email chooser addressed to ConfigClass.emailAdress, the SMS app with
 * ConfigClass.SMSNumber, or, for an installed messenger, a screen for the item's phone number.
 * Exceptions while starting any of these are caught and answered with a toast.
 */
package vellavio.ru.relaxfm.adapters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import vellavio.ru.relaxfm.R;
import vellavio.ru.relaxfm.config.ConfigClass;
import vellavio.ru.relaxfm.model.sendSms.ItemSendSMS;

import java.util.ArrayList;

public class AlertListAdapter extends BaseAdapter {

    ArrayList<ItemSendSMS> mData;
    LayoutInflater inflater;
    Context mContext;


    public AlertListAdapter(ArrayList<ItemSendSMS> data, Context ctx) {
        mData = data;
        mContext = ctx;
        inflater = LayoutInflater.from(ctx);
    }


    @Override
    public int getCount() {
        return mData.size();
    }

    /**
     * Rows are never looked up by item or id: getItem returns null and every id is 0.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View vItem, ViewGroup viewGroup) {

        // The listener needs a final reference; it reads the holder's fields when the tap happens
        // rather than copying them at bind time.
        final ViewHolder clickHolder;
        ViewHolder holder;

        if(vItem == null){
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vItem = inflater.inflate(R.layout.send_sms_item, viewGroup, false);
            holder = new ViewHolder();
            holder.icon = (ImageView)vItem.findViewById(R.id.imageView);
            holder.title = (TextView)vItem.findViewById(R.id.title);
            holder.mainLayout = (LinearLayout) vItem.findViewById(R.id.item_layout);
            vItem.setTag(holder);
        }else {
            holder = (ViewHolder) vItem.getTag();
        }

        // Item data is refreshed on every bind so recycled rows act for their current item
        holder.phoneNumber = mData.get(position).number;
        holder.isInstaled = mData.get(position).isInstaled;
        holder.packageApp = mData.get(position).packageApp;
        holder.title.setText(mData.get(position).title);
        holder.icon.setImageDrawable(mData.get(position).icon);
        clickHolder = holder;

        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // packageApp doubles as the action key: two special values pick email or SMS,
                    // and any other value is treated as an app package.
                    if (clickHolder.packageApp.equals("message/rfc822")) {
                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.setType("message/rfc822");
                        i.putExtra(Intent.EXTRA_EMAIL , new String[]{ConfigClass.emailAdress});
                        try {
                            mContext.startActivity(Intent.createChooser(i, "Отправить сообщение..."));
                        } catch (android.content.ActivityNotFoundException ex) {
                            Toast.makeText(mContext, "Не установлено ни одного приложения", Toast.LENGTH_SHORT).show();
                        }

                    } else if (clickHolder.packageApp.equals("sms")) {
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", ConfigClass.SMSNumber, null)));
                    }else {

                        // Only installed apps are launched; for an app that is not installed the
                        // user just gets a toast.
                        if (!clickHolder.isInstaled) {
                            Toast.makeText(mContext, R.string.app_not_install, Toast.LENGTH_SHORT).show();
                        }else {

                            if (clickHolder.packageApp.equals("com.whatsapp")){
                                Intent sendIntent = new Intent("android.intent.action.MAIN");
                                sendIntent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
                                sendIntent.putExtra("jid", PhoneNumberUtils.stripSeparators(clickHolder.phoneNumber).replace("+", "") + "@s.whatsapp.net");
                                mContext.startActivity(sendIntent);
                            }

                            // This is not an else-if, so both checks run, but a package string can
                            // match only one; an installed package that matches neither does
                            // nothing.
                            if (clickHolder.packageApp.equals("com.viber.voip")){

                                    // The number is URL-encoded into a tel: URI and passed to that
                                    // app's named activity.
                                    Uri uri = Uri.parse("tel:" + Uri.encode(clickHolder.phoneNumber));
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setClassName("com.viber.voip", "com.viber.voip.WelcomeActivity");
                                    intent.setData(uri);
                                    mContext.startActivity(intent);

                            }

                        }
                    }
                }catch (Exception ex){
                    // The cast assumes an Activity context, and the toast is skipped while that
                    // activity is finishing.
                    if(mContext != null && !((Activity)mContext).isFinishing())
                        Toast.makeText(mContext, "Проверьте возможность отправки смс на вашем устройстве или попробуйте позже", Toast.LENGTH_SHORT).show();
                }
            }
        });

        return vItem;
    }

    /**
     * Holds the row's views plus the current item's contact data, which the click listener reads
     * when the row is tapped.
     */
    public static class ViewHolder{
        ImageView icon;
        TextView title;
        LinearLayout mainLayout;
        String phoneNumber, packageApp;
        boolean isInstaled;
    }

}
