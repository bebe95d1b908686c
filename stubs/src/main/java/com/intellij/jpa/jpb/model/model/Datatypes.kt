// Stand-in for the JPA model's datatypes: the basic (single-column) Java types.
package com.intellij.jpa.jpb.model.model

object Datatypes {
  enum class BasicDatatype(val fqn: String) {
    STRING("java.lang.String"), INTEGER("java.lang.Integer"), LONG("java.lang.Long"), SHORT("java.lang.Short"), BYTE("java.lang.Byte"),
    DOUBLE("java.lang.Double"), FLOAT("java.lang.Float"), BOOLEAN("java.lang.Boolean"), CHARACTER("java.lang.Character"),
    PRIMITIVE_INT("int"), PRIMITIVE_LONG("long"), PRIMITIVE_SHORT("short"), PRIMITIVE_BYTE("byte"), PRIMITIVE_DOUBLE("double"),
    PRIMITIVE_FLOAT("float"), PRIMITIVE_BOOLEAN("boolean"), PRIMITIVE_CHAR("char"),
    BIG_DECIMAL("java.math.BigDecimal"), BIG_INTEGER("java.math.BigInteger"), UUID("java.util.UUID"), DATE("java.util.Date"),
    LOCAL_DATE("java.time.LocalDate"), LOCAL_DATE_TIME("java.time.LocalDateTime"), LOCAL_TIME("java.time.LocalTime"),
    INSTANT("java.time.Instant"), OFFSET_DATE_TIME("java.time.OffsetDateTime"), BYTE_ARRAY("byte[]");

    companion object {
      @JvmStatic fun isKnownType(fqn: String?): Boolean = entries.any { it.fqn == fqn }
    }
  }
}
