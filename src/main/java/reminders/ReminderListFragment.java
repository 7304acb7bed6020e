/*
 * Lists the user's reminder matches, either upcoming or past, on the shared favorites list base.
 * The upcoming flag travels in the arguments bundle and is read back in onCreate, so it survives
 * when the system re-creates the fragment. url picks the reminders request from that flag. After a
 * load, a non-empty upcoming list asks the hosting ReminderActivity for notification permission.
 */
package reminders;

import android.os.Bundle;

import com.bridevan.score.match.MatchDetailActivity;
import com.bridevan.score.mine.reminder.ReminderActivity;

import favoritetabs.FavoriteListFragment;

/**
 * A plain list of the matches the user set a reminder for, either the upcoming or the past ones.
 * A tap opens the match. The upcoming page asks ReminderActivity for the notification permission
 * once it has reminders to deliver.
 */
public class ReminderListFragment extends FavoriteListFragment {
    private static final String ARG_UPCOMING = "upcoming";

    /**
     * Defaults to upcoming when no argument is set.
     */
    private boolean upcoming = true;
    private ReminderActivity reminderActivity;

    public ReminderListFragment() {
        // Passes the same "event" type as the favorite matches tab; the system uses this
        // constructor when it re-creates the fragment.
        super("event");
    }

    public ReminderListFragment(boolean upcoming) {
        this();
        this.upcoming = upcoming;
        // Saved in the arguments as well as the field, because onCreate reads the arguments and
        // they outlive re-creation.
        Bundle args = new Bundle();
        args.putBoolean(ARG_UPCOMING, upcoming);
        setArguments(args);
    }

    /**
     * Set before onCreate, this value is overwritten by the arguments when they hold the flag.
     */
    public void setUpcoming(boolean upcoming) {
        this.upcoming = upcoming;
    }

    public void setReminderActivity(ReminderActivity activity) {
        this.reminderActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Uses the field as the fallback, so a fragment built without arguments keeps its
            // current value.
            upcoming = getArguments().getBoolean(ARG_UPCOMING, upcoming);
        }
        // The host is looked up only for the upcoming page, since the past page never asks for
        // permission.
        if (reminderActivity == null && upcoming && getActivity() instanceof ReminderActivity) {
            reminderActivity = (ReminderActivity) getActivity();
        }
    }

    @Override
    protected Class<?> detailActivity() {
        return MatchDetailActivity.class;
    }

    @Override
    protected String url() {
        // Adds "type=upcoming" or "type=past" to the request.
        return "https://api.scores.example/api/user/reminders?type=" + (upcoming ? "upcoming" : "past");
    }

    @Override
    protected void onLoaded(boolean empty) {
        // An empty list or a missing host skips the request.
        if (upcoming && !empty && reminderActivity != null) {
            reminderActivity.requestNotificationPermission();
        }
    }
}
