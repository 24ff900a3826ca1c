/*
 * Generates and edits Java source files on disk under a project folder that is found from the
 * compiled location of rootClass. generateApiDemoClass builds request-parameter classes, a service
 * interface and implementation, and a controller from wrapper descriptions. generatePojoComment
 * copies Javadoc blocks that sit above labelled field lines in one class into matching lines of
 * other classes. generateStaticBuildMethod and generateChainMethod insert generated methods before
 * a class file's closing lines. Every disk path goes through getFileDiskPath, so rootClass must be
 * set with of or ofRootClass before any call. Protected hooks return empty strings or defaults
 * that a subclass can override to inject imports, headers, annotations or names.
 */
package com.obbelia.scriptGenerate;

import com.obbelia.constant.HttpMethod;
import com.obbelia.exception.ServiceException;
import com.obbelia.util.CollcUtil;
import com.obbelia.util.JsonUtil;
import com.obbelia.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 代码生成需要的一些工具。对于固定格式的代码，可以进行模版化，方便批量生成或修改。
 * 对于生成位置未知的代码，参考getClassFileDiskPath处的逻辑，自行编写对应方法。
 */
public class JavaScriptGenerate {

    /**
     * Anchor class for locating the project; getFileDiskPath calls getResource on it, so a null
     * value throws NullPointerException on the first file operation.
     */
    private Class rootClass;
    /**
     * Folder between the project directory and the package folders; ofBridgePath and
     * ofTestBridgePath replace it.
     */
    private String bridgePath = "src/main/java";
    /**
     * Boxed flag that showProcess() unboxes; only ofShowProcess changes it, to true, which turns
     * on path tracing on standard output.
     */
    private Boolean showProcess = false;

    /**
     * Only rootClass is set; bridgePath stays "src/main/java" and tracing stays off until the
     * chained of... setters are called.
     */
    public static JavaScriptGenerate of(Class rootClass) {
        JavaScriptGenerate javaScriptGenerate = new JavaScriptGenerate();
        javaScriptGenerate.rootClass = rootClass;
        return javaScriptGenerate;
    }

    public void generateField(GenerateFieldWrapper fieldWrapper) {

    }


