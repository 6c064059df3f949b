// Runs the backend stand-in on its own: `java -cp ... sy.taxi.stub.MainKt [port]`.
package sy.taxi.stub

fun main(args: Array<String>) {
    val server = StubServer(args.firstOrNull()?.toIntOrNull() ?: 0).start()
    println("stand-in server at ${server.baseUrl}")
}
