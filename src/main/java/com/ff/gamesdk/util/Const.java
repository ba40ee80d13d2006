package com.ff.gamesdk.util;

/**
 * SDK常量接口
 */
public interface Const {
}
