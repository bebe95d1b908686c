/*
 * Holds a certificate-path entry point whose build method rejects every request by throwing
 * CertificatePathException, plus private static helpers around it. concatWithSuffix joins byte
 * chunks through a ByteArrayOutputStream and appends the UTF-8 bytes of a string that
 * decryptString produces from two static arrays. decryptString computes a slot index from its keys
 * and returns that slot from decryptedStrings when it is filled. Otherwise it decodes the matching
 * encryptedStrings entry with two rolling XOR keys and stores the interned result. passException
 * and rethrow$ only pass exceptions through, and every field is static, so all callers share the
 * same state.
 */
package com.jetbrains.codeWithMe.certpath;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;

/**
 * Static helpers, and {@link #build}, which trusts no certificate path; nothing here keeps per-instance state.
 */
public class CertificatePathBuilder {
  private static final String staticText = "";

  /**
   * Source array read by decryptString; it is indexed with the same 16-bit slot as
   * decryptedStrings, so entry n here pairs with slot n there.
   */
  private static final String[] encryptedStrings = new String[0];

  /** Joins all chunks into one array and appends a fixed decrypted suffix. */
  private static byte[] concatWithSuffix(Collection<byte[]> chunks) {
    // Only the low 32 bits of this value reach decryptString, through the (int) cast below, where
    // it serves as the shared key.
    long key = 22945697931747L;
    try {
      // The in-memory stream grows as needed, so chunks of any size and count can be written; an
      // empty collection yields just the suffix bytes.
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      // Chunks are written in the collection's iteration order, so a collection without a defined
      // order gives bytes in no defined order.
      for (var chunk : chunks) {
        stream.write(chunk);
      }
      // Both key arguments are constant expressions and the shared key is fixed, so every call of
      // this method asks decryptString for the same slot.
      var suffix = (decryptString(1982695890 - (char) -24787,
                         -1982695890 - -(char) -25279, (int) key));
      // The suffix is encoded as UTF-8, so any non-ASCII character adds more than one byte.
      stream.write(suffix.getBytes(StandardCharsets.UTF_8));
      // toByteArray returns a new array holding everything written so far, chunks first and suffix
      // last.
      return stream.toByteArray();
    } catch (IOException e) {
      // OutputStream.write(byte[]) declares IOException even though ByteArrayOutputStream writes
      // to memory; wrapping it keeps the method free of a throws clause.
      throw new RuntimeException(e);
    }
  }

  /**
   * Returns its argument unchanged, null included; it does no wrapping, logging or rethrowing.
   */
  private static Exception passException(Exception exception) {
    return exception;
  }


  /**
   * Cache parallel to encryptedStrings: a null slot means that entry has not been decoded yet, and
   * a filled slot is returned as is.
   */
  private static final String[] decryptedStrings = new String[0];

