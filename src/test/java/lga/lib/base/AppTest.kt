/*
 * Checks the app-info helpers and CrashHandler under Robolectric, with an Application that extends
 * BaseApp. A @Before step writes known manifest facts into the shadow package manager so each
 * helper has a value to return. The tests read those values back and clear BaseApp's static
 * context to make the helpers fail. They also drive CrashHandler through logging, the aid action
 * and an unwritable log folder, while a recording default handler catches every throwable it
 * passes on.
 */
package lga.lib.base

import android.content.pm.ApplicationInfo
import android.os.Bundle
import lga.lib.base.crashhandler.CrashHandler
import lga.lib.base.helper.getAppMetaData
import lga.lib.base.helper.getAppName
import lga.lib.base.helper.getAppPackage
import lga.lib.base.helper.getAppVersionCode
import lga.lib.base.helper.getAppVersionName
import lga.lib.base.helper.isDebug
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/**
 * Extends BaseApp only so that the helpers can find their context.
 */
class TestApp : BaseApp()

@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class AppTest {
    private val app = RuntimeEnvironment.getApplication()

    /** What an app's manifest declares: version, a meta-data value, a debuggable build and a label. */
    @Before
    fun declareAppFacts() {
        // The shadow returns this mutable package info to the package manager, so the helpers see
        // these values.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).apply {
            versionName = "2.1"
            longVersionCode = 21
            applicationInfo!!.metaData = Bundle().apply { putString("channel", "store") }
            applicationInfo!!.flags = applicationInfo!!.flags or ApplicationInfo.FLAG_DEBUGGABLE
        }
        // The label is a resource id; getAppName is expected to resolve android.R.string.ok to
        // "OK".
        app.applicationInfo.labelRes = android.R.string.ok
    }

    @Test
    fun appFactsComeFromTheManifest() {
        assertEquals("lga.lib.base", getAppPackage())
        assertEquals("OK", getAppName())
        assertEquals("2.1", getAppVersionName())
        assertEquals(21L, getAppVersionCode())
        assertTrue(isDebug())
        assertEquals("store", getAppMetaData("channel"))
        assertNull(getAppMetaData("missing"))
    }

    @Test
    fun helpersNeedBaseApp() {
        // Nulls BaseApp's static context by reflection, which is the state an app that does not
        // extend BaseApp leaves, so the helper must throw with this message.
        BaseApp::class.java.getDeclaredField("context").apply { isAccessible = true }.set(null, null)
        assertEquals("Application must extend BaseApp", assertThrows(Exception::class.java) { getAppName() }.message)
    }

    @Test
    fun crashIsLoggedOnceThenHandedToThePreviousHandlerOrTheAidAction() {
        val thread = Thread.currentThread()
        val handed = mutableListOf<Throwable>()
        val saved = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> handed += e }
        try {
            // Before init is called, handling a crash is expected to throw
            // IllegalArgumentException.
            assertThrows(IllegalArgumentException::class.java) { CrashHandler.uncaughtException(thread, Error()) }
            CrashHandler.init(app)
            val crash = IllegalStateException("boom")
            CrashHandler.uncaughtException(thread, crash)
            // Exactly one log file is expected in the "crash" folder under the app's external
            // files directory.
            val log = File(app.getExternalFilesDir(null), "crash").listFiles()!!.single()
            val text = log.readText()
            // The log should list app and build facts, the device model and SDK, the crashing
            // thread's name and the exception with its message.
            listOf("APPLICATION_ID:\tlga.lib.base", "VERSION_CODE:\t21", "VERSION_NAME:\t2.1", "BUILD_TYPE:\tdebug",
                "MODEL:", "SDK:\t\t35", "Unhandled Exception occurred on Thread:${thread.name}",
                "java.lang.IllegalStateException: boom").forEach { assertTrue(it, text.contains(it)) }
            log.delete()
            // The same throwable a second time writes no new file but is still handed on, so
            // handed holds it twice: it is logged once and handed on every time.
            CrashHandler.uncaughtException(thread, crash)
            assertEquals(0, log.parentFile!!.list()!!.size)
            assertEquals(listOf<Throwable>(crash, crash), handed)

            var aided = 0
            // With an aid action, a new crash is logged and the action runs in place of the
            // previous handler, so handed stays at two entries.
            CrashHandler.init(app) { aided++ }
            CrashHandler.uncaughtException(thread, RuntimeException("again"))
            assertEquals(1, aided)
            assertEquals(1, log.parentFile!!.list()!!.size)
            assertEquals(2, handed.size)

            CrashHandler.init(app)
            // A plain file where the crash folder should be makes logging impossible, yet the
            // crash must still reach the previous handler.
            log.parentFile!!.apply { deleteRecursively(); writeText("a file where the crash folder goes") }
            val unlogged = RuntimeException("no log")
            CrashHandler.uncaughtException(thread, unlogged)
            assertSame(unlogged, handed.last())
        } finally {
            // Restores the original handler so that later tests do not inherit the recording one.
            Thread.setDefaultUncaughtExceptionHandler(saved)
        }
    }
}
