/*
 * Checks how the product scan screen treats a decoded QR text. An address on the deal site with a
 * view parameter opens DealDetailActivity with that value as the deal id and closes the scanner.
 * Any other text gets a dialog saying the code is not the site's, and its button closes the
 * screen. scan builds a new screen for each text and hands it the decoded result directly.
 */
package net.teldemex.tg.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.TextView;

import cn.useche.www.R;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import net.teldemex.tg.AppTestCase;
import net.teldemex.tg.function.deal.DealDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class QrToProductTest extends AppTestCase {

    private QrToProduct scan(String text) {
        // A phone on silent: the scanner vibrates and loads no beep sound.
        ((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        QrToProduct screen = Robolectric.buildActivity(QrToProduct.class).setup().get();
        // The camera stand-in decodes nothing itself: the decoded text is handed to the screen.
        screen.handleDecode(new Result(text, null, null, BarcodeFormat.QR_CODE), null);
        return screen;
    }

    @Test
    public void ourDealAddressesOpenTheDeal() {
        // Under m.php the view parameter 101 becomes the DEALID extra of the started deal screen.
        QrToProduct screen = scan("http://www.deals.example/m.php?view=101");
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(DealDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("101", next.getStringExtra("net.teldemex.tg.intent.extra.DEALID"));
        assertTrue(screen.isFinishing());

        // The view parameter is also found at the site root and next to other parameters:
        // view=102&uid=7 gives "102".
        screen = scan("http://www.deals.example/?view=102&uid=7");
        assertEquals("102", shadowOf(screen).getNextStartedActivity().getStringExtra("net.teldemex.tg.intent.extra.DEALID"));
    }

    @Test
    public void otherTextIsNotOurs() {
        // A different host is refused even though it is a web address.
        QrToProduct screen = scan("http://elsewhere.example/item/9");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.content)).getText().toString().contains("非本站二维码"));
        // The dialog's btn1 is the only way out and must finish the screen.
        dialog.findViewById(R.id.btn1).performClick();
        assertTrue(screen.isFinishing());
    }
}
