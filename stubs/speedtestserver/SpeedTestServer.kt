// Stand-in for the speed test endpoint the Wi-Fi speed test measures against, on this machine's
// loopback: GET /ping answers at once, GET /download?bytes=N sends N bytes, POST /upload reads the
// body and answers with its length. It keeps the byte counts it served and received. The client
// reaches it through the system property "speedtest.server"; startLocal() starts one and sets it.
package speedtestserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress

class SpeedTestServer(port: Int) {
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    @Volatile var bytesSent = 0L
        private set
    @Volatile var bytesReceived = 0L
        private set

    init {
        http.createContext("/") { handle(it) }
        http.start()
    }

    fun url() = "http://127.0.0.1:${http.address.port}"

    fun stop() {
        http.stop(0)
        if (System.getProperty(PROPERTY) == url()) System.clearProperty(PROPERTY)
    }

    private fun handle(exchange: HttpExchange) {
        exchange.use {
            when (it.requestURI.path) {
                "/ping" -> it.sendResponseHeaders(200, -1)
                "/download" -> {
                    val size = it.requestURI.query?.substringAfter("bytes=", "")?.toLongOrNull() ?: 0L
                    it.sendResponseHeaders(200, size)
                    val chunk = ByteArray(16 * 1024)
                    var left = size
                    while (left > 0) {
                        val n = minOf(left, chunk.size.toLong()).toInt()
                        it.responseBody.write(chunk, 0, n)
                        left -= n
                        bytesSent += n
                    }
                }
                "/upload" -> {
                    val received = it.requestBody.readBytes().size.toLong()
                    bytesReceived += received
                    val answer = received.toString().toByteArray()
                    it.sendResponseHeaders(200, answer.size.toLong())
                    it.responseBody.write(answer)
                }
                else -> it.sendResponseHeaders(404, -1)
            }
        }
    }

    companion object {
        const val PROPERTY = "speedtest.server"

        /** Starts a server on a free loopback port and points the speed test at it. */
        fun startLocal() = SpeedTestServer(0).also { System.setProperty(PROPERTY, it.url()) }
    }
}
