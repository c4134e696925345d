/*
 * Holds a fragment's transition settings, gathered by a Builder from Factory.builder() and then
 * frozen by build() into an immutable TransitionConfig. Each builder setter returns the builder
 * itself, so calls can chain. Any field left unset stays 0 or false, which means no animation and
 * no back-stack entry.
 */
package navigation;

import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Pair;

/**
 * How a fragment is brought in: its slide animations, whether it goes on the back stack and the
 * views it shares with the fragment it replaces. Made with Factory.builder().
 */
public final class TransitionConfig {

    private final int enterAnimation;
    private final int exitAnimation;
    private final int popEnterAnimation;
    private final int popExitAnimation;
    private final boolean addToBackStack;
    private final List<Pair<View, String>> sharedElements;

    private TransitionConfig(Builder builder) {
        enterAnimation = builder.enterAnimation;
        exitAnimation = builder.exitAnimation;
        popEnterAnimation = builder.popEnterAnimation;
        popExitAnimation = builder.popExitAnimation;
        addToBackStack = builder.addToBackStack;
        // Copies the builder's list before wrapping it, so shared elements added to the same
        // builder after build() do not change this config, and callers cannot modify the returned
        // list.
        sharedElements = Collections.unmodifiableList(new ArrayList<>(builder.sharedElements));
    }

    public int getEnterAnimation() {
        return enterAnimation;
    }

    public int getExitAnimation() {
        return exitAnimation;
    }

    public int getPopEnterAnimation() {
        return popEnterAnimation;
    }

    public int getPopExitAnimation() {
        return popExitAnimation;
    }

    public boolean isAddToBackStack() {
        return addToBackStack;
    }

    /** Pairs of a view and its transition name. */
    public List<Pair<View, String>> getSharedElements() {
        return sharedElements;
    }

    /**
     * Builder's constructor is private, so builder() here is the only way for code outside this
     * class to get one.
     */
    public static final class Factory {

        private Factory() {
        }

        public static Builder builder() {
            return new Builder();
        }
    }

    public static final class Builder {

        private int enterAnimation;
        private int exitAnimation;
        private int popEnterAnimation;
        private int popExitAnimation;
        private boolean addToBackStack;
        /**
         * Each addSharedElement call appends, so pairs keep their insertion order and duplicates
         * are kept.
         */
        private final List<Pair<View, String>> sharedElements = new ArrayList<>();

        private Builder() {
        }

        /** Animation resources; 0 means none. */
        public Builder setSlideAnimations(int enter, int exit, int popEnter, int popExit) {
            enterAnimation = enter;
            exitAnimation = exit;
            popEnterAnimation = popEnter;
            popExitAnimation = popExit;
            return this;
        }

        public Builder setAddToBackStack(boolean addToBackStack) {
            this.addToBackStack = addToBackStack;
            return this;
        }

        public Builder addSharedElement(Pair<View, String> sharedElement) {
            sharedElements.add(sharedElement);
            return this;
        }

        /**
         * A builder may be built more than once; each config takes a snapshot of the shared
         * elements added up to that point.
         */
        public TransitionConfig build() {
            return new TransitionConfig(this);
        }
    }
}
