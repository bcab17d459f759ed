/*
 * Maps a Java source file path to the path its test class should have. The path is split on
 * forward or back slashes. If a package is given, its segments sit just before the file name, and
 * a "main" directory is in place, a regex built from the package replaces main with test and swaps
 * in the test file name. Otherwise a simpler regex keeps the directory and changes only the file
 * name. A path that fits neither pattern throws IllegalArgumentException.
 */
package work.guigen.util;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

public class JavaFileNameUtils {

    public static String PATH_SPLIT = "[/\\\\]";

    public static String PATH_SPLIT_WITHOUT_BRACKET = "[/\\\\]";

    public static String JAVA_FILE_REGEX = "[a-zA-Z0-9_]*\\.java";

    public static String generateTestFilePath(String filePath, String packageName) {
        String[] paths = filePath.split(PATH_SPLIT);

        if (StringUtils.isNotEmpty(packageName)) {
            String[] packages = packageName.split("\\.");
            boolean packageMatches = false;
            // The "- 1" leaves out the file name. For example, "src/main/java/a/b/Foo.java" with
            // package "a.b" gives 6 - 2 - 1 = 3, so the range paths[3..5) is [a, b].
            int pathsPrefixLength = paths.length - packages.length - 1;
            if (pathsPrefixLength >= 0) {
                packageMatches = Arrays.equals(paths, pathsPrefixLength, pathsPrefixLength + packages.length, packages, 0, packages.length);
            }
            // At least three segments must come before the package, as in src/main/java, before
            // the main-to-test swap is tried.
            if (packageMatches && pathsPrefixLength > 2) {
                // 路径中有包含 main 标识符的，需要进行替换 main-> test
                String mainPathRegex = getPathRegexContainingMain(packages);
                // If main is not in the expected position, control falls through to the plain
                // file-name swap below.
                if (filePath.matches(mainPathRegex)) {
                    // 获取 fileName
                    String fileName = paths[paths.length - 1];
                    String testFileName = JavaFileUtils.generateTestFileName(fileName);

                    String testPathRegex = getTestPathRegexToReplace(testFileName);
                    return filePath.replaceAll(mainPathRegex, testPathRegex);
                }
            }
        }

        // 合法性验证，文件名需以 .java 结尾
        String simplePathRegex = "(.*" + PATH_SPLIT + ")(" + JAVA_FILE_REGEX + ")";
        System.out.println(simplePathRegex);
        // This fails, and the exception is reached, if there is no separator before the file name
        // or if the file name has characters other than letters, digits and underscore.
        if (filePath.matches(simplePathRegex)) {
            String fileName = filePath.replaceAll(simplePathRegex, "$2");
            String testFileName = JavaFileUtils.generateTestFileName(fileName);
            String testPathRegex = "$1" + testFileName;
            return filePath.replaceAll(simplePathRegex, testPathRegex);
        }

        throw new IllegalArgumentException("文件名无法识别，需要以.java结尾。文件名:" + filePath);
    }


    public static String getPathRegexContainingMain(String[] packages) {
        String packagePathRegex = getPackageRegex(packages);
        // Group 1 is everything up to the separator before main. Group 2 covers one letters-only
        // directory, the package directories and their separators. Group 3 is the file name.
        return "(.*" + PATH_SPLIT + ")main(" + PATH_SPLIT + "[a-zA-Z]*" + PATH_SPLIT + packagePathRegex + PATH_SPLIT + ")(" + JAVA_FILE_REGEX + ")";
    }

    public static String getPackageRegex(String[] packages) {
        return StringUtils.join(packages, PATH_SPLIT);
    }

    /**
     * The replacement keeps groups 1 and 2, writes test where main was, and uses the test file
     * name in place of group 3.
     */
    public static String getTestPathRegexToReplace(String testFileName) {
        // 需要替换掉 main
        return "$1test$2" + testFileName;
    }


}
