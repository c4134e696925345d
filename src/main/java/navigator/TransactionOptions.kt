package navigator

import android.view.View

/** How one fragment transaction of [FragmentNavigator] is committed; made with `TransactionOptions.newBuilder()`. */
class TransactionOptions private constructor(builder: Builder) {

    val isStateLossAllowed: Boolean = builder.stateLoss
    val isReorderingAllowed: Boolean = builder.reordering
    val sharedElements: List<Pair<View, String>> = builder.elements.toList()

    class Builder internal constructor() {
        internal var stateLoss = false
        internal var reordering = false
        internal val elements = mutableListOf<Pair<View, String>>()

        /** Commit even after the activity saved its state (the change may then be lost). */
        fun allowStateLoss(allow: Boolean): Builder = apply { stateLoss = allow }

        fun allowReordering(allow: Boolean): Builder = apply { reordering = allow }

        /** A view shared with the incoming fragment, with its transition name. */
        fun addSharedElement(element: Pair<View, String>): Builder = apply { elements.add(element) }

        fun build(): TransactionOptions = TransactionOptions(this)
    }

    companion object {
        fun newBuilder(): Builder = Builder()
    }
}
