/*
 * Tests the MoreActivity settings screen. Its switches write the app's default preferences, its
 * rows open share settings, feedback and about, and the version check offers an update that
 * DownloadService fetches. The download goes to the installer only when the package's signatures
 * match the installed app's; otherwise it is deleted. Robolectric's package manager is given
 * matching signatures in the test where the install must go through.
 */
package net.teldemex.tg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.preference.PreferenceManager;
import android.widget.TextView;

import cn.useche.www.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.function.feedback.FeedBackActivity;
import net.teldemex.tg.function.share.ShareOuthActivity;
import net.teldemex.tg.service.DownloadService;
import net.teldemex.tg.service.task.SettingsTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MoreActivityTest extends AppTestCase {

    /**
     * Taps a row and returns the class name of the screen it started, consuming that intent.
     */
    private String opened(int id, MoreActivity more) {
        more.findViewById(id).performClick();
        return shadowOf(more).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theSettingsWriteTheAppsPreferencesAndOpenAbout() throws Exception {
        startSession();
        new SettingsTask(app()).execute();
        // The about page reads what SettingsTask puts on the application, so the test waits for
        // getCityDistricts before opening any screen.
        waitFor(() -> app().getCityDistricts() != null);
        // MoreActivity is reached from the more row of MyActivity_, so it starts from the app's
        // own intent.
        MyActivity_ mine = Robolectric.buildActivity(MyActivity_.class).setup().get();
        mine.findViewById(R.id.more).performClick();
        Intent next = shadowOf(mine).getNextStartedActivity();
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class, next).setup().get();

        more.findViewById(R.id.more_push_switch).performClick();
        more.findViewById(R.id.more_no_pic_switch).performClick();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
        // Each switch flips its key: push starts true and ends false, and no-pictures starts false
        // and ends true. The getBoolean defaults make an unwritten key fail the check.
        assertFalse(prefs.getBoolean("net.teldemex.tg.intent.setting.SETTING_NEWDEAL_PUSH", true));
        assertTrue(prefs.getBoolean("net.teldemex.tg.intent.setting.SETTING_3G_NO_PIC", false));
        assertEquals(ShareOuthActivity.class.getName(), opened(R.id.more_share_settings, more));
        assertEquals(FeedBackActivity.class.getName(), opened(R.id.more_feedback, more));

        more.findViewById(R.id.more_about).performClick();
        AboutActivity about = next(more, AboutActivity.class);
        assertEquals("10000", ((TextView) about.findViewById(R.id.kf_qq)).getText().toString());
        assertEquals("010-00000000", ((TextView) about.findViewById(R.id.kf_phone)).getText().toString());
        assertEquals(about.getString(R.string.app_name) + " v1.0",
                ((TextView) about.findViewById(R.id.version)).getText().toString());
    }

    /** Checks for a version from the settings, accepts the offer; the service downloads the file. */
    private DownloadService download() throws Exception {
        startSession();
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        more.findViewById(R.id.more_check_version).performClick();
        // The check first shows a ProgressDialog, which is also an AlertDialog, so the wait skips
        // it until the offer dialog takes its place.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本 2.1.0", shadowOf(offer).getTitle().toString());
        // Accepting starts DownloadService. Robolectric does not run a started service, so the
        // intent is taken and the service is built and started by hand.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(app()).peekNextStartedService() != null);
        Intent start = shadowOf(app()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
        // startCommand passes flags 0 and start id 1.
        return Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1).get();
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        // The downloaded package is signed like the installed app.
        String apk = CommonUtils.getStorageDir() + "/download/teldemex.apk";
        // The same one-element array goes on both the installed package and the archive at the apk
        // path, so the service's comparison sees them equal.
        Signature[] signed = {new Signature("0102")};
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).signatures = signed;
        PackageInfo archive = new PackageInfo();
        archive.signatures = signed;
        shadowOf(app().getPackageManager()).setPackageArchiveInfo(apk, archive);

        download();
        // The installer intent is started on the application once the download ends.
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent install = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(apk, install.getData().getPath());
        // The file at the apk path must equal, byte for byte, the update the Backend serves.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/backend/update.apk")), Files.readAllBytes(Paths.get(apk)));
    }

    @Test
    public void aDownloadNotSignedLikeTheAppIsDeleted() throws Exception {
        // Without matching signatures set as in the test above, the check fails: the service shows
        // a failure toast and removes the file.
        download();
        waitFor(() -> ShadowToast.showedToast("下载失败"));
        assertFalse(new File(CommonUtils.getStorageDir() + "/download/teldemex.apk").exists());
    }
}
