package base

/**
 * Base of the screens used before login, which need no view model host.
 */
open class BaseActivity : BaseAppActivity()
