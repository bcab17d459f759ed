/*
 * These tests run TestFileCreator end to end in a temporary Maven-style tree. CALC is written
 * under src/main/java, and the expected test file is read back from the mirrored src/test/java
 * path. The cases cover full generation from main, planning a single method by line, and merging
 * into an existing test unit twice without duplication. They also cover planning without writing
 * and reporting a missing or empty source.
 */
package work.guigen.parser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import work.guigen.entity.FileInfo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TestFileCreatorTest {

    static final String CALC = """
            package com.acme;

            public class Calc {

                /**
                 * Adds.
                 */
                public int add(int a) {
                    return a;
                }

                public int mul(int a) {
                    return a * a;
                }

                public int sub(int a) {
                    return -a;
                }
            }
            """;

    /**
     * JUnit injects a fresh directory for each test, so no test file exists at the start unless a
     * test writes one.
     */
    @TempDir
    Path dir;

    Path writeSource() throws IOException {
        Path source = dir.resolve("src/main/java/com/acme/Calc.java");
        Files.createDirectories(source.getParent());
        return Files.writeString(source, CALC);
    }

    Path testPath() {
        return dir.resolve("src/test/java/com/acme/CalcTest.java");
    }

    void writeExistingTest(String code) throws IOException {
        Files.createDirectories(testPath().getParent());
        Files.writeString(testPath(), code);
    }

    /**
     * Splitting with limit -1 keeps trailing empty pieces, so a match at the very end still
     * counts. For example, "a@Testb@Test" gives ["a","b",""], which is 2 occurrences.
     * Pattern.quote makes the part match literally.
     */
    static int count(String text, String part) {
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    @Test
    void mainWritesTestFileWithStubForEveryMethod() throws IOException {
        Path source = writeSource();

        // The source path is passed as the first command-line argument.
        TestFileCreator.main(new String[]{source.toString()});

        String test = Files.readString(testPath());
        assertTrue(test.contains("package com.acme;"));
        assertTrue(test.contains("public class CalcTest"));
        assertEquals(3, count(test, "@Test"));
        for (String name : new String[]{"testAdd", "testMul", "testSub"}) {
            assertTrue(test.contains("public void " + name + "()"), name);
        }
    }

    @Test
    void createJavaTestFileForLineInMethodPlansOnlyThatMethod() throws IOException {
        Path source = writeSource();

        File testFile = new TestFileCreator().createJavaTestFile(source.toFile(), 13);

        String test = Files.readString(testFile.toPath());
        assertEquals(testPath().toFile(), testFile);
        assertTrue(test.contains("public void testMul()"));
        assertEquals(1, count(test, "@Test"));
    }

    @Test
    void mergeKeepsExistingTestsAndAddsMissingStubsNextToNeighboursOnce() throws IOException {
        Path source = writeSource();
        // The existing unit holds only testSub, annotated by its fully qualified name, with a body
        // that must survive the merge.
        writeExistingTest("""
                package com.acme;

                public class CalcTest {

                    @org.junit.jupiter.api.Test
                    public void testSub() {
                        int kept = 1;
                    }
                }
                """);
        TestFileCreator creator = new TestFileCreator();

        // The second call checks that merging is idempotent: no import or stub may be added twice.
        creator.createJavaTestFile(source.toFile());
        creator.createJavaTestFile(source.toFile());

        String merged = Files.readString(testPath());
        assertEquals(1, count(merged, "import org.junit.jupiter.api.Test;"));
        assertEquals(3, count(merged, "@Test"));
        assertTrue(merged.contains("int kept = 1;"));
        int add = merged.indexOf("testAdd()");
        int mul = merged.indexOf("testMul()");
        // The new stubs must come before the existing testSub, matching the source order add, mul,
        // sub.
        assertTrue(add >= 0 && add < mul && mul < merged.indexOf("testSub()"), merged);
    }

    @Test
    void mergeIntoUnitWithNoTypeTakesWholeGeneratedClass() throws IOException {
        Path source = writeSource();
        writeExistingTest("package com.acme;\n");

        new TestFileCreator().createJavaTestFile(source.toFile(), 13);

        String test = Files.readString(testPath());
        assertTrue(test.contains("package com.acme;"));
        assertEquals(1, count(test, "import org.junit.jupiter.api.Test;"));
        assertTrue(test.contains("public class CalcTest"));
        assertEquals(3, count(test, "@Test"));
    }

    @Test
    void getTestFileInfoToCreatePlansWithoutWriting() throws IOException {
        // The source file is never created; only its path string is used to derive the test path.
        String sourcePath = dir.resolve("src/main/java/com/acme/Calc.java").toString();

        FileInfo fileInfo = new TestFileCreator().getTestFileInfoToCreate(CALC, sourcePath, -1);

        assertEquals(testPath().toString(), fileInfo.getPath());
        assertTrue(fileInfo.getContent().contains("public void testSub()"));
        // Planning returns the path and content without creating the file.
        assertFalse(Files.exists(testPath()));
    }

    @Test
    void missingOrEmptySourceIsReportedAndWritesNothing() throws IOException {
        File missing = dir.resolve("Missing.java").toFile();
        File empty = Files.writeString(dir.resolve("Empty.java"), "").toFile();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Report messages are captured from System.out and restored in finally, so a failed
        // assertion cannot leave stdout redirected.
        System.setOut(new PrintStream(printed, true));
        try {
            assertNull(new TestFileCreator().createJavaTestFile(missing, -1));
            assertNull(new TestFileCreator().createJavaTestFile(empty, -1));
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("File does not exist. File path: " + missing.getAbsolutePath()));
        // An empty source gets the same "does not exist" message as a missing one.
        assertTrue(printed.toString().contains("File does not exist. File path: " + empty.getAbsolutePath()));
        assertFalse(Files.exists(dir.resolve("EmptyTest.java")));
    }

}
