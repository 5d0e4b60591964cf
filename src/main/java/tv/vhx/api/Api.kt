package tv.vhx.api

import java.net.HttpURLConnection
import java.net.URL

/** The app's API over HTTP; callers keep it off the main thread. */
object Api {
    /** Set from the api_base_url string resource when the app starts. */
    lateinit var baseUrl: String

    fun get(path: String): String = URL(baseUrl + path).readText()

    /** A connection with output sends a POST. */
    fun post(path: String, json: String) = (URL(baseUrl + path).openConnection() as HttpURLConnection).run {
        doOutput = true
        setRequestProperty("Content-Type", "application/json")
        outputStream.use { it.write(json.toByteArray()) }
        responseCode
    }
}
