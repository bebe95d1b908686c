/*
 * Lists the comparison keywords allowed in Jakarta Data method names. Each one maps to a part type
 * with its accepted spellings and, where given, an argument count. A property with no keyword
 * takes the EQUAL default from getDefaultType.
 */
package com.intellij.javaee.jakarta.data.repository;

import com.intellij.javaee.utils.persistence.data.parser.PartType;
import com.intellij.javaee.utils.persistence.data.parser.PartTypes;

import java.util.Arrays;
import java.util.List;

public class JakartaDataPartTypes extends PartTypes {

  /**
   * Public, unlike the other part types, so code outside this class can refer to it.
   */
  public static final PartType IN= PartType.create("IN", new String[]{"In"});

  /**
   * Takes two arguments, and both the InRange and Between spellings are accepted.
   */
  private static final PartType BETWEEN =
    PartType.create("BETWEEN", 2, new String[]{"InRange", "Between"});
  private static final PartType LESS_THAN =
    PartType.create("LESS_THAN", new String[]{"LessThan"});
  private static final PartType GRATER_THAN =
    PartType.create("GREATER_THAN", new String[]{"GreaterThan"});
  private static final PartType GRATER_THAN_EQUALS =
    PartType.create("GREATER_THAN_EQUAL", new String[]{"GreaterThanEquals"});
  private static final PartType LESS_THAN_EQUALS =
    PartType.create("LESS_THAN_EQUAL", new String[]{"LessThanEquals"});
  private static final PartType LIKE =
    PartType.create("LIKE", new String[]{"Like"});




  /**
   * Has an empty keyword and is left out of ALL; the parser reaches it only through
   * getDefaultType.
   */
  private static final PartType EQUAL = PartType.create("EQUAL", new String[]{""});

  /**
   * Takes zero arguments, so a condition such as NameNull needs no method parameter.
   */
  private static final PartType IS_NULL = PartType.create("IS_NULL", 0, new String[]{"Null"});

  private static final PartType IS_NOT_NULL = PartType.create("IS_NOT_NULL", 0, new String[]{"NotNull"});

  /**
   * These are the keyword-bearing types returned by getPartTypes; EQUAL is not among them.
   */
  private static final List<PartType> ALL = Arrays.asList(BETWEEN, LESS_THAN, LESS_THAN_EQUALS,
                                                          GRATER_THAN, GRATER_THAN_EQUALS, LIKE, IN, IS_NULL, IS_NOT_NULL);


  public List<PartType> getPartTypes() {
    return ALL;
  }

  @Override
  public PartType getDefaultType() {
    return EQUAL;
  }
}
