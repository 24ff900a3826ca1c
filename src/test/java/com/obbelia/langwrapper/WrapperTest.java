/*
 * Checks the list and map wrappers. apply maps each element into a new wrapped list, and an empty
 * list maps to an empty one. consume visits elements, or key-value pairs, in iteration order.
 */
package com.obbelia.langwrapper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;

class WrapperTest {

    @Test
    void listApplyAndConsume() {
        WList<String> list = WList.of("a", "bb");
        assertThat(list.apply((String s) -> s.length()).get()).containsExactly(1, 2);
        assertThat(new WList<String>().apply((String s) -> s.length()).isEmpty()).isTrue();

        List<String> seen = new ArrayList<>();
        list.consume((String s) -> seen.add(s));
        assertThat(seen).containsExactly("a", "bb");
    }

    @Test
    void mapConsume() {
        // LinkedHashMap keeps insertion order, so the consumed pairs come out as a1 then b2.
        Map<String, Integer> map = new LinkedHashMap<>();
        map.put("a", 1);
        map.put("b", 2);
        List<String> seen = new ArrayList<>();
        WMap.of(map).consume((k, v) -> seen.add(k + v));
        assertThat(seen).containsExactly("a1", "b2");
    }
}
