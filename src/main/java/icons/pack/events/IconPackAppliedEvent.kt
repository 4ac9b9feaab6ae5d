package icons.pack.events

/** Posted when another icon pack is applied, so app icons are loaded again. */
class IconPackAppliedEvent
