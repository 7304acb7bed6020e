/*
 * Asks for an inviter's code in a single-line input dialog, posts it as JSON on the shared network
 * pool and reports back on the main thread. The confirm button starts submit only for a non-blank
 * code. submit counts the call as a success only when the response's "code" is 0. The main-thread
 * handler then shows a toast and, on success, tells the listener.
 */
package invite;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONObject;

import app.link.SignedHttpClient;
import util.AppExecutors;
import util.Logger;
import util.DensityUtils;

/**
 * Asks for the inviter's code and sends it to the server. The listener, which may be null, hears
 * about a successful add on the main thread.
 */
public class InviteDialog {

    public interface InviteDialogListener {
        void onInviterAdded();
    }

    private final Activity activity;
    private final InviteDialogListener listener;
    /**
     * Bound to the main looper so the toast and the listener call leave the network thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public InviteDialog(Activity activity, InviteDialogListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void show() {
        EditText input = new EditText(activity);
        input.setSingleLine(true);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setHint("Invitation code");
        int padding = DensityUtils.dpToPx(activity, 20);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("Add inviter")
                .setView(input)
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Confirm", (d, which) -> {
                    // A blank or all-space entry is dropped here, and the dialog closes without a
                    // request or a toast.
                    String code = input.getText().toString().trim();
                    if (!TextUtils.isEmpty(code)) {
                        submit(code);
                    }
                })
                .create();
        // Puts the input back with side and top spacing; with a density of 2, padding is 40px and
        // the top gap is 20px.
        dialog.setView(input, padding, padding / 2, padding, 0);
        dialog.show();
    }

    private void submit(String code) {
        AppExecutors.getInstance().networkIO.execute(() -> {
            // Stays -1 on an empty response, a missing "code" key or an exception, so each of
            // these ends as a failure.
            int resultCode = -1;
            String message = "";
            try {
                JSONObject body = new JSONObject();
                body.put("inviteCode", code);
                String resp = SignedHttpClient.getInstance().post("https://api.example/api/user/inviter", null, body.toString());
                if (!TextUtils.isEmpty(resp)) {
                    JSONObject json = new JSONObject(resp);
                    resultCode = json.optInt("code", -1);
                    message = json.optString("message", "");
                }
            } catch (Exception e) {
                Logger.log(e);
            }
            final boolean ok = resultCode == 0;
            // Uses the server's message for a failure when there is one, and the generic text
            // otherwise.
            final String text = ok ? "Success" : (TextUtils.isEmpty(message) ? "Add inviter failed" : message);
            handler.post(() -> {
                // Skips the toast once the activity is finishing, but the listener below still
                // hears about a success.
                if (!activity.isFinishing()) {
                    Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
                }
                if (ok && listener != null) {
                    listener.onInviterAdded();
                }
            });
        });
    }
}
