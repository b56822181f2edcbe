package com.xh.starloop.mvp.base

/**
 * Marker interface with no members, so implementing it adds no obligations.
 */
interface BasePresenter {
}