    /**
     * 生成请求参数类、service类以及controller类和对应的method，不负责实现method内容
     */
    public void generateApiDemoClass(List<ApiDemoGenerateWrapper> generateWrappers) {

        // A null or empty list returns before any file is touched and before the completion
        // message is printed.
        if (CollectionUtils.isEmpty(generateWrappers)) {
            return;
        }

        // Each wrapper yields its request-parameter classes, then the service interface and
        // implementation, then one controller file.
        for (ApiDemoGenerateWrapper generateWrapper : generateWrappers) {

            String domainName = generateWrapper.getDomainName();

            // request param generate file
            String requestParamPackage = generateWrapper.getRequestParamPackage();
            List<ApiMethodDemo> apiMethodDemoList = generateWrapper.getApiMethodDemoList();

            // A wrapper with no methods is skipped entirely, so no service or controller file is
            // created for it either.
            if (CollectionUtils.isEmpty(apiMethodDemoList)) {
                continue;
            }

            // Names of the request classes to create; GET methods contribute none. A repeated
            // method name adds a repeated name, but the second pass writes nothing because the
            // file already has content.
            List<String> requestParamClassList = new ArrayList<>();
            for (ApiMethodDemo apiMethodDemo : apiMethodDemoList) {
                String apiType = apiMethodDemo.getApiType();
                // GET 请求不生成请求参数类
                if (HttpMethod.GET.nocaseEquals(apiType)) {
                    continue;
                }
                String methodName = apiMethodDemo.getMethodName();
                // For example, method name "saveUser" gives "SaveUserReq".
                String paramClassName = getRequestClassName(methodName);
                requestParamClassList.add(paramClassName);
            }
            if (CollectionUtils.isNotEmpty(requestParamClassList)) {
                for (String requestParamClass : requestParamClassList) {
                    String paramFileName = requestParamClass + ".java";

                    // The empty file is created first; writeContentToFile then fills it only if it
                    // is still empty, so an existing non-empty class is left untouched.
                    createClassFile(requestParamPackage, paramFileName);

                    StringBuilder paramFileStringBuilder = new StringBuilder();
                    paramFileStringBuilder.append("package ").append(requestParamPackage).append(";\n\n");

                    // A hook that returns blank text adds no line at all.
                    String customizeRequestParamImport = getCustomizeRequestParamImport();
                    if (StringUtils.isNotBlank(customizeRequestParamImport)) {
                        paramFileStringBuilder.append(customizeRequestParamImport).append("\n");
                    }

                    String customizeRequestParamClassHead = getCustomizeRequestParamClassHeader();
                    if (StringUtils.isNotBlank(customizeRequestParamClassHead)) {
                        paramFileStringBuilder.append(customizeRequestParamClassHead).append("\n");
                    }

                    // The class body is always empty, for example "public class SaveUserReq
                    // {\n\n}".
                    paramFileStringBuilder.append("public class ").append(requestParamClass).append(" {\n\n").append("}");
                    writeContentToFile(requestParamPackage, paramFileName, paramFileStringBuilder.toString());

                }

            }


            // controller service generate file
            generateServiceFile(generateWrapper);
            // Service files were written just before this, and the controller refers to them
            // through the same getServiceName result.
            String controllerPackage = generateWrapper.getControllerPackage();
            String mainPath = generateWrapper.getMainPath();
            // Both flags are unboxed in if tests below, so the wrapper must supply non-null
            // values.
            Boolean apilog = generateWrapper.getApilog();
            Boolean apilogPrintResult = generateWrapper.getApilogPrintResult();

            // For example, domain "User" gives "UserController".
            String controllerName = domainName + "Controller";
            StringBuilder controllerContentSb = new StringBuilder();
            // The import hook text is appended with no newline of its own, so an override must end
            // with a line break; null becomes empty.
            controllerContentSb.append("package ").append(controllerPackage).append(";\n\n")
                    .append(StringUtil.nullToEmpty(getCustomizeControllerImport()))
                    .append(getControllerControllerAnnotation(domainName)).append("\n")
                    .append(getControllerRequestMappingAnnotation(mainPath)).append("\n");
            // printResult is only added when class-level logging is on; the method-level flags
            // below are read separately.
            if (apilog) {
                String apiLogAnno = "@ApiLog";
                if (apilogPrintResult) {
                    apiLogAnno += "(printResult = true)";
                }
                controllerContentSb.append(apiLogAnno).append("\n");
            }
            String serviceName = getServiceName(domainName);
            // The field name lowercases the first letter, for example "UserBusiness" becomes
            // "userBusiness"; an empty domain-derived name would make substring throw.
            String serviceAsParamName = serviceName.substring(0, 1).toLowerCase() + serviceName.substring(1);

            String customizeControllerClassHeader = getCustomizeControllerClassHeader();
            // The controller gets a protected @Autowired field typed by the service interface,
            // which every generated method calls.
            controllerContentSb.append(StringUtil.notBlankThenAdd(customizeControllerClassHeader, "\n")).append("public class ").append(controllerName).append(" {\n")
                    .append("    @Autowired\n").append("    protected ").append(serviceName).append(" ").append(serviceAsParamName).append(";\n")
                    .append("\n");
            // The list is non-empty here, because empty lists were skipped earlier.
            if (CollectionUtils.isNotEmpty(apiMethodDemoList)) {
                for (ApiMethodDemo apiMethodDemo : apiMethodDemoList) {
                    String apiPath = apiMethodDemo.getApiPath();
                    String apiType = apiMethodDemo.getApiType();
                    String methodName = apiMethodDemo.getMethodName();
                    String returnType = apiMethodDemo.getReturnType();
                    String returnGenerateType = apiMethodDemo.getReturnGenerateType();
                    String responseType = apiMethodDemo.getResponseType();
                    Boolean validate = apiMethodDemo.getValidate();
                    Boolean methodApilog = apiMethodDemo.getApilog();
                    Boolean methodApilogPrintResult = apiMethodDemo.getApilogPrintResult();

                    // The mapping annotation depends only on the HTTP type and path, for example
                    // POST with "/save" gives @PostMapping("/save").
                    String apiPathAnno = getControllerMethodApiPathAnnotation(domainName, methodName, apiType, apiPath);

                    controllerContentSb.append("    ").append(apiPathAnno).append("\n");

                    // Per-method logging flags are unboxed here, so each ApiMethodDemo must carry
                    // non-null values.
                    if (methodApilog) {
                        String apiLogAnno = "@ApiLog";
                        if (methodApilogPrintResult) {
                            apiLogAnno += "(printResult = true)";
                        }
                        controllerContentSb.append("    ").append(apiLogAnno).append("\n");
                    }
                    // The same method header hook is applied to every generated method.
                    String customizeMethodHeader = getCustomizeControllerMethodHeader();
                    if (StringUtils.isNotBlank(customizeMethodHeader)) {
                        controllerContentSb.append("    ").append(customizeMethodHeader).append("\n");
                    }

                    // responseType is the controller's return type, while returnType below is what
                    // the service returns.
                    controllerContentSb.append("    ").append("public ").append(responseType).append(" ").append(methodName).append("(");

                    // The variable name and the void test use the bare returnType, before the
                    // generic suffix is added. For example, "List" with "UserVo" gives the name
                    // "userVoList" and the declared type "List<UserVo>".
                    String returnParamName = getReturnParamNameInControllerMethod(returnType, returnGenerateType);
                    boolean voidMethodType = void.class.getSimpleName().equals(returnType);
                    if (StringUtils.isNotBlank(returnGenerateType)) {
                        returnType += "<" + returnGenerateType + ">";
                    }

                    // Non-GET methods take one @RequestBody argument of the Req class, matching
                    // both the generated parameter class and the service signature.
                    if (!HttpMethod.GET.nocaseEquals(apiType)) {

                        // validate is unboxed, so it must not be null for non-GET methods.
                        if (validate) {
                            controllerContentSb.append("@Validated ");
                        }
                        // 非 GET 请求，RequestBody 类型的请求参数类
                        String requestClassName = getRequestClassName(methodName);
                        String requestClassAsParamName = requestClassName.substring(0, 1).toLowerCase() + requestClassName.substring(1);

                        controllerContentSb.append("@RequestBody ").append(requestClassName) // RequestParam class
                                .append(" ").append(requestClassAsParamName).append(") {\n")
                                .append("        ");

                        // A void service call has no result to hold, so no local variable is
                        // declared.
                        if (!voidMethodType) {
                            // service return
                            controllerContentSb.append(returnType).append(" ").append(returnParamName).append(" = ");
                        }

                        controllerContentSb.append(serviceAsParamName).append(".").append(methodName).append("(")
                                .append(requestClassAsParamName).append(");\n");
                        // With the default hooks and responseType "ResponseEntity", this gives
                        // "return ResponseEntity.ok().build();", and the branch below gives
                        // "return ResponseEntity.ok(userVoList);".
                        if (voidMethodType) {
                            controllerContentSb.append("        ")
                                    .append("return ").append(wrapControllerVoidResponse(methodName, responseType)).append(";\n");

                        } else {
                            controllerContentSb.append("        ")
                                    .append("return ").append(wrapControllerResponse(methodName, responseType, returnParamName)).append(";\n");
                        }

                    } else {
                        // GET 请求，方法无参数
                        controllerContentSb.append(") {\n").append("        ");

                        // GET methods call the service with no argument, matching the
                        // parameterless signature that generateServiceFile writes for GET.
                        if (!voidMethodType) {
                            // service return
                            controllerContentSb.append(returnType).append(" ").append(returnParamName).append(" = ");
                        }

                        controllerContentSb.append(serviceAsParamName).append(".").append(methodName).append("(")
                                .append(");\n");
                        if (voidMethodType) {
                            controllerContentSb.append("        ")
                                    .append("return ").append(wrapControllerVoidResponse(methodName, responseType)).append(";\n");

                        } else {
                            controllerContentSb.append("        ")
                                    .append("return ").append(wrapControllerResponse(methodName, responseType, returnParamName)).append(";\n");
                        }

                    }

                    // Each method block is closed and followed by a blank line.
                    controllerContentSb.append("    ").append("}\n\n");

                }

            }
            // Closes the controller class after all methods.
            controllerContentSb.append("\n}");


            String controllerFileName = controllerName + ".java";
            // The controller is written only if its file is new or empty, so rerunning never
            // overwrites edited controllers.
            createClassFile(controllerPackage, controllerFileName);
            writeContentToFile(controllerPackage, controllerFileName, controllerContentSb.toString());

        }

        // Printed once after all wrappers have been processed.
        System.out.println("生成controller相关代码完成<<");
    }

