/*
 * Declares a class with no state or behavior, only an empty companion object.
 */
package com.intellij.platform.split.connection.handshake2

class Holder {
    /**
     * Having no name, this companion is referred to as Holder.Companion.
     */
    companion object
}
