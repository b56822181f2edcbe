package com.xh.starloop.mvp.base

/**
 * Has no members, so any class can implement it for any T.
 */
interface BaseView<T> {
}
