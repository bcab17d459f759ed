/*
 * Turns Java source into a JUnit 5 test skeleton using Spoon. Source text is parsed, then a new
 * compilation unit is built with a public test class holding one void @Test stub per method of the
 * first declared type. The cursor line decides which stubs are selected, and stub names are made
 * unique. The result is either the generated unit printed on its own or an existing test unit with
 * the missing selected stubs inserted. Parsing, generation and printing each create their own
 * Launcher. Renaming must run before anything reads changedTestMethodName.
 */
package work.guigen.parser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;

import spoon.Launcher;
import spoon.experimental.CtUnresolvedImport;
import spoon.reflect.code.CtComment;
import spoon.reflect.declaration.CtAnnotation;
import spoon.reflect.declaration.CtAnnotationType;
import spoon.reflect.declaration.CtClass;
import spoon.reflect.declaration.CtCompilationUnit;
import spoon.reflect.declaration.CtImport;
import spoon.reflect.declaration.CtMethod;
import spoon.reflect.declaration.CtNamedElement;
import spoon.reflect.declaration.CtType;
import spoon.reflect.declaration.ModifierKind;
import spoon.reflect.factory.CodeFactory;
import spoon.reflect.factory.CoreFactory;
import spoon.reflect.factory.Factory;
import spoon.support.compiler.VirtualFile;
import spoon.support.reflect.declaration.CtImportImpl;
import spoon.support.util.ModelList;

import work.guigen.constant.AnnotationConstant;
import work.guigen.entity.TestClass;
import work.guigen.entity.TestMethod;
import work.guigen.util.JavaFileUtils;

/**
 * 单元测试代码生成工具
 */
public class TestCodeGenerator {

    /**
     * Works without an existing test file. Returns null when the source declares no type, because
     * the generated unit is only set in that case.
     */
    public String generateTestCodeByOriginalCode(String originalCode, int line) {
        CtCompilationUnit ctCompilationUnit = parseCode(originalCode);
        TestClass testClass = generateTestCodeByParseResult(ctCompilationUnit, line);
        if (null != testClass.getCtCompilationUnit()) {
            return generateTestCodeByOriginalParseResultAndExistedTestFile(testClass, null);
        }
        return null;
    }

    /**
     * The source string is added as an in-memory file and its compilation unit is looked up under
     * the same virtual name, so the map key on the last line must match the name given to
     * VirtualFile.
     */
    public CtCompilationUnit parseCode(String originalCode) {
        Launcher launcher = new Launcher();
        launcher.addInputResource(new VirtualFile(originalCode, "virtual_file"));
        launcher.buildModel();
        return launcher.getFactory().CompilationUnit().getMap().get("virtual_file");
    }

    /**
     * Creates the test unit in the source's package with an unresolved import of the Test
     * annotation. TestClass is filled only when the source declares at least one type; otherwise
     * both of its fields stay null.
     */
    public TestClass generateTestCodeByParseResult(CtCompilationUnit ctCompilationUnit, int line) {
        TestClass testClass = new TestClass();
        Launcher launcher = new Launcher();
        Factory factory = launcher.getFactory();
        CoreFactory core = factory.Core();
        CodeFactory code = factory.Code();
        CtCompilationUnit newCompilationUnit = factory.createCompilationUnit();
        newCompilationUnit.setDeclaredPackage(ctCompilationUnit.getDeclaredPackage());
        newCompilationUnit.setImports(List.of(factory.createUnresolvedImport(AnnotationConstant.JUNIT5_TEST_ANNOTATION, false)));
        List<CtType<?>> types = ctCompilationUnit.getDeclaredTypes();
        if (CollectionUtils.isNotEmpty(types)) {
            // @TODO 只能处理第一类
            CtType<?> firstType = types.get(0);
            String testTypeName = JavaFileUtils.generateTestClassName(firstType.getSimpleName());
            CtClass<?> newCtClass = factory.Class().create(testTypeName);
            newCtClass.setModifiers(Set.of(ModifierKind.PUBLIC));
            newCompilationUnit.setDeclaredTypes(List.of(newCtClass));

            Set<CtMethod<?>> methodList = firstType.getMethods();
            List<TestMethod> testMethods = getMethodsToCreateTestCode(methodList, line);
            // 重命名
            renameTestMethodName(testMethods);
            for (TestMethod method : testMethods) {
                // A stub is created on the new class for every source method, whether selected or
                // not; needCreate is applied later, when the unit is printed or merged.
                CtMethod<?> ctMethod = factory.Method().create(newCtClass, new HashSet<>(),
                        factory.Type().voidPrimitiveType(), method.getChangedTestMethodName(), new ArrayList<>(), new HashSet<>());
                ctMethod.setModifiers(Set.of(ModifierKind.PUBLIC));
                CtAnnotation<?> annotation = createAnnotation(AnnotationConstant.JUNIT5_TEST_ANNOTATION, factory);
                ctMethod.addAnnotation(annotation);
                ctMethod.setBody(core.createBlock().addStatement(code.createCodeSnippetStatement(null)));
            }

            testClass.setCtCompilationUnit(newCompilationUnit);
            testClass.setTestMethods(testMethods);

        }
        return testClass;
    }

