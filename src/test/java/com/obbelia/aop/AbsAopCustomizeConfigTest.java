/*
 * Checks how AbsAopCustomizeConfig reads @ApiLog from a join point. An around aspect appends
 * apiLogSupport and printResult to each proxied method's return value, so one string shows the
 * method result and both flags. The methods carry the annotation plainly, with printResult, or not
 * at all, and one class carries it for all of its methods.
 */
package com.obbelia.aop;

import com.obbelia.annotation.ApiLog;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.junit.jupiter.api.Test;
import org.springframework.aop.aspectj.annotation.AspectJProxyFactory;

import static org.assertj.core.api.Assertions.assertThat;

class AbsAopCustomizeConfigTest {

    public static class MethodApi {
        @ApiLog
        public String plain() {
            return "plain";
        }

        @ApiLog(printResult = true)
        public String printed() {
            return "printed";
        }

        public String none() {
            return "none";
        }
    }

    @ApiLog(printResult = true)
    public static class ClassApi {
        public String any() {
            return "any";
        }
    }

    @Aspect
    public static class RecordingAspect {
        /**
         * printResultByEnv is fixed to false, so in these cases the third part of each result
         * follows the annotation.
         */
        private final AbsAopCustomizeConfig config = new AbsAopCustomizeConfig() {
            @Override
            protected boolean printResultByEnv() {
                return false;
            }
        };

        /**
         * Matches every public no-argument String method in the nested classes, so all four calls
         * below pass through around.
         */
        @Around("execution(public String com.obbelia.aop.AbsAopCustomizeConfigTest.*.*())")
        public Object around(ProceedingJoinPoint pjp) throws Throwable {
            return pjp.proceed() + ":" + config.apiLogSupport(pjp) + ":" + config.printResult(pjp);
        }
    }

    private <T> T proxy(T target) {
        AspectJProxyFactory factory = new AspectJProxyFactory(target);
        factory.addAspect(new RecordingAspect());
        return factory.getProxy();
    }

    @Test
    void apiLogOnMethodAndClass() {
        MethodApi methodApi = proxy(new MethodApi());
        assertThat(methodApi.plain()).isEqualTo("plain:true:false");
        assertThat(methodApi.printed()).isEqualTo("printed:true:true");
        assertThat(methodApi.none()).isEqualTo("none:false:false");
        assertThat(proxy(new ClassApi()).any()).isEqualTo("any:true:true");
    }
}
