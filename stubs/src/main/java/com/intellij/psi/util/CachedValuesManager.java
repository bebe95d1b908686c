// Stand-in for the IDE platform's CachedValuesManager: caches a provider's value per element until a file it depends on changes.
package com.intellij.psi.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public final class CachedValuesManager {
  private record Key(PsiElement element, Class<?> provider) {}
  private record Entry(Object value, List<Long> stamps, List<?> dependencies) {}

  private static final Map<Key, Entry> CACHE = new ConcurrentHashMap<>();

  private CachedValuesManager() {}

  @SuppressWarnings("unchecked")
  public static <T> T getCachedValue(PsiElement element, CachedValueProvider<T> provider) {
    Key key = new Key(element, provider.getClass());
    Entry entry = CACHE.get(key);
    if (entry != null && entry.stamps().equals(stamps(entry.dependencies()))) {
      return (T)entry.value();
    }
    CachedValueProvider.Result<T> result = provider.compute();
    CACHE.put(key, new Entry(result.getValue(), stamps(result.getDependencies()), result.getDependencies()));
    return result.getValue();
  }

  private static List<Long> stamps(List<?> dependencies) {
    // Only PSI elements count as dependencies in this stub: any other dependency, such as a
    // modification tracker, which the IDE platform follows, keeps stamp 0 and never invalidates
    // the entry.
    return dependencies.stream()
      .map(d -> d instanceof PsiElement ? ((PsiElement)d).getContainingFile() : null)
      .map(f -> f == null ? 0L : f.getModificationStamp())
      .collect(Collectors.toList());
  }
}
