package com.cybenex.deeplinking;

/**
 * The coded values that deep links, content and search requests carry, one enum per kind.
 */
public final class DeepLinkType {

    private DeepLinkType() {
    }

    /** What a deep link opens, as named in its type. */
    public enum Target {
        Campaign("campaign"),
        Menu("menu");

        private final String value;

        Target(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** The kind of content a deep-link menu lists. */
    public enum Origin {
        General(0),
        Post(1),
        Event(2),
        PRODUCT(4),
        RECOGNITION(7);

        private final int value;

        Origin(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** The content type of a content item (social posts are counted apart). */
    public enum ContentType {
        Post(1),
        SOCIAL(8);

        private final int value;

        ContentType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Review state of content that needs approval. */
    public enum ApprovalStatus {
        NEEDSAPPROVAL(0),
        APPROVED(1),
        REJECTED(2);

        private final int value;

        ApprovalStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Kind of milestone; anniversaries are counted in years. */
    public enum MilestoneType {
        Birthday(1),
        Anniversary(2),
        NEW_HIRE(4);

        private final int value;

        MilestoneType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Milestone list filter. */
    public enum FilterType {
        ALL(0);

        private final int value;

        FilterType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** The feed a search runs in. */
    public enum ScreenType {
        CONTENT(1),
        SOCIAL(2),
        RECOGNITION(3);

        private final int value;

        ScreenType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
