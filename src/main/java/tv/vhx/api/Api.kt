package tv.vhx.api

import java.net.HttpURLConnection
import java.net.URL

/** The app's API over HTTP; callers keep it off the main thread. */
object Api {
    /** Set from the api_base_url string resource when the app starts. */
    lateinit var baseUrl: String

    fun get(path: String): String = URL(baseUrl + path).readText()

    fun post(path: String, json: String) {
        val connection = URL(baseUrl + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write(json.toByteArray()) }
        connection.responseCode
        connection.disconnect()
    }
}
