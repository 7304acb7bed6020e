package app.link;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.bridevan.score.ai.AIChatViewActivity;
import com.bridevan.score.bet.HotBetsActivity;
import com.bridevan.score.bet.WalletBetsActivity;
import com.bridevan.score.bet.WalletBillsActivity;
import com.bridevan.score.league.LeagueDetailActivity;
import com.bridevan.score.match.MatchDetailActivity;
import com.bridevan.score.mine.purchase.UpgradeActivity;
import com.bridevan.score.team.TeamDetailActivity;
import com.bridevan.score.web.YSWebviewActivity;

import main.MainActivityHost;

/**
 * Opens a link: http(s) in YSWebviewActivity, ofootball://ROUTE?key=value... in the screen of that
 * route, with the query parameters as extras ("code" and "position" as numbers). Opened from the
 * main page, ofootball://checkin shows its check-in. An empty or unknown link does nothing.
 */
public final class DeepLinkOpener {
    private DeepLinkOpener() {
    }

    public static void open(Context context, String link) {
        if (TextUtils.isEmpty(link)) {
            return;
        }
        Uri uri = Uri.parse(link);
        Intent intent;
        if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
            intent = new Intent(context, YSWebviewActivity.class).putExtra("url", link);
        } else if ("ofootball".equals(uri.getScheme()) && "checkin".equals(uri.getHost()) && context instanceof MainActivityHost) {
            ((MainActivityHost) context).openCheckIn();
            return;
        } else if ("ofootball".equals(uri.getScheme()) && target(uri.getHost()) != null) {
            intent = new Intent(context, target(uri.getHost()));
            for (String key : uri.getQueryParameterNames()) {
                String value = uri.getQueryParameter(key);
                if (("code".equals(key) || "position".equals(key)) && TextUtils.isDigitsOnly(value)) {
                    intent.putExtra(key, Integer.parseInt(value));
                } else {
                    intent.putExtra(key, value);
                }
            }
        } else {
            return;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    static Class<?> target(String route) {
        if (route == null) {
            return null;
        }
        switch (route) {
            case "match":
                return MatchDetailActivity.class;
            case "league":
                return LeagueDetailActivity.class;
            case "team":
                return TeamDetailActivity.class;
            case "chat":
                return AIChatViewActivity.class;
            case "hot_bets":
                return HotBetsActivity.class;
            case "wallet":
                return WalletBillsActivity.class;
            case "my_bets":
                return WalletBetsActivity.class;
            case "upgrade":
                return UpgradeActivity.class;
            default:
                return null;
        }
    }
}
