package lga.lib.base.ext

import kotlin.LazyThreadSafetyMode

/**
 * 基于 LazyThreadSafetyMode.NONE 的 lazy.
 *
 * initializer方法将会在第一次使用（调用get方法时）的时候被调用，
 * 不过使用的时候需要注意：此方法线程不安全，业务应该保证线程安全.
 */
fun <T> unsafeLazy(initializer: () -> T): Lazy<T> = lazy(LazyThreadSafetyMode.NONE, initializer)
