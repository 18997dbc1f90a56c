// The host's part of the start driver (stands in for a device and its user): runs the app's activities under
// Robolectric, follows started activities, results and finishes, grants permissions, and finds, clicks and types.
package host

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.BatteryManager
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import services.Services
import java.io.File
import java.time.Duration

object Host {
    val stack = ArrayList<ActivityController<out Activity>>()
    private val requestCodes = HashMap<Activity, Int>()
    val app get() = RuntimeEnvironment.getApplication()

    /** Starts the services stand-in, points the app's remote hosts at it, serves the gallery, reports the battery (36.5 °C), grants permissions. */
    fun prepare(gallery: File) {
        stack.clear()
        handedOut.clear()
        dying.clear()
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear() // one app dir per run here, one per phone there
        System.setProperty("scan.services", Services.start(0))
        System.setProperty("scan.gallery", gallery.path)
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED) // as on a phone
        Robolectric.setupContentProvider(Gallery::class.java, "media")
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 365))
        val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS)
        info.requestedPermissions!!.forEach { shadowOf(app).grantPermissions(it) }
    }

    fun launcher(): Activity {
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        return start(main.setClassName(app, app.packageManager.resolveActivity(main, 0)!!.activityInfo.name), -1)
    }

    fun start(intent: Intent, requestCode: Int): Activity {
        stack.lastOrNull()?.pause()?.stop()
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val controller = Robolectric.buildActivity(type, parcelled(intent)).setup()
        stack.add(controller)
        requestCodes[controller.get()] = requestCode
        return controller.get()
    }

    /** The intent as the other side gets it on a phone: written to a parcel and read back, so no object is shared. */
    private fun parcelled(intent: Intent?): Intent? = intent?.let {
        val parcel = android.os.Parcel.obtain()
        try { it.writeToParcel(parcel, 0); parcel.setDataPosition(0); Intent.CREATOR.createFromParcel(parcel).apply { setExtrasClassLoader(app.classLoader) } } finally { parcel.recycle() }
    }

    val top: Activity? get() = stack.lastOrNull()?.get()

    /** Intents that no activity of the app takes (a share sheet, another app), oldest first. */
    val handedOut = ArrayList<Intent>()

    /** Lets the app run for about [ms] real milliseconds, its main looper's clock going along, then follows it. */
    fun settle(ms: Long = 400) {
        var last = System.currentTimeMillis()
        val end = last + ms
        do {
            Thread.sleep(25)
            val now = System.currentTimeMillis()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last))
            last = now
            follow()
        } while (now < end)
    }

    /** Finished activities, destroyed half a second after they leave the screen, as on a phone, so work they began can end. */
    private val dying = ArrayList<Pair<ActivityController<out Activity>, Long>>()

    private fun follow() {
        dying.filter { System.currentTimeMillis() - it.second > 500 }.forEach { dying.remove(it); it.first.destroy() }
        while (true) {
            val activity = top ?: return
            val started = shadowOf(activity).nextStartedActivityForResult
            if (started != null) {
                val info = app.packageManager.resolveActivity(started.intent, 0)?.activityInfo
                val target = started.intent.component
                    ?: info?.takeIf { it.packageName == app.packageName }?.let { android.content.ComponentName(it.packageName, it.name) }
                if (target == null) { println("intent: ${started.intent}"); handedOut.add(started.intent) } else start(Intent(started.intent).setComponent(target), started.requestCode)
                continue
            }
            stack.dropLast(1).filter { it.get().isFinishing }.forEach { below ->
                val code = requestCodes.remove(below.get()) ?: -1
                val caller = stack.getOrNull(stack.indexOf(below) - 1)?.get()
                if (code >= 0 && caller != null) shadowOf(caller).callOnActivityResult(code, shadowOf(below.get()).resultCode, parcelled(shadowOf(below.get()).resultIntent))
                stack.remove(below)
                dying.add(below to System.currentTimeMillis())
            }
            if (!activity.isFinishing && !activity.isDestroyed) return
            val controller = stack.removeAt(stack.size - 1)
            val code = requestCodes.remove(activity) ?: -1
            val result = shadowOf(activity)
            dying.add(controller.pause().stop() to System.currentTimeMillis())
            val previous = stack.lastOrNull() ?: return
            if (code >= 0) shadowOf(previous.get()).callOnActivityResult(code, result.resultCode, parcelled(result.resultIntent))
            previous.restart().resume()
        }
    }

    /** The visible window roots, the top activity's first, then dialogs and pop-ups above it (not those of activities below). */
    fun roots(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }
            .get(global.getMethod("getInstance").invoke(null)) as List<*>
        val decors = (stack + dying.map { it.first }).map { it.get().window.decorView }
        val below = decors.filter { it != top?.window?.decorView }.mapNotNull { (it.layoutParams as? WindowManager.LayoutParams)?.token }
        return views.filterIsInstance<View>().filter { it.isShown && (it !in decors || it == top?.window?.decorView) }
            .filter { (it.layoutParams as? WindowManager.LayoutParams)?.token !in below }
            .sortedBy { it != top?.window?.decorView }
    }

    private fun walk(view: View, out: MutableList<View>) {
        if (!view.isShown) return
        out.add(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i), out)
    }

    fun views(): List<View> = roots().reversed().flatMap { root -> ArrayList<View>().also { walk(root, it) } }

    fun idName(view: View): String? =
        if (view.id > 0 && view.id != android.R.id.content) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null

    /** A view by id name, else by its exact text, else by a text that contains [key]; the top window first. */
    fun find(key: String): View? = views().let { all ->
        all.firstOrNull { idName(it) == key } ?: all.firstOrNull { (it as? TextView)?.text?.toString() == key }
        ?: all.firstOrNull { (it as? TextView)?.text?.contains(key) == true }
    }

    /** Clicks the view that [find] gives for [key], or with [nth] the nth (from 1) view of that id or exact text. */
    fun click(key: String, nth: Int? = null): Boolean {
        var view: View? = (if (nth == null) find(key) else views().filter { idName(it) == key || (it as? TextView)?.text?.toString() == key }.getOrNull(nth - 1)) ?: return false
        while (view != null && !view.isClickable) view = view.parent as? View
        view?.performClick()
        settle()
        return view != null
    }

    fun type(key: String, text: String) {
        (find(key) as EditText).setText(text)
        settle()
    }

    /** Presses the keyboard's action key (search, go, done…) of the field [key]. */
    fun enter(key: String) {
        (find(key) as TextView).let { it.onEditorAction(it.imeOptions and android.view.inputmethod.EditorInfo.IME_MASK_ACTION) }
        settle()
    }

    fun back() {
        val root = roots().last()
        root.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        root.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        settle()
    }

    fun list(): String = "[${top?.javaClass?.simpleName ?: "closed"}] " + views().mapNotNull { v ->
        val text = (v as? TextView)?.text?.toString()?.takeIf { it.isNotBlank() }
        val id = idName(v)
        if (text == null && id == null) null else listOfNotNull(id?.let { "#$it" }, text?.let { "\"$it\"" }).joinToString(" ")
    }.joinToString("  ")

    /** Draws the top activity and the windows above it, each centred, into a PNG. */
    fun shot(file: File) {
        val roots = roots()
        val base = roots.first()
        val bitmap = Bitmap.createBitmap(base.width.coerceAtLeast(1), base.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        roots.forEach { root ->
            canvas.save()
            canvas.translate((base.width - root.width) / 2f, (base.height - root.height) / 2f)
            root.draw(canvas)
            canvas.restore()
        }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
