package logging

import loggers.LogTree

/** The app's log outlets: screens plant a LogTree; init() forgets the ones planted before. */
object LogManager {
    private val trees = mutableListOf<LogTree>()

    @JvmStatic
    fun init() = synchronized(trees) { trees.clear() }

    @JvmStatic
    fun plant(tree: LogTree) = synchronized(trees) { trees.add(tree) }

    @JvmStatic
    fun log(tag: String, message: String) = synchronized(trees) { trees.toList() }.forEach { it.log(tag, message) }
}
