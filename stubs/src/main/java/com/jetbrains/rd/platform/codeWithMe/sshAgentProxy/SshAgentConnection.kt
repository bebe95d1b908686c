// Stand-in for the platform's ssh-agent link to the client: the agent command codes and the connection that answers them.
package com.jetbrains.rd.platform.codeWithMe.sshAgentProxy

enum class SSH_AGENT_COMMAND(val value: Byte) {
  SSH_AGENT_FAILURE(5),
  SSH_AGENTC_REQUEST_IDENTITIES(11),
  SSH_AGENT_IDENTITIES_ANSWER(12),
  SSH_AGENTC_SIGN_REQUEST(13),
  SSH_AGENT_SIGN_RESPONSE(14),
  SSH_AGENTC_EXTENSION(27)
}

interface SshAgentConnection {
  fun requestIdentities(arg: Any): List<Pair<ByteArray, ByteArray>>
  fun sign(arg: Any): Any
}
