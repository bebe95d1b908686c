package com.intellij.ide.buildinfo

import java.util.Date

/** Gives the product's build records and dates, and the validator of a record. */
interface BuildInfoProvider {
  fun createRecord(version: String, idd: Long, arg: String, group: String, ext: Int, timeType: Char, year: Int,
                   month: String, day: String, zero: Int, time: String): ProductRecord
  fun getMajorReleaseDate(key: Long): Date
  fun getBuildDate(timeType: Char, year: Int, id: Int): Date
  fun createValidator(): RecordValidator
}

/** Checks a record: true when it passes, false or an exception when it does not. */
fun interface RecordValidator {
  fun validate(record: com.intellij.buildnode.model.BuildNode?): Boolean
}
