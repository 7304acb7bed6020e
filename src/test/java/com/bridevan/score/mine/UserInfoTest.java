/*
 * Drives UserInfoActivity against the stub server. The first test opens it with the intent that
 * the account tab's header sent, saves a nickname through its dialog, follows its rows and checks
 * the result it returns. The second test feeds in the pick and crop results the avatar flow waits
 * for, using a PNG registered with the shadow content resolver. It checks the upload, then the
 * failure toast when no activity resolves the crop intent.
 */
package com.bridevan.score.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.bridevan.football.R;
import com.bridevan.score.MainActivity;
import com.bridevan.score.mine.account.UserInfoActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.StubServer;
import stub.TestSupport;
import stub.ServerTest;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class UserInfoTest extends ServerTest {
    /**
     * Opens the nickname dialog through its row, sets the text on the activity's own nickEdit
     * field, and confirms with the dialog's positive button.
     */
    private static void enterNick(UserInfoActivity activity, String nick) {
        activity.nickLayout.performClick();
        activity.nickEdit.setText(nick);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void profileShowsTheUserSavesANewNicknameAndOpensItsRows() throws Exception {
        StubServer.User user = TestSupport.signIn(server, "ann");
        MainActivity main = Screens.openMine();
        Screens.waitText(main, "Gift mall: spend your points");
        main.pages[1].requireView().findViewById(R.id.N5).performClick();
        // The server's nickname is changed after the header's intent is sent. Right after create,
        // nameText still reads "Fan 1", so "Ann" can only appear through the load that the resume
        // starts.
        user.nickname = "Ann";
        ActivityController<UserInfoActivity> profile = Robolectric.buildActivity(UserInfoActivity.class,
                shadowOf(main).getNextStartedActivity()).create();
        UserInfoActivity activity = profile.get();
        assertEquals("Fan 1", activity.nameText.getText().toString());
        profile.start().resume().visible();
        Screens.waitText(activity, "Ann");

        // A blank nickname never brings up the loading layout, so no save is started for it.
        enterNick(activity, "   ");
        assertNotEquals(View.VISIBLE, activity.loadingLayout.getVisibility());
        enterNick(activity, "Zed");
        assertTrue(Screens.waitFor(() -> "Success".equals(Screens.toast())));
        // The server record now holds the new nickname, not only the screen.
        assertEquals("Zed", user.nickname);

        activity.rateLayout.performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        // The rate row opens the store's subscription page for the app's package as the intent's
        // data.
        assertEquals("https://play.google.com/store/account/subscriptions?package=com.bridevan.football",
                String.valueOf(store.getData()));
        activity.vipLayout.performClick();
        assertEquals("com.bridevan.score.mine.purchase.UpgradeActivity", Screens.next(activity));
        activity.finish();
        // Finishing leaves RESULT_OK, which the account tab acts on by reloading its header.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void aNewAvatarIsPickedCroppedAndUploaded() throws Exception {
        StubServer.User user = TestSupport.signIn(server, "ann");
        // Started on its own with setup(); the avatar flow needs no intent from MainActivity.
        UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        activity.avatarLayout.performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 1200x600 bitmap is compressed to PNG bytes, and the content resolver serves them for
        // the picked photo's URI.
        Bitmap.createBitmap(1200, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri photo = Uri.parse("content://gallery/photo.png");
        shadowOf(activity.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        // The picked image is handled asynchronously before the crop intent starts. Polling uses
        // peek, which leaves the intent in place for the next line to take.
        assertTrue(Screens.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());

        // A crop result with no data is enough to make the page upload and toast "Success".
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);
        assertTrue(Screens.waitFor(() -> "Success".equals(Screens.toast())));
        // The server stores the uploaded avatar under its own /files/ path.
        assertTrue(user.avatar.startsWith(server.base + "/files/"));

        activity.avatarLayout.performClick();
        pick = shadowOf(activity).getNextStartedActivity();
        // The first stream has already been read, so a fresh one is registered for the second
        // pick.
        shadowOf(activity.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        // With checkActivities on, starting an intent that no activity resolves fails. The crop
        // start fails, and the page shows its "cut picture failed" toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        assertTrue(Screens.waitFor(() -> "cut picture failed".equals(Screens.toast())));
    }
}
