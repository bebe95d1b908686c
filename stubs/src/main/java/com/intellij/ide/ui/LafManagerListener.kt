// Stand-in for the IDE platform's look-and-feel listener and its message-bus topic.
package com.intellij.ide.ui

import com.intellij.util.messages.Topic

fun interface LafManagerListener {
  fun lookAndFeelChanged()

  companion object {
    @JvmField val TOPIC: Topic<LafManagerListener> = Topic("look and feel changes", LafManagerListener::class.java)
  }
}
