/*
 * Checks the account tab's task rows against the stub server: each row's title, text, reward and
 * button, and the links that switch MainActivity's tabs or open pages. It also covers the inviter
 * task, which is entered through a dialog, refused for the user's own id and paid out once for
 * another user's id. Rows are found through Screens by their title text.
 */
package com.bridevan.score.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bridevan.football.R;
import com.bridevan.score.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stub.StubServer;
import stub.TestSupport;
import stub.ServerTest;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class TasksTest extends ServerTest {
    /**
     * The latest dialog's custom view is the EditText the code goes into. The positive button
     * sends it.
     */
    private static void addInviter(String code) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void taskRowsAndTheirLinks() throws Exception {
        StubServer.User user = TestSupport.signIn(server, "ann");
        MainActivity activity = Screens.openMine();
        // The title's grandparent is the whole row, holding the V, h and u views read below.
        View row = (View) Screens.waitText(activity, "Place a bet").getParent().getParent();
        assertEquals("Bet on any match", ((TextView) row.findViewById(R.id.V)).getText().toString());
        assertEquals("+50", ((TextView) row.findViewById(R.id.h)).getText().toString());
        assertEquals("Go", ((TextView) row.findViewById(R.id.u)).getText().toString());
        assertTrue(row.findViewById(R.id.u).isEnabled());

        // This task's button switches MainActivity to page 0; idling lets the tab change run
        // before pages[0] is checked.
        row.findViewById(R.id.u).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.pages[0].isVisible());
        Screens.taskButton(activity, "Share a bet").performClick();
        assertEquals("com.bridevan.score.bet.WalletBetsActivity", Screens.next(activity));

        // The check-in's link leads back to this tab, reloaded: the share done meanwhile shows.
        user.done.put("share", StubServer.today());
        Screens.taskButton(activity, "Daily check-in").performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.pages[1].isVisible());
        assertTrue(Screens.waitFor(() -> "Done".equals(((TextView) Screens.taskButton(activity, "Share a bet")).getText().toString())));
    }

    @Test
    public void anInviterIsCheckedRecordedAndPaidOnce() throws Exception {
        StubServer.User user = TestSupport.signIn(server, "ann");
        String bob = server.userForIdentity("test:bob").id;
        MainActivity activity = Screens.openMine();
        Screens.waitText(activity, "Add your inviter");
        Screens.taskButton(activity, "Add your inviter").performClick();
        // The user's own id is refused with a toast and leaves the task open for the second
        // attempt.
        addInviter(user.id);
        assertTrue(Screens.waitFor(() -> "Invalid invitation code".equals(Screens.toast())));

        Screens.taskButton(activity, "Add your inviter").performClick();
        addInviter(bob);
        // The server answers asynchronously, so the button's disabled state is polled before its
        // label is read.
        assertTrue(Screens.waitFor(() -> !Screens.taskButton(activity, "Add your inviter").isEnabled()));
        assertEquals("Done", ((TextView) Screens.taskButton(activity, "Add your inviter")).getText().toString());
        // The reward is paid once: 1000 + 100 = 1100.
        Screens.waitText(activity, "1100");

        // After a pull reloads everything, the server still holds 1100 and a single bill, so the
        // reload did not pay the inviter again.
        SwipeRefreshLayout pull = Screens.pull(activity);
        assertTrue(Screens.waitFor(() -> !pull.isRefreshing()));
        assertEquals(1100, user.balance);
        assertEquals(1, user.bills.size());
    }
}
