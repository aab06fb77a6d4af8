/*
 * Shows a list of programmes in a ListView, filled from a local cache or from a network request.
 * onActivityCreated reads cache slot 1 first and only calls sendRequest when that returns null.
 * sendRequest picks query parameters from ConfigClass.AppName and enqueues a Retrofit call. A
 * good, non-empty reply is stored back in slot 1, and both paths end in buildContent, which sets
 * the adapter or shows the no-data text. onPause cancels the shared call and onResume resends it
 * if the spinner was still showing.
 */
package vellavio.ru.relaxfm.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import vellavio.ru.relaxfm.Application;
import vellavio.ru.relaxfm.R;
import vellavio.ru.relaxfm.adapters.ProgrammsAdapter;
import vellavio.ru.relaxfm.config.ConfigClass;
import vellavio.ru.relaxfm.model.cashe.DB;
import vellavio.ru.relaxfm.model.programms.Programm;
import vellavio.ru.relaxfm.model.programms.ProgrammsManager;
import vellavio.ru.relaxfm.network.ServiceApi;

import java.net.UnknownHostException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProgrammsFragment extends Fragment{

    /**
     * Set in onAttach and used for the cache database, the adapter and the dp-to-pixel conversion.
     */
    Context context;
    ListView listView;
    ProgressBar progressBar;
    /**
     * Shared by sendRequest, onPause and onResume, so those two can cancel and check the latest
     * request.
     */
    Call<String> call;
    Application application;
    ProgrammsFragment thisFragment;
    TextView no_programms;
    TextView noData;
    LinearLayout noInternetLayout;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the adapter from the destroyed list; a recreated view gets a new adapter
        // through buildContent.
        listView.setAdapter(null);
    }

    public static ProgrammsFragment getInstanse() {
        return new ProgrammsFragment();
    }

    public void sendRequest(){
        progressBar.setVisibility(View.VISIBLE);
        application = (Application)getActivity().getApplication();
        ServiceApi service = application.getServiceApiCashed();
        // The image size sent to the server follows the screen: at a width of 1080 the height is
        // (int)(1080*0.28) = 302.
        int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        int height = (int)(getActivity().getWindowManager().getDefaultDisplay().getWidth()*0.28);

        // These are independent ifs, each pairing an app name with its own section and filter
        // strings; only the humor branch passes a non-empty second string.
        if(ConfigClass.AppName.equals("relaxfm")){
            call = service.getListProgramms(application.getRequestHeader(),"programs","",width,height);
        }

        if(ConfigClass.AppName.equals("comedy")){
            call = service.getListProgramms(application.getRequestHeader(),"programms","",width,height);
        }

        if(ConfigClass.AppName.equals("humor")){
            call = service.getListProgramms(application.getRequestHeader(),"pr_name","kw1:131458",width,height);
        }
        if(ConfigClass.AppName.equals("energy")){
            call = service.getListProgramms(application.getRequestHeader(),"mobileprograms","",width,height);
        }
        if(ConfigClass.AppName.equals("romantika")){
            call = service.getListProgramms(application.getRequestHeader(),"programs","",width,height);
        }
        if(ConfigClass.AppName.equals("avtoradio")){
            call = service.getListProgramms(application.getRequestHeader(),"progmobile","",width,height);
        }

        if(ConfigClass.AppName.equals("detifm")){
            call = service.getListProgramms(application.getRequestHeader(),"prog-name","",width,height);
        }

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                progressBar.setVisibility(View.GONE);
                // body() can be null, and Gson turns null into a null manager, so the status check
                // below throws and lands in the catch, which shows the no-data text.
                String responce = response.body();
                ProgrammsManager prManage;
                try {
                    prManage = application.getGsonInstace().fromJson(responce, ProgrammsManager.class);
                    // Only a reply with status "1", error code "0" and at least one item is
                    // cached; other replies still go to buildContent, which shows the no-data
                    // text.
                    if(prManage.getStatus().equals("1") && prManage.getErrorCode().equals("0") && prManage.getResult().getList().size() != 0){
                        DB.getInstance(context).insertCacheService(1, responce);
                    }
                } catch (Exception e){
                   noData.setVisibility(View.VISIBLE);
                   return;
                }
                buildContent(prManage);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A call cancelled in onPause keeps the spinner; onResume sends it again.
                if (call.isCanceled()) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                // Rethrowing lets the catch clauses sort failures by type: an unknown host shows
                // the retry layout and anything else shows the no-data text.
                try { throw t; }
                catch(UnknownHostException e) {
                    noInternet(noInternetLayout);
                }catch (Throwable f) {
                    noData.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The second argument is 4*60*60*1000 = 14,400,000, four hours counted in milliseconds.
        String response = DB.getInstance(context).getServiceFromCashe(1, 4* 60l * 60l * 1000l);
        if(response !=null){
            // Cached JSON goes through the same Gson model and buildContent as a network reply, so
            // both paths render the same way.
            ProgrammsManager prManage = application.getGsonInstace().fromJson(response, ProgrammsManager.class);
            buildContent(prManage);

        } else {
            sendRequest();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling on pause keeps the callback from touching views after the user leaves. A
        // cancelled call still reaches onFailure, which leaves it to onResume.
        if(call != null){ call.cancel();}
    }

    @Override
    public void onResume() {
        super.onResume();
        // A request cancelled in onPause while it was loading is sent again.
        if(call != null && call.isCanceled() && progressBar.getVisibility() == View.VISIBLE){ sendRequest();}
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //Main layout
        View view = inflater.inflate(R.layout.tab_programs, container,false);
        listView = (ListView)view.findViewById(R.id.programms_listview);
        progressBar = (ProgressBar)view.findViewById(R.id.start_loading_progressBar);
        no_programms = (TextView)view.findViewById(R.id.textView_no_programms);
        noData = (TextView)view.findViewById(R.id.no_data_programm);
        noInternetLayout = (LinearLayout)view.findViewById(R.id.no_interet_layout);

        if(ConfigClass.isProgrammsInToolbar){
            RelativeLayout rootLayout = (RelativeLayout)view.findViewById(R.id.root_layout_programms);
            // Pushes the content below the toolbar by 105 dp, which is 210 pixels at a density of
            // 2.0.
            rootLayout.setPadding(0, (int)(105*context.getResources().getDisplayMetrics().density),0,0);
        }

        return view;
    }

    private void buildContent(ProgrammsManager prManage){
        // Status and error code are parsed as integers here, while onResponse compares them as
        // strings. The spinner is hidden only in the success branch.
        int status  = Integer.parseInt(prManage.getStatus());
        int errorCode = Integer.parseInt(prManage.getErrorCode());
        if(status ==1 && errorCode ==0){
            progressBar.setVisibility(View.GONE);
            ArrayList<Programm> list = prManage.getResult().getList();
            if(list.size() == 0){
                noData.setVisibility(View.VISIBLE);
            } else {
                noData.setVisibility(View.GONE);
                ProgrammsAdapter adapter = new ProgrammsAdapter(context, list);
                listView.setAdapter(adapter);
            }

        } else {
            noData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the retry layout in place of the no-data text and spinner. Each call sets a new click
     * listener on the button, replacing the previous one. A click hides the layout and calls
     * sendRequest, which shows the spinner again.
     */
    private void noInternet(final LinearLayout noInternetLayout){
        noInternetLayout.setVisibility(View.VISIBLE);
        noData.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        Button btn = (Button)noInternetLayout.findViewById(R.id.button_no_internet);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noInternetLayout.setVisibility(View.GONE);
                sendRequest();
            }
        });
    }

}
