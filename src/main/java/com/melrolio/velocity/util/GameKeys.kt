package com.melrolio.velocity.util

/**
 * Game modes and grid sizes as upper-case keys. These are const, so each value is inlined at every
 * use site.
 */
object GameKeys {
    const val CLASSIC = "CLASSIC"
    const val CHASER = "CHASER"
    const val DESTROYER = "DESTROYER"
    const val MEMORY = "MEMORY"
    const val CHAMELEON = "CHAMELEON"
    const val SYNCHRONY = "SYNCHRONY"

    const val HARDCORE = "HARDCORE"
    const val OVERLOAD = "OVERLOAD"
    const val ILLUSIONIST = "ILLUSIONIST"

    const val SMALL = "SMALL"
    const val MEDIUM = "MEDIUM"
    const val BIG = "BIG"

    const val GHOST = "GHOST"
    const val SEQUENCE = "SEQUENCE"
}