    /**
     * Class-header hook placed right after the class-level annotations; when it is not blank, a
     * newline is added after it.
     */
    protected String getCustomizeControllerClassHeader() {
        return "";
    }

    /**
     * Import hook for the controller; unlike the other import hooks, its result is appended as is,
     * so it must supply its own trailing newline.
     */
    protected String getCustomizeControllerImport() {
        return "";
    }

    /**
     * Text placed right above the request-parameter class declaration; blank results are skipped.
     */
    protected String getCustomizeRequestParamClassHeader() {
        return "";
    }

    /**
     * Import text for request-parameter files, followed by one newline when not blank.
     */
    protected String getCustomizeRequestParamImport() {
        return "";
    }

    /**
     * Annotation line put above every controller method, indented by four spaces.
     */
    protected String getCustomizeControllerMethodHeader() {
        return "";
    }

    /**
     * Builds the return expression for void service methods from the response type alone;
     * methodName is passed so overrides can vary by method.
     */
    protected String wrapControllerVoidResponse(String methodName, String responseType) {

        return responseType + ".ok().build()";
    }

    /**
     * 包装controller方法的返回值，子类可覆盖以修改响应方式。
     */
    protected String wrapControllerResponse(String methodName, String responseType, String returnParamName) {

        // For example, responseType "R" and name "userVo" give "R.ok(userVo)".
        return responseType + ".ok(" + returnParamName + ")";
    }

    /**
     * returnParamName = returnGenerateType首字母小写拼接returnType。如果returnGenerateType为空，变量名为returnType首字母小写。
     */
    protected String getReturnParamNameInControllerMethod(String returnType, String returnGenerateType) {
        if (StringUtils.isBlank(returnGenerateType)) {
            return StringUtil.lowerCaseFirstChar(returnType);
        }

        return StringUtil.lowerCaseFirstChar(returnGenerateType) + returnType;
    }

    protected String getRequestClassName(String methodName) {

        // methodName must not be empty, since substring(0, 1) would throw; for example "listUser"
        // gives "ListUserReq".
        return methodName.substring(0, 1).toUpperCase() + methodName.substring(1) + "Req";
    }

    protected String getControllerMethodApiPathAnnotation(String domainName, String methodName, String apiType, String apiPath) {
        String apiPathAnno = "";

        if (HttpMethod.GET.nocaseEquals(apiType)) {
            apiPathAnno += "@GetMapping";

        } else if (HttpMethod.POST.nocaseEquals(apiType)) {
            apiPathAnno += "@PostMapping";

        } else {
            apiPathAnno += "@RequestMapping";

        }
        apiPathAnno += "(\"" + apiPath + "\")";
        return apiPathAnno;
    }

    protected String getControllerRequestMappingAnnotation(String mainPath) {

        // For example, mainPath "/user" gives @RequestMapping("/user").
        return "@RequestMapping(\"" + mainPath + "\")";
    }

    protected String getControllerControllerAnnotation(String domainName) {

        // The controller annotation is the same for every domain unless a subclass overrides it.
        return "@RestController";
    }

