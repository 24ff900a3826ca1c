/*
 * Exercises the strategy registry inherited from BaseImpl. Creating a group rejects a duplicate or
 * empty name, and addStrategyGroupNx returns the existing group instance. A group rejects a second
 * strategy under the same name and rejects lookups by null.
 */
package com.obbelia.component;

import com.obbelia.exception.ServiceException;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

class StrategyContextTest extends BaseImpl {

    @Test
    void strategyGroups() {
        StrategyContext.StrategyGroup group = addStrategyGroup("pay");
        assertThat(group.getName()).isEqualTo("pay");
        assertThatThrownBy(() -> addStrategyGroup("pay")).isInstanceOf(ServiceException.class)
                .hasMessage("策略组已存在，名称-pay");
        // The Nx variant does not fail on an existing name; it hands back the group created above.
        assertThat(addStrategyGroupNx("pay")).isSameAs(group);

        group.addStrategy("alipay", "A");
        assertThat(getStrategyGroup("pay").getStrategy("alipay")).isEqualTo("A");
        assertThatThrownBy(() -> group.addStrategy("alipay", "B")).isInstanceOf(ServiceException.class)
                .hasMessage("已存在相同名称策略，策略名称-alipay，策略组名称-pay");
        assertThatThrownBy(() -> group.getStrategy(null)).isInstanceOf(ServiceException.class);
        assertThatThrownBy(() -> addStrategyGroup("")).isInstanceOf(ServiceException.class);
    }
}
