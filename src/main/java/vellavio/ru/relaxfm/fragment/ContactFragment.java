/*
 * Contact tab with two buttons: one opens the dialer with the studio number from ConfigClass, the
 * other opens the SMS dialog from Dialogs. onAttach stores the context, and onCreateView finds the
 * buttons and applies the title font when one is available. onStart then sets this fragment as the
 * click listener of both buttons, and onClick dispatches by view id.
 */
package vellavio.ru.relaxfm.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import vellavio.ru.relaxfm.Application;
import vellavio.ru.relaxfm.Dialogs;
import vellavio.ru.relaxfm.R;
import vellavio.ru.relaxfm.config.ConfigClass;

public class ContactFragment extends Fragment implements View.OnClickListener {

    Context context;

    private Button callButton;

    private Button smsButton;

    public static ContactFragment getInstanse()
    {
        return new ContactFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Listeners are set in onStart, after onCreateView has assigned both buttons; setting them
        // again on each start just replaces the same listener.
        callButton.setOnClickListener(this);
        smsButton.setOnClickListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context=context;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.tab_contact, container, false);


        callButton=(Button)view.findViewById(R.id.call_in_studio);
        smsButton=(Button)view.findViewById(R.id.write_us);

        TextView textView =(TextView)view.findViewById(R.id.text1);
        // A null font keeps the layout's default typeface; the font getter is called twice, once
        // to test and once to apply.
        if(Application.getTitleFont(context.getAssets())!=null){
            textView.setTypeface(Application.getTitleFont(context.getAssets()));
        }

        return view;
    }

    @Override
    public void onClick(View view) {
        // Any exception is swallowed, for example when no app can handle the dial intent.
        try {
            if (view.getId() == R.id.call_in_studio) {

                // ACTION_DIAL only opens the dialer with the number filled in and does not place
                // the call, so the CALL_PHONE permission is not needed.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + ConfigClass.phoneStudio));
                startActivity(intent);

            } else if (view.getId() == R.id.write_us) {

                Dialogs.getSmsSendDialog(context);
            }
        }
        catch (Exception e){

        }
    }
}
