package config

/** Remote config keys the launcher reads. */
object ConfigKeys {
    val shouldClearNewThemeHint = RemoteConfigManager.shouldClearNewThemeHint
}
