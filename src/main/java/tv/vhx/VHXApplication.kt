/*
 * Sets up process-wide state when the app starts: one age-signals integration held by the
 * application, the Preferences wrapper exposed through the companion, and the API base URL.
 * onCreate must run before anything reads VHXApplication.preferences or Api.baseUrl, since both
 * are lateinit and throw until they are assigned.
 */
package tv.vhx

import android.app.Application
import android.content.Context
import tv.vhx.api.Api
import tv.vhx.util.agesignals.AgeSignalsIntegration
import tv.vhx.util.agesignals.MockAgeSignalsIntegration

class VHXApplication : Application() {
    /** One for the whole app, so the mock's count of blocking results lasts across launches. */
    val ageSignalsIntegration: AgeSignalsIntegration = MockAgeSignalsIntegration()

    override fun onCreate() {
        super.onCreate()
        preferences = Preferences(this)
        Api.baseUrl = getString(R.string.api_base_url)
    }

    companion object {
        lateinit var preferences: Preferences
    }
}

class Preferences(context: Context) {
    /**
     * Every setter writes with apply(), so a new value can be read back at once through this
     * object while the disk write happens later.
     */
    private val prefs = context.getSharedPreferences("vhx", Context.MODE_PRIVATE)

    var mockAgeSignalsValue: String?
        get() = prefs.getString("mockAgeSignalsValue", null)
        set(value) = prefs.edit().putString("mockAgeSignalsValue", value).apply()

    var searchShouldDefaultToCollectionsTab: Boolean
        get() = prefs.getBoolean("searchShouldDefaultToCollectionsTab", false)
        set(value) = prefs.edit().putBoolean("searchShouldDefaultToCollectionsTab", value).apply()

    /** Past queries, most recent first, each once. */
    var searchHistory: List<String>
        get() = prefs.getString("searchHistory", "")!!.lines().filter { it.isNotEmpty() }
        set(value) = prefs.edit().putString("searchHistory", value.joinToString("\n")).apply()
}
