package com.intellij.ide.buildinfo;

import com.intellij.buildnode.model.BuildNode;
import com.intellij.buildnode.model.ProductNode;
import com.intellij.ide.buildinfo.BuildInfoProvider;
import com.intellij.ide.buildinfo.RecordValidator;
import com.intellij.openapi.application.ex.ApplicationInfoEx;
import com.intellij.openapi.application.impl.ApplicationInfoImpl;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;
import java.util.function.Function;

import com.jetbrains.codeWithMe.model.ReflectionSupport;
import org.jetbrains.annotations.NotNull;

public abstract class BuildDateProvider implements BuildInfoProvider {
  private static final String[] encoded;
  private static final String[] cache;

  // Decodes the string table used by decode().
  static {
    String[] decoded = new String[7];
    int count = 0;
    String data = "";
    int dataLength = ""
        .length();
    char chunkLength = '\u001f';
    int position = -1;
    outer:
    while (true) {
      int seed = 69;
      position++;
      String chunk = data.substring(position, position + chunkLength);
      int stage = -1;
      while (true) {
        int currentStage = stage;
        char[] chars = chunk.toCharArray();
        int charCount = chars.length;
        int pos = 0;
        int limit = charCount;
        char[] target = chars;
        int key = seed;
        int done;
        if (charCount <= 1) {
          done = 0;
        } else {
          done = 1;
        }
        while (true) {
          if (done != 0) {
            if (limit <= pos) {
              String value = new String(target).intern();
              switch (currentStage) {
                case 0:
                  decoded[count++] = value;
                  if ((position += chunkLength) < dataLength) {
                    chunkLength = data.charAt(position);
                    break;
                  }
                  encoded = decoded;
                  cache = new String[7];
                  break outer;
                default:
                  decoded[count++] = value;
                  if ((position += chunkLength) < dataLength) {
                    chunkLength = data.charAt(position);
                    continue outer;
                  }
                  data = "";
                  dataLength = ""
                      .length();
                  chunkLength = '\u0017';
                  position = -1;
                  break;
              }
              seed = 119;
              position++;
              chunk = data.substring(position, position + chunkLength);
              stage = 0;
              break;
            }
            done = 0;
            continue;
          }
          int mask = key;
          char[] buffer = target;
          int at = pos;
          while (true) {
            char original = buffer[at];
            int salt;
            switch (pos % 7) {
              case 0:
                salt = 121;
                break;
              case 1:
                salt = 64;
                break;
              case 2:
                salt = 103;
                break;
              case 3:
                salt = 22;
                break;
              case 4:
                salt = 52;
                break;
              case 5:
                salt = 100;
                break;
              default:
                salt = 68;
                break;
            }
            buffer[at] = (char) (original ^ (mask ^ salt));
            pos++;
            if (key != 0) {
              done = 1;
              break;
            }
            mask = key;
            buffer = target;
            at = key;
          }
        }
      }
    }
  }

  public static int offsetOf(int code) {
    return 2000000 + code * 100;
  }

  @Override
  public ProductRecord createRecord(String version, long idd, String arg, String group, int ext, char timeType, int year, String month, String day, int zero, String time) {
    return new ProductRecord(version, idd, arg, ((long) timeType << 48 | (long) year << 32 >>> 16 | (long) zero << 48 >>> 48) ^ 0x3d10d16468ecL,
        group, ext, month, day, time);
  }

  protected static ApplicationInfoEx getApplicationInfo() {
    return ApplicationInfoImpl.getShadowInstance();
  }

