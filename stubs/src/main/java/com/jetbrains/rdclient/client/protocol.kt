// Stand-in for the frontend client's protocol lookup: the rd protocol an app session is connected over, if any.
package com.jetbrains.rdclient.client

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.framework.IProtocol

fun ClientAppSession.getProtocol(): IProtocol? = rdProtocol
