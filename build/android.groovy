// Android build step, run by gmavenplus in generate-sources (plain Maven puts no AAR on a class path):
// 1. resolves the libraries in the pom properties android.libs / android.test.libs as Gradle
//    would (highest version of each, plus the version constraints their POMs carry) and unpacks
//    their classes into target/classes (test-only ones into target/test-classes);
// 2. makes R classes and target/resources.apk with Debian's aapt from src/main/res and the AARs' res;
// 3. writes Robolectric's test_config.properties.
import org.eclipse.aether.RepositorySystem
import org.eclipse.aether.DefaultRepositorySystemSession
import org.eclipse.aether.artifact.DefaultArtifact
import org.eclipse.aether.collection.CollectRequest
import org.eclipse.aether.graph.Dependency
import org.eclipse.aether.resolution.ArtifactRequest
import org.eclipse.aether.resolution.ArtifactDescriptorRequest
import org.apache.maven.artifact.versioning.ComparableVersion
import java.util.zip.ZipFile

def target = new File(project.build.directory)
def classes = new File(project.build.outputDirectory)
def testClasses = new File(project.build.testOutputDirectory)
def aarDir = new File(target, 'aar')
def stamp = new File(target, 'android-libs.stamp')
def system = session.container.lookup(RepositorySystem)
def repoSession = new DefaultRepositorySystemSession(session.repositorySession)
repoSession.dependencyGraphTransformer = null
def repos = project.remoteProjectRepositories
def newer = { String a, String b -> new ComparableVersion(a) > new ComparableVersion(b) }
def coords = { String s -> s.trim().split(/\s+/).findAll { it } }
// On Maven's own test path already (or the Kotlin standard library the pom names).
def skip = { String ga -> ga.startsWith('org.jetbrains.kotlin:') || ga.startsWith('junit:') || ga.startsWith('org.hamcrest:') }

// Highest version of every library reachable from the roots, with POM constraints applied.
def resolveAll = { List<String> roots ->
    def chosen = [:]
    roots.each { def p = it.split(':'); chosen["${p[0]}:${p[1]}"] = p[2] }
    def walked = [] as Set
    boolean changed = true
    while (changed) {
        changed = false
        def request = new CollectRequest()
        chosen.each { ga, v -> request.addDependency(new Dependency(new DefaultArtifact("$ga:$v"), 'compile')) }
        request.repositories = repos
        def seen = [:]
        def visit
        visit = { node ->
            def a = node.artifact
            if (a != null) {
                def ga = "${a.groupId}:${a.artifactId}"
                if (!seen[ga] || newer(a.baseVersion, seen[ga])) seen[ga] = a.baseVersion
            }
            node.children.each { visit(it) }
        }
        visit(system.collectDependencies(repoSession, request).root)
        seen.each { ga, v ->
            if (!chosen[ga] || newer(v, chosen[ga])) { chosen[ga] = v; changed = true }
        }
        chosen.findAll { ga, v -> !walked.contains("$ga:$v") }.each { ga, v ->
            walked << "$ga:$v"
            def d = system.readArtifactDescriptor(repoSession,
                new ArtifactDescriptorRequest(new DefaultArtifact("$ga:$v"), repos, null))
            d.managedDependencies.each { m ->
                def mga = "${m.artifact.groupId}:${m.artifact.artifactId}"
                def mv = m.artifact.version.replaceAll(/[\[\]()]/, '').split(',')[0]
                if (chosen[mga] && mv && newer(mv, chosen[mga])) { chosen[mga] = mv; changed = true }
            }
        }
    }
    chosen.findAll { ga, v -> !skip(ga) }
}

