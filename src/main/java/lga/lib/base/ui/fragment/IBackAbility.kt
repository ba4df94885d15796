package lga.lib.base.ui.fragment

/**
 * @Refer: [BackAbleFragment]
 * 给某个 Host Activity 统一管理返回操作
 */
interface IBackAbility<T> {

    /**
     * Called from the fragment's atUISetup each time its view is created.
     */
    fun setTargetFragment(fragment: T)
}
