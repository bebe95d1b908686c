package com.intellij.platform.split.connection.stats.entity.data

import java.util.concurrent.atomic.AtomicLong

/** The messages and bytes that went over the wire for one entity. */
class EntityStatistics(val entityId: Long) {
  val messages: AtomicLong = AtomicLong()
  val bytes: AtomicLong = AtomicLong()
}