def unzip = { File zip, File into, Closure<Boolean> want ->
    new ZipFile(zip).withCloseable { z ->
        z.entries().findAll { !it.directory && !it.name.endsWith('module-info.class') && want(it.name) }.each { e ->
            def out = new File(into, e.name)
            def bytes = z.getInputStream(e).bytes
            // Kotlin module files of different libraries may share a name: keep both.
            if (e.name.endsWith('.kotlin_module') && out.exists() && out.bytes != bytes) {
                out = new File(into, e.name.replace('.kotlin_module', "_${zip.name.hashCode() & 0xffffff}.kotlin_module"))
            }
            out.parentFile.mkdirs()
            out.bytes = bytes
        }
    }
}

if (!stamp.exists()) {
    def main = resolveAll(coords(project.properties['android.libs']))
    def all = resolveAll(coords(project.properties['android.libs']) + coords(project.properties['android.test.libs']))
    all.each { ga, v ->
        def into = main.containsKey(ga) ? classes : testClasses
        def file = ['aar', 'jar'].findResult { ext ->
            try {
                system.resolveArtifact(repoSession, new ArtifactRequest(new DefaultArtifact("$ga:$ext:$v"), repos, null)).artifact.file
            } catch (Exception ignored) { null }
        }
        if (file == null) throw new IllegalStateException("cannot fetch $ga:$v")
        log.info("android lib $ga:$v -> ${into.name}")
        if (file.name.endsWith('.aar')) {
            def unpacked = new File(aarDir, ga.replace(':', '_'))
            unzip(file, unpacked) { String n -> n == 'classes.jar' || n.startsWith('libs/') || n.startsWith('res/') || n == 'R.txt' || n == 'AndroidManifest.xml' }
            unpacked.listFiles().findAll { it.name == 'classes.jar' } .each { unzip(it, into) { true } }
            new File(unpacked, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }?.each { unzip(it, into) { true } }
        } else {
            unzip(file, into) { String n -> !n.startsWith('META-INF/versions/') }
        }
    }
    stamp.text = all.toString()
}

// Resources: the app's first, then each library's (rewritten for aapt v1 and Android 10's framework-res).
def libRes = []
def extraPackages = []
aarDir.listFiles()?.sort()?.each { lib ->
    def res = new File(lib, 'res')
    def rtxt = new File(lib, 'R.txt')
    if (rtxt.exists() && rtxt.text.trim()) {
        extraPackages << (new File(lib, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]
    }
    if (res.isDirectory() && res.list().length > 0) {
        res.eachFileRecurse { f ->
            if (f.name.endsWith('.xml')) {
                def t = f.text
                def fixed = t.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item name="$1" type="id"/>')
                    .replaceAll(/\s*<attr name="android:lStar"\s*\/>/, '')
                    .replaceAll(/\s*android:lStar="[^"]*"/, '')
                if (fixed != t) f.text = fixed
            }
        }
        libRes << res
    }
}
def rDir = new File(target, 'generated-r')
rDir.deleteDir(); rDir.mkdirs()
def base = project.basedir
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
           '-M', new File(base, 'src/main/AndroidManifest.xml').path,
           '-I', '/usr/share/android-framework-res/framework-res.apk',
           '-S', new File(base, 'src/main/res').path] +
          libRes.collectMany { ['-S', it.path] } +
          (extraPackages ? ['--extra-packages', extraPackages.unique().join(':')] : []) +
          ['-J', rDir.path, '-F', new File(target, 'resources.apk').path]
def proc = cmd.execute()
def err = new StringBuffer()
proc.consumeProcessErrorStream(err)
proc.inputStream.text
if (proc.waitFor() != 0) throw new IllegalStateException("aapt failed: $err")

def sources = []
rDir.eachFileRecurse { if (it.name.endsWith('.java')) sources << it.path }
def javac = javax.tools.ToolProvider.systemJavaCompiler
if (javac.run(null, null, null, (['-nowarn', '-d', classes.path] + sources) as String[]) != 0) {
    throw new IllegalStateException('javac failed on the R classes')
}

def config = new File(testClasses, 'com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = """android_merged_manifest=${new File(base, 'src/main/AndroidManifest.xml').absolutePath}
android_resource_apk=${new File(target, 'resources.apk').absolutePath}
android_custom_package=com.cyravex.screening
"""