  @Override
  @NotNull
  public Date getMajorReleaseDate(long key) {
    try {
      try {
        Object[] args = ReflectionSupport.noArgs();
        Method method = ReflectionSupport.method(-2476833765338796212L, key);
        ApplicationInfoEx appInfo;
        try {
          appInfo = (ApplicationInfoEx) method.invoke(null, args);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        Calendar calendar = appInfo.getMajorReleaseBuildDate();
        Object[] timeArgs = ReflectionSupport.noArgs();
        Method timeMethod = ReflectionSupport.method(-2516330976853774453L, key);
        Date date;
        try {
          date = (Date) timeMethod.invoke(calendar, timeArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        if (key >= 0L && date == null) {
          // A missing date is reported as an error
          Object[] errorArgs = ReflectionSupport.args(0);
          Method errorMethod = ReflectionSupport.method(-2476712926636552415L, key);
          try {
            errorMethod.invoke(null, errorArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        return date;
      } catch (IllegalStateException e) {
        throw passThrough(e);
      }
    } catch (Throwable undeclared) {
      throw sneakyThrow(undeclared);
    }
  }

  @Override
  public Date getBuildDate(char timeType, int year, int id) {
    try {
      long namehash = (long) timeType << 48 | (long) year << 32 >>> 16 | (long) id << 48 >>> 48;
      Object[] args = ReflectionSupport.noArgs();
      Method method = ReflectionSupport.method(-5544862506385161760L, namehash);
      ApplicationInfoEx appInfo;
      try {
        appInfo = (ApplicationInfoEx) method.invoke(null, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] dateArgs = ReflectionSupport.args(appInfo.getBuildTime().toInstant());
      Method dateMethod = ReflectionSupport.method(-5544770296359053607L, namehash);
      try {
        return (Date) dateMethod.invoke(null, dateArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable undeclared) {
      throw sneakyThrow(undeclared);
    }
  }

  @Override
  public RecordValidator createValidator() {
    return record -> {
      try {
        long seed = 64625251466171L;
        long messageKey = seed ^ 0x62529ab35be3L;
        long viewKey = seed ^ 0x1acb157ed069L;
        int viewHigh = (int) (viewKey >>> 48);
        int viewMiddle = (int) (viewKey << 16 >>> 32);
        int viewLow = (int) (viewKey << 48 >>> 48);
        long providerKey = seed ^ 0x6ca315606b0fL;
        long nameKey = seed ^ 0x37c4cc1f3d41L;
        long checkKey = seed ^ 0x205cacb3b3a1L;
        int checkHigh = (int) (checkKey >>> 48);
        int checkMiddle = (int) (checkKey << 16 >>> 32);
        int checkLow = (int) (checkKey << 48 >>> 48);
        long mappedKey = seed ^ 0x1b1658c34021L;
        long stateKey = seed ^ 0x2a4e714f7c0fL;
        long recordCheckKey = seed ^ 0x5c8565e8dbeeL;
        long valueKey = seed ^ 0x77cea89cc3e2L;
        long decodeKey = seed ^ 0x3ceb3aaad471L;
        long hashKey = seed ^ 0x2b5a1d81a63cL;
        int hashHigh = (int) (hashKey >>> 48);
        int hashMiddle = (int) (hashKey << 16 >>> 32);
        int hashLow = (int) (hashKey << 48 >>> 48);
        long dateKey = seed ^ 0x7ad2e2c181e2L;
        long limitKey = seed ^ 0x7fa694b270c3L;
        int mode = ControlFlags.mode();
        BuildNode current;
        nullChecked:
        {
          notNull:
          {
            ValidationException failure;
            try {
              if (false) {
                throw (ValidationException) null;
              }
              current = record;
              if (mode != 0) {
                break nullChecked;
              }
              if (current != null) {
                break notNull;
              }
            } catch (ValidationException caught) {
              try {
                throw passThrough(caught);
              } catch (ValidationException again) {
                failure = again;
                throw passThrough(failure);
              }
            }
            try {
              if (false) {
                throw (ValidationException) null;
              }
              return false;
            } catch (ValidationException caught) {
              failure = caught;
            }
            throw passThrough(failure);
          }
          current = record;
        }
        boolean result;
        rejectedChecked:
        {
          notRejected:
          {
            ValidationException failure;
            try {
              if (false) {
                throw (ValidationException) null;
              }
              result = current instanceof ProductNode;
              if (mode != 0) {
                break rejectedChecked;
              }
              if (!result) {
                break notRejected;
              }
            } catch (ValidationException caught) {
              try {
                throw passThrough(caught);
              } catch (ValidationException again) {
                failure = again;
                throw passThrough(failure);
              }
            }
            try {
              Object[] messageArgs = ReflectionSupport.args(messageKey,
                  decode(1121434920 + 4663, -1121434920 - -15187, (int) seed), new Object[0]);
              Method messageMethod = ReflectionSupport.method(4242130697702275823L, seed);
              String message;
              try {
                message = (String) messageMethod.invoke(null, messageArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              throw new ValidationException(message);
            } catch (ValidationException caught) {
              failure = caught;
            }
            throw passThrough(failure);
          }
          result = record instanceof CompositeRecord;
        }
        compositeChecked:
        {
          notComposite:
          {
            try {
              if (false) {
                throw (ValidationException) null;
              }
              if (mode != 0) {
                break compositeChecked;
              }
              if (!result) {
                break notComposite;
              }
            } catch (ValidationException caught) {
              throw passThrough(caught);
            }
            CompositeRecord composite = (CompositeRecord) record;
            Object[] viewArgs = ReflectionSupport.args((char) viewHigh, viewMiddle, viewLow);
            Method viewMethod = ReflectionSupport.method(4233702042723580432L, seed);
            RecordView view;
            try {
              view = (RecordView) viewMethod.invoke(composite, viewArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            Boolean expected = Boolean.TRUE;
            Object[] providerArgs = ReflectionSupport.args(providerKey);
            Method providerMethod = ReflectionSupport.method(4237389250667429944L, seed);
            Object provider;
            try {
              provider = providerMethod.invoke(this, providerArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            Object[] nameArgs = ReflectionSupport.args(nameKey);
            Method nameMethod = ReflectionSupport.method(4237732604393319280L, seed);
            String name;
            try {
              name = (String) nameMethod.invoke(provider, nameArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            NameCondition nameCondition = new NameCondition(name);
            nameChecked:
            {
              nameMatched:
              {
                ValidationException failure;
                try {
                  Object[] checkArgs = ReflectionSupport.args((char) checkHigh, checkMiddle, checkLow, nameCondition);
                  Method checkMethod = ReflectionSupport.method(4233788111543990355L, seed);
                  Object checkResult;
                  try {
                    checkResult = checkMethod.invoke(view, checkArgs);
                  } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                  }
                  result = expected.equals(checkResult);
                  if (mode != 0) {
                    break nameChecked;
                  }
                  if (result) {
                    break nameMatched;
                  }
                } catch (ValidationException caught) {
                  try {
                    throw passThrough(caught);
                  } catch (ValidationException again) {
                    failure = again;
                    throw passThrough(failure);
                  }
                }
                try {
                  Object[] messageArgs = ReflectionSupport.args(messageKey,
                      decode(1121434920 + 4662, 1121434920 - 12048, (int) seed), new Object[0]);
                  Method messageMethod = ReflectionSupport.method(4242130697702275823L, seed);
                  String message;
                  try {
                    message = (String) messageMethod.invoke(null, messageArgs);
                  } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                  }
                  throw new InvalidRecordException(message);
                } catch (ValidationException caught) {
                  failure = caught;
                }
                throw passThrough(failure);
              }
              Boolean mappedExpected = Boolean.TRUE;
              Object[] mapperArgs = ReflectionSupport.args(null, new Class[]{},
                  ReflectionSupport.field(4106723396916689064L, seed).get(null));
              Method mapperMethod = ReflectionSupport.method(4136819029153087777L, seed);
              Object mapperObject;
              try {
                mapperObject = mapperMethod.invoke(null, mapperArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              Function mapper = (Function) mapperObject;
              Object[] primaryArgs = ReflectionSupport.args((char) checkHigh, checkMiddle, checkLow, new PrimaryCondition());
              Method primaryMethod = ReflectionSupport.method(4233788111543990355L, seed);
              Object primaryResult;
              try {
                primaryResult = primaryMethod.invoke(view, primaryArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              Object[] applyArgs = ReflectionSupport.args(primaryResult);
              Method applyMethod = ReflectionSupport.method(4181664441342239499L, seed);
              Object mapped;
              try {
                mapped = applyMethod.invoke(mapper, applyArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              RecordView mappedView = new RecordView(mapped, mappedKey);
              Object[] mappedArgs = ReflectionSupport.args((char) checkHigh, checkMiddle, checkLow, new MappedCondition());
              Method mappedMethod = ReflectionSupport.method(4233788111543990355L, seed);
              Object mappedResult;
              try {
                mappedResult = mappedMethod.invoke(mappedView, mappedArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              result = mappedExpected.equals(mappedResult);
            }
            mappedChecked:
            {
              mappedPassed:
              {
                ValidationException failure;
                try {
                  if (false) {
                    throw (ValidationException) null;
                  }
                  if (mode != 0) {
                    break mappedChecked;
                  }
                  if (!result) {
                    break mappedPassed;
                  }
                } catch (ValidationException caught) {
                  try {
                    throw passThrough(caught);
                  } catch (ValidationException again) {
                    failure = again;
                    throw passThrough(failure);
                  }
                }
                try {
                  Object[] messageArgs = ReflectionSupport.args(messageKey,
                      decode(1121434920 + 4661, 1121434920 - 8036, (int) seed), new Object[0]);
                  Method messageMethod = ReflectionSupport.method(4242130697702275823L, seed);
                  String message;
                  try {
                    message = (String) messageMethod.invoke(null, messageArgs);
                  } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                  }
                  throw new InvalidRecordException(message);
                } catch (ValidationException caught) {
                  failure = caught;
                }
                throw passThrough(failure);
              }
              Boolean fallbackExpected = Boolean.TRUE;
              Object[] fallbackArgs = ReflectionSupport.args((char) checkHigh, checkMiddle, checkLow, new FallbackCondition());
              Method fallbackMethod = ReflectionSupport.method(4233788111543990355L, seed);
              Object fallbackResult;
              try {
                fallbackResult = fallbackMethod.invoke(view, fallbackArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              result = fallbackExpected.equals(fallbackResult);
            }
            ValidationException failure;
            ValidationException rethrown;
            stateFailed:
            {
              ValidationException pending;
              stateChecked:
              {
                try {
                  if (false) {
                    throw (ValidationException) null;
                  }
                  if (mode != 0) {
                    break compositeChecked;
                  }
                  if (!result) {
                    break notComposite;
                  }
                } catch (ValidationException caught) {
                  try {
                    throw passThrough(caught);
                  } catch (ValidationException again) {
                    pending = again;
                    break stateChecked;
                  }
                }
                try {
                  try {
                    Object[] stateArgs = ReflectionSupport.args(stateKey);
                    Method stateMethod = ReflectionSupport.method(4233935592222979576L, seed);
                    try {
                      result = (Boolean) stateMethod.invoke(record, stateArgs);
                    } catch (InvocationTargetException e) {
                      throw e.getTargetException();
                    }
                    if (mode != 0) {
                      break compositeChecked;
                    }
                  } catch (ValidationException caught) {
                    pending = caught;
                    break stateChecked;
                  }
                  if (!result) {
                    break notComposite;
                  }
                } catch (ValidationException caught) {
                  failure = caught;
                  break stateFailed;
                }
                try {
                  throw new RejectedRecordException();
                } catch (ValidationException caught) {
                  rethrown = caught;
                  throw passThrough(rethrown);
                }
              }
              try {
                throw passThrough(pending);
              } catch (ValidationException caught) {
                failure = caught;
              }
            }
            try {
              throw passThrough(failure);
            } catch (ValidationException caught) {
              rethrown = caught;
            }
            throw passThrough(rethrown);
          }
          result = record instanceof ProductRecord;
        }
        productChecked:
        {
          productPassed:
          {
            try {
              if (false) {
                throw (ValidationException) null;
              }
              if (mode != 0) {
                break productChecked;
              }
              if (!result) {
                break productPassed;
              }
            } catch (ValidationException caught) {
              throw passThrough(caught);
            }
            ProductRecord product = (ProductRecord) record;
            try {
              Object[] checkArgs = ReflectionSupport.args(recordCheckKey);
              Method checkMethod = ReflectionSupport.method(4190857536678481985L, seed);
              try {
                result = (Boolean) checkMethod.invoke(product, checkArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              if (mode != 0) {
                break productChecked;
              }
              if (!result) {
                break productPassed;
              }
            } catch (ValidationException caught) {
              throw passThrough(caught);
            }
            Object[] valueArgs = ReflectionSupport.args(valueKey);
            Method valueMethod = ReflectionSupport.method(4199607615237410844L, seed);
            String value;
            try {
              value = (String) valueMethod.invoke(product, valueArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            EncodedValue encodedValue = new EncodedValue(value);
            Object[] decodeArgs = ReflectionSupport.args(decodeKey);
            Method decodeMethod = ReflectionSupport.method(4066554710777824461L, seed);
            String decodedValue;
            try {
              decodedValue = (String) decodeMethod.invoke(encodedValue, decodeArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            ValidationException failure;
            hashMissing:
            {
              String expectedHash;
              try {
                if (false) {
                  throw (ValidationException) null;
                }
                expectedHash = decodedValue;
                if (mode == 0) {
                  if (expectedHash == null) {
                    break hashMissing;
                  }
                  expectedHash = decodedValue;
                }
              } catch (ValidationException caught) {
                throw passThrough(caught);
              }
              try {
                Object[] providerArgs = ReflectionSupport.args(providerKey);
                Method providerMethod = ReflectionSupport.method(4237389250667429944L, seed);
                Object provider;
                try {
                  provider = providerMethod.invoke(this, providerArgs);
                } catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
                Object[] nameArgs = ReflectionSupport.args(nameKey);
                Method nameMethod = ReflectionSupport.method(4237732604393319280L, seed);
                Object name;
                try {
                  name = nameMethod.invoke(provider, nameArgs);
                } catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
                Object[] hashArgs = ReflectionSupport.args((char) hashHigh, hashMiddle, hashLow, name);
                Method hashMethod = ReflectionSupport.method(4155260798062942894L, seed);
                String hash;
                try {
                  hash = (String) hashMethod.invoke(null, hashArgs);
                } catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
                result = expectedHash.equals(hash);
                if (mode != 0) {
                  break productChecked;
                }
                if (result) {
                  break productPassed;
                }
              } catch (ValidationException caught) {
                try {
                  throw passThrough(caught);
                } catch (ValidationException again) {
                  failure = again;
                  throw passThrough(failure);
                }
              }
            }
            try {
              Object[] messageArgs = ReflectionSupport.args(messageKey,
                  decode(1121434920 + 4660, 1121434920 + 15461, (int) seed), new Object[0]);
              Method messageMethod = ReflectionSupport.method(4242130697702275823L, seed);
              String message;
              try {
                message = (String) messageMethod.invoke(null, messageArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              throw new InvalidRecordException(message);
            } catch (ValidationException caught) {
              failure = caught;
            }
            throw passThrough(failure);
          }
          Object[] stateArgs = ReflectionSupport.args(stateKey);
          Method stateMethod = ReflectionSupport.method(4233935592222979576L, seed);
          try {
            result = (Boolean) stateMethod.invoke(record, stateArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        ValidationException failure;
        ValidationException rethrown;
        expiryFailed:
        {
          try {
            if (false) {
              throw (ValidationException) null;
            }
            if (mode != 0) {
              return result;
            }
            if (!result) {
              result = true;
              return result;
            }
          } catch (ValidationException caught) {
            try {
              throw passThrough(caught);
            } catch (ValidationException again) {
              failure = again;
              break expiryFailed;
            }
          }
          notFixed:
          {
            try {
              try {
                if (false) {
                  throw (ValidationException) null;
                }
                if (!(record instanceof FixedRecord)) {
                  break notFixed;
                }
              } catch (ValidationException caught) {
                failure = caught;
                break expiryFailed;
              }
              throw new RejectedRecordException();
            } catch (ValidationException caught) {
              rethrown = caught;
              throw passThrough(rethrown);
            }
          }
          Object[] dateArgs = ReflectionSupport.args(dateKey);
          Method dateMethod = ReflectionSupport.method(4159054905968137433L, seed);
          Date date;
          try {
            date = (Date) dateMethod.invoke(record, dateArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          throw new ExpiredRecordException(date, limitKey);
        }
        try {
          throw passThrough(failure);
        } catch (ValidationException caught) {
          rethrown = caught;
        }
        throw passThrough(rethrown);
      } catch (Throwable undeclared) {
        throw sneakyThrow(undeclared);
      }
    };
  }

  private static void throwError(int code) {
    long key = 5842495124737L;
    String message = String.format(decode(-1339666470 - -(char) -3577, 1339535400 + (char) -3431, (int) key),
        decode(-1339666470 - -(char) -3578, -1339666470 - -(char) -9644, (int) key),
        decode(-1339666470 - -(char) -3575, -1339666470 - -(char) -11273, (int) key));
    throw new IllegalStateException(message);
  }

  private static Exception passThrough(Exception e) {
    return e;
  }

  // Decodes the string at the given index once and caches it.
  private static String decode(int index, int salt, int key) {
    int slot = (index ^ key ^ 0xfffff4e4) & 0xffff;
    if (cache[slot] == null) {
      char[] chars = encoded[slot].toCharArray();
      int shift;
      switch (chars[0] & 0xff) {
        case 0: shift = 128; break;
        case 1: shift = 232; break;
        case 2: shift = 176; break;
        case 3: shift = 224; break;
        case 4: shift = 119; break;
        case 5: shift = 16; break;
        case 6: shift = 76; break;
        case 7: shift = 182; break;
        case 8: shift = 122; break;
        case 9: shift = 32; break;
        case 10: shift = 211; break;
        case 11: shift = 126; break;
        case 12: shift = 85; break;
        case 13: shift = 248; break;
        case 14: shift = 238; break;
        case 15: shift = 149; break;
        case 16: shift = 150; break;
        case 17: shift = 189; break;
        case 18: shift = 185; break;
        case 19: shift = 92; break;
        case 20: shift = 219; break;
        case 21: shift = 71; break;
        case 22: shift = 10; break;
        case 23: shift = 31; break;
        case 24: shift = 81; break;
        case 25: shift = 168; break;
        case 26: shift = 40; break;
        case 27: shift = 191; break;
        case 28: shift = 207; break;
        case 29: shift = 39; break;
        case 30: shift = 181; break;
        case 31: shift = 106; break;
        case 32: shift = 19; break;
        case 33: shift = 87; break;
        case 34: shift = 65; break;
        case 35: shift = 13; break;
        case 36: shift = 38; break;
        case 37: shift = 227; break;
        case 38: shift = 235; break;
        case 39: shift = 57; break;
        case 40: shift = 4; break;
        case 41: shift = 132; break;
        case 42: shift = 164; break;
        case 43: shift = 43; break;
        case 44: shift = 210; break;
        case 45: shift = 74; break;
        case 46: shift = 175; break;
        case 47: shift = 251; break;
        case 48: shift = 29; break;
        case 49: shift = 199; break;
        case 50: shift = 254; break;
        case 51: shift = 240; break;
        case 52: shift = 147; break;
        case 53: shift = 197; break;
        case 54: shift = 241; break;
        case 55: shift = 120; break;
        case 56: shift = 159; break;
        case 57: shift = 247; break;
        case 58: shift = 154; break;
        case 59: shift = 0; break;
        case 60: shift = 9; break;
        case 61: shift = 157; break;
        case 62: shift = 136; break;
        case 63: shift = 109; break;
        case 64: shift = 130; break;
        case 65: shift = 97; break;
        case 66: shift = 7; break;
        case 67: shift = 171; break;
        case 68: shift = 183; break;
        case 69: shift = 242; break;
        case 70: shift = 167; break;
        case 71: shift = 160; break;
        case 72: shift = 35; break;
        case 73: shift = 162; break;
        case 74: shift = 138; break;
        case 75: shift = 184; break;
        case 76: shift = 28; break;
        case 77: shift = 214; break;
        case 78: shift = 15; break;
        case 79: shift = 134; break;
        case 80: shift = 12; break;
        case 81: shift = 156; break;
        case 82: shift = 94; break;
        case 83: shift = 59; break;
        case 84: shift = 72; break;
        case 85: shift = 237; break;
        case 86: shift = 131; break;
        case 87: shift = 212; break;
        case 88: shift = 127; break;
        case 89: shift = 82; break;
        case 90: shift = 141; break;
        case 91: shift = 114; break;
        case 92: shift = 144; break;
        case 93: shift = 179; break;
        case 94: shift = 8; break;
        case 95: shift = 79; break;
        case 96: shift = 2; break;
        case 97: shift = 5; break;
        case 98: shift = 250; break;
        case 99: shift = 37; break;
        case 100: shift = 215; break;
        case 101: shift = 41; break;
        case 102: shift = 246; break;
        case 103: shift = 63; break;
        case 104: shift = 202; break;
        case 105: shift = 78; break;
        case 106: shift = 49; break;
        case 107: shift = 124; break;
        case 108: shift = 112; break;
        case 109: shift = 140; break;
        case 110: shift = 203; break;
        case 111: shift = 186; break;
        case 112: shift = 3; break;
        case 113: shift = 158; break;
        case 114: shift = 217; break;
        case 115: shift = 187; break;
        case 116: shift = 137; break;
        case 117: shift = 104; break;
        case 118: shift = 25; break;
        case 119: shift = 205; break;
        case 120: shift = 243; break;
        case 121: shift = 204; break;
        case 122: shift = 88; break;
        case 123: shift = 208; break;
        case 124: shift = 67; break;
        case 125: shift = 169; break;
        case 126: shift = 95; break;
        case 127: shift = 91; break;
        case 128: shift = 96; break;
        case 129: shift = 44; break;
        case 130: shift = 100; break;
        case 131: shift = 249; break;
        case 132: shift = 201; break;
        case 133: shift = 99; break;
        case 134: shift = 64; break;
        case 135: shift = 178; break;
        case 136: shift = 233; break;
        case 137: shift = 66; break;
        case 138: shift = 117; break;
        case 139: shift = 234; break;
        case 140: shift = 102; break;
        case 141: shift = 30; break;
        case 142: shift = 166; break;
        case 143: shift = 200; break;
        case 144: shift = 143; break;
        case 145: shift = 152; break;
        case 146: shift = 148; break;
        case 147: shift = 139; break;
        case 148: shift = 20; break;
        case 149: shift = 22; break;
        case 150: shift = 133; break;
        case 151: shift = 52; break;
        case 152: shift = 51; break;
        case 153: shift = 62; break;
        case 154: shift = 194; break;
        case 155: shift = 54; break;
        case 156: shift = 209; break;
        case 157: shift = 216; break;
        case 158: shift = 50; break;
        case 159: shift = 47; break;
        case 160: shift = 228; break;
        case 161: shift = 244; break;
        case 162: shift = 14; break;
        case 163: shift = 155; break;
        case 164: shift = 23; break;
        case 165: shift = 101; break;
        case 166: shift = 170; break;
        case 167: shift = 206; break;
        case 168: shift = 245; break;
        case 169: shift = 142; break;
        case 170: shift = 27; break;
        case 171: shift = 53; break;
        case 172: shift = 61; break;
        case 173: shift = 218; break;
        case 174: shift = 180; break;
        case 175: shift = 26; break;
        case 176: shift = 135; break;
        case 177: shift = 69; break;
        case 178: shift = 48; break;
        case 179: shift = 196; break;
        case 180: shift = 153; break;
        case 181: shift = 80; break;
        case 182: shift = 252; break;
        case 183: shift = 223; break;
        case 184: shift = 190; break;
        case 185: shift = 129; break;
        case 186: shift = 86; break;
        case 187: shift = 151; break;
        case 188: shift = 73; break;
        case 189: shift = 229; break;
        case 190: shift = 177; break;
        case 191: shift = 198; break;
        case 192: shift = 105; break;
        case 193: shift = 213; break;
        case 194: shift = 58; break;
        case 195: shift = 226; break;
        case 196: shift = 45; break;
        case 197: shift = 90; break;
        case 198: shift = 55; break;
        case 199: shift = 56; break;
        case 200: shift = 107; break;
        case 201: shift = 98; break;
        case 202: shift = 172; break;
        case 203: shift = 89; break;
        case 204: shift = 17; break;
        case 205: shift = 77; break;
        case 206: shift = 116; break;
        case 207: shift = 193; break;
        case 208: shift = 221; break;
        case 209: shift = 6; break;
        case 210: shift = 24; break;
        case 211: shift = 253; break;
        case 212: shift = 236; break;
        case 213: shift = 70; break;
        case 214: shift = 192; break;
        case 215: shift = 83; break;
        case 216: shift = 93; break;
        case 217: shift = 231; break;
        case 218: shift = 145; break;
        case 219: shift = 174; break;
        case 220: shift = 113; break;
        case 221: shift = 75; break;
        case 222: shift = 34; break;
        case 223: shift = 84; break;
        case 224: shift = 239; break;
        case 225: shift = 195; break;
        case 226: shift = 125; break;
        case 227: shift = 115; break;
        case 228: shift = 103; break;
        case 229: shift = 60; break;
        case 230: shift = 161; break;
        case 231: shift = 1; break;
        case 232: shift = 18; break;
        case 233: shift = 173; break;
        case 234: shift = 108; break;
        case 235: shift = 33; break;
        case 236: shift = 36; break;
        case 237: shift = 42; break;
        case 238: shift = 118; break;
        case 239: shift = 123; break;
        case 240: shift = 146; break;
        case 241: shift = 163; break;
        case 242: shift = 121; break;
        case 243: shift = 255; break;
        case 244: shift = 165; break;
        case 245: shift = 188; break;
        case 246: shift = 220; break;
        case 247: shift = 68; break;
        case 248: shift = 230; break;
        case 249: shift = 110; break;
        case 250: shift = 11; break;
        case 251: shift = 46; break;
        case 252: shift = 111; break;
        case 253: shift = 222; break;
        case 254: shift = 225; break;
        default: shift = 21; break;
      }
      int base = shift;
      int mixed;
      int even = ((mixed = salt ^ key) & 0xff) - base;
      if (even < 0) {
        even += 256;
      }
      int odd = ((mixed & 0xffff) >>> 8) - base;
      if (odd < 0) {
        odd += 256;
      }
      for (int i = 0; i < chars.length; i++) {
        int parity = i % 2;
        char c = chars[i];
        if (parity == 0) {
          chars[i] = (char) (c ^ even);
          even = ((even >>> 3 | even << 5) ^ chars[i]) & 0xff;
        } else {
          chars[i] = (char) (c ^ odd);
          odd = ((odd >>> 3 | odd << 5) ^ chars[i]) & 0xff;
        }
      }
      cache[slot] = new String(chars).intern();
    }
    return cache[slot];
  }

  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
