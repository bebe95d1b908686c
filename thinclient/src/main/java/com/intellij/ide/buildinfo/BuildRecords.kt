package com.intellij.ide.buildinfo

import com.intellij.buildnode.model.BuildNode
import java.util.Date

/** A product's build record: version, ids, group and the date parts it was made with. */
open class ProductRecord(
  val version: String, val idd: Long, val arg: String, val code: Long, val group: String, val ext: Int,
  val month: String, val day: String, val time: String,
) : BuildNode

/** A record made of other records. */
open class CompositeRecord(val parts: List<BuildNode>) : BuildNode

/** A record fixed in the build, which validation rejects. */
open class FixedRecord : BuildNode

/** A view of a record's value under a key. */
class RecordView(val value: Any?, val key: Long)

/** What a record's name must be. */
class NameCondition(val name: String?)

class PrimaryCondition
class MappedCondition
class FallbackCondition

/** A value kept in its encoded form. */
class EncodedValue(val value: String?)

open class ValidationException(message: String? = null) : Exception(message)
class InvalidRecordException(message: String?) : ValidationException(message)
class RejectedRecordException : ValidationException()
class ExpiredRecordException(val date: Date?, val limit: Long) : ValidationException("expired: $date")

/** Opaque predicate of the validator: 0, the branch the code lives on. */
object ControlFlags {
  @JvmStatic fun mode(): Int = 0
}
