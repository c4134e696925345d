/*
 * Carries the reward id and quantity of a claim as a plain mutable body; both fields stay 0 until
 * set.
 */
package com.cybenex.rewards.new_models;

/** Body that claims a quantity of a reward. */
public class ClaimRewardRequest {
    private int rewardId;
    private int quantity;

    public int getRewardId() {
        return rewardId;
    }

    public void setRewardId(int rewardId) {
        this.rewardId = rewardId;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
