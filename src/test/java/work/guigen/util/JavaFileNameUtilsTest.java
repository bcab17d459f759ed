/*
 * The generated test path swaps src/main/java for src/test/java when the package path follows that
 * root, with either separator style. Otherwise the test file sits beside the source, and a name
 * that does not end in .java is rejected.
 */
package work.guigen.util;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class JavaFileNameUtilsTest {

    @Test
    void mainSwapsForTestUnderPackageRootElseTestSitsBesideSource() {
        assertEquals("/p/src/test/java/com/acme/FooTest.java",
                JavaFileNameUtils.generateTestFilePath("/p/src/main/java/com/acme/Foo.java", "com.acme"));
        assertEquals("C:\\p\\src\\test\\java\\com\\acme\\FooTest.java",
                JavaFileNameUtils.generateTestFilePath("C:\\p\\src\\main\\java\\com\\acme\\Foo.java", "com.acme"));
        // The directory "other" does not match com.acme, so main is kept and FooTest.java lands
        // beside Foo.java.
        assertEquals("/p/src/main/java/other/FooTest.java",
                JavaFileNameUtils.generateTestFilePath("/p/src/main/java/other/Foo.java", "com.acme"));
        assertEquals("/p/main/FooTest.java",
                JavaFileNameUtils.generateTestFilePath("/p/main/Foo.java", ""));
    }

    @Test
    void nameNotEndingInJavaIsRejected() {
        // "Fooxjava" ends in "java" but not ".java", so the dot must match literally.
        assertThrows(IllegalArgumentException.class,
                () -> JavaFileNameUtils.generateTestFilePath("/p/src/main/java/com/acme/Fooxjava", "com.acme"));
        assertThrows(IllegalArgumentException.class,
                () -> JavaFileNameUtils.generateTestFilePath("/p/Foo.txt", ""));
    }

}
