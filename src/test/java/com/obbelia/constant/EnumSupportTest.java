/*
 * Tests EnumSupport's lookup of enum constants through their private key and value fields. It
 * covers a fallback constant, an enum with only a value field, wrong field types, and a first
 * initialization racing a lookup on another thread. It also pins the output of EnumSupport.main
 * and the behaviour of HttpMethod's two string comparisons.
 */
package com.obbelia.constant;

import com.obbelia.exception.ServiceException;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

@ExtendWith(OutputCaptureExtension.class)
class EnumSupportTest {

    enum Color {
        /**
         * UNKNOWN has a null key and value. Lookups by a non-null key or value that match nothing
         * return it, while getByKey(null) returns null.
         */
        RED("r", 1), BLUE("b", 2), UNKNOWN(null, null);

        private final String key;
        private final Integer value;

        Color(String key, Integer value) {
            this.key = key;
            this.value = value;
        }
    }

    /**
     * Has only a value field, to show getByValue works without a key field.
     */
    enum NoKey {
        ONE(1);

        private final Integer value;

        NoKey(Integer value) {
            this.value = value;
        }
    }

    /**
     * Many constants whose key is their own name; the race test looks up Z, the last one declared.
     */
    enum Letter {
        A, B, C, D, E, F, G, H, I, J, K, L, M, N, O, P, Q, R, S, T, U, V, W, X, Y, Z;

        private final String key = name();
    }

    @Test
    void lookupsByKeyAndValue() {
        EnumSupport esp = EnumSupport.esp(Color.class);
        assertThat(esp.getByKey("b")).isEqualTo(Color.BLUE);
        assertThat(esp.getByValue(1)).isEqualTo(Color.RED);
        assertThat(esp.getIntegerValueByKey("b")).isEqualTo(2);
        assertThat(esp.getKeyByValue(2)).isEqualTo("b");
        assertThat(esp.getByKey("none")).isEqualTo(Color.UNKNOWN);
        assertThat(esp.getByValue(9)).isEqualTo(Color.UNKNOWN);
        assertThat(esp.getByKey(null)).isNull();
        assertThat(EnumSupport.esp(NoKey.class).getByValue(1)).isEqualTo(NoKey.ONE);
    }

    @Test
    void lookupWhileAnotherThreadInitializes() throws Exception {
        ExecutorService pool = Executors.newSingleThreadExecutor();
        for (int i = 0; i < 50; i++) {
            // 每轮都当作首次初始化：另一线程在初始化开始后立即查找最后一个key
            EnumSupport.classSupportMap.remove(Letter.class);
            CountDownLatch ready = new CountDownLatch(1);
            Future<Enum> other = pool.submit(() -> {
                ready.countDown();
                // Spins until the main thread's esp call has put the class into classSupportMap,
                // then looks up Z at once. Getting Letter.Z in every round shows that a support
                // already visible in the map answers for the last key.
                while (!EnumSupport.classSupportMap.containsKey(Letter.class)) {
                    Thread.onSpinWait();
                }
                return EnumSupport.esp(Letter.class).getByKey("Z");
            });
            // Waiting on ready ensures the spinning thread is running before initialization
            // starts, in each of the 50 rounds.
            ready.await();
            EnumSupport.esp(Letter.class);
            assertThat(other.get(5, TimeUnit.SECONDS)).isEqualTo(Letter.Z);
        }
        pool.shutdown();
    }

    @Test
    void errors() {
        EnumSupport esp = EnumSupport.esp(Color.class);
        // A null key fails. getValueByKey on Color also fails because its value field holds an
        // Integer, not a String, and the message ends with the key.
        assertThatThrownBy(() -> esp.getValueByKey(null)).isInstanceOf(ServiceException.class).hasMessage("key不能为空！");
        assertThatThrownBy(() -> esp.getValueByKey("r")).isInstanceOf(ServiceException.class)
                .hasMessageContaining("枚举value字段不为String！").hasMessageEndingWith("-r");
        // getIntegerKeyByValue fails the same way, since Color's key field is a String.
        assertThatThrownBy(() -> esp.getIntegerKeyByValue(1)).isInstanceOf(ServiceException.class);
    }

    @Test
    void mainPrintsTrueThenFalse(CapturedOutput output) {
        EnumSupport.main(new String[0]);
        assertThat(output.getOut()).isEqualToNormalizingNewlines("true\nfalse\n");
    }

    @Test
    void httpMethodMatching() {
        assertThat(HttpMethod.GET.nocaseEquals("GET")).isTrue();
        assertThat(HttpMethod.GET.nocaseEquals("get")).isTrue();
        // Only the exact upper-case name or its all-lower-case form match; mixed case such as Get
        // does not, and neither does blank or null input.
        assertThat(HttpMethod.GET.nocaseEquals("Get")).isFalse();
        assertThat(HttpMethod.POST.lowercaseEquals("post")).isTrue();
        assertThat(HttpMethod.POST.lowercaseEquals("POST")).isFalse();
        assertThat(HttpMethod.POST.nocaseEquals(" ")).isFalse();
        assertThat(HttpMethod.POST.lowercaseEquals(null)).isFalse();
    }
}
