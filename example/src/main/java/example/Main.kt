package example

import kotlin.system.exitProcess

// The jobs that the example start can run, by name; each module's jobs live in a file of their own here.
val jobs: Map<String, (List<String>) -> Any?> = linkedMapOf<String, (List<String>) -> Any?>().apply {
  putAll(jobs008)
  putAll(jobs009)
  putAll(jobs006)
  putAll(jobs010)
  putAll(jobs010a)
  putAll(jobs001)
  putAll(jobs002)
  putAll(jobs011)
}

fun main(args: Array<String>) {
  val job = args.firstOrNull()?.let { jobs[it] }
  if (job == null) {
    println("usage: example <job> [args...]")
    println("jobs: " + jobs.keys.joinToString(" "))
    exitProcess(if (args.isEmpty()) 0 else 2)
  }
  val result = try { job(args.drop(1)) } catch (t: Throwable) { "failed: $t" }
  println(result)
}
