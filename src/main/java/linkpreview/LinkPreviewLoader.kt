/*
 * fetch queues work on a single background thread, so requests run one at a time in submit order.
 * A non-2xx status and any exception both end in onError, and every success is reported with
 * isCached false.
 */
package linkpreview

import android.os.Handler
import android.os.Looper
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.Executors

/**
 * Fetches a page and reads its preview from the Open Graph meta tags (og:title, og:description,
 * og:image), falling back to <title> and the description meta tag. Calls back on the main thread.
 */
class LinkPreviewLoader {
    private val client = OkHttpClient()
    private val executor = Executors.newSingleThreadExecutor()
    private val main = Handler(Looper.getMainLooper())

    fun fetch(callback: LinkPreviewCallback, url: String) {
        executor.execute {
            val preview = try {
                // use closes the response once the body has been read.
                client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    if (!response.isSuccessful) null else parse(url, response.body?.string() ?: "")
                }
            } catch (e: Exception) {
                null
            }
            // Posted to the main looper so that callbacks can touch views.
            main.post { if (preview != null) callback.onLoaded(preview, false) else callback.onError() }
        }
    }

    private fun parse(url: String, html: String): LinkPreview {
        val title = meta(html, "og:title") ?: Regex("<title[^>]*>(.*?)</title>", RegexOption.IGNORE_CASE).find(html)?.groupValues?.get(1)
        val description = meta(html, "og:description") ?: meta(html, "description")
        // At most one image, the first og:image tag.
        return LinkPreview(url, title?.trim(), description?.trim(), listOfNotNull(meta(html, "og:image")))
    }

    private fun meta(html: String, name: String): String? {
        // The quote must come right before the name, so looking for "description" does not match a
        // tag named "og:description".
        val tag = Regex("<meta[^>]+(?:property|name)=[\"']" + Regex.escape(name) + "[\"'][^>]*>", RegexOption.IGNORE_CASE).find(html)?.value
            ?: return null
        // The backreference makes the closing quote match the opening one, so content="it's"
        // yields it's.
        return Regex("content=([\"'])(.*?)\\1", RegexOption.IGNORE_CASE).find(tag)?.groupValues?.get(2)
    }
}