    /**
     * The annotation type is created through the factory only so that a reference to the given
     * qualified name can be set on a fresh annotation instance.
     */
    public CtAnnotation<?> createAnnotation(String annotationName, Factory factory) {
        CtAnnotationType<?> ctAnnotationType = factory.Annotation().create(annotationName);
        return factory.Core().createAnnotation().setAnnotationType(ctAnnotationType.getReference());
    }

    public List<TestMethod> getMethodsToCreateTestCode(Set<CtMethod<?>> methodList, int line) {
        List<TestMethod> testMethods = new ArrayList<>();
        for (CtMethod<?> ctMethod : methodList) {
            TestMethod testMethod = TestMethod.builder()
                    .testMethodName(JavaFileUtils.generateTestMethodName(ctMethod.getSimpleName()))
                    .originalMethod(ctMethod)
                    .build();
            // 判断方法范围是否在当前远点前后
            if (line >= ctMethod.getPosition().getLine() && line <= ctMethod.getPosition().getEndLine()) {
                testMethod.setNeedCreate(true);
            }
            // 判断注释范围是否在当前远点前后
            else if (!ctMethod.getComments().isEmpty()) {
                for (CtComment comment : ctMethod.getComments()) {
                    if (line >= comment.getPosition().getLine() && line <= comment.getPosition().getEndLine()) {
                        testMethod.setNeedCreate(true);
                    }
                }
            }
            // needCreate stays null unless a span matched. Setting it to false keeps the noneMatch
            // check and later unboxing of getNeedCreate from hitting null.
            if (null == testMethod.getNeedCreate()) {
                testMethod.setNeedCreate(false);
            }
            testMethods.add(testMethod);
        }
        // 自动修正逻辑，如果选中的区间没有落入任何方法中，那么会把整个类里面的方法全部重写
        if (testMethods.stream().noneMatch(TestMethod::getNeedCreate)) {
            for (TestMethod testMethod : testMethods) {
                testMethod.setNeedCreate(true);
            }
        }
        return testMethods;
    }

