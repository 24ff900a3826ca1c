/*
 * Gives subclasses access by name to the strategy groups held in the shared StrategyContext
 * singleton. addStrategyGroup requires a new name, addStrategyGroupNx also accepts an existing
 * one, and both return the group looked up again from the context.
 */
package com.obbelia.component;

import com.obbelia.util.AssertUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseImpl {
    private static final Logger log = LoggerFactory.getLogger(BaseImpl.class);

    /**
     * 新增策略组，存在不行
     * @param groupName
     * @return
     */
    protected synchronized StrategyContext.StrategyGroup addStrategyGroup(String groupName) {
        AssertUtil.notEmpty(groupName, "策略组名称不能为空！");
        AssertUtil.isTrue(getStrategyGroup(groupName) == null, "策略组已存在，名称-{}", groupName);
        // The context's add returns false for a name that is already present, and the check below
        // reports that as a failure.
        boolean ret = StrategyContext.getInstance().addStrategyGroup(groupName);
        AssertUtil.isTrue(ret, "添加策略组失败，名称-{}", groupName);
        return getStrategyGroup(groupName);
    }

    /**
     * 新增策略组，没有就添加，有则返回
     * @param groupName
     * @return
     */
    protected synchronized StrategyContext.StrategyGroup addStrategyGroupNx(String groupName) {
        AssertUtil.notEmpty(groupName, "策略组名称不能为空！");
        // The false result for an existing name is ignored, so either the new group or the
        // existing one is returned.
        StrategyContext.getInstance().addStrategyGroup(groupName);
        return getStrategyGroup(groupName);
    }

    /**
     * 根据策略组名称，获取策略组
     * @param groupName
     * @return
     */
    protected StrategyContext.StrategyGroup getStrategyGroup(String groupName) {
        return StrategyContext.getInstance().getStrategyGroup(groupName);
    }

}
