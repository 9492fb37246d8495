package unnamed

import android.content.Context
import android.text.Spanned
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Locale

/** Locales are kept as a set in preferences, and texts round-trip through their stored JSON forms. */
@RunWith(RobolectricTestRunner::class)
class RestringStoreTest {
    @Test
    fun localesAreStoredAsASetOfLanguageTags() {
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("restring_test", Context.MODE_PRIVATE)
        val store = SharedPreferencesSetStorage(prefs, LocaleConverter, "locales")
        assertTrue(store.getAll().isEmpty())

        store.add(Locale.forLanguageTag("de-AT"))
        store.addAll(listOf(Locale.FRENCH, Locale.forLanguageTag("de-AT")))
        assertEquals(setOf("de-AT", "fr"), prefs.getStringSet("locales", null))
        assertEquals(Locale.FRENCH, store.find(Locale.FRENCH))
        assertNull(store.find(Locale.JAPANESE))

        store.remove(Locale.FRENCH)
        assertEquals(listOf(Locale.forLanguageTag("de-AT")), store.getAll().toList())
        store.deleteAll()
        assertTrue(store.getAll().isEmpty())
    }

    @Test
    fun textsRoundTripThroughTheirJsonForms() {
        val plurals = mapOf<TextKey, CharSequence>(TextKey.ONE to "one song", TextKey.OTHER to "%d songs")
        assertEquals(plurals, SpannedHtmlConverter.deserialize(SpannedHtmlConverter.serialize(plurals)))

        val array = arrayOf<CharSequence>("first", "second")
        assertArrayEquals(array, CharSequenceArrayConverter.deserialize(CharSequenceArrayConverter.serialize(array)))

        val styled = StringResource.fromJson("""{"value":"<b>bold</b>","isText":true}""")
        assertTrue(styled.value is Spanned)
        assertEquals("bold", styled.value.toString())
        assertEquals(StringResource("plain", false), StringResource.fromJson(StringResource("plain", false).toJson()))
    }

    @Test
    fun localizedContextAnswersFromTheRepositoryThenFromTheApp() {
        val app = RuntimeEnvironment.getApplication()
        val repository = object : StringRepository {
            override fun getText(locale: Locale, key: String): CharSequence? =
                if (locale.language == "en" && key == "app_name") "Renamed" else null
        }
        val wrapped = LocalizedContextWrapper.create(app, repository)

        assertEquals("Renamed", wrapped.getString(com.cylelix.shortvideoapp.R.string.app_name))
        assertEquals("Renamed", wrapped.resources.getText(com.cylelix.shortvideoapp.R.string.app_name))
        assertEquals(app.getString(android.R.string.ok), wrapped.getString(android.R.string.ok))
    }
}
