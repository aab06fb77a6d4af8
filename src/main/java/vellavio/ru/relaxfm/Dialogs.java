/*
 * Builds and shows a dialog listing the ways to contact the station that are enabled in
 * ConfigClass: SMS, WhatsApp, Viber and email. Each way becomes an ItemSendSMS shown through
 * AlertListAdapter, and a button in the layout closes the dialog.
 */
package vellavio.ru.relaxfm;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import vellavio.ru.relaxfm.adapters.AlertListAdapter;
import vellavio.ru.relaxfm.config.ConfigClass;
import vellavio.ru.relaxfm.model.sendSms.ItemSendSMS;

import java.util.ArrayList;

public class Dialogs {

    public static void getSmsSendDialog(Context context) {
        // The context is cast to Activity, so callers must pass one. Nothing is shown while that
        // activity is finishing.
        if (!((Activity) context).isFinishing()) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.MaterialBaseTheme_Light_AlertDialog);
            LayoutInflater inflater = LayoutInflater.from(context);
            View v = inflater.inflate(R.layout.alert_list_sms_send, null, false);
            ListView listView = (ListView) v.findViewById(R.id.alertListSmsSend);
            Button button = (Button) v.findViewById(R.id.list_sms_dismiss_button);
            ArrayList<ItemSendSMS> itemList = new ArrayList<>();

            // The order of these checks sets the order of the list: SMS, WhatsApp, Viber, email.
            if (ConfigClass.isSMS) {
                itemList.add(new ItemSendSMS(context.getString(R.string.smsName), ConfigClass.SMSNumber, context.getResources().getDrawable(R.drawable.sms), true, "sms"));
            }

            if (ConfigClass.isWhatsUp) {
                // A non-null launch intent means the app is installed. Otherwise the entry is
                // still listed, but with the alternate icon and a false flag.
                if (context.getPackageManager().getLaunchIntentForPackage("com.whatsapp") != null) {

                    itemList.add(new ItemSendSMS(context.getString(R.string.whatsupName), ConfigClass.WhatsUpNumber, context.getResources().getDrawable(R.drawable.whatsup), true, "com.whatsapp"));
                } else {

                    itemList.add(new ItemSendSMS(context.getString(R.string.whatsupName), ConfigClass.WhatsUpNumber, context.getResources().getDrawable(R.drawable.whatsup_empty), false, "com.whatsapp"));
                }
            }

            if (ConfigClass.isViber) {
                if (context.getPackageManager().getLaunchIntentForPackage("com.viber.voip") != null) {

                    itemList.add(new ItemSendSMS(context.getString(R.string.viberName), ConfigClass.ViberNumber, context.getResources().getDrawable(R.drawable.viber), true, "com.viber.voip"));
                } else {

                    itemList.add(new ItemSendSMS(context.getString(R.string.viberName), ConfigClass.ViberNumber, context.getResources().getDrawable(R.drawable.viber_empty), false, "com.viber.voip"));
                }
            }

            if (ConfigClass.isEmail) {
                // For email the last argument is a MIME type, where the messenger entries pass a
                // package name.
                itemList.add(new ItemSendSMS(context.getString(R.string.email), ConfigClass.emailAdress, context.getResources().getDrawable(R.drawable.email_icon), true, "message/rfc822"));
            }

            AlertListAdapter mAdapter = new AlertListAdapter(itemList, context);

            listView.setAdapter(mAdapter);
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

            dialog.setView(v);
            dialog.setCancelable(true);
            // The dialog returned by show is kept so the dismiss button's listener can close it.
            // The button lives in v, so it can be wired after showing.
            AlertDialog showedDialog = dialog.show();

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showedDialog.dismiss();
                }
            });

        }
    }
}
