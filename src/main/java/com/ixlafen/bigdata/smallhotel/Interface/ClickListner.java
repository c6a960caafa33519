/*
 * Single-method callback with no arguments, for reacting to a click.
 */
package com.ixlafen.bigdata.smallhotel.Interface;

/**
 * 单机点击监听事件
 *
 */
public interface ClickListner {
    void onClick();
}
