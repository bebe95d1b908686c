/*
 * Serves an embedded browser's resource requests by fetching each URL through a java.net
 * URLConnection and relaying the result back through the CefResourceHandler callbacks.
 * processRequest opens the connection and copies the request's headers, method and post body onto
 * it. getResponseHeaders then reports status, MIME type, headers and length from that same
 * connection, readResponse streams the body, and cancel closes the input stream. Since every
 * callback uses the one connection field, processRequest must run first. Debug log messages come
 * from a string table unpacked when the class loads and decoded on demand.
 */
package com.jetbrains.rdserver.cef

import com.jetbrains.rd.platform.codeWithMe.cef.asByteArray
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection
import org.cef.callback.CefCallback
import org.cef.handler.CefResourceHandler
import org.cef.misc.IntRef
import org.cef.misc.StringRef
import org.cef.network.CefRequest
import org.cef.network.CefResponse

internal class BackendDefaultCefResourceHandler : CefResourceHandler {

  companion object {

    // XOR masks applied by character position while unpacking the encrypted string table
    private val CHUNK_MASKS = intArrayOf(75, 77, 58, 93, 39, 2, 34)

    // Key offsets, selected by the first character of an encrypted string
    private val KEY_OFFSETS = intArrayOf(
      161, 200, 65, 67, 122, 12, 248, 172, 176, 212,
      107, 112, 63, 1, 57, 62, 239, 149, 211, 228,
      221, 173, 93, 174, 45, 58, 77, 209, 106, 143,
      50, 25, 151, 227, 136, 138, 236, 37, 196, 249,
      125, 64, 226, 111, 24, 232, 85, 179, 84, 199,
      243, 247, 255, 104, 186, 123, 49, 56, 124, 240,
      20, 141, 169, 224, 0, 206, 252, 31, 14, 156,
      38, 144, 17, 119, 89, 155, 139, 7, 147, 184,
      229, 46, 121, 60, 130, 222, 86, 189, 185, 74,
      101, 4, 201, 216, 160, 40, 83, 208, 42, 75,
      234, 113, 34, 88, 102, 96, 140, 145, 44, 182,
      167, 87, 109, 51, 21, 55, 90, 175, 32, 219,
      94, 150, 168, 194, 5, 237, 250, 148, 9, 223,
      128, 183, 231, 137, 198, 163, 53, 177, 114, 126,
      203, 27, 213, 118, 39, 188, 47, 235, 72, 220,
      19, 99, 91, 191, 181, 157, 164, 170, 61, 218,
      246, 134, 80, 205, 135, 73, 41, 6, 131, 214,
      165, 244, 132, 95, 116, 204, 192, 10, 129, 71,
      36, 22, 133, 162, 210, 127, 81, 68, 251, 146,
      217, 153, 18, 59, 2, 207, 92, 166, 82, 98,
      103, 195, 69, 178, 70, 154, 115, 3, 202, 233,
      254, 225, 43, 16, 33, 35, 238, 158, 159, 52,
      76, 152, 97, 253, 110, 29, 26, 100, 48, 242,
      241, 120, 245, 180, 79, 190, 187, 54, 15, 23,
      117, 215, 66, 230, 142, 197, 11, 171, 13, 30,
      8, 108, 105, 78, 193, 28
    )

    /**
     * Both arrays have 17 slots, and a slot in decodedStrings caches the decoded form of the same
     * slot in encryptedStrings.
     */
    private val encryptedStrings: Array<String?>
    private val decodedStrings: Array<String?>

    // Strings are kept encrypted and decoded lazily on first use
    init {
      val strings = arrayOfNulls<String>(17)
      var count = 0
      var data = ""
      var dataLength = data.length
      var chunkLength = 7
      var position = -1
      var xorKey = 54
      var secondBlock = false
      // Two blocks are unpacked one after the other, each cut into chunks. When the first block
      // runs out, the loop switches to the second block with chunk length 8 and key 6, and it
      // exits once the second block is also used up.
      while (true) {
        position++
        val chars = data.substring(position, position + chunkLength).toCharArray()
        for (j in chars.indices) {
          // The block key is combined with a mask that cycles by position within the chunk, so the
          // mask pattern repeats every 7 characters.
          chars[j] = (chars[j].code xor (xorKey xor CHUNK_MASKS[j % 7])).toChar()
        }
        strings[count++] = String(chars).intern()
        position += chunkLength
        if (position < dataLength) {
          // each following chunk is prefixed by its length
          chunkLength = data[position].code
          continue
        }
        if (secondBlock) {
          break
        }
        secondBlock = true
        data = ""
        dataLength = data.length
        chunkLength = 8
        position = -1
        xorKey = 6
      }
      encryptedStrings = strings
      decodedStrings = arrayOfNulls(17)
    }

    private fun decodeString(index: Int, seed: Int, key: Int): String {
      // The slot is masked to 16 bits and must fall in 0..16, otherwise the array access throws.
      val slot = (index xor key xor 0xb28) and 0xffff
      if (decodedStrings[slot] == null) {
        val chars = encryptedStrings[slot]!!.toCharArray()
        // The low byte of the first character picks an offset from KEY_OFFSETS. The even and odd
        // keys are the low and high bytes of seed xor key minus that offset, wrapped back into
        // 0..255.
        val offset = KEY_OFFSETS[chars[0].code and 0xff]
        val mixed = seed xor key
        var evenKey = (mixed and 0xff) - offset
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mixed and 0xffff) ushr 8) - offset
        if (oddKey < 0) {
          oddKey += 256
        }
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenKey).toChar()
            // The key is rotated right by 3 within 8 bits and mixed with the decoded character, so
            // each character depends on the earlier ones of the same parity; even and odd
            // positions run as separate chains.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
          }
          else {
            chars[i] = (chars[i].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
          }
        }
        // The result is cached, so later calls for this slot skip decoding.
        decodedStrings[slot] = String(chars).intern()
      }
      return decodedStrings[slot]!!
    }

  }

  /**
   * This field is set only by processRequest, and reading it before then throws; cancel is the
   * only method that checks for this.
   */
  private lateinit var connection: URLConnection

  override fun processRequest(request: CefRequest, callback: CefCallback): Boolean {
    try {
      connection = URL(request.url).openConnection()
      val headerMap = HashMap<String, String>()
      request.getHeaderMap(headerMap)
      for ((name, value) in headerMap) {
        connection.setRequestProperty(name, value)
      }
      // The local copy lets the smart cast to HttpURLConnection work, which the mutable field does
      // not allow.
      val connection = connection
      if (connection is HttpURLConnection) {
        // Redirects are not followed here, so a 3xx status and its headers reach the browser
        // unchanged.
        connection.instanceFollowRedirects = false
        connection.requestMethod = request.method
        val postData = request.postData.asByteArray()
        if (postData != null) {
          connection.doOutput = true
          connection.outputStream.buffered().use {
            it.write(postData)
          }
        }
      }
    }
    catch (e: IOException) {
      LOG.debug(decodeString(-994165950 - -31122, 994165950 - 23019, 128581736775674L.toInt()) + request.url, e)
      // On an I/O failure the handler declines the request and never calls the callback.
      return false
    }
    // This signals the browser that response headers can now be read.
    callback.Continue()
    return true
  }

  override fun getResponseHeaders(response: CefResponse, responseLength: IntRef, redirectUrl: StringRef) {
    for ((name, value) in connection.headerFields) {
      // HttpURLConnection reports its status line under a null key, which is skipped. Repeated
      // headers are joined with ", ".
      if (name != null) {
        response.setHeaderByName(name, value.joinToString(), true)
      }
    }
    // Non-HTTP connections are reported as 200, and an HTTP code that cannot be read becomes -1.
    val responseCode = (connection as? HttpURLConnection)?.let {
      try {
        it.responseCode
      }
      catch (e: IOException) {
        LOG.debug(decodeString(1541776410 - (-27541).toChar().code, 1541776410 - 32303, 65100361041036L.toInt()), e)
        -1
      }
    } ?: HttpURLConnection.HTTP_OK
    response.status = responseCode
    connection.contentType?.let { contentType ->
      val semiColon = contentType.indexOf(';')
      // Parameters are dropped, so "text/html; charset=UTF-8" becomes "text/html".
      response.setMimeType(if (semiColon == -1) contentType else contentType.substring(0, semiColon))
    } ?: response.setMimeType(null)
    // URLConnection gives -1 when the length is unknown.
    responseLength.set(connection.contentLength)
  }

  override fun readResponse(dataOut: ByteArray, bytesToRead: Int, bytesRead: IntRef, callback: CefCallback): Boolean {
    val result = try {
      connection.getInputStream().read(dataOut, 0, bytesToRead)
    }
    catch (e: IOException) {
      LOG.debug(decodeString(2121367950 - (-2152).toChar().code, -2121367950 - -(-30132).toChar().code,
                             94877948871374L.toInt()), e)
      -1
    }
    // End of stream (-1) or a read failure returns false, which ends the response.
    if (result > 0) {
      bytesRead.set(result)
      return true
    }
    return false
  }

  override fun cancel() {
    if (!::connection.isInitialized) {
      return
    }
    try {
      connection.getInputStream().close()
    }
    catch (e: IOException) {
    }
  }
}