    /**
     * @apiNote createClass and just generate interface method. not implement method.
     */
    protected void generateServiceFile(ApiDemoGenerateWrapper generateWrapper) {

        // The service interface and implementation hold one method per ApiMethodDemo, including
        // GET methods, which get no parameter.
        String domainName = generateWrapper.getDomainName();

        String servicePackage = generateWrapper.getServicePackage();
        // The implementation always goes into a sub-package named "impl" under the service
        // package.
        String serviceImplPackage = generateWrapper.getServicePackage() + ".impl";

        // For example, domain "User" gives interface "UserBusiness" and class "UserBusinessImpl".
        String serviceName = getServiceName(domainName);
        String serviceImplName = getServiceImplName(domainName);

        StringBuilder serviceContentStringBuilder = new StringBuilder();
        serviceContentStringBuilder.append("package ").append(servicePackage).append(";\n\n");
        String customizeServiceImport = getCustomizeServiceImport();
        if (StringUtils.isNotBlank(customizeServiceImport)) {
            serviceContentStringBuilder.append(customizeServiceImport).append("\n");
        }
        String customizeServiceClassHead = getCustomizeServiceClassHeader();
        if (StringUtils.isNotBlank(customizeServiceClassHead)) {
            serviceContentStringBuilder.append(customizeServiceClassHead).append("\n");
        }

        serviceContentStringBuilder.
                append("public interface ").append(serviceName).append(" {\n");

        StringBuilder serviceImplContentStringBuilder = new StringBuilder();
        serviceImplContentStringBuilder.append("package ").append(serviceImplPackage).append(";\n\n");
        String customizeServiceImplImport = getCustomizeServiceImplImport();
        if (StringUtils.isNotBlank(customizeServiceImplImport)) {
            serviceImplContentStringBuilder.append(customizeServiceImplImport).append("\n");
        }
        String customizeServiceImplClassHead = getCustomizeServiceImplClassHeader();
        if (StringUtils.isNotBlank(customizeServiceImplClassHead)) {
            serviceImplContentStringBuilder.append(customizeServiceImplClassHead).append("\n");
        }

        // The extends and implements hooks are appended raw, so overrides must bring their own
        // leading text, such as " extends Base" and ", Other".
        serviceImplContentStringBuilder
                .append("public class ").append(serviceImplName).append(getCustomizeServiceImplExtendsClass()).append(" implements ").append(serviceName)
                .append(getCustomizeServiceImplImplementsInterfaces()).append(" {\n");

        List<ApiMethodDemo> apiMethodDemoList = generateWrapper.getApiMethodDemoList();
        if (CollectionUtils.isNotEmpty(apiMethodDemoList)) {
            for (ApiMethodDemo apiMethodDemo : apiMethodDemoList) {
                String methodName = apiMethodDemo.getMethodName();

                String paramClassName = getRequestClassName(methodName);
                // The parameter name lowercases the first letter, for example "SaveUserReq"
                // becomes "saveUserReq", the same name the controller passes.
                String paramName = paramClassName.substring(0, 1).toLowerCase() + paramClassName.substring(1);
                String returnType = apiMethodDemo.getReturnType();
                String returnGenerateType = apiMethodDemo.getReturnGenerateType();

                String apiType = apiMethodDemo.getApiType();
                // The generic suffix is added before both signatures, so the interface and the
                // implementation declare the same type, for example "List<UserVo>".
                if (StringUtils.isNotBlank(returnGenerateType)) {
                    returnType += "<" + returnGenerateType + ">";
                }


                StringBuilder serviceMethodBuilder = new StringBuilder();
                serviceMethodBuilder.append("    ").append(returnType).append(" ").append(methodName).append("(");
                // Only non-GET methods get a parameter, which keeps the service in step with the
                // controller's call.
                if (!HttpMethod.GET.nocaseEquals(apiType)) {
                    serviceMethodBuilder.append(paramClassName).append(" ").append(paramName);
                }
                serviceMethodBuilder.append(");\n");

                StringBuilder serviceImplMethodBuilder = new StringBuilder();
                serviceImplMethodBuilder.append("    ").append("public ").append(returnType).append(" ").append(methodName).append("(");
                if (!HttpMethod.GET.nocaseEquals(apiType)) {
                    serviceImplMethodBuilder.append(paramClassName).append(" ").append(paramName);
                }
                serviceImplMethodBuilder.append(") {\n");
                // Only an exact "void" return type gets no body; any other type gets a "return
                // null;" stub.
                if (!void.class.getSimpleName().equals(returnType)) {
                    serviceImplMethodBuilder.append("        ").append("return null;\n");
                }
                serviceImplMethodBuilder.append("    }\n");

                serviceContentStringBuilder.append(serviceMethodBuilder.toString());
                serviceImplContentStringBuilder.append(serviceImplMethodBuilder.toString());
            }
        }
        // Both files are closed only after all methods have been added.
        serviceContentStringBuilder.append("\n}");
        serviceImplContentStringBuilder.append("\n}");

        // 只生成接口和方法，不具体实现。

        String serviceFileName = serviceName + ".java";
        // Both files are created before either is written, and each write is skipped on its own if
        // that file already has content.
        createClassFile(servicePackage, serviceFileName);
        String serviceImplFileName = serviceImplName + ".java";
        createClassFile(serviceImplPackage, serviceImplFileName);

        writeContentToFile(servicePackage, serviceFileName, serviceContentStringBuilder.toString());
        writeContentToFile(serviceImplPackage, serviceImplFileName, serviceImplContentStringBuilder.toString());

    }

