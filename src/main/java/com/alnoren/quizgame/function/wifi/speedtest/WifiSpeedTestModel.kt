/*
 * Runs one measurement at a time on the IO dispatcher: three pings give the delay, then a download
 * and an upload. Download and upload post speed samples to their LiveData while running and a
 * finished sample at the end. An IOException at any step posts one error result to the phase then
 * running and stops the sequence. stopSpeedTest cancels both the coroutine and the OkHttp call in
 * progress; startSpeedTest calls it first, so a new run replaces the old one.
 */
package com.alnoren.quizgame.function.wifi.speedtest

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okio.BufferedSink
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Measures the network against the speed test endpoint (the address in the system property
 * "speedtest.server"): the delay, then the download, then the upload speed.
 */
class WifiSpeedTestModel : ViewModel() {

    companion object {
        const val SERVER_PROPERTY = "speedtest.server"
        /**
         * 2 × 1024 × 1024 = 2,097,152 bytes, used for each direction.
         */
        private const val TEST_BYTES = 2L * 1024 * 1024
        private const val CHUNK = 16 * 1024
        private const val SAMPLE_MS = 200L
    }

    /** The delay in milliseconds. */
    val delayResult = MutableLiveData<String?>()
    val downloadResult = MutableLiveData<SpeedTestResult>()
    val uploadResult = MutableLiveData<SpeedTestResult>()

    private val client = OkHttpClient.Builder()
        .connectTimeout(5, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).writeTimeout(10, TimeUnit.SECONDS)
        .build()
    private var job: Job? = null
    /**
     * Volatile because execute writes it on the IO thread while stopSpeedTest reads it on the
     * caller's thread.
     */
    @Volatile private var call: Call? = null

    fun startSpeedTest() {
        stopSpeedTest()
        job = viewModelScope.launch(Dispatchers.IO) {
            val server = System.getProperty(SERVER_PROPERTY)
            // Where an error goes: it stays downloadResult through the delay and download steps,
            // so a missing server or a failed ping shows as a download error, and becomes
            // uploadResult just before the upload.
            var phase = downloadResult
            try {
                if (server == null) throw IOException("no speed test server set")
                val delay = measureDelay(server)
                // A stop during the pings ends the job here, before any delay is posted.
                ensureActive()
                delayResult.postValue(delay.toString())
                download(server)
                phase = uploadResult
                upload(server)
            } catch (e: IOException) {
                // Cancelling the call also throws an IOException, and the isActive check keeps a
                // stopped run from posting that as an error; cancellation raised by ensureActive
                // is not an IOException and is not caught here.
                if (isActive) phase.postValue(SpeedTestResult(0.0, null, isFinished = true, isError = true))
            }
        }
    }

    fun stopSpeedTest() {
        job?.cancel()
        job = null
        // Cancelling the Call interrupts a blocking execute or stream read, which cancelling the
        // coroutine alone does not reach.
        call?.cancel()
    }

    /**
     * Each call is stored before it runs, so stopSpeedTest can cancel whichever request is in
     * progress.
     */
    private fun execute(request: Request) = client.newCall(request).also { call = it }.execute()

    /** The best of three round trips, in ms. */
    private fun measureDelay(server: String): Long = (1..3).minOf {
        // The time covers the whole request until its response arrives; minOf keeps the fastest of
        // the three, for example 48, 31 and 35 ms give 31.
        val start = System.nanoTime()
        execute(Request.Builder().url("$server/ping").build()).use { response ->
            if (!response.isSuccessful) throw IOException("ping: ${response.code()}")
        }
        (System.nanoTime() - start) / 1_000_000
    }

    private fun CoroutineScope.download(server: String) {
        // The bytes query asks the server for TEST_BYTES of data.
        execute(Request.Builder().url("$server/download?bytes=$TEST_BYTES").build()).use { response ->
            val body = response.body()
            if (!response.isSuccessful || body == null) throw IOException("download: ${response.code()}")
            val meter = Meter(downloadResult)
            val stream = body.byteStream()
            val buffer = ByteArray(CHUNK)
            while (true) {
                // Checked before each 16 KiB read, so a stop ends the loop within one chunk.
                ensureActive()
                val n = stream.read(buffer)
                if (n < 0) break
                meter.add(n)
            }
            // A stopped run posts no final sample.
            if (isActive) meter.finish()
        }
    }

    private fun CoroutineScope.upload(server: String) {
        val meter = Meter(uploadResult)
        // Streams TEST_BYTES from a zero-filled buffer; a synchronous call runs writeTo on this IO
        // thread, so isActive here sees the job's state.
        val body = object : RequestBody() {
            override fun contentType() = MediaType.parse("application/octet-stream")
            override fun contentLength() = TEST_BYTES
            override fun writeTo(sink: BufferedSink) {
                val chunk = ByteArray(CHUNK)
                var left = TEST_BYTES
                while (left > 0) {
                    // Throwing aborts the request body; the catch then posts nothing, because the
                    // job is no longer active.
                    if (!isActive) throw IOException("stopped")
                    // 2,097,152 bytes in 16,384-byte pieces make 128 writes; a smaller remainder
                    // would make the last write shorter.
                    val n = minOf(left, CHUNK.toLong()).toInt()
                    sink.write(chunk, 0, n)
                    left -= n
                    // Bytes are counted when handed to the sink, which can run ahead of what has
                    // actually left the device.
                    meter.add(n)
                }
            }
        }
        execute(Request.Builder().url("$server/upload").post(body).build()).use { response ->
            if (!response.isSuccessful) throw IOException("upload: ${response.code()}")
        }
        if (isActive) meter.finish()
    }

    /** Turns byte counts into speed samples, one each SAMPLE_MS. */
    private class Meter(private val target: MutableLiveData<SpeedTestResult>) {
        private val start = System.nanoTime()
        private var lastSample = start
        private var bytes = 0L

        fun add(count: Int) {
            bytes += count
            val now = System.nanoTime()
            // SAMPLE_MS becomes 200,000,000 ns; chunks arriving sooner only add to the count until
            // the next sample.
            if (now - lastSample >= SAMPLE_MS * 1_000_000) {
                lastSample = now
                // postValue delivers only the latest pending value, so the main thread may see
                // fewer samples than were posted.
                target.postValue(sample(now, false))
            }
        }

        fun finish() = target.postValue(sample(System.nanoTime(), true))

        private fun sample(now: Long, finished: Boolean): SpeedTestResult {
            // Average rate since the meter was created, not since the last sample; maxOf prevents
            // division by zero. For example, 1,048,576 bytes in 0.5 s gives 2,097,152 bytes per
            // second.
            val perSecond = bytes * 1e9 / maxOf(now - start, 1L)
            // At 1 MiB per second or more the unit is MB/s, so the example gives 2.0 MB/s; 307,200
            // bytes per second stays below and gives 300 KB/s.
            return if (perSecond >= 1024 * 1024) {
                SpeedTestResult(perSecond / (1024 * 1024), "MB/s", finished)
            } else {
                SpeedTestResult(perSecond / 1024, "KB/s", finished)
            }
        }
    }
}
