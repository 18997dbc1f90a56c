// The Android build steps that Maven has no plugin for, run by gmavenplus in `initialize`:
// source roots, AARs onto the class path, aapt (R and the resource APK),
// Robolectric's test config, and the Kotlin Android Extensions / Parcelize compiler plugins made loadable.
import org.apache.maven.artifact.DefaultArtifact
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import org.objectweb.asm.*
import org.objectweb.asm.commons.ClassRemapper
import org.objectweb.asm.commons.Remapper
import java.util.zip.*

def base = project.basedir
def target = new File(project.build.directory)
def pkg = 'com.dormevo.scan.allround'

// Sources: the app's, the stand-ins of outside Android libraries, and R; tests with the services stand-in and the host.
def rGen = new File(target, 'generated-sources/r')
project.compileSourceRoots.clear()
['src/main/java', 'stubs/android'].each { project.addCompileSourceRoot(new File(base, it).path) }
project.addCompileSourceRoot(rGen.path)
project.testCompileSourceRoots.clear()
['src/test/java', 'stubs/services', 'stubs/host'].each { project.addTestCompileSourceRoot(new File(base, it).path) }

// AARs: unpack each, put its classes.jar (and libs/*.jar) on the class path in the AAR's scope.
def handler = new DefaultArtifactHandler('jar')
handler.addedToClasspath = true
def resDirs = [], packages = [], extra = []
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(target, "aars/${a.groupId}-${a.artifactId}-${a.version}")
    if (!dir.exists()) {
        new ZipFile(a.file).withCloseable { zip ->
            zip.entries().findAll { !it.directory }.each { e ->
                def out = new File(dir, e.name)
                out.parentFile.mkdirs()
                out.bytes = zip.getInputStream(e).bytes
            }
        }
        // aapt 1 does not read aapt2's <id name="x"/>.
        if (new File(dir, 'res').exists()) new File(dir, 'res').eachFileRecurse(groovy.io.FileType.FILES) { f ->
            if (f.parentFile.name.startsWith('values') && f.text.contains('<id ')) {
                f.text = f.text.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
            }
        }
    }
    def classes = new File(dir, 'classes.jar')
    if (!classes.exists()) new ZipOutputStream(new FileOutputStream(classes)).close()
    a.file = classes
    a.artifactHandler = handler
    new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }?.each { j ->
        def lib = new DefaultArtifact(a.groupId, "${a.artifactId}-${j.name - '.jar'}", a.version, a.scope, 'jar', null, handler)
        lib.file = j
        extra << lib
    }
    if (a.scope != 'test') {
        if (new File(dir, 'res').exists()) resDirs << new File(dir, 'res').path
        packages << (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]
    }
}
project.artifacts.addAll(extra)

// aapt: R for the app and every library package, and the resource APK that Robolectric reads.
def manifest = new File(base, 'src/main/AndroidManifest.xml')
def apk = new File(target, 'resources.ap_')
rGen.mkdirs()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '-M', manifest.path,
           '-I', '/usr/share/android-framework-res/framework-res.apk', '-J', rGen.path, '-F', apk.path]
(['src/main/res'].findAll { new File(base, it).exists() } + resDirs).each { cmd += ['-S', it] }
if (new File(base, 'src/main/assets').exists()) cmd += ['-A', 'src/main/assets']
cmd += ['--extra-packages', packages.unique().findAll { it != pkg }.join(':')]
def proc = cmd.execute(null, base)
def err = new StringBuilder()
proc.consumeProcessOutput(err, err)
if (proc.waitFor() != 0) throw new RuntimeException("aapt failed:\n" + err)

def config = new File(target, 'test-classes/com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = "android_merged_manifest=${manifest.absolutePath}\nandroid_resource_apk=${apk.absolutePath}\n" +
        "android_custom_package=${pkg}\n"

// The served kotlin-android-extensions and kotlin-parcelize-compiler are built for the embeddable compiler
// (names relocated under org/jetbrains/kotlin/); kotlin-maven-plugin runs the plain one. Rewrite the names back.
// From Kotlin 1.8 on, kotlin-android-extensions' registrar reports "no longer supported" as an ERROR and stops,
// though the synthetic views still work on the K1 compiler: the rewrite turns that one report into a WARNING.
def kv = project.properties['kotlin.version']
def relocated = ~/^org\/jetbrains\/kotlin\/(com|it|javax|kotlinx|net|one|org)\/(.*)$/
def remapper = new Remapper() {
    @Override
    String map(String name) {
        def m = name =~ relocated
        m.matches() ? "${m.group(1)}/${m.group(2)}".toString() : name
    }
}
['kotlin-android-extensions', 'kotlin-parcelize-compiler'].each { name ->
    def jar = new File(session.localRepository.basedir, "org/jetbrains/kotlin/$name/$kv/$name-${kv}.jar")
    def out = new File(target, "kplugins/${name}.jar")
    if (out.exists()) return
    out.parentFile.mkdirs()
    new ZipFile(jar).withCloseable { zip ->
        new ZipOutputStream(new FileOutputStream(out)).withCloseable { zos ->
            zip.entries().findAll { !it.directory }.each { e ->
                def bytes = zip.getInputStream(e).bytes
                if (e.name.endsWith('.class')) {
                    def writer = new ClassWriter(0)
                    ClassVisitor cv = new ClassRemapper(writer, remapper)
                    if (e.name.contains('AndroidComponentRegistrar')) cv = new ClassVisitor(Opcodes.ASM9, cv) {
                        @Override
                        MethodVisitor visitMethod(int access, String n, String d, String s, String[] ex) {
                            new MethodVisitor(Opcodes.ASM9, super.visitMethod(access, n, d, s, ex)) {
                                @Override
                                void visitFieldInsn(int op, String owner, String f, String desc) {
                                    super.visitFieldInsn(op, owner,
                                            owner.endsWith('CompilerMessageSeverity') && f == 'ERROR' ? 'WARNING' : f, desc)
                                }
                            }
                        }
                    }
                    new ClassReader(bytes).accept(cv, 0)
                    bytes = writer.toByteArray()
                }
                zos.putNextEntry(new ZipEntry(e.name))
                zos.write(bytes)
                zos.closeEntry()
            }
        }
    }
}
