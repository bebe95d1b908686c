// Stand-in for the QUIC library binding's send info: the native memory the library fills with where to send a packet.
package com.jetbrains.quiche.stubs

class quiche_send_info(val memory: Any?)
