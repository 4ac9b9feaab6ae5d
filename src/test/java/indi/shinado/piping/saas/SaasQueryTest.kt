package indi.shinado.piping.saas

import com.ss.berris.configs.ThemeQueryCallback
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class SaasQueryTest {

    private val context = RuntimeEnvironment.getApplication()

    private fun find(query: SQuery): List<ISObject> {
        var found: List<ISObject>? = null
        query.find(object : IFoundCallback {
            override fun found(objects: List<ISObject>?) {
                found = objects
            }

            override fun onFailed(error: String?) {
            }
        })
        return found!!
    }

    private fun saveTheme(id: Int) {
        SaasFactory.getThemes(context)
        SObject("Themes").apply { put("themeId", id) }.save(null)
        Thread.sleep(5)
    }

    @Test
    fun themesNewerThanADateComeNewestFirst() {
        saveTheme(1)
        val since = Date()
        Thread.sleep(5)
        saveTheme(2)
        saveTheme(3)

        val found = find(SaasFactory.getThemes(context).greaterThan("updatedAt", since).orderByDescending("updatedAt"))
        assertEquals(listOf(3, 2), found.map { it.getInt("themeId") })
        assertEquals(0, find(SaasFactory.getThemes(context).greaterThan("updatedAt", Date())).size)
    }

    @Test
    fun anAppliedThemeIsAppendedToTheUsersRecord() {
        SaasFactory.getQuery(context, "Users")
        SObject("Users").apply { put("platformId", "p1"); put("appliedThemes", "3;") }.save(null)
        SObject("Users").apply { put("platformId", "p2"); put("appliedThemes", "") }.save(null)

        // as ThemeApplier.saveAppliedThemes does for the signed-in user
        SaasFactory.getQuery(context, "Users").equalTo("platformId", "p1").find(ThemeQueryCallback("12;"))

        val users = find(SaasFactory.getQuery(context, "Users"))
        assertEquals(2, users.size)
        assertEquals(mapOf("p1" to "3;12;", "p2" to ""),
            users.associate { it.getString("platformId") to it.getString("appliedThemes") })
    }
}
