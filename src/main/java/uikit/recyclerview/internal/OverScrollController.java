package uikit.recyclerview.internal;

/**
 * OverScroll策略接口
 */

public interface OverScrollController {
    /**
     * 开始
     */
    void start();

    /**
     * setOffset
     *
     * @param offset float
     */
    void setOffset(float offset);

    /**
     * 停止
     */
    void stop();
}
