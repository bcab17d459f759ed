/*
 * String constants for the Java source extension, test class suffix and test method prefix.
 */
package work.guigen.constant;

public interface JavaFileConstant {

    String JAVA_FILE_SUFFIX = ".java";
    String TEST_FILE_SUFFIX = "Test";
    String TEST_METHOD_PREFIX = "test";

}
