/*
 * Declares an empty interface with no members for other types to implement.
 */
package com.xh.starloop.mvp.base

interface BasePresenter {
}