    /**
     * Extra interfaces are appended right after the service name, so an override must start with a
     * comma, for example ", Serializable".
     */
    protected String getCustomizeServiceImplImplementsInterfaces() {

        return "";
    }

    /**
     * Appended between the class name and " implements", so an override must start with " extends
     * ".
     */
    protected String getCustomizeServiceImplExtendsClass() {
        return "";
    }

    protected String getCustomizeServiceImplClassHeader() {

        return "";
    }

    protected String getCustomizeServiceImplImport() {
        return "";
    }

    protected String getCustomizeServiceClassHeader() {

        return "";
    }

    protected String getCustomizeServiceImport() {
        return "";
    }


    /**
     * @param domainName
     * @return serviceImplementName
     */

    protected String getServiceImplName(String domainName) {

        // For example, "User" gives "UserBusinessImpl".
        return getServiceName(domainName) + "Impl";
    }


    /**
     * @param domainName
     * @return serviceName
     */

    protected String getServiceName(String domainName) {

        // For example, "User" gives "UserBusiness"; the controller field and the implementation
        // both use this name.
        return domainName + "Business";
    }

    /**
     * @param packagePath 包路径
     * @param fileName    文件名
     */
    protected void createClassFile(String packagePath, String fileName) {

        // The full file path is resolved from the project root found by getFileDiskPath, then
        // bridgePath, then the package folders.
        String filePath = getFileDiskPath(packagePath, fileName);

        // 如果文件夹不存在，则创建文件夹
        String diskDirPath = StringUtils.removeEnd(filePath, fileName);
        // Removing the file name from the end of the path leaves its directory.
        File diskDirFile = new File(diskDirPath);

        try {
            // forceMkdir also creates missing parent folders; a failure is rethrown as
            // ServiceException with the folder path.
            FileUtils.forceMkdir(diskDirFile);
        } catch (IOException e) {
            throw new ServiceException(e, "创建文件夹失败-{}", diskDirPath);
        }

        // 创建文件
        File file = new File(filePath);
        // An existing file is left as is and is not truncated.
        if (!file.exists()) {
            try {
                file.createNewFile();

            } catch (IOException e) {
                throw new ServiceException(e, "创建文件出错！-{}", filePath);

            }
        }
    }


    /**
     * 追加写入文件内容。文件已有内容时不写入，以免已有代码重复或损坏。
     */
    protected void writeContentToFile(String requestParamPackage, String paramFileName, String content) {
        // File.length() is 0 for a missing file as well as an empty one, so both cases get
        // written; FileUtils.write creates the file if needed.
        String filePath = getFileDiskPath(requestParamPackage, paramFileName);
        // Any existing content blocks the write, so the append flag below only ever adds to an
        // empty file.
        if (new File(filePath).length() > 0) {
            System.out.println("文件已有内容，不写入：" + filePath);
            return;
        }
        try {
            FileUtils.write(new File(filePath), content, StandardCharsets.UTF_8, true);
        } catch (IOException e) {
            throw new ServiceException(e, "写入文件失败！-{}", filePath);
        }
    }


    /**
     * For each wrapper, comment blocks are read once from srcClass and inserted into every class
     * in generateClassList.
     */
    public void generatePojoComment(List<PojoCommentGenerateWrapper> generateWrappers) {
        if (CollectionUtils.isEmpty(generateWrappers)) {
            return;
        }

        for (PojoCommentGenerateWrapper wrapper : generateWrappers) {
            // The wrapper is serialized up front only for the skip messages below.
            String wrapperJson = JsonUtil.toString(wrapper);
            Class srcClass = wrapper.getSrcClass();

            if (srcClass == null) {
                System.out.println("src类为空！: " + wrapperJson);
                continue;
            }
            List<Class> generateClassList = wrapper.getGenerateClassList();
            if (CollectionUtils.isEmpty(generateClassList)) {
                System.out.println("待生成类为空！: " + wrapperJson);
                continue;
            }

            // Keys are source lines with their original indentation, and values are the Javadoc
            // lines above them.
            Map<String, List<String>> fieldLineCommentLinesMap = getFieldLineCommentLines(srcClass);
            // A source class with no labelled, documented lines is skipped without a message.
            if (MapUtils.isEmpty(fieldLineCommentLinesMap)) {
                continue;
            }

            for (Class aClass : generateClassList) {

                // Every target class gets the same map, and each decides separately whether to
                // insert.
                generateCommentToTargetClass(fieldLineCommentLinesMap, aClass);
            }
        }


        System.out.println("pojo类注释复制完成。");
    }

