package uikit.recyclerview.internal;

/**
 * 获取RecyclerView滚动范和具体数的提供者
 *
 */
public interface ScrollOffsetProvider {
    /**
     * getScrollRange
     *
     * @return int
     */
    public int getScrollRange();

    /**
     * getScrollOffset
     *
     * @return int
     */
    public int getScrollOffset();
}
