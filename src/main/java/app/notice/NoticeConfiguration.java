/*
 * Holds how long a notice stays shown, in milliseconds; DEFAULT is 3000 ms.
 */
package app.notice;

/**
 * 弹框显示配置
 */
public class NoticeConfiguration {

    /**
     * 默认配置：显示 3 秒
     */
    public static final NoticeConfiguration DEFAULT = new NoticeConfiguration(3000);

    /**
     * 显示时长（毫秒）
     */
    public final long delay;

    public NoticeConfiguration(long delay) {
        this.delay = delay;
    }
}
