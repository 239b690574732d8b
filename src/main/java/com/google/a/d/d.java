/*
 * A checked IOException subclass whose only state is the caller's message.
 */
package com.google.a.d;

import java.io.IOException;

/**
 * Json输入输出流错误
 */
public final class d extends IOException {
  private static final long serialVersionUID = 1L;

  public d(String message) {
    super(message);
  }
}
