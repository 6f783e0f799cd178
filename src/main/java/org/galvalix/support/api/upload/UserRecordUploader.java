package org.galvalix.support.api.upload;

/**
 * 上传用户记录。
 *
 * 用来反馈UI中所有问题的答题结果，将由专门的服务全权负责处理。
 *
 */
public interface UserRecordUploader {

    /**
     * 上传答题的纪录。
     * 数据格式直接暴露，请给出正确的json。
     *
     * @param jsonRecord json类型的字符串。
     */
    void uploadRecord(String jsonRecord);

}
