package app.image.cache;

/**
 * 接口类
 */
public interface ImageTarget {
}
