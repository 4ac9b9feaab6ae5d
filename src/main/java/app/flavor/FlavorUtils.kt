package app.flavor

/**
 * The pro build comes with premium unlocked; this is the free build.
 */
object FlavorUtils {

    private const val PRO = false

    fun isPro(): Boolean = PRO
}
