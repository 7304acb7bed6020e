/*
 * Shows a seven-column grid of daily check-in rewards with a check-in button and a history button,
 * and calls the check-in endpoints. Network work runs on the networkIO executor, and results
 * return as messages to a main-thread handler, which replaces the day list, redraws the grid and
 * buttons, or shows a toast. parseRecords builds the day list and also sets todayChecked,
 * todayPoints and pointMultiple, which updateButtons reads when the refresh message arrives. A
 * successful check-in reloads the records and notifies the listener, and membership hides the grid
 * and changes the button text.
 */
package com.bridevan.score.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridevan.football.R;
import com.bridevan.score.common.YSBaseActivity;
import com.bridevan.score.mine.account.LoginActivity;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import core.AppConfig;
import util.AppConfigManager;
import util.AppExecutors;
import util.Logger;
import app.link.SignedHttpClient;

import ui.Toaster;

public class CheckInView extends RelativeLayout {

    private Context context;
    private YSBaseActivity activity;
    private AppCompatButton checkInButton;
    private AppCompatButton historyButton;
    /**
     * Points of the day marked as today, set by parseRecords and shown in the member button text.
     */
    private int todayPoints;
    private boolean todayChecked = false;
    private boolean isMember = false;
    /**
     * Starts at 1 and is overwritten by each parsed record's pointMultiple, which itself defaults
     * to 1.
     */
    private int pointMultiple = 1;
    private final ArrayList<DayItem> days = new ArrayList<DayItem>();
    private final CheckInAdapter adapter = new CheckInAdapter();
    /**
     * Blocks overlapping loads and is cleared in the worker's finally block, so a failed load
     * never blocks later ones.
     */
    private boolean loadingRecords = false;
    /**
     * Set while a check-in request is in flight, so repeated taps send only one request.
     */
    private boolean checkingIn = false;
    private CheckInListener listener = null;
    private final int MSG_REFRESH = 1;
    private final int MSG_SUCCESS = 2;
    private final int MSG_ERROR = 3;
    private View contentContainer;
    /**
     * Bound to the main looper so every adapter and view change runs on the UI thread, while the
     * workers only post messages.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            try {
                if (msg.what == MSG_REFRESH) {
                    // The days change here, where the grid reads them.
                    days.clear();
                    days.addAll((ArrayList<DayItem>) msg.obj);
                    adapter.notifyDataSetChanged();
                    updateButtons();
                } else if (msg.what == MSG_ERROR) {
                    String error = msg.obj != null ? (String) msg.obj : null;
                    // A null or empty message shows nothing, and so does any error when the view
                    // isn't hosted by a YSBaseActivity.
                    if (!TextUtils.isEmpty(error) && activity != null) {
                        activity.showToast(error);
                    }
                } else if (msg.what == MSG_SUCCESS) {
                    // arg1 carries the points the server granted, which is 0 when the reply had no
                    // data or pointNum.
                    Toaster.showPoints(
                        activity,
                        msg.arg1,
                        context.getString(R.string.h)
                    );
                    // Fetches without the cache, so the grid and button reflect the new check-in.
                    loadRecords(false);
                    if (listener != null) {
                        listener.onCheckInSuccess();
                    }
                }
            } catch (Exception e) {
                Logger.log(e);
            }
        }
    };

    public CheckInView(Context context) {
        super(context);
        init();
    }

    public CheckInView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CheckInView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Shared by all three constructors: inflates the layout into this view, wires the grid and
     * both buttons, then starts a load that shows any stored record first.
     */
    private void init() {
        context = getContext();
        // activity stays null otherwise, and the handler then skips error toasts.
        if (context instanceof YSBaseActivity) {
            this.activity = (YSBaseActivity) context;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.D1, this, true);
        RecyclerView recyclerView = view.findViewById(R.id.m0);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 7));
        recyclerView.setAdapter(adapter);
        checkInButton = view.findViewById(R.id.w);
        historyButton = view.findViewById(R.id.y);
        // Goes through setButtonText so an x10 or x30 marker in this string also gets its badge.
        setButtonText(historyButton, context.getString(R.string.i));
        contentContainer = view.findViewById(R.id.B);
        checkInButton.setOnClickListener(v -> requestCheckIn());
        historyButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onHistoryClick();
            }
        });
        loadRecords(true);
    }

    /**
     * Without a login it opens LoginActivity instead of sending a request.
     */
    private void requestCheckIn() {
        if (!AppConfig.isLoggedIn) {
            Intent intent = new Intent(context, LoginActivity.class);
            // NEW_TASK lets the start succeed when context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }
        if (checkingIn) {
            return;
        }
        checkingIn = true;
        AppExecutors.getInstance().networkIO.execute(() -> {
            // These defaults mean failure: code stays -1 unless the server answers, so an empty
            // reply, bad JSON or an exception all end as MSG_ERROR carrying msg.
            int points = 0;
            int code = -1;
            String msg = "CheckIn Error";
            try {
                String resp = SignedHttpClient.getInstance().post("https://s.api-host.example/api/check_in", null, "{}");
                if (!TextUtils.isEmpty(resp)) {
                    JSONObject json = new JSONObject(resp);
                    code = json.optInt("code", -1);
                    if (code == 0) {
                        JSONObject data = json.optJSONObject("data");
                        if (data != null) {
                            points = data.optInt("pointNum", 0);
                        }
                    } else {
                        msg = json.optString("message", "CheckIn Error");
                    }
                }
            } catch (Exception e) {
                Logger.log(e);
            } finally {
                // Cleared in finally, so any failure still allows another tap.
                checkingIn = false;
                Message message = new Message();
                // Only code 0 counts as success; any other code sends the server's message or the
                // default text.
                if (code == 0) {
                    message.what = MSG_SUCCESS;
                    message.arg1 = points;
                } else {
                    message.what = MSG_ERROR;
                    message.obj = msg;
                }
                handler.sendMessage(message);
            }
        });
    }

    /**
     * With readCache true, the stored record is posted first so the grid fills at once, then the
     * server is asked; with false, cached stays empty, so any nonempty, parseable reply is shown
     * and saved.
     */
    public void loadRecords(boolean readCache) {
        if (loadingRecords) {
            return;
        }
        loadingRecords = true;
        AppExecutors.getInstance().networkIO.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String cached = "";
                    if (readCache) {
                        cached = AppConfigManager.getInstance(context).getCheckInRecord();
                        if (!TextUtils.isEmpty(cached)) {
                            ArrayList<DayItem> list = parseRecords(cached);
                            if (!list.isEmpty()) {
                                handler.sendMessage(handler.obtainMessage(MSG_REFRESH, list));
                            }
                        }
                    }
                    String fresh = SignedHttpClient.getInstance().get("https://s.api-host.example/api/check_in/record", null);
                    // Only refresh and cache when the server copy differs from the cached one
                    if (!fresh.equals(cached)) {
                        ArrayList<DayItem> list = parseRecords(fresh);
                        // An empty parse result is neither saved nor shown, so a bad reply keeps
                        // the last grid.
                        if (!list.isEmpty()) {
                            AppConfigManager.getInstance(context).saveCheckInRecord(fresh);
                            handler.sendMessage(handler.obtainMessage(MSG_REFRESH, list));
                        }
                    }
                } catch (Exception e) {
                    Logger.log(e);
                } finally {
                    loadingRecords = false;
                }
            }
        });
    }

    /**
     * Both callbacks run on the main thread: success from the handler, history from the button
     * click.
     */
    public interface CheckInListener {
        void onCheckInSuccess();

        void onHistoryClick();
    }

    /**
     * Returns an empty list for empty text, bad JSON, a missing data object or a missing pointNums
     * array.
     */
    private ArrayList<DayItem> parseRecords(String json) {
        ArrayList<DayItem> list = new ArrayList<>();
        try {
            if (TextUtils.isEmpty(json)) {
                return list;
            }
            JSONObject data = new JSONObject(json).optJSONObject("data");
            if (data == null) {
                return list;
            }
            int consecutiveDays = data.optInt("consecutiveDaysNum", 0);
            int todayCheckIn = data.optInt("isTodayCheckIn", 0);
            boolean checkedToday = todayCheckIn != 0;
            // These fields are read later by updateButtons, once MSG_REFRESH is handled.
            todayChecked = checkedToday;
            // Picks today's slot: with 3 consecutive days and today already checked, index 2 is
            // today; with 3 days and today unchecked, index 3 is today.
            int checkInIndex = checkedToday ? consecutiveDays - 1 : consecutiveDays;
            // Checked today with a zero streak would give -1, so it is clamped to the first day.
            if (checkInIndex < 0) {
                checkInIndex = 0;
            }
            pointMultiple = data.optInt("pointMultiple", 1);
            JSONArray points = data.optJSONArray("pointNums");
            int length = points != null ? points.length() : 0;
            for (int i = 0; i < length; i++) {
                int pointsValue = points.optInt(i);
                boolean today = false;
                DayItem item = new DayItem();
                item.title = String.format(Locale.getDefault(), "Day %d", i + 1);
                item.points = String.format(Locale.getDefault(), "+%d", pointsValue);
                item.index = i;
                item.consecutiveDays = consecutiveDays;
                // Days before the streak length count as checked, e.g. consecutiveDays 3 checks
                // indexes 0, 1 and 2.
                item.checked = i < consecutiveDays;
                if (checkInIndex == i) {
                    todayPoints = pointsValue;
                    today = true;
                }
                item.today = today;
                list.add(item);
            }
        } catch (Exception e) {
            Logger.log(e);
        }
        return list;
    }

    /**
     * Runs after each refresh and applies both membership and today's check-in state.
     */
    private void updateButtons() {
        if (isMember) {
            // Visibility changes only when it differs, and the history button follows the
            // container.
            if (contentContainer.getVisibility() != GONE) {
                contentContainer.setVisibility(GONE);
                historyButton.setVisibility(GONE);
            }
        } else if (contentContainer.getVisibility() != VISIBLE) {
            contentContainer.setVisibility(VISIBLE);
            historyButton.setVisibility(VISIBLE);
        }
        if (!todayChecked) {
            checkInButton.setEnabled(true);
            checkInButton.setTextColor(Color.BLACK);
            if (isMember) {
                // Formats todayPoints and pointMultiple into R.string.f, then passes through
                // setButtonText so a multiplier marker becomes a badge.
                setButtonText(checkInButton, getContext().getString(
                                R.string.f,
                                todayPoints,
                                pointMultiple
                        )
                );
            } else {
                checkInButton.setText(R.string.e);
            }
            return;
        }
        // Once today is checked the button is disabled and greyed, for members and others alike.
        checkInButton.setEnabled(false);
        checkInButton.setTextColor(context.getColor(R.color.g));
        checkInButton.setText(R.string.g);
    }

    // Replaces an "x10" or "x30" marker in the text with its badge image
    private void setButtonText(AppCompatButton button, String txt) {
        SpannableString sp = new SpannableString(txt);
        Drawable drawable = null;
        int imageStart = 0;
        int imageEnd = 0;
        // x10 is looked for before x30, and only the first match becomes an image, e.g. "Check in
        // x10" gets the span from 9 to 12.
        int x10Start = txt.indexOf("x10");
        if (x10Start != -1) {
            imageStart = x10Start;
            imageEnd = imageStart + 3;
            drawable = ContextCompat.getDrawable(context, R.drawable.s);
        } else {
            int x30Start = txt.indexOf("x30");
            if (x30Start != -1) {
                imageStart = x30Start;
                imageEnd = imageStart + 3;
                drawable = ContextCompat.getDrawable(context, R.drawable.t);
            }
        }
        if (drawable != null) {
            int intrinsicWidth = drawable.getIntrinsicWidth();
            int intrinsicHeight = drawable.getIntrinsicHeight();
            // ImageSpan draws nothing useful without bounds; the intrinsic size keeps the badge at
            // its natural size.
            drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
            // The image sits on the text's bottom line.
            ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
            sp.setSpan(imageSpan, imageStart, imageEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        button.setText(sp);
    }

    public void setCheckInViewListener(CheckInListener listener) {
        this.listener = listener;
    }

    /**
     * Reloads only on a change; the resulting refresh message runs updateButtons, which applies
     * the new membership.
     */
    public void setUserIsMember(boolean isMember) {
        if (this.isMember != isMember) {
            this.isMember = isMember;
            loadRecords(false);
        }
    }

    /**
     * index and consecutiveDays let bind find the last checked day of the streak.
     */
    private static class DayItem {
        String title = "";
        String points = "";
        int index = 0;
        boolean checked = false;
        boolean today = false;
        int consecutiveDays;
    }

    /**
     * Reads the outer days list, which only the main-thread handler replaces, always followed by
     * notifyDataSetChanged.
     */
    private class CheckInAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private CheckInAdapter() {
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View view = inflater.inflate(R.layout.D0, parent, false);
            return new DayViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((DayViewHolder) holder).bind(position);
        }

        @Override
        public int getItemCount() {
            return days.size();
        }

        private class DayViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout leftLine;
            private LinearLayout rightLine;
            private LinearLayout dotLayout;
            private LinearLayout backgroundLayout;
            private TextView dayText;
            private TextView pointText;
            private ImageView iconView;

            public DayViewHolder(@NonNull View itemView) {
                super(itemView);
                dayText = itemView.findViewById(R.id.Z4);
                pointText = itemView.findViewById(R.id.V4);
                iconView = itemView.findViewById(R.id.I0);
                leftLine = itemView.findViewById(R.id.Y0);
                rightLine = itemView.findViewById(R.id.X2);
                dotLayout = itemView.findViewById(R.id.J0);
                backgroundLayout = itemView.findViewById(R.id.c2);
            }

            public void bind(int position) {
                DayItem item = days.get(position);
                // Positions 0 and 6 are the two ends of a seven-column row, so their outer
                // connector line is hidden; any position past 6 keeps both lines.
                if (position == 0) {
                    leftLine.setVisibility(INVISIBLE);
                    rightLine.setVisibility(VISIBLE);
                } else {
                    leftLine.setVisibility(VISIBLE);
                    if (position == 6) {
                        rightLine.setVisibility(INVISIBLE);
                    } else {
                        rightLine.setVisibility(VISIBLE);
                    }
                }
                if (item.today) {
                    rightLine.setBackgroundColor(context.getColor(R.color.m));
                    // A checked today gets a filled dot; an unchecked today gets the highlighted
                    // background and its own dot.
                    if (item.checked) {
                        leftLine.setBackgroundColor(context.getColor(R.color.k));
                        dotLayout.setBackgroundResource(R.drawable.f);
                        backgroundLayout.setBackgroundColor(Color.TRANSPARENT);
                        pointText.setTextColor(context.getColor(R.color.k));
                    } else {
                        leftLine.setBackgroundColor(context.getColor(R.color.m));
                        backgroundLayout.setBackgroundResource(R.drawable.f);
                        dotLayout.setBackgroundResource(R.drawable.g);
                        pointText.setTextColor(context.getColor(R.color.n));
                    }
                } else {
                    if (item.checked) {
                        // Only the last checked day uses color m on its right line, ending the
                        // streak: with consecutiveDays 3 and today unchecked, that is index 2.
                        if (item.index == item.consecutiveDays - 1) {
                            rightLine.setBackgroundColor(context.getColor(R.color.m));
                        } else {
                            rightLine.setBackgroundColor(context.getColor(R.color.k));
                        }
                        leftLine.setBackgroundColor(context.getColor(R.color.k));
                        dotLayout.setBackgroundResource(R.drawable.f);
                        pointText.setTextColor(context.getColor(R.color.k));
                    } else {
                        rightLine.setBackgroundColor(context.getColor(R.color.m));
                        leftLine.setBackgroundColor(context.getColor(R.color.m));
                        dotLayout.setBackgroundResource(R.drawable.h);
                        pointText.setTextColor(context.getColor(R.color.n));
                    }
                    // Cleared because holders are reused, and only an unchecked today sets a
                    // background.
                    backgroundLayout.setBackgroundColor(Color.TRANSPARENT);
                }
                dayText.setText(item.title);
                pointText.setText(item.points);
            }
        }
    }
}
