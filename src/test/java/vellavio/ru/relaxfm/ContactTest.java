/*
 * Drives the Contacts section opened from the main screen's options menu: the call button, and the
 * write-us dialog whose four rows start an SMS, two messenger chats or an e-mail chooser. Helpers
 * open the section, show the dialog, tap a row after checking its title and icon, and read the
 * activity intent that the tap recorded. Messenger rows change icon and action depending on
 * whether a launcher activity is registered for the messenger's package.
 */
package vellavio.ru.relaxfm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vellavio.ru.relaxfm.fragment.ContactFragment;

@RunWith(RobolectricTestRunner.class)
public class ContactTest {
    /**
     * Each test gets a fresh local API and a created player service, and the API is stopped
     * afterwards.
     */
    @Rule
    public final Host host = new Host();
    private final android.app.Application app = RuntimeEnvironment.getApplication();

    private Fragment openContact() {
        MainScreenTest.main().onOptionsItemSelected(new RoboMenuItem(R.id.contact_Activity));
        Fragment contact = MainScreenTest.universal("Контакты");
        assertTrue(contact instanceof ContactFragment);
        return contact;
    }

    /**
     * Idling the main looper lets the click's posted work run before the newest dialog is read.
     */
    private Dialog writeUs(Fragment contact) {
        contact.getView().findViewById(R.id.write_us).performClick();
        MainScreenTest.idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Checks the row's name and icon, taps it and returns what it started. */
    private Intent choose(Dialog dialog, int row, String name, int icon) {
        // getChildAt needs the row laid out; row 0 is SMS, rows 1 and 2 are the messengers, and
        // row 3 is E-mail. The result is null when the tap started no activity, as for a messenger
        // that is not installed.
        View item = ((ListView) dialog.findViewById(R.id.alertListSmsSend)).getChildAt(row);
        assertEquals(name, ((TextView) item.findViewById(R.id.title)).getText().toString());
        assertEquals(icon, MainScreenTest.resId(((ImageView) item.findViewById(R.id.imageView)).getDrawable()));
        item.findViewById(R.id.item_layout).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void callAndWriteUs() {
        Fragment contact = openContact();
        // The dial number equals ConfigClass.phoneStudio, which MainScreenTest expects to be
        // +70000000000.
        contact.getView().findViewById(R.id.call_in_studio).performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+70000000000", dial.getDataString());

        Dialog dialog = writeUs(contact);
        assertTrue(dialog.isShowing());
        assertEquals(4, ((ListView) dialog.findViewById(R.id.alertListSmsSend)).getCount());
        Intent sms = choose(dialog, 0, "SMS", R.drawable.sms);
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms", sms.getData().getScheme());
        assertEquals("+70000000003", sms.getData().getSchemeSpecificPart());

        Intent chooser = choose(dialog, 3, "E-mail", R.drawable.email_icon);
        // E-mail is wrapped in a chooser, so the send intent is read from the chooser's
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("message/rfc822", email.getType());
        assertArrayEquals(new String[]{"studio@example.com"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));

        dialog.findViewById(R.id.list_sms_dismiss_button).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void messengerNotInstalledSaysSo() {
        Dialog dialog = writeUs(openContact());
        assertNull(choose(dialog, 1, "WhatsApp", R.drawable.whatsup_empty));
        assertEquals(app.getString(R.string.app_not_install), ShadowToast.getTextOfLatestToast());
        // The toast is reset so the second check cannot pass on the first row's toast.
        ShadowToast.reset();
        assertNull(choose(dialog, 2, "Viber", R.drawable.viber_empty));
        assertEquals(app.getString(R.string.app_not_install), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void installedMessengerOpensChat() {
        // Both packages are registered before the dialog is built, so the rows show the full icons
        // and start chats.
        install("com.whatsapp");
        install("com.viber.voip");
        Dialog dialog = writeUs(openContact());

        Intent whatsapp = choose(dialog, 1, "WhatsApp", R.drawable.whatsup);
        assertEquals("com.whatsapp.Conversation", whatsapp.getComponent().getClassName());
        // The jid is the number without its plus sign, followed by the messenger's address suffix.
        assertEquals("70000000001@s.whatsapp.net", whatsapp.getStringExtra("jid"));

        Intent viber = choose(dialog, 2, "Viber", R.drawable.viber);
        assertEquals("com.viber.voip.WelcomeActivity", viber.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, viber.getAction());
        assertEquals("+70000000002", viber.getData().getSchemeSpecificPart());
    }

    /**
     * Registers an activity for the package's MAIN/LAUNCHER intent so the package manager resolves
     * it; this is the only setup these tests need to make a messenger count as installed.
     */
    private void install(String pkg) {
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = pkg;
        launcher.activityInfo.name = pkg + ".Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), launcher);
    }
}
