package sm

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Runs UI work on the main thread from timers and background callbacks. */
object CoroutineUtils {

    @JvmStatic
    fun launchOnMain(block: suspend CoroutineScope.() -> Unit) {
        CoroutineScope(Dispatchers.Main).launch(block = block)
    }
}
