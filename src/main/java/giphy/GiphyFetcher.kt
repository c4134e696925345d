package giphy

import com.cybenex.preferences.NewPreferenceHelper
import com.giphy.sdk.core.network.api.CompletionHandler
import com.giphy.sdk.core.network.api.GPHApiClient
import com.giphy.sdk.core.network.response.MediaResponse

/** Loads one GIF's details from Giphy by its id; the API key is the "giphy_api_key" setting. */
class GiphyFetcher {
    companion object {
        const val KEY_GIPHY_API_KEY = "giphy_api_key"

        @JvmStatic
        fun fetch(giphyId: String, callback: (MediaResponse?, Throwable?) -> Unit) {
            val apiKey = NewPreferenceHelper.getString(NewPreferenceHelper.appContext, KEY_GIPHY_API_KEY)
            GPHApiClient(apiKey).gifById(giphyId, CompletionHandler { result, e -> callback(result, e) })
        }
    }
}
