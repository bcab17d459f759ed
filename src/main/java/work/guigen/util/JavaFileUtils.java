/*
 * Derives test class, file and method names from production names, and reads a source file whose
 * path is relative to the working directory. generateTestFileName builds on generateTestClassName,
 * and JavaFileNameUtils uses it to rename the file part of a test path.
 */
package work.guigen.util;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

import work.guigen.constant.JavaFileConstant;

public class JavaFileUtils {

    /**
     * The module path is appended with no separator added, so it must start with one.
     */
    public static String getAbsoluteJavaFilePath(String javaModulePath) {
        String userDir = System.getProperty("user.dir");
        return userDir + javaModulePath;
    }


    public static String getJavaFileContent(String javaModulePath) {
        String absolutePath = getAbsoluteJavaFilePath(javaModulePath);
        return CustomLocalResourceUtils.getContentFromFile(new File(absolutePath));
    }

    public static String generateTestClassName(String javaClassName) {
        return javaClassName + JavaFileConstant.TEST_FILE_SUFFIX;
    }

    public static String generateTestFileName(String javaFileName) {
        // A name without the suffix is returned unchanged after a warning on standard error.
        if (javaFileName.endsWith(JavaFileConstant.JAVA_FILE_SUFFIX)) {
            // Drops the ".java" suffix: "Foo.java" becomes "FooTest.java".
            String javaClassName = javaFileName.substring(0, javaFileName.length() - JavaFileConstant.JAVA_FILE_SUFFIX.length());
            return generateTestClassName(javaClassName) + JavaFileConstant.JAVA_FILE_SUFFIX;
        }

        System.err.println("文件后缀不为.java类型。文件名称:" + javaFileName);
        return javaFileName;
    }

    /**
     * capitalize upper-cases only the first character, so "save" becomes the prefix followed by
     * "Save".
     */
    public static String generateTestMethodName(String methodName) {
        return JavaFileConstant.TEST_METHOD_PREFIX + StringUtils.capitalize(methodName);
    }
}
