/*
 * Keeps a process-wide registry of named strategy groups, each mapping arbitrary keys to strategy
 * objects. Callers get the singleton, create a group by name, then register and look up strategies
 * inside it. Groups live in a static ConcurrentHashMap, and strategies live in a per-group
 * HashMap.
 */
package com.obbelia.component;

import com.obbelia.util.AssertUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 策略容器，统一管理策略组
 */
public class StrategyContext {
    private static final Logger log = LoggerFactory.getLogger(StrategyContext.class);

    private static final StrategyContext instance = new StrategyContext();
    /**
     * Static, so every caller shares it; this class offers no way to remove a group once it is
     * added.
     */
    private static final Map<String, StrategyGroup> STRATEGY_MAP = new ConcurrentHashMap<>();

    private StrategyContext() {}

    public static StrategyContext getInstance() {
        return instance;
    }

    /**
     * 新增策略组
     * @param groupName
     * @return
     */
    public synchronized Boolean addStrategyGroup(String groupName) {
        AssertUtil.notEmpty(groupName, "策略组名称不能为空！");
        // Synchronized on the singleton, so this check and the put act as one step: adding the
        // same name twice returns true and then false.
        if (STRATEGY_MAP.containsKey(groupName)) {
            return false;
        }
        STRATEGY_MAP.put(groupName, new StrategyGroup(groupName));
        return true;
    }

    /**
     * 获取策略组
     * @param groupName
     * @return
     */
    public StrategyGroup getStrategyGroup(String groupName) {
        AssertUtil.notEmpty(groupName, "策略组名称不能为空！");
        return STRATEGY_MAP.get(groupName);
    }

    /**
     * 策略组
     */
    public static class StrategyGroup {
        private String name;
        /**
         * Plain HashMap; addStrategy locks on the group, while getStrategy reads without locking.
         */
        private Map<Object,Object> strategyMap = new HashMap<>();

        public StrategyGroup(String name) {
            this.name = name;
        }


        public synchronized StrategyGroup addStrategy(Object strategyName, Object strategy) {
            AssertUtil.isTrue(strategyName != null && strategy != null, "参数错误！");
            // A duplicate name is rejected rather than overwritten, and the method returns this so
            // registrations can be chained.
            AssertUtil.isFalse(strategyMap.containsKey(strategyName), "已存在相同名称策略，策略名称-{}，策略组名称-{}",
                    strategyName, name);
            strategyMap.put(strategyName, strategy);
            return this;
        }

        public Object getStrategy(Object strategyName) {
            AssertUtil.notEmpty(strategyName, "策略名称不能为空！");
            return strategyMap.get(strategyName);
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * Returns the live map, so changes made through it skip the null and duplicate checks in
         * addStrategy.
         */
        public Map<Object,Object> getStrategyMap() {
            return strategyMap;
        }

        public void setStrategyMap(Map<Object,Object> strategyMap) {
            this.strategyMap = strategyMap;
        }
    }

}
