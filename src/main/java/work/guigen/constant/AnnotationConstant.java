/*
 * Holds the qualified JUnit 5 Test annotation name used for generated stubs and imports.
 */
package work.guigen.constant;

public interface AnnotationConstant {

    String JUNIT5_TEST_ANNOTATION = "org.junit.jupiter.api.Test";

}
