/*
 * Two kinds of ping. description is just the constant's name, for example "DIRECT".
 */
package com.intellij.platform.split.connection.controlCenterTab

enum class PingKind {
  DIRECT,
  UI;

  val description: String get() = name
}
