/*
 * Small collection helpers: a mutable list built from varargs, a null-tolerant emptiness check,
 * mapping or consuming every element through the project's function types, and in-place reversal.
 */
package com.obbelia.util;

import com.obbelia.function.FConsumer;
import com.obbelia.function.FFunction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 集合工具类
 */
public class CollcUtil {

    public static <T> ArrayList<T> ofList(T... ts) {
        // Copying into an ArrayList makes the result resizable, unlike the fixed-size view
        // returned by Arrays.asList.
        return new ArrayList<>(Arrays.asList(ts));
    }

    public static boolean isEmpty(Collection collection) {
        // Also true for null.
        return CollectionUtils.isEmpty(collection);
    }

    /**
     * 集合元素逐个转换后放入目标集合
     */
    public static <C extends Collection> C apply(Collection collection, FFunction function, C target) {
        for (Object o : collection) {
            target.add(function.apply(o));
        }
        return target;
    }

    public static void consume(Collection collection, FConsumer fConsumer) {
        for (Object o : collection) {
            fConsumer.consume(o);
        }
    }

    public static <T> List<T> reverse(List<T> list) {
        // Reverses the caller's list itself and returns that same instance, not a copy.
        Collections.reverse(list);
        return list;
    }
}
