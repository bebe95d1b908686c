// Stand-in for the QUIC library binding's receive info: the addresses a datagram came from and went to.
package com.jetbrains.quiche.stubs

class quiche_recv_info(val from: Any?, val fromLen: Any?, val to: Any?, val toLen: Any?)
