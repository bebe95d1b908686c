// Stand-in for the IDE platform's CachedValueProvider: computes a value with the elements it depends on.
package com.intellij.psi.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

@FunctionalInterface
public interface CachedValueProvider<T> {
  Result<T> compute();

  final class Result<T> {
    private final T value;
    private final List<?> dependencies;

    private Result(T value, List<?> dependencies) { this.value = value; this.dependencies = dependencies; }

    public static <T> Result<T> create(T value, Object... dependencies) { return new Result<>(value, Arrays.asList(dependencies)); }
    public static <T> Result<T> create(T value, Collection<?> dependencies) { return new Result<>(value, List.copyOf(dependencies)); }

    public T getValue() { return value; }
    public List<?> getDependencies() { return dependencies; }
  }
}
