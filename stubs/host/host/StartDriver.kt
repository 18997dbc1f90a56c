// The start driver (the host's part): launches the app's launcher activity under Robolectric and reads commands.
package host

import android.content.Intent
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.nio.file.Files

const val HELP = """commands: ls | click ID-or-TEXT [N] (N: the Nth view of that id or text) | type ID TEXT | enter ID (the field's keyboard action) |
  back | wait SECONDS | start ACTIVITY-CLASS [EXTRA=VALUE ...] |
  frame IMAGE (the camera's next picture) | gallery IMAGE (add to the phone's gallery) | shot FILE.png | quit |
  shortcut LABEL (tap the app's launcher shortcut)"""

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartDriver {
    @Test
    fun run() {
        Host.prepare(Files.createTempDirectory("gallery").toFile())
        Host.launcher()
        Host.settle()
        println(HELP)
        println(Host.list())
        val input = System.`in`.bufferedReader()
        while (true) {
            print("> ")
            System.out.flush()
            val line = input.readLine()?.trim() ?: break
            val word = line.substringBefore(' ')
            val rest = line.substringAfter(' ', "").trim()
            try {
                when (word) {
                    "ls", "" -> {}
                    "click" -> rest.substringAfterLast(' ', "").toIntOrNull().let { n ->
                        if (!(n != null && Host.click(rest.substringBeforeLast(' '), n)) && !Host.click(rest)) println("no view: $rest")
                    }
                    "enter" -> Host.enter(rest)
                    "type" -> Host.type(rest.substringBefore(' '), rest.substringAfter(' ', ""))
                    "back" -> Host.back()
                    "wait" -> Host.settle((rest.toDouble() * 1000).toLong())
                    "start" -> {
                        val name = rest.substringBefore(' ').let { if (it.startsWith('.')) Host.app.packageName + it else it }
                        val intent = Intent().setClassName(Host.app, name)
                        rest.split(' ').drop(1).map { it.split('=', limit = 2) }.forEach { (k, v) -> v.toIntOrNull()?.let { intent.putExtra(k, it) } ?: intent.putExtra(k, v) }
                        Host.start(intent, -1)
                        Host.settle()
                    }
                    "shortcut" -> Host.app.getSystemService(android.content.pm.ShortcutManager::class.java).dynamicShortcuts
                        .first { it.shortLabel.toString() == rest }.let { Host.start(it.intent!!, -1); Host.settle() }
                    "frame" -> System.setProperty("scan.camera.frame", File(rest).absolutePath)
                    "gallery" -> File(rest).copyTo(File(System.getProperty("scan.gallery"), File(rest).name), true)
                    "shot" -> Host.shot(File(rest)).also { println("saved ${File(rest).absolutePath}") }
                    "quit" -> break
                    else -> println(HELP)
                }
            } catch (e: Exception) {
                println("failed: $e")
            }
            println(Host.list())
            if (Host.top == null) break
        }
    }
}

object Start {
    @JvmStatic
    fun main(args: Array<String>) {
        val result = JUnitCore().run(StartDriver::class.java)
        result.failures.forEach { println(it.trace) }
        System.exit(if (result.wasSuccessful()) 0 else 1)
    }
}
