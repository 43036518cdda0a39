/*
 * Sends JPush "notification opened" broadcasts to the app and checks which activity the receiver
 * starts. A string id in the extra JSON opens that deal in a new task. Without one, the receiver
 * opens StartActivity, or MainTabActivityb when a running task already shows it on top. open
 * returns the next activity started on the application.
 */
package net.teldemex.tg.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.jpush.android.api.JPushInterface;

import java.util.Collections;

import net.teldemex.tg.AppTestCase;
import net.teldemex.tg.MainTabActivityb;
import net.teldemex.tg.StartActivity;
import net.teldemex.tg.function.deal.DealDetailActivity;

import org.junit.Test;

public class PushMessageReceiverTest extends AppTestCase {

    private Intent open(String extra) {
        app().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .addCategory("cn.useche.www").putExtra(JPushInterface.EXTRA_EXTRA, extra));
        // Lets the broadcast be delivered and handled before the started activity is read from the
        // application's shadow.
        idleFor(1);
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void aPushWithADealIdOpensThatDeal() {
        Intent next = open("{\"id\":\"2\",\"title\":\"新品\"}");
        assertEquals(DealDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("net.teldemex.tg.intent.extra.DEALID"));
        // The start comes from a non-activity context, and Android needs FLAG_ACTIVITY_NEW_TASK
        // for that.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** A numeric id is not read as a deal id: like no id, the push opens the app's start. */
    @Test
    public void aPushWithoutADealIdStartsTheAppOrReturnsToTheMainScreen() {
        // The numeric id 2 is not taken as a deal id, so the push falls back to the app's start
        // screen.
        assertEquals(StartActivity.class.getName(), open("{\"id\":2}").getComponent().getClassName());
        // registerReceiver with a null receiver returns the current sticky broadcast for the
        // filter. Non-null means the push left a sticky ACTION_PUSH_NEW_DEAL behind.
        assertNotNull(app().registerReceiver(null, new IntentFilter("net.teldemex.tg.action.ACTION_PUSH_NEW_DEAL")));

        // Makes the app look already running: one task based on StartActivity with the main screen
        // on top.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app(), MainTabActivityb.class);
        task.baseActivity = new ComponentName(app(), StartActivity.class);
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        // With that task present, a push with no id returns to MainTabActivityb instead of
        // starting over.
        assertEquals(MainTabActivityb.class.getName(), open("{\"title\":\"新品\"}").getComponent().getClassName());
    }
}
