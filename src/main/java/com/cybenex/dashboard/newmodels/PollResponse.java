package com.cybenex.dashboard.newmodels;

/** The poll after a vote: the option voted and the vote count. */
public class PollResponse {
    private int pollId;
    private int optionId;
    private int totalVotes;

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

    public int getTotalVotes() {
        return totalVotes;
    }

    public void setTotalVotes(int totalVotes) {
        this.totalVotes = totalVotes;
    }
}
