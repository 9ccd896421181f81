package com.fenvara.GroundStation.contracts

/**
 * Base of the screens' presenters. It keeps the view the presenter was created with, so a
 * presenter can wrap it again after detach(); each presenter overrides detach() to let go of what
 * it registered.
 */
abstract class BasePresenter<V>(protected val view: V) {

    open fun detach() {}
}
