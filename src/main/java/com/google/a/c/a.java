package com.google.a.c;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 这个工具类会抓取泛型类型的类型信息
 * Represents a generic type {@code T}. Forces clients to create a
 * subclass of this class which enables retrieval the type information even at
 * runtime.
 *
 * <p>For example, to create a type literal for {@code List<String>}, you can
 * create an empty anonymous inner class:
 *
 * <p>{@code a<List<String>> list = new a<List<String>>() {};}
 */
public class a<T> {

  final Class<? super T> a;
  final Type b;
  final int c;

  /**
   * 通过反射获取类上泛型类型的信息
   * Constructs a new type literal. Derives represented class from type
   * parameter.
   *
   * <p>Clients create an empty anonymous subclass. Doing so embeds the type
   * parameter in the anonymous class's type hierarchy so we can reconstitute it
   * at runtime despite erasure.
   */
  @SuppressWarnings("unchecked")
  protected a() {
    // The subclass must be created with a concrete type argument; the constructor reads it from
    // getClass(), so it is meant to run only in a subclass.
    this.b = a(getClass());
    this.a = (Class<? super T>) com.google.a.b.b.e(b);
    // The hash is computed once, because b is final and never changes.
    this.c = b.hashCode();
  }

  /**
   * Unsafe. Constructs a type literal manually.
   */
  @SuppressWarnings("unchecked")
  a(Type type) {
    this.b = com.google.a.b.b.d(com.google.a.b.a.a(type));
    this.a = (Class<? super T>) com.google.a.b.b.e(this.b);
    this.c = this.b.hashCode();
  }

  /**
   * Returns the type from super class's type parameter in canonical form.
   */
  static Type a(Class<?> subclass) {
    Type superclass = subclass.getGenericSuperclass();
    // A subclass that extends the raw class gives a Class here, not a ParameterizedType, so it is
    // rejected.
    if (superclass instanceof Class) {
      throw new RuntimeException("Missing type parameter.");
    }
    ParameterizedType parameterized = (ParameterizedType) superclass;
    // The class has one type parameter, so index 0 is T.
    return com.google.a.b.b.d(parameterized.getActualTypeArguments()[0]);
  }

  /**
   * 返回这个类型的确定的对象
   * Returns the raw (non-generic) type for this type.
   */
  public final Class<? super T> a() {
    return a;
  }

  /**
   * 返回T表示类的类型 Gets underlying {@code Type} instance.
   */
  public final Type b() {
    return b;
  }

  @Override public final int hashCode() {
    return this.c;
  }

  /**
   * Equality depends only on b; the field a and the concrete subclass play no part.
   */
  @Override public final boolean equals(Object o) {
    return o instanceof a<?>
        && com.google.a.b.b.a(b, ((a<?>) o).b);
  }

  @Override public final String toString() {
    return com.google.a.b.b.f(b);
  }

  /**
   * Gets type literal for the given {@code Type} instance.
   */
  public static a<?> a(Type type) {
    // The type is not known at compile time, so the result is typed a<?>.
    return new a<Object>(type);
  }

  /**
   * Gets type literal for the given {@code Class} instance.
   */
  public static <T> a<T> b(Class<T> clazz) {
    return new a<T>(clazz);
  }

}