    /**
     * Without an existing test unit, prints the generated unit keeping only the selected stubs.
     * Otherwise edits the existing unit in place and prints it: the Test import is added if
     * absent, and selected stubs whose final names the existing first type lacks are inserted.
     */
    public String generateTestCodeByOriginalParseResultAndExistedTestFile(TestClass testClass, CtCompilationUnit testParseResult) {
        CtCompilationUnit ctCompilationUnit = testClass.getCtCompilationUnit();
        List<TestMethod> testMethods = testClass.getTestMethods();
        Launcher launcher = new Launcher();
        Factory factory = launcher.getFactory();
        CoreFactory core = factory.Core();
        CodeFactory code = factory.Code();
        if (null != testParseResult) {
            /*
             * 判断@test的引用是否存在，如果不存在则先引用进来
             */
            ModelList<CtImport> testImportList = testParseResult.getImports();
            // An import counts as present if a resolved import's reference prints as the Test
            // annotation name, or if an unresolved import carries exactly that text; other import
            // kinds never match.
            boolean noneMatch = testImportList.stream().noneMatch(importDeclaration -> {
                if (importDeclaration instanceof CtImportImpl) {
                    return Objects.equals(AnnotationConstant.JUNIT5_TEST_ANNOTATION, importDeclaration.getReference().toString());
                }
                if (importDeclaration instanceof CtUnresolvedImport) {
                    CtUnresolvedImport ctUnresolvedImport = (CtUnresolvedImport) importDeclaration;
                    return Objects.equals(AnnotationConstant.JUNIT5_TEST_ANNOTATION, ctUnresolvedImport.getUnresolvedReference());
                }
                return false;
            });
            if (noneMatch) {
                testParseResult.getImports().add(factory.createUnresolvedImport(AnnotationConstant.JUNIT5_TEST_ANNOTATION, false));
            }

            // testParseResult为空
            if (testParseResult.getDeclaredTypes().isEmpty()) {
                // The generated class goes in as built, with a stub for every source method,
                // selected or not.
                testParseResult.addDeclaredType(ctCompilationUnit.getDeclaredTypes().get(0));
            } else {
                // 增量添加
                CtType<?> existedType = testParseResult.getDeclaredTypes().get(0);
                Set<CtMethod<?>> existedMethods = existedType.getMethods();
                // 先复制到list保存一把
                List<CtMethod<?>> newMethods = new ArrayList<>(existedMethods);

                // 把已存在的方法name换出
                List<String> methodNames = newMethods.stream().map(CtNamedElement::getSimpleName).toList();
                // 逐个判断测试方法名称是否已存在，如果不存在，则新增
                for (int i = 0; i < testMethods.size(); i++) {
                    TestMethod method = testMethods.get(i);
                    if (method.getNeedCreate()) {
                        // An existing method with the same name is left untouched, so running
                        // again does not duplicate a test.
                        int methodIndex = methodNames.indexOf(method.getChangedTestMethodName());
                        if (methodIndex < 0) {
                            // 找到当前所在位置，新建的方法插到其后面
                            int currentMethodIndex = 0;
                            // Placement follows the previous plan entry. The first entry goes to
                            // index 0; any other goes right after the previous entry's method if
                            // the file has it, else at the end. Example: existing [testA, testC]
                            // and plan [testA, testB, testC]; testB's predecessor testA is at 0,
                            // so testB goes to 1.
                            if (i > 0) {
                                TestMethod preTestMethod = testMethods.get(i - 1);
                                int preMethodIndex = methodNames.indexOf(preTestMethod.getChangedTestMethodName());
                                if (preMethodIndex == -1) {
                                    currentMethodIndex = newMethods.size();
                                } else {
                                    currentMethodIndex = preMethodIndex + 1;
                                }
                            }
                            CtMethod<?> newTestMethod = createMethod(method.getChangedTestMethodName(),
                                    factory, core, code, existedType, Set.of(ModifierKind.PUBLIC));
                            CtAnnotation<?> annotation = createAnnotation(AnnotationConstant.JUNIT5_TEST_ANNOTATION, factory);
                            newTestMethod.addAnnotation(annotation);

                            newMethods.add(currentMethodIndex, newTestMethod);
                            // Names are recomputed after each insert so that later entries can
                            // find this stub as their predecessor and index into the grown list.
                            methodNames = newMethods.stream().map(CtNamedElement::getSimpleName).toList();
                        }
                    }
                }
                // Methods, the stubs created above included, are detached here and re-added in list
                // order, so new stubs land next to their planned neighbours.
                existedType.setMethods(new HashSet<>());
                // 填回去
                for (CtMethod<?> newMethod : newMethods) {
                    // Appending at the current member count places the methods, in list order,
                    // after the fields and other members still in the type.
                    existedType.addTypeMemberAt(existedType.getTypeMembers().size(), newMethod);
                }
            }
            return testParseResult.prettyprint();
        } else {
            //testParseResult为空，则直接生成代码
            if (!ctCompilationUnit.getDeclaredTypes().isEmpty()) {
                CtType<?> ctType = ctCompilationUnit.getDeclaredTypes().get(0);
                ctType.setMethods(new HashSet<>());
                for (TestMethod testMethod : testMethods) {
                    if (testMethod.getNeedCreate()) {
                        CtClass<?> ctClass = factory.Class().create("Foo");
                        CtMethod<?> newTestMethod = createMethod(testMethod.getChangedTestMethodName(),
                                factory, core, code, ctClass, Set.of(ModifierKind.PUBLIC));
                        CtAnnotation<?> annotation = createAnnotation(AnnotationConstant.JUNIT5_TEST_ANNOTATION, factory);
                        newTestMethod.addAnnotation(annotation);

                        ctType.addMethod(newTestMethod);
                    }
                }
            }
            return ctCompilationUnit.prettyprint();
        }
    }

    public CtMethod<?> createMethod(String methodName,
                                    Factory factory, CoreFactory core, CodeFactory code,
                                    CtType<?> ctType, Set<ModifierKind> modifiers) {
        CtMethod<?> ctMethod = factory.Method().create(ctType, new HashSet<>(),
                factory.Type().voidPrimitiveType(), methodName, new ArrayList<>(), new HashSet<>());
        ctMethod.setModifiers(modifiers);
        ctMethod.setBody(core.createBlock().addStatement(code.createCodeSnippetStatement(null)));
        return ctMethod;
    }

    /**
     * The first plan holding a name keeps it; later duplicates take the smallest suffix from 2
     * upward that is not yet taken. Example: three plans named testRun become testRun, testRun2
     * and testRun3. All kept names are collected before any suffix is chosen, so a suffix never
     * collides with another plan's name.
     */
    public void renameTestMethodName(List<TestMethod> testMethodList) {
        Set<String> existedNames = new HashSet<>();
        for (TestMethod testMethod : testMethodList) {
            String methodName = testMethod.getTestMethodName();
            if (!existedNames.contains(methodName)) {
                existedNames.add(methodName);
                testMethod.setChangeName(false);
                testMethod.setChangedTestMethodName(methodName);
            } else {
                testMethod.setChangeName(true);
            }
        }
        // 再生成替换后的名称
        for (TestMethod testMethod : testMethodList) {
            if (testMethod.getChangeName()) {
                int i;
                for (i = 2; i < 65535; i++) {
                    String changedTestMethodName = testMethod.getTestMethodName() + i;
                    if (!existedNames.contains(changedTestMethodName)) {
                        existedNames.add(changedTestMethodName);
                        testMethod.setChangedTestMethodName(changedTestMethodName);
                        break;
                    }
                }
                // Reaching the bound means suffixes 2 through 65534 were all taken, so an
                // exception is thrown instead of leaving the name unset.
                if (i >= 65535) {
                    throw new RuntimeException("测试方法名字生成异常。原方法名字: " + testMethod.getTestMethodName());
                }
            }
        }
    }

}
