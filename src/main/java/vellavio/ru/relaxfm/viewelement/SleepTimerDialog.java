/*
 * Shows a dialog where the user steps an hour value and a minute value with arrow icons. Each
 * arrow click reaches onClick, which maps the view id to countClock. countClock reads the number
 * back from its TextView, steps it with wraparound and writes it back zero-padded, so the text
 * itself holds the state.
 */
package vellavio.ru.relaxfm.viewelement;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import vellavio.ru.relaxfm.Application;
import vellavio.ru.relaxfm.R;

public class SleepTimerDialog extends Dialog implements View.OnClickListener{

    private final ImageView hourDown, hourUp, minuteDown, minuteUp;
    private final TextView textViewHour, textViewMinute;
    private final Button save_button, clear_button;

    public SleepTimerDialog(Context context) {
        super(context);

        setContentView(R.layout.alert_list_sleep_timer);
        setTitle("Прекратить воспроизведение через...");
        setCancelable(true);

        hourDown = (ImageView) findViewById(R.id.hour_down);
        hourUp = (ImageView) findViewById(R.id.hour_up);
        minuteDown = (ImageView) findViewById(R.id.minute_down);
        minuteUp = (ImageView) findViewById(R.id.minute_up);

        textViewHour = (TextView) findViewById(R.id.hour_text_view);
        textViewMinute = (TextView) findViewById(R.id.minute_text_view);

        // The title font is applied to both number fields only when Application returns one;
        // otherwise the layout's default typeface stays.
        if (Application.getTitleFont(context.getAssets()) != null) {
            textViewHour.setTypeface(Application.getTitleFont(context.getAssets()));
            textViewMinute.setTypeface(Application.getTitleFont(context.getAssets()));
        }

        save_button = (Button) findViewById(R.id.alarm_save);
        clear_button = (Button) findViewById(R.id.alarm_clear);

        hourDown.setOnClickListener(this);
        hourUp.setOnClickListener(this);
        minuteDown.setOnClickListener(this);
        minuteUp.setOnClickListener(this);
        clear_button.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.hour_up :countClock(true, true); break;
            case R.id.hour_down:countClock(true, false); break;
            case R.id.minute_up:countClock(false, true); break;
            case R.id.minute_down:countClock(false, false); break;
            case R.id.alarm_clear:dismiss();break;
            default: break;

        }
    }

    /**
     * Parses the current text, so both fields must hold integer text before the first click. Hours
     * cycle through 0–2: up from 2 gives 0, and down from 0 gives 2. Minutes move by 5 within
     * 0–55: up from 55 gives 0, and down from 0 gives 55.
     */
    public void countClock(boolean isHour, boolean isUp){
        if(isHour){
            int count = Integer.parseInt(String.valueOf(textViewHour.getText()));
            if(isUp){
                if (count == 2) count=0;
                else count+=1;
            }
            else{
                if (count == 0) count=2;
                else count-=1;
            }
            // Pads single digits, so 1 shows as "01", and Integer.parseInt reads "01" back as 1 on
            // the next click.
            if(count<10) textViewHour.setText("0"+count);
            else textViewHour.setText(String.valueOf(count));
        }
        else{
            int count = Integer.parseInt(String.valueOf(textViewMinute.getText()));
            if(isUp){
                if (count == 55) count=0;
                else count+=5;
            }
            else{
                if (count == 0) count=55;
                else count-=5;
            }
            // Minutes below 10 are padded too: stepping down from 10 gives 5, which shows as "05".
            if(count<10) textViewMinute.setText("0"+count);
            else textViewMinute.setText(String.valueOf(count));
        }
    }

}
