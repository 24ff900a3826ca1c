/*
 * Covers the Spring helpers. Log lines carry the task and request numbers held in
 * CustomizeContext, and blank or null numbers are rejected. RequestUtil reads the headers and
 * locale of the current request and fails when there is none.
 */
package com.obbelia.spring;

import com.obbelia.exception.ServiceException;
import com.obbelia.util.LogUtil;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

@ExtendWith(OutputCaptureExtension.class)
class SpringSupportTest {

    @RestController
    static class RequestController {
        @GetMapping("/current")
        String current() {
            // A blank header name yields null, which the response shows literally.
            return RequestUtil.getHeader("X-Client") + "|" + RequestUtil.getLocale() + "|" + RequestUtil.getHeader(" ");
        }
    }

    @Test
    void logPrefixCarriesRequestAndTaskNumber(CapturedOutput output) {
        // SpringContextUtil.getBean works only once this context, which includes SpringContextUtil
        // itself, has been created.
        new AnnotationConfigApplicationContext(CustomizeContext.class, SpringContextUtil.class);
        CustomizeContext customizeContext = SpringContextUtil.getBean(CustomizeContext.class);
        customizeContext.setRequestSeq("R1");
        customizeContext.setTaskSeq("T1");
        try {
            LogUtil.info("处理完成-{}", 7);
        } finally {
            customizeContext.removeRequestSeq();
            customizeContext.removeTaskSeq();
        }
        // The prefix puts the task number before the request number, followed by the formatted
        // message.
        assertThat(output.getOut()).contains("任务号-【T1】，请求号-【R1】，处理完成-7");
        assertThatThrownBy(() -> customizeContext.setRequestSeq(" ")).isInstanceOf(ServiceException.class)
                .hasMessage("请求序号不能为空！");
        assertThatThrownBy(() -> customizeContext.setTaskSeq(null)).isInstanceOf(ServiceException.class);
    }

    @Test
    void currentRequest() throws Exception {
        MockMvc mockMvc = MockMvcBuilders.standaloneSetup(new RequestController()).build();
        // The Accept-Language value ja-JP comes back as the locale ja_JP.
        mockMvc.perform(get("/current").header("X-Client", "app").header("Accept-Language", "ja-JP"))
                .andExpect(content().string("app|ja_JP|null"));
        // Outside MockMvc no request is bound to the test thread, so getRequest throws.
        assertThatThrownBy(RequestUtil::getRequest).isInstanceOf(ServiceException.class)
                .hasMessage("当前线程未绑定request上下文");
    }
}
