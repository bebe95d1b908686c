/*
 * Supplies the vocabulary that the shared method-name parser needs for Jakarta Data repository
 * methods: the part types, the keyword template, and the find, count, exists, delete and update
 * prefixes.
 */
package com.intellij.javaee.jakarta.data.repository;

import com.intellij.javaee.utils.persistence.data.parser.PartTreeParserContext;
import com.intellij.javaee.utils.persistence.data.parser.PartTypes;

import java.util.regex.Pattern;

public final class JakartaDataParserContext implements PartTreeParserContext {

  private static final JakartaDataPartTypes TYPES = new JakartaDataPartTypes();

  /**
   * %s receives a keyword. The lookahead requires the next character to be an uppercase letter or
   * a character outside Basic Latin, so Null matches before "Or" but not inside "Nullable".
   */
  private static final String KEYWORD_TEMPLATE = "(%s)(?=(\\p{Lu}|\\P{InBASIC_LATIN}))";
  /**
   * Matches find, findFirst, and findFirst followed by digits, such as findFirst10.
   */
  private static final String QUERY_PATTERN = "find(First(\\d+)?)?";
  private static final String DELETE_PATTERN = "delete";
  private static final String UPDATE_PATTERN = "update";

  /**
   * Anchored at the start, with an optional find or delete prefix before By: findByName,
   * findFirst3ByName, deleteByName and ByName all match, while countByName does not.
   */
  private final Pattern PREFIX_TEMPLATE = Pattern.compile("^(" + QUERY_PATTERN + "|" + DELETE_PATTERN + ")??By");


  public static JakartaDataParserContext create() {
    return new JakartaDataParserContext();
  }

  public PartTypes types() {
    return TYPES;
  }

  public String keywordTemplate() {
    return KEYWORD_TEMPLATE;
  }

  public String queryPattern() {
    return QUERY_PATTERN;
  }

  public String countPattern() {
    return "count";
  }

  public String existsPattern() {
    return "exist";
  }

  public String deletePattern() {
    return DELETE_PATTERN;
  }

  public String updatePattern() {
    return UPDATE_PATTERN;
  }

  public Pattern[] prefixTemplates() {
    return new Pattern[]{PREFIX_TEMPLATE};
  }
}
