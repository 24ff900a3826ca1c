/*
 * Runs the code generator against copies of GenerateSample and GenerateTarget in a scratch
 * directory and asserts on the files it writes. API demo generation produces request, service,
 * service implementation and controller sources from builder-style descriptions. The other three
 * generators rewrite existing sources in place: they copy field comments, append a static of()
 * factory, or add a with-method per setter.
 */
package com.obbelia.scriptGenerate;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;

class JavaScriptGenerateTest {

    /**
     * Root that generated files are written under and existing sources are read from; PACKAGE_DIR
     * mirrors this test's package inside it.
     */
    private static final String BRIDGE_PATH = "target/generate-test";
    private static final File PACKAGE_DIR = new File(BRIDGE_PATH + "/com/obbelia/scriptGenerate");

    private final JavaScriptGenerate generate = JavaScriptGenerate.of(JavaScriptGenerateTest.class).ofBridgePath(BRIDGE_PATH);

    @BeforeEach
    void layTestSources() throws IOException {
        // Deleting and recopying before each test matters because the generators edit the copied
        // sources in place; otherwise one test's output would feed the next.
        FileUtils.deleteDirectory(new File(BRIDGE_PATH));
        for (String name : List.of("GenerateSample.java", "GenerateTarget.java")) {
            FileUtils.copyFile(new File("src/test/java/com/obbelia/scriptGenerate/" + name), new File(PACKAGE_DIR, name));
        }
    }

    private String read(String path) throws IOException {
        return FileUtils.readFileToString(new File(BRIDGE_PATH, path), StandardCharsets.UTF_8);
    }

    @Test
    void generateApiDemoClass() throws IOException {
        // list is a GET returning a List of Order; save is a lower-case post with validation and a
        // void return; update is a PUT with a void return.
        List<ApiDemoGenerateWrapper> wrappers = List.of(ApiDemoGenerateWrapper.of().withDomainName("Order").withMainPath("/order")
                .withApilog(true).withApilogPrintResult(true)
                .withRequestParamPackage("demo.req").withControllerPackage("demo.web").withServicePackage("demo.service")
                .withApiMethodDemoList(List.of(
                        ApiMethodDemo.of().withApiPath("/list").withApiType("GET").withMethodName("listOrder")
                                .withReturnType("List").withReturnGenerateType("Order").withResponseType("ResponseEntity"),
                        ApiMethodDemo.of().withApiPath("/save").withApiType("post").withMethodName("saveOrder")
                                .withReturnType("void").withResponseType("ResponseEntity").withValidate(true),
                        ApiMethodDemo.of().withApiPath("/update").withApiType("PUT").withMethodName("updateOrder")
                                .withReturnType("void").withResponseType("ResponseEntity"))));
        generate.generateApiDemoClass(wrappers);
        String controller = read("demo/web/OrderController.java");
        // A second run gives an identical controller, so existing output is overwritten rather
        // than appended to.
        generate.generateApiDemoClass(wrappers);
        assertThat(read("demo/web/OrderController.java")).isEqualTo(controller);

        // Only save and update get request classes; list takes no request object.
        assertThat(new File(BRIDGE_PATH, "demo/req").list()).containsExactlyInAnyOrder("SaveOrderReq.java", "UpdateOrderReq.java");
        assertThat(read("demo/req/SaveOrderReq.java")).contains("public class SaveOrderReq {");
        assertThat(read("demo/service/OrderBusiness.java")).contains("public interface OrderBusiness {",
                "    List<Order> listOrder();", "    void saveOrder(SaveOrderReq saveOrderReq);");
        // The implementation goes into a sub-package named impl under the service package.
        assertThat(read("demo/service/impl/OrderBusinessImpl.java"))
                .contains("package demo.service.impl;", "public class OrderBusinessImpl implements OrderBusiness {");
        // Expected output: @ApiLog(printResult = true) on the controller class. The list result is
        // held in orderList and returned with ok, the void save answers with ok().build() and
        // takes a validated body, and PUT is rendered as a plain @RequestMapping.
        assertThat(read("demo/web/OrderController.java")).contains("@RestController\n@RequestMapping(\"/order\")\n"
                        + "@ApiLog(printResult = true)\npublic class OrderController {",
                "    @GetMapping(\"/list\")", "        List<Order> orderList = orderBusiness.listOrder();",
                "        return ResponseEntity.ok(orderList);", "    @PostMapping(\"/save\")",
                "(@Validated @RequestBody SaveOrderReq saveOrderReq) {\n        orderBusiness.saveOrder(saveOrderReq);\n"
                        + "        return ResponseEntity.ok().build();",
                "    @RequestMapping(\"/update\")\n    public ResponseEntity updateOrder(@RequestBody UpdateOrderReq updateOrderReq) {\n"
                        + "        orderBusiness.updateOrder(updateOrderReq);");
    }

    @Test
    void generatePojoComment() throws IOException {
        generate.generatePojoComment(List.of(PojoCommentGenerateWrapper.of().withSrcClass(GenerateSample.class)
                .withGenerateClassList(List.of(GenerateTarget.class))));
        // name gains the Javadoc it has in GenerateSample, while age, which has no comment there,
        // stays bare.
        assertThat(read("com/obbelia/scriptGenerate/GenerateTarget.java"))
                .contains("= 1L;\n\n    /**\n     * 名称\n     */\n    protected String name;\n\n    protected Integer age;");
    }

    @Test
    void generateStaticBuildMethod() throws IOException {
        generate.generateStaticBuildMethod(List.of(GenerateTarget.class));
        assertThat(read("com/obbelia/scriptGenerate/GenerateTarget.java")).endsWith(
                "    }\n\n    public static GenerateTarget of() {\n        return new GenerateTarget();\n    }\n\n}\n");

        // Text after the closing brace means the file no longer ends with it, and the generator
        // then leaves the file exactly as it was.
        File sample = new File(PACKAGE_DIR, "GenerateSample.java");
        FileUtils.write(sample, "// end\n", StandardCharsets.UTF_8, true);
        String before = FileUtils.readFileToString(sample, StandardCharsets.UTF_8);
        generate.generateStaticBuildMethod(List.of(GenerateSample.class));
        assertThat(FileUtils.readFileToString(sample, StandardCharsets.UTF_8)).isEqualTo(before);
    }

    @Test
    void generateChainMethod() throws IOException {
        generate.generateChainMethod(List.of(GenerateTarget.class));
        // Each setter gets a with-method that calls the setter and returns this; serialVersionUID,
        // which has no setter, gets none.
        assertThat(read("com/obbelia/scriptGenerate/GenerateTarget.java")).contains(
                "    public GenerateTarget withName(String name) {\n        setName(name);\n        return this;\n    }",
                "    public GenerateTarget withAge(Integer age) {\n        setAge(age);\n        return this;\n    }")
                .doesNotContain("withSerialVersionUID");
    }
}
