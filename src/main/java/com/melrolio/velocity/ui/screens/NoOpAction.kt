/*
 * A single shared no-argument callback that does nothing when invoked.
 */
package com.melrolio.velocity.ui.screens

private object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
