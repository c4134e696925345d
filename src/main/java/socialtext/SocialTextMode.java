package socialtext;

/** The kind of token clicked in a social post text. */
public enum SocialTextMode {
    MODE_HASHTAG,
    MODE_MENTION
}
