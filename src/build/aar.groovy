// Runs at initialize: an AAR's classes live in its classes.jar, which Maven cannot put on a
// class path. Extract each one under target/aar and hand the artifact that jar instead.
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import java.util.zip.ZipFile
import java.util.jar.JarOutputStream

def dir = new File(project.build.directory, 'aar')
dir.mkdirs()
new File(project.properties['r.dir']).mkdirs()
def handler = new DefaultArtifactHandler('aar')
handler.extension = 'jar'
handler.language = 'java'
handler.addedToClasspath = true
project.artifacts.findAll { it.type == 'aar' }.each { a ->
	def jar = new File(dir, "${a.groupId}.${a.artifactId}-${a.version}.jar")
	if (!jar.exists()) {
		def zip = new ZipFile(a.file)
		def entry = zip.getEntry('classes.jar')
		if (entry) {
			jar.withOutputStream { it << zip.getInputStream(entry) }
		} else {
			new JarOutputStream(new FileOutputStream(jar)).close()
		}
		zip.close()
	}
	a.file = jar
	a.artifactHandler = handler
}
