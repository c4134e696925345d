/*
 * Vote request pairing a poll id with the chosen option id; both are ints that default to 0.
 */
package com.cybenex.dashboard.newmodels;

/** A vote on a poll option. */
public class PollRequest {
    private int pollId;
    private int optionId;

    public int getPollId() {
        return pollId;
    }

    public void setPollId(int pollId) {
        this.pollId = pollId;
    }

    public int getOptionId() {
        return optionId;
    }

    public void setOptionId(int optionId) {
        this.optionId = optionId;
    }
}
