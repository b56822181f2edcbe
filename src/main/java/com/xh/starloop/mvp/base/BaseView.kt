/*
 * Declares an empty generic interface whose type parameter T no member uses.
 */
package com.xh.starloop.mvp.base

interface BaseView<T> {
}
