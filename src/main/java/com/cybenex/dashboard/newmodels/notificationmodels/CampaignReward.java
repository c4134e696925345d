/*
 * Describes a reward linked from a campaign: its id, name, image and whether it can be redeemed.
 */
package com.cybenex.dashboard.newmodels.notificationmodels;

/** The reward a campaign item points to. */
public class CampaignReward {
    private int rewardId;
    private String rewardName;
    private String rewardImage;
    /**
     * A primitive flag that reads false until set, so a reward built without it counts as not
     * redeemable.
     */
    private boolean redeemable;

    public int getRewardId() {
        return rewardId;
    }

    public void setRewardId(int rewardId) {
        this.rewardId = rewardId;
    }

    public String getRewardName() {
        return rewardName;
    }

    public void setRewardName(String rewardName) {
        this.rewardName = rewardName;
    }

    public String getRewardImage() {
        return rewardImage;
    }

    public void setRewardImage(String rewardImage) {
        this.rewardImage = rewardImage;
    }

    public boolean isRedeemable() {
        return redeemable;
    }

    public void setRedeemable(boolean redeemable) {
        this.redeemable = redeemable;
    }
}
