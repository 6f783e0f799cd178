package org.galvalix.support.api.subscription;

import java.util.List;

/**
 * 订阅管理器。
 *
 * 提供查看、更改订阅的接口。<br>
 * <strong>注意，只能在UI线程中调用。异步的获取数据时候，可以在后台进行</strong>
 *
 */
public interface SubscriptionManager {
    /**
     * 获取所有订阅。
     *
     * 返回所有的订阅项目。
     *
     * @return 订阅列表。
     */
    List<Subscription> getAllSubscriptions();

    /**
     * 申请或者获取一个新的订阅。
     *
     * 如果该订阅已经存在，将会返回已存在项目，否则，新建一个并返回。
     *
     * @param request 传递的SubscriptionRequest对象，具体参数参见 {@link org.galvalix.support.api.subscription.SubscriptionRequest}。
     * @return 新创建或者已存在的 Subscription 对象。
     */
    Subscription getOrCreateNewSubscription(SubscriptionRequest request);

    /**
     * 异步获取订阅中的数据。
     *
     * 该函数需要在UI线程中使用，但并不意味着它可以直接访问UI组件。<br>
     * 如果需要更新UI组件，请使用回调函数；另外，请尽量避免在回调函数中进行持续工作，这将占用UI线程。
     *
     * @param subscription 需要获取数据的订阅
     * @param listener 接受数据后的回调
     * @return 是否成功孵化后台任务。
     */
    boolean fetchData(Subscription subscription, SubscriptionDataListener listener);

    /**
     * 同步重置全部的订阅。
     * 请一定要好好考虑使用这个API的时机。
     */
    void reset();
}
