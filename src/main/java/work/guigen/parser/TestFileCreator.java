/*
 * Reads a Java source file, builds its test file path from the source path and the declared
 * package, and writes the generated test code there. If that test file already exists, its parsed
 * contents are passed to the generator, so selected stubs are merged into it instead of replacing
 * it.
 */
package work.guigen.parser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

import spoon.reflect.declaration.CtCompilationUnit;

import work.guigen.entity.FileInfo;
import work.guigen.entity.TestClass;
import work.guigen.util.CustomLocalResourceUtils;
import work.guigen.util.JavaFileNameUtils;

public class TestFileCreator {

    /**
     * Line -1 lies in no method span, so the generator selects every method.
     */
    public File createJavaTestFile(File file) {
        return createJavaTestFile(file, -1);
    }

    /**
     * Returns null when the source is empty or unreadable; otherwise writes and returns the test
     * file.
     */
    public File createJavaTestFile(File file, int line) {
        FileInfo fileInfo = getTestFileInfoToCreate(file, line);
        if (fileInfo != null) {
            File testFile = createFile(fileInfo);
            System.out.println(testFile);
            return testFile;
        } else {
            return null;
        }
    }

    /**
     * An empty read is reported as a missing file.
     */
    public FileInfo getTestFileInfoToCreate(File file, int line) {
        String originalCode = CustomLocalResourceUtils.getContentFromFile(file);
        if (StringUtils.isNotEmpty(originalCode)) {
            return getTestFileInfoToCreate(originalCode, file.getAbsolutePath(), line);
        } else {
            System.out.println("File does not exist. File path: " + file.getAbsolutePath());
        }
        return null;
    }

    public FileInfo getTestFileInfoToCreate(String originalCode, String originalFilePath, int line) {
        TestCodeGenerator testCodeGenerator = new TestCodeGenerator();
        CtCompilationUnit ctCompilationUnit = testCodeGenerator.parseCode(originalCode);
        String packageName = ctCompilationUnit.getDeclaredPackage().getQualifiedName();
        String testFilePath = JavaFileNameUtils.generateTestFilePath(originalFilePath, packageName);
        File testFile = new File(testFilePath);
        CtCompilationUnit newCompilationUnit = null;
        if (testFile.exists()) {
            String testCode = CustomLocalResourceUtils.getContentFromFile(testFile);
            newCompilationUnit = testCodeGenerator.parseCode(testCode);
        }

        // The parsed source is reused for generation. The existing test unit, if any, is edited by
        // the generator and printed as the new content.
        TestClass testClass = testCodeGenerator.generateTestCodeByParseResult(ctCompilationUnit, line);
        String testCode = testCodeGenerator.generateTestCodeByOriginalParseResultAndExistedTestFile(testClass, newCompilationUnit);

        return FileInfo.builder().path(testFilePath).content(testCode).build();
    }

    public File createFile(FileInfo fileInfo) {
        File testFile = new File(fileInfo.getPath());
        try {
            // Overwrites the whole test file in UTF-8; an IOException is rethrown unchecked.
            FileUtils.write(testFile, fileInfo.getContent(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return testFile;
    }

    /**
     * args[0] is the source path. Prints the source, then the written test file, with tests for
     * all methods.
     */
    public static void main(String[] args) {
        String filePath = args[0];
        File f = new File(filePath);
        String content = CustomLocalResourceUtils.getContentFromFile(f);
        System.out.println(content);
        TestFileCreator creator = new TestFileCreator();
        File file = creator.createJavaTestFile(f);
        System.out.println(file);
    }

}
