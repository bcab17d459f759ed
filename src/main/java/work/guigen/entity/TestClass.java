/*
 * Pairs a generated test compilation unit with the per-method plans used to print it or merge it
 * into an existing test file.
 */
package work.guigen.entity;

import java.util.List;

import lombok.Data;
import spoon.reflect.declaration.CtCompilationUnit;

@Data
public class TestClass {

    private CtCompilationUnit ctCompilationUnit;
    private List<TestMethod> testMethods;

}
