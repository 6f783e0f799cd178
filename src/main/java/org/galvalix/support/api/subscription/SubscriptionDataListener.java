package org.galvalix.support.api.subscription;

import org.json.JSONObject;

/**
 * 订阅数据的回调接口。
 *
 * 在异步获取订阅数据的过程中，订阅数据回来之后，将会回调这个接口。<br>
 * 用户可以参考说明文档，了解返回的JSONObject的格式。<br>
 * 返回的JSONObject的格式依赖于Content Provider返回的内容，有些解析码需要事前约定，而不能保证Forward-Compatible。
 *
 */
public interface SubscriptionDataListener {

    /**
     * 订阅数据收到之后，对于数据和订阅对象的回调函数。
     *
     * @param subscription 对应的订阅对象。
     * @param data 从Content Provider返回的结果封装。
     * @throws Exception
     */
    void onDataReceived(Subscription subscription, JSONObject data) throws Exception;

    /**
     * 当同步完毕后的回调接口。
     *
     * @param subscription             对应的订阅对象。
     * @param success 是否成功完成全部数据的同步。
     */
    void onSyncComplete(Subscription subscription, boolean success);
}
