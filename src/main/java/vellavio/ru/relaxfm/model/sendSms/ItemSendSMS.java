package vellavio.ru.relaxfm.model.sendSms;

import android.graphics.drawable.Drawable;

/**
 * One row of the "write us" dialog: a way to send a message, its number or address, its icon and
 * whether the app behind it is installed. packageApp is a package name, "sms" or a MIME type.
 */
public class ItemSendSMS {
    /**
     * A plain holder. The constructor copies its five arguments into public fields, and nothing
     * here checks or changes them.
     */
    public String title;
    public String number;
    public Drawable icon;
    public boolean isInstaled;
    public String packageApp;

    public ItemSendSMS(String title, String number, Drawable icon, boolean isInstaled, String packageApp) {
        this.title = title;
        this.number = number;
        this.icon = icon;
        this.isInstaled = isInstaled;
        this.packageApp = packageApp;
    }
}
