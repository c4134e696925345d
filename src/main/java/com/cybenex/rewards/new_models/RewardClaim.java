/*
 * Holds one claim record: its id, the claimed reward's id and name, the quantity, a status and a
 * creation time. All are plain fields with getters and setters. Status and createdAt stay strings
 * exactly as received, with no parsing or checking here.
 */
package com.cybenex.rewards.new_models;

/** One claim the user made of a reward. */
public class RewardClaim {
    private int id;
    private int rewardId;
    private String rewardName;
    private int quantity;
    private String status;
    private String createdAt;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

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

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Returned unparsed, so any ordering by it is string ordering unless the caller parses it.
     */
    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }
}