  /** Decrypts the string selected by the keys and caches the result. */
  private static String decryptString(int indexKey, int charKey, int sharedKey) {
    // ~(~0 << 16) is 0xFFFF, so only the low 16 bits of the combined keys select the slot; a
    // combined value of 0x12345, for example, gives slot 0x2345. The three values are XORed first,
    // so changing any one of them moves the slot.
    int index = (indexKey ^ sharedKey ^ 0x4b57) & ~(~0 << 16);
    // A filled slot short-circuits all decoding, so each entry is decoded at most once per stored
    // result.
    if (decryptedStrings[index] != null) {
      return decryptedStrings[index];
    } else {
      // toCharArray returns a new array, so decoding in place leaves the encrypted entry itself
      // untouched.
      var chars = encryptedStrings[index].toCharArray();
      int offset;
      // The low byte of the first character picks the starting offset from this table; cases cover
      // 0 through 254 and the default takes 255. The entry must be non-empty, because chars[0] is
      // read before any length check.
      switch (chars[0] & 255) {
        case 0:
          offset = 45;
          break;
        case 1:
          offset = 167;
          break;
        case 2:
          offset = 39;
          break;
        case 3:
          offset = 188;
          break;
        case 4:
          offset = 120;
          break;
        case 5:
          offset = 23;
          break;
        case 6:
          offset = 234;
          break;
        case 7:
          offset = 183;
          break;
        case 8:
          offset = 2;
          break;
        case 9:
          offset = 16;
          break;
        case 10:
          offset = 200;
          break;
        case 11:
          offset = 124;
          break;
        case 12:
          offset = 66;
          break;
        case 13:
          offset = 176;
          break;
        case 14:
          offset = 229;
          break;
        case 15:
          offset = 249;
          break;
        case 16:
          offset = 253;
          break;
        case 17:
          offset = 135;
          break;
        case 18:
          offset = 243;
          break;
        case 19:
          offset = 92;
          break;
        case 20:
          offset = 132;
          break;
        case 21:
          offset = 0;
          break;
        case 22:
          offset = 29;
          break;
        case 23:
          offset = 178;
          break;
        case 24:
          offset = 240;
          break;
        case 25:
          offset = 222;
          break;
        case 26:
          offset = 41;
          break;
        case 27:
          offset = 65;
          break;
        case 28:
          offset = 184;
          break;
        case 29:
          offset = 70;
          break;
        case 30:
          offset = 27;
          break;
        case 31:
          offset = 17;
          break;
        case 32:
          offset = 7;
          break;
        case 33:
          offset = 187;
          break;
        case 34:
          offset = 224;
          break;
        case 35:
          offset = 254;
          break;
        case 36:
          offset = 248;
          break;
        case 37:
          offset = 160;
          break;
        case 38:
          offset = 99;
          break;
        case 39:
          offset = 164;
          break;
        case 40:
          offset = 244;
          break;
        case 41:
          offset = 13;
          break;
        case 42:
          offset = 146;
          break;
        case 43:
          offset = 42;
          break;
        case 44:
          offset = 163;
          break;
        case 45:
          offset = 156;
          break;
        case 46:
          offset = 177;
          break;
        case 47:
          offset = 44;
          break;
        case 48:
          offset = 25;
          break;
        case 49:
          offset = 3;
          break;
        case 50:
          offset = 185;
          break;
        case 51:
          offset = 127;
          break;
        case 52:
          offset = 28;
          break;
        case 53:
          offset = 139;
          break;
        case 54:
          offset = 227;
          break;
        case 55:
          offset = 192;
          break;
        case 56:
          offset = 134;
          break;
        case 57:
          offset = 14;
          break;
        case 58:
          offset = 193;
          break;
        case 59:
          offset = 147;
          break;
        case 60:
          offset = 61;
          break;
        case 61:
          offset = 94;
          break;
        case 62:
          offset = 165;
          break;
        case 63:
          offset = 116;
          break;
        case 64:
          offset = 83;
          break;
        case 65:
          offset = 48;
          break;
        case 66:
          offset = 202;
          break;
        case 67:
          offset = 1;
          break;
        case 68:
          offset = 172;
          break;
        case 69:
          offset = 141;
          break;
        case 70:
          offset = 93;
          break;
        case 71:
          offset = 252;
          break;
        case 72:
          offset = 43;
          break;
        case 73:
          offset = 204;
          break;
        case 74:
          offset = 53;
          break;
        case 75:
          offset = 231;
          break;
        case 76:
          offset = 32;
          break;
        case 77:
          offset = 63;
          break;
        case 78:
          offset = 236;
          break;
        case 79:
          offset = 133;
          break;
        case 80:
          offset = 122;
          break;
        case 81:
          offset = 157;
          break;
        case 82:
          offset = 101;
          break;
        case 83:
          offset = 91;
          break;
        case 84:
          offset = 144;
          break;
        case 85:
          offset = 36;
          break;
        case 86:
          offset = 162;
          break;
        case 87:
          offset = 56;
          break;
        case 88:
          offset = 119;
          break;
        case 89:
          offset = 67;
          break;
        case 90:
          offset = 241;
          break;
        case 91:
          offset = 138;
          break;
        case 92:
          offset = 150;
          break;
        case 93:
          offset = 128;
          break;
        case 94:
          offset = 89;
          break;
        case 95:
          offset = 97;
          break;
        case 96:
          offset = 10;
          break;
        case 97:
          offset = 35;
          break;
        case 98:
          offset = 112;
          break;
        case 99:
          offset = 217;
          break;
        case 100:
          offset = 111;
          break;
        case 101:
          offset = 82;
          break;
        case 102:
          offset = 242;
          break;
        case 103:
          offset = 194;
          break;
        case 104:
          offset = 130;
          break;
        case 105:
          offset = 54;
          break;
        case 106:
          offset = 129;
          break;
        case 107:
          offset = 52;
          break;
        case 108:
          offset = 75;
          break;
        case 109:
          offset = 104;
          break;
        case 110:
          offset = 30;
          break;
        case 111:
          offset = 96;
          break;
        case 112:
          offset = 87;
          break;
        case 113:
          offset = 255;
          break;
        case 114:
          offset = 110;
          break;
        case 115:
          offset = 205;
          break;
        case 116:
          offset = 214;
          break;
        case 117:
          offset = 64;
          break;
        case 118:
          offset = 69;
          break;
        case 119:
          offset = 58;
          break;
        case 120:
          offset = 246;
          break;
        case 121:
          offset = 137;
          break;
        case 122:
          offset = 109;
          break;
        case 123:
          offset = 78;
          break;
        case 124:
          offset = 100;
          break;
        case 125:
          offset = 20;
          break;
        case 126:
          offset = 37;
          break;
        case 127:
          offset = 68;
          break;
        case 128:
          offset = 198;
          break;
        case 129:
          offset = 33;
          break;
        case 130:
          offset = 179;
          break;
        case 131:
          offset = 46;
          break;
        case 132:
          offset = 73;
          break;
        case 133:
          offset = 181;
          break;
        case 134:
          offset = 76;
          break;
        case 135:
          offset = 211;
          break;
        case 136:
          offset = 195;
          break;
        case 137:
          offset = 239;
          break;
        case 138:
          offset = 159;
          break;
        case 139:
          offset = 123;
          break;
        case 140:
          offset = 60;
          break;
        case 141:
          offset = 72;
          break;
        case 142:
          offset = 171;
          break;
        case 143:
          offset = 207;
          break;
        case 144:
          offset = 206;
          break;
        case 145:
          offset = 213;
          break;
        case 146:
          offset = 114;
          break;
        case 147:
          offset = 102;
          break;
        case 148:
          offset = 105;
          break;
        case 149:
          offset = 180;
          break;
        case 150:
          offset = 19;
          break;
        case 151:
          offset = 5;
          break;
        case 152:
          offset = 197;
          break;
        case 153:
          offset = 158;
          break;
        case 154:
          offset = 166;
          break;
        case 155:
          offset = 98;
          break;
        case 156:
          offset = 191;
          break;
        case 157:
          offset = 208;
          break;
        case 158:
          offset = 186;
          break;
        case 159:
          offset = 90;
          break;
        case 160:
          offset = 59;
          break;
        case 161:
          offset = 49;
          break;
        case 162:
          offset = 12;
          break;
        case 163:
          offset = 245;
          break;
        case 164:
          offset = 4;
          break;
        case 165:
          offset = 8;
          break;
        case 166:
          offset = 125;
          break;
        case 167:
          offset = 81;
          break;
        case 168:
          offset = 221;
          break;
        case 169:
          offset = 108;
          break;
        case 170:
          offset = 62;
          break;
        case 171:
          offset = 155;
          break;
        case 172:
          offset = 216;
          break;
        case 173:
          offset = 9;
          break;
        case 174:
          offset = 189;
          break;
        case 175:
          offset = 174;
          break;
        case 176:
          offset = 250;
          break;
        case 177:
          offset = 182;
          break;
        case 178:
          offset = 24;
          break;
        case 179:
          offset = 154;
          break;
        case 180:
          offset = 15;
          break;
        case 181:
          offset = 151;
          break;
        case 182:
          offset = 80;
          break;
        case 183:
          offset = 22;
          break;
        case 184:
          offset = 199;
          break;
        case 185:
          offset = 11;
          break;
        case 186:
          offset = 209;
          break;
        case 187:
          offset = 220;
          break;
        case 188:
          offset = 77;
          break;
        case 189:
          offset = 95;
          break;
        case 190:
          offset = 85;
          break;
        case 191:
          offset = 228;
          break;
        case 192:
          offset = 219;
          break;
        case 193:
          offset = 238;
          break;
        case 194:
          offset = 232;
          break;
        case 195:
          offset = 71;
          break;
        case 196:
          offset = 237;
          break;
        case 197:
          offset = 31;
          break;
        case 198:
          offset = 218;
          break;
        case 199:
          offset = 6;
          break;
        case 200:
          offset = 86;
          break;
        case 201:
          offset = 215;
          break;
        case 202:
          offset = 131;
          break;
        case 203:
          offset = 136;
          break;
        case 204:
          offset = 143;
          break;
        case 205:
          offset = 51;
          break;
        case 206:
          offset = 149;
          break;
        case 207:
          offset = 74;
          break;
        case 208:
          offset = 84;
          break;
        case 209:
          offset = 40;
          break;
        case 210:
          offset = 233;
          break;
        case 211:
          offset = 57;
          break;
        case 212:
          offset = 190;
          break;
        case 213:
          offset = 235;
          break;
        case 214:
          offset = 88;
          break;
        case 215:
          offset = 251;
          break;
        case 216:
          offset = 223;
          break;
        case 217:
          offset = 226;
          break;
        case 218:
          offset = 79;
          break;
        case 219:
          offset = 212;
          break;
        case 220:
          offset = 38;
          break;
        case 221:
          offset = 203;
          break;
        case 222:
          offset = 115;
          break;
        case 223:
          offset = 148;
          break;
        case 224:
          offset = 126;
          break;
        case 225:
          offset = 107;
          break;
        case 226:
          offset = 34;
          break;
        case 227:
          offset = 121;
          break;
        case 228:
          offset = 152;
          break;
        case 229:
          offset = 196;
          break;
        case 230:
          offset = 21;
          break;
        case 231:
          offset = 26;
          break;
        case 232:
          offset = 117;
          break;
        case 233:
          offset = 225;
          break;
        case 234:
          offset = 47;
          break;
        case 235:
          offset = 142;
          break;
        case 236:
          offset = 50;
          break;
        case 237:
          offset = 230;
          break;
        case 238:
          offset = 140;
          break;
        case 239:
          offset = 168;
          break;
        case 240:
          offset = 18;
          break;
        case 241:
          offset = 153;
          break;
        case 242:
          offset = 103;
          break;
        case 243:
          offset = 113;
          break;
        case 244:
          offset = 106;
          break;
        case 245:
          offset = 210;
          break;
        case 246:
          offset = 175;
          break;
        case 247:
          offset = 170;
          break;
        case 248:
          offset = 55;
          break;
        case 249:
          offset = 201;
          break;
        case 250:
          offset = 161;
          break;
        case 251:
          offset = 145;
          break;
        case 252:
          offset = 169;
          break;
        case 253:
          offset = 173;
          break;
        case 254:
          offset = 118;
          break;
        // Reached only when the low byte is 255, since every smaller value has its own case above.
        default:
          offset = 247;
      }

      // The same offset is subtracted from both keys below, so one table lookup shifts both parity
      // chains.
      int shift = offset;
      // The value charKey ^ sharedKey feeds both keys: its low byte seeds evenKey and its second
      // byte seeds oddKey, so 0x1A2B, for example, gives 0x2B (43) and 0x1A (26).
      int evenKey = (charKey ^ sharedKey) & 255;
      evenKey -= shift;
      // Subtracting the offset can go below zero; adding 256 wraps the key back into 0..255, so 43
      // - 50 = -7 becomes 249.
      if (evenKey < 0) {
        evenKey += 256;
      }

      int oddKey = ((charKey ^ sharedKey) & '\uffff') >>> 8;
      oddKey -= shift;
      // Same wrap as for evenKey, keeping oddKey within one byte before the loop starts.
      if (oddKey < 0) {
        oddKey += 256;
      }

      // even and odd positions each use their own rolling key
      for (int i = 0; i < chars.length; ++i) {
        if (i % 2 == 0) {
          // The key never exceeds 255, so the XOR only changes the low byte of each character and
          // leaves any higher bits as they are.
          chars[i] = (char) (chars[i] ^ evenKey);
          // (k >>> 3 | k << 5) & 255 rotates the 8-bit key right by three; 1 becomes 32 and 8
          // becomes 1.
          evenKey = (evenKey >>> 3 | evenKey << 5) & 255;
          // The key then absorbs the character just decoded, so each position depends on every
          // earlier position of the same parity, and one wrong character spoils the rest of its
          // chain.
          evenKey ^= chars[i];
          // chars[i] may be wider than one byte, so this mask brings the key back into 0..255 for
          // the next even position.
          evenKey &= 255;
        } else {
          // Odd positions run the same rotate-and-absorb steps with oddKey; the even and odd
          // chains never feed each other.
          chars[i] = (char) (chars[i] ^ oddKey);
          oddKey = (oddKey >>> 3 | oddKey << 5) & 255;
          oddKey ^= chars[i];
          oddKey &= 255;
        }
      }

      // intern returns the canonical String instance, and the slot is filled before returning so
      // later calls for the same slot take the early return.
      decryptedStrings[index] = (new String(chars)).intern();
      return decryptedStrings[index];
    }
  }

  /**
   * Lets a caller throw any Throwable, checked ones included, without declaring it: T is erased,
   * so the cast performs no runtime check and the original object is thrown. It never returns
   * normally; the RuntimeException return type lets a call site write throw rethrow$(e) so the
   * compiler treats that branch as ended.
   */
  private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
    throw (T) thrown;
  }

  /** Builds a certificate path for the certificate; no path is trusted here, so it refuses. */
  public CipherSession build(byte[] certificate, java.util.Set<?> trusted, boolean strict) throws CertificatePathException {
    // Every argument is ignored, null included, and no CipherSession is ever returned; each call
    // ends with this exception.
    throw new CertificatePathException("no trusted certificate path");
  }
}
