// Stand-in for the NGA ad SDK: loads a rewarded video ad for a slot; a slot with no code id is a
// load error.
package cn.sirius.nga.ad;

import android.app.Activity;
import android.text.TextUtils;

import cn.sirius.nga.config.AdPlacement;

public class NGAdBase {

    public interface RewardVideoAdListener {
        void onError(int errCode, String errMsg);

        void onRewardVideoAdLoad(NGRewardVideoAd rewardVideoAd);

        void onRewardVideoCached(NGRewardVideoAd rewardVideoAd);
    }

    public NGAdBase(Activity activity) {
    }

    public void loadRewardVideoAd(AdPlacement placement, RewardVideoAdListener listener) {
        if (TextUtils.isEmpty(placement.getCodeId())) {
            listener.onError(40001, "empty code id");
            return;
        }
        listener.onRewardVideoAdLoad(new NGRewardVideoAd());
    }
}
