/*
 * Opens the bet list sheet for the match whose id arrives as the "id" extra, and closes at once
 * with a toast when that id is missing or empty.
 */
package com.bridevan.score.bet;

import android.os.Bundle;
import android.text.TextUtils;

import com.bridevan.score.common.YSBaseActivity;

import betlist.BetListSheet;

public class EventBetsActivity extends YSBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 获取比赛ID
        String matchId = getIntent().getStringExtra("id");
        if (TextUtils.isEmpty(matchId)) {
            showToast("matchId is empty");
            finish();
            return;
        }

        BetListSheet sheet = new BetListSheet();
        // The id is passed on under the same "id" key it came in with.
        Bundle args = new Bundle();
        args.putString("id", matchId);
        sheet.setArguments(args);
        sheet.show(this.getSupportFragmentManager(), sheet.getTag());
    }


}
