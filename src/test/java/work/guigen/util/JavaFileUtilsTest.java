/*
 * getJavaFileContent is expected to resolve a slash-led path against the user.dir property and
 * return the file's text.
 */
package work.guigen.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;

class JavaFileUtilsTest {

    @Test
    void getJavaFileContentReadsPathRelativeToWorkingDirectory(@TempDir Path dir) throws IOException {
        Files.createDirectories(dir.resolve("src"));
        Files.writeString(dir.resolve("src/Foo.java"), "class Foo {}\n");
        String userDir = System.getProperty("user.dir");
        // user.dir is a JVM-wide property, so it is restored in finally to keep other tests
        // unaffected.
        System.setProperty("user.dir", dir.toString());
        try {
            assertEquals("class Foo {}\n", JavaFileUtils.getJavaFileContent("/src/Foo.java"));
        } finally {
            System.setProperty("user.dir", userDir);
        }
    }

}
