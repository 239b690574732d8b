package com.google.a.d;

/**
 * Lexical token types.
 */
public enum b {
    /**
     * 开始数组，为[
     */
    BEGIN_ARRAY,
    /**
     * 结束数组，为]
     */
    END_ARRAY,
    /**
     * 开始json对象，为{
     */
    BEGIN_OBJECT,
    /**
     * 结束json对象，为}
     */
    END_OBJECT,
    /**
     * 名称 比如 {"asd":"asd"} asd字符串
     */
    NAME,
    /**
     * 字符串
     */
    STRING,
    /**
     * 数字
     */
    NUMBER,
    /**
     * 真假boolean值
     */
    BOOLEAN,
    /**
     * 空
     */
    NULL,
    /**
     * 到达json的尾部
     */
    END_DOCUMENT
  }