    /**
     * 根据注释行集合，生成注释。
     *
     * @param fieldLineCommentLinesMap
     * @param targetClass
     */
    protected void generateCommentToTargetClass(Map<String, List<String>> fieldLineCommentLinesMap, Class targetClass) {

        if (MapUtils.isEmpty(fieldLineCommentLinesMap)) {
            return;
        }
        // The target file is found from the class's package and simple name under bridgePath.
        String classFileDiskPath = getClassFileDiskPath(targetClass);

        File clazzFile = FileUtils.getFile(classFileDiskPath);
        List<String> fileLines;
        try {
            fileLines = FileUtils.readLines(clazzFile, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new ServiceException(e, "读取类文件行失败！-{}", targetClass.getName());
        }

        // An empty target file is left alone.
        if (CollectionUtils.isEmpty(fileLines)) {
            return;
        }

        // 记住起始大小，若末变化 表示不用重新写
        int initSize = fileLines.size();

        // HashMap order is not fixed, but each entry searches the current lines by content, so the
        // order does not change where comments land.
        Set<Map.Entry<String, List<String>>> srcEntries = fieldLineCommentLinesMap.entrySet();
        for (Map.Entry<String, List<String>> srcEntry : srcEntries) {

            String srcFieldLine = srcEntry.getKey();

            String trimSrcFieldLine = StringUtils.trim(srcFieldLine);

            // 遍历当前项目 进行匹配。
            for (int i = 0; i < fileLines.size(); i++) {
                // Lines match on trimmed text, so a field indented differently in the target still
                // matches; only the first matching line gets the comment.
                if (StringUtils.equals(StringUtils.trim(fileLines.get(i)), trimSrcFieldLine)) {
                    // 上方已有相同注释则不再插入
                    int commentSize = srcEntry.getValue().size();
                    // The check compares raw lines, indentation included, with the block directly
                    // above. For example, a three-line block above index 10 is checked against
                    // indexes 7 to 9, and i >= commentSize keeps the start index from going
                    // negative.
                    if (i >= commentSize && fileLines.subList(i - commentSize, i).equals(srcEntry.getValue())) {
                        break;
                    }
                    // 放在当前行的上面
                    ArrayList<String> fieldCommentList = new ArrayList<>();

                    // 以当前i为起点插入注释
                    fieldCommentList.addAll(fileLines.subList(0, i));
                    fieldCommentList.addAll(srcEntry.getValue());
                    fieldCommentList.addAll(fileLines.subList(i, fileLines.size()));

                    // The rebuilt list replaces fileLines, so later entries search the text that
                    // already contains this insertion.
                    fileLines = fieldCommentList;
                    break;
                }
            }
        }

        // Insertions only ever grow the list, so an unchanged size means nothing was added and the
        // file is not rewritten.
        if (initSize == fileLines.size()) {
            return;
        }

        try {
            // The whole file is rewritten from the line list with the library's default encoding
            // and line separator.
            FileUtils.writeLines(clazzFile, fileLines);
        } catch (IOException e) {
            throw new ServiceException(e, "重新写入行出错！-{}", targetClass.getName());
        }


    }

    /**
     * 逐行读取源文件，根据定义的注释具有记号 的字段行标记，在此行前找到对应注释。
     *
     * @param srcClass
     * @return
     */
    protected Map<String, List<String>> getFieldLineCommentLines(Class srcClass) {

        // The whole source file is read; a read failure becomes a ServiceException in
        // getFileLines.
        List<String> fieldLines = getFileLines(srcClass);

        HashMap<String, List<String>> lineCommentMap = new HashMap<>();

        if (CollectionUtils.isEmpty(fieldLines)) {
            System.out.println("读取类文件行为空！:" + srcClass.getName());
            return lineCommentMap;
        }

        // For identical raw lines, put keeps only the comment found for the last one.
        for (int i = 0; i < fieldLines.size(); i++) {
            String line = fieldLines.get(i);
            String trimLine = StringUtils.trim(line);

            String commentFieldLabel = getCommentFieldLabel();
            // Any line that starts with the label after trimming counts, so with the default
            // "protected " label, protected method declarations are also picked up.
            if (StringUtils.startsWith(trimLine, commentFieldLabel)) {

                List<String> comment = getCommentAboveLine(srcClass, line, fieldLines, i);
                if (!CollectionUtils.isEmpty(comment)) {
                    lineCommentMap.put(line, comment);
                }
            }
        }

        return lineCommentMap;
    }

    /**
     * 获取注释字段标识符。默认为 protected 修饰符
     *
     * @return
     */
    protected String getCommentFieldLabel() {
        // Default label; a subclass can return another prefix, such as "private ", to choose which
        // lines carry comments.
        return "protected ";
    }

    /**
     * 获取指定行上面的注释内容
     *
     * @param srcClass
     * @param line
     * @param fileLines
     * @param index
     * @return
     */
    protected List<String> getCommentAboveLine(Class srcClass, String line, List<String> fileLines, int index) {
        ArrayList<String> commentList = new ArrayList<>();

        String preOneLine = fileLines.get(index - 1);
        if (!"*/".equals(StringUtils.trim(preOneLine))) {
            return commentList;
        }
        commentList.add(preOneLine);


        boolean validComment = true;

        // 判断规范性
        for (int i = index - 2; i >= 0; i--) {
            String cline = fileLines.get(i);

            String trim = StringUtils.trim(cline);
            if (StringUtils.startsWith(trim, "*")) {
                commentList.add(cline);

            } else if (StringUtils.startsWith(trim, "/**")) {
                commentList.add(cline);
                break;

            } else {
                // Any other line marks the block invalid, but the scan keeps going upward until
                // one of the stop conditions.
                validComment = false;
            }
        }

        if (!validComment) {
            if (showProcess()) {
                System.out.println("不规范的注释：" + line + "类： " + srcClass);
            }
            // An invalid block gives an empty list, so the caller adds no map entry.
            return new ArrayList<>();
        }

        // Lines were collected from the bottom up; the result is compared with and inserted into
        // target files in top-down file order.
        return CollcUtil.reverse(commentList);
    }

    protected List<String> getFileLines(Class srcClass) {

        String classFileDiskPath = getClassFileDiskPath(srcClass);

        File clazzFile = FileUtils.getFile(classFileDiskPath);
        try {
            return FileUtils.readLines(clazzFile, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new ServiceException(e, "读取类文件行失败！-{}", srcClass.getName());
        }
    }

    /**
     * 增加指定类的静态通用of方法
     *
     * @param classes 需要生成的类。如果包含内部类 应该分别加入。
     */
    public void generateStaticBuildMethod(List<Class> classes) {

        if (CollectionUtils.isEmpty(classes)) {
            return;
        }

        // The builder starts with "\n" so each generated method is preceded by a blank line;
        // delete(1, ...) below keeps that first character for the next class.
        StringBuilder buildMethodStringBuilder = new StringBuilder("\n");
        for (Class clazz : classes) {

            // For class User this writes "public static User of() { return new User(); }" with
            // four-space indentation, using getBuildMethodName.
            buildMethodStringBuilder.append("    public static ")
                    .append(clazz.getSimpleName()).append(" ")
                    .append(getBuildMethodName()).append("() {\n")
                    .append("        return new ").append(clazz.getSimpleName()).append("();\n")
                    .append("    }\n");

            // A class whose last lines do not match the end list is reported by matchEndLine and
            // skipped, and the loop moves on.
            appendToClassFile(buildMethodStringBuilder, clazz);
            buildMethodStringBuilder.delete(1, buildMethodStringBuilder.length());

        }

        System.out.println("静态构造方法添加完成。");
    }

    /**
     * 获取静态构造方法名称。
     * 例如 XXClass XXClass = XXClass.of();
     *
     * @return 返回静态方法名称，默认为of。
     */
    protected String getBuildMethodName() {

        // Override to change the factory name used in the generated signature.
        return "of";
    }

    /**
     * 将生成的方法内容追加到源文件末尾的结束符之前。
     *
     * @param chainMethodStringBuilder
     * @param clazz
     * @return
     */
    protected boolean appendToClassFile(StringBuilder chainMethodStringBuilder, Class clazz) {

        // Reads the target file, checks that its last lines equal the end list, and replaces those
        // lines with the generated text followed by the end list again.
        String classFileDiskPath = getClassFileDiskPath(clazz);

        File clazzFile = FileUtils.getFile(classFileDiskPath);
        List<String> fileLines;
        try {
            fileLines = FileUtils.readLines(clazzFile, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new ServiceException(e, "读取类文件行失败！-{}", clazz.getName());
        }

        if (CollectionUtils.isEmpty(fileLines)) {
            System.out.println("读取类文件行为空！:" + clazz.getName());
            return false;
        }
        // The end list is taken from the hook, so the caller and matchEndLine check against the
        // same lines.
        List<String> fileEndCharacterList = getFileEndCharacterList();
        if (CollectionUtils.isEmpty(fileEndCharacterList)) {
            System.out.println("类结束符为空！:" + clazz.getName());
            return false;
        }

        int endCharacterSize = fileEndCharacterList.size();
        int fileLinesSize = fileLines.size();

        boolean match = matchEndLine(fileLines, fileEndCharacterList, fileLinesSize, clazz);
        if (!match) {
            return false;
        }

        // Adding to the subList view inserts into the backing list, and only the view is written.
        // The old end lines are dropped and a fresh copy of the end list is added after the
        // generated text.
        List<String> subLines = fileLines.subList(0, fileLinesSize - endCharacterSize);
        // The generated text is added as one element with embedded newlines; writeLines writes it
        // followed by one line separator.
        subLines.add(chainMethodStringBuilder.toString());
        subLines.addAll(fileEndCharacterList);

        try {
            FileUtils.writeLines(clazzFile, subLines);
        } catch (IOException e) {
            throw new ServiceException(e, "重新写入行出错！-{}", clazz.getName());
        }

        return true;
    }

    /**
     * 增加指定类的字段链式方法
     *
     * @param classes 需要生成的类，如果类没有字段属性，则跳过和不生成。
     *                如果包含内部类 应该分别加入。
     */
    public void generateChainMethod(List<Class> classes) {

        if (CollectionUtils.isEmpty(classes)) {
            return;
        }

        StringBuilder chainMethodStringBuilder = new StringBuilder("\n");
        for (Class clazz : classes) {

            // getDeclaredFields returns only this class's own fields, not inherited ones, so a
            // parent's fields get no with methods here.
            Field[] declaredFields = clazz.getDeclaredFields();
            if (ArrayUtils.isEmpty(declaredFields)) {
                continue;
            }

            for (Field declaredField : declaredFields) {
                // 静态字段（如serialVersionUID）没有set方法，不生成
                if (Modifier.isStatic(declaredField.getModifiers())) {
                    continue;
                }

                String fieldName = declaredField.getName();
                // For field "userName" of type String this gives withUserName(String userName),
                // which calls setUserName and returns this. The target class must already have
                // that setter.
                String firstCharUppercase = fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
                // getSimpleName drops generic arguments and the package, so a List<String> field
                // gets a parameter of type List.
                String typeName = declaredField.getType().getSimpleName();
                chainMethodStringBuilder.append("    public ").append(clazz.getSimpleName()).append(" ").append("with").append(firstCharUppercase)
                        .append("(").append(typeName).append(" ").append(fieldName).append(") {\n")
                        .append("        ")
                        .append("set").append(firstCharUppercase).append("(").append(fieldName).append(");\n")
                        .append("        return this;\n").append("    }\n\n");
            }

            // Only the initial "\n" (length 1) remains when every field was static, so a class
            // with nothing to add is skipped.
            if (chainMethodStringBuilder.length() < 5) {
                continue;
            }

            appendToClassFile(chainMethodStringBuilder, clazz);
            // Resets the builder to "\n" so methods from one class are not written into the next.
            chainMethodStringBuilder.delete(1, chainMethodStringBuilder.length());

        }

        // Printed once after all classes, including any that were skipped.
        System.out.println("链式with方法添加完成。");
    }

    /**
     * 判断结束符是否匹配，
     *
     * @param fileLines
     * @param fileEndCharacterList
     * @param fileLinesSize
     * @param clazz
     * @return
     */
    protected boolean matchEndLine(List<String> fileLines, List<String> fileEndCharacterList, int fileLinesSize, Class clazz) {
        // The end list is compared from its last item backwards against the file's last lines,
        // exactly and without trimming. For example, ["    }", "}"] needs the last line to be "}"
        // and the one before it "    }", so a trailing blank line fails the match.
        int endCharacterSize = fileEndCharacterList.size();
        for (int i = 0; i < endCharacterSize; i++) {
            // The file must have at least as many lines as the end list, or the index goes below
            // zero.
            boolean equals = fileEndCharacterList.get(endCharacterSize - 1 - i).equals(fileLines.get(fileLinesSize - 1 - i));
            if (!equals) {
                System.out.println("类: " + clazz.getName() + "，结束符不匹配！：" + JsonUtil.toString(fileEndCharacterList));
                return false;
            }
        }
        return true;
    }

    /**
     * 获取结束符。顺序与文件中的行顺序一致，最后一项对应文件最后一行。
     *
     * @return
     */
    protected List<String> getFileEndCharacterList() {
        // By default the file's last line must be exactly "}".
        return CollcUtil.ofList("}");
    }

    protected String getClassFileDiskPath(Class clazz) {

        // For example, com.x.User with default settings resolves to
        // <project>/src/main/java/com/x/User.java.
        String packagePath = clazz.getPackage().getName();
        return getFileDiskPath(packagePath, clazz.getSimpleName() + ".java");
    }


    /**
     * 获取文件路径。
     *
     * @param packagePath
     * @param fileName
     * @return
     */
    protected String getFileDiskPath(String packagePath, String fileName) {

        String projectDiskPath;
        try {
            // getResource("") gives the folder of rootClass's package on the class path, for
            // example file:/C:/proj/target/classes/com/x/, whose URI path is
            // "/C:/proj/target/classes/com/x/".
            projectDiskPath = rootClass.getResource("").toURI().getPath();
        } catch (URISyntaxException e) {
            throw new ServiceException(e, "获取项目路径失败！-{}", rootClass.getName());
        }

        // not use the target
        projectDiskPath = projectDiskPath.replaceFirst("^/(?=[A-Za-z]:)", "");
        // Everything before the last "/target/" is taken as the project root, for example
        // "C:/proj". If there is no such segment, the index is -1, and StringUtils.substring then
        // cuts off only the last character.
        int lastIndexOfTarget = projectDiskPath.lastIndexOf("/target/");
        projectDiskPath = StringUtils.substring(projectDiskPath, 0, lastIndexOfTarget);

        if (showProcess()) {
            System.out.println("file projectDiskPath: " + projectDiskPath);
        }

        // Package dots become folder separators, for example "com.x" becomes "com/x".
        packagePath = packagePath.replace(".", "/");
        if (showProcess()) {
            System.out.println("file packagePath: " + packagePath);
        }

        // The parts are joined with "/", for example "C:/proj" + "/src/main/java/" + "com/x" +
        // "/User.java".
        String fileDiskPath = projectDiskPath + "/" + getBridgePath() + "/" + packagePath;
        fileDiskPath = fileDiskPath + "/" + fileName;
        if (showProcess()) {
            System.out.println("file fileDiskPath: " + fileDiskPath);
        }

        return fileDiskPath;
    }

    /**
     * Unboxes the field; every tracing print in this class is gated by this method.
     */
    protected boolean showProcess() {
        return showProcess;
    }

    /**
     * Tracing can be turned on but not off; the call returns this for chaining.
     */
    public JavaScriptGenerate ofShowProcess() {
        showProcess = true;
        return this;
    }

    /**
     * 获取生成文件的相对路径 桥
     *
     * @return
     */
    protected String getBridgePath() {
        // Overridable so a subclass can compute the source folder instead of using the field.
        return bridgePath;
    }

    /**
     * 生成*.java文件在项目的相对位置，项目路径为target目录之前的部分。
     * 默认src/main/java
     *
     * @param bridgePath
     * @return
     */
    public JavaScriptGenerate ofBridgePath(String bridgePath) {
        // The value is used as given between the project root and the package folders, so it
        // should have no leading or trailing slash.
        this.bridgePath = bridgePath;
        return this;
    }

    /**
     * Points generated and edited files at the test source folder.
     */
    public JavaScriptGenerate ofTestBridgePath() {
        this.bridgePath = "src/test/java";
        return this;
    }


    /**
     * 设置用于定位project路径的类，写入本地文件时根据该类的位置定位项目目录。
     *
     * @param rootClass
     * @return
     */
    public JavaScriptGenerate ofRootClass(Class rootClass) {
        // Replaces the anchor class for all later path lookups; files already written are not
        // affected.
        this.rootClass = rootClass;
        return this;
    }


}
