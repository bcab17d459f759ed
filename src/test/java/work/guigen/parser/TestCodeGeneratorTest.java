/*
 * These tests drive TestCodeGenerator through test-unit generation, method selection and renaming
 * of clashing test names. A line number that falls outside every method, or -1, plans a stub for
 * each method, while a line inside one method's Javadoc plans only that method. Source that
 * declares no type yields null. Clashing names take the lowest free numeric suffix from 2, and the
 * last test takes every suffix in range to force a RuntimeException.
 */
package work.guigen.parser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import work.guigen.entity.TestMethod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TestCodeGeneratorTest {

    private final TestCodeGenerator generator = new TestCodeGenerator();

    @Test
    void generateTestCodeByOriginalCodeReturnsTestUnitOrNullWithoutType() {
        // line 2 lies in no method, so every method is planned
        String test = generator.generateTestCodeByOriginalCode(TestFileCreatorTest.CALC, 2);

        assertTrue(test.startsWith("package com.acme;"), test);
        assertTrue(test.contains("import org.junit.jupiter.api.Test;"));
        assertTrue(test.contains("public class CalcTest"));
        assertTrue(test.contains("@Test\n    public void testAdd()"), test);
        assertTrue(test.contains("testMul()") && test.contains("testSub()"), test);
        // The text declares a package but no type, so null is expected even with -1.
        assertNull(generator.generateTestCodeByOriginalCode("package com.acme;\n", -1));
    }

    @Test
    void lineInJavadocSelectsOnlyItsMethod() {
        String byJavadoc = generator.generateTestCodeByOriginalCode(TestFileCreatorTest.CALC, 6);

        assertTrue(byJavadoc.contains("testAdd()"));
        assertFalse(byJavadoc.contains("testMul()") || byJavadoc.contains("testSub()"), byJavadoc);
    }

    @Test
    void overloadsGetLowestFreeSuffixFromTwo() {
        String code = """
                class Runner {
                    void run() {}
                    void run(int times) {}
                    void run2() {}
                }
                """;
        List<TestMethod> testMethods = generator.getMethodsToCreateTestCode(
                generator.parseCode(code).getDeclaredTypes().get(0).getMethods(), -1);

        // run() and run(int) both map to testRun and clash. run2() already holds testRun2, so the
        // overload skips 2 and gets testRun3.
        generator.renameTestMethodName(testMethods);

        Map<String, String> names = testMethods.stream().collect(Collectors.toMap(
                method -> method.getOriginalMethod().getSignature(), TestMethod::getChangedTestMethodName));
        assertEquals(Map.of("run()", "testRun", "run(int)", "testRun3", "run2()", "testRun2"), names);
    }

    @Test
    void renameThrowsWhenEverySuffixIsTaken() {
        List<TestMethod> testMethods = new ArrayList<>();
        // testRun2 through testRun65534 are all taken, and the two plain testRun entries still
        // need a new name, so the test expects the rename to fail.
        for (int i = 2; i < 65535; i++) {
            testMethods.add(TestMethod.builder().testMethodName("testRun" + i).build());
        }
        testMethods.add(TestMethod.builder().testMethodName("testRun").build());
        testMethods.add(TestMethod.builder().testMethodName("testRun").build());

        assertThrows(RuntimeException.class, () -> generator.renameTestMethodName(testMethods));
    }

}
