package com.cybenex.socialfeed.tokenization;

/** The word being typed after a mention trigger, e.g. "@jo"; the text includes the trigger. */
public class QueryToken {

    private final String tokenString;

    public QueryToken(String tokenString) {
        this.tokenString = tokenString;
    }

    public String getTokenString() {
        return tokenString;
    }
}
