/*
 * Drives TMUploadUnify.upload against AppServer for the local, oss and osstyy upload types and for
 * its failure paths. The server comes from a field initializer, which also points BASE_URL at it,
 * and is shut down after each test. The upload helper writes bytes to a temp file, starts the
 * upload and runs the main looper until a callback records ok or fail. fetch then downloads the
 * returned URL so its bytes can be compared.
 */
package com.pelnelix.ventures.model;

import com.pelnelix.ventures.config.TMServerConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import standin.AppServer;

import static com.pelnelix.ventures.TestSupport.startServer;
import static com.pelnelix.ventures.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J10: TMUploadUnify against the server stand-in, for each upload_type and its failure paths.
 */
@RunWith(RobolectricTestRunner.class)
public class TMUploadUnifyTest {

    /**
     * JUnit runs each test method on a new instance, so every test gets its own server and
     * BASE_URL.
     */
    private final AppServer server = startServer();

    @After
    public void tearDown() {
        server.shutdown();
    }

    /** Runs one upload; returns "ok:<url>" or "fail:<message>". */
    private String upload(byte[] bytes, String fileName) throws Exception {
        File file = File.createTempFile("upload", ".jpg");
        file.deleteOnExit();
        Files.write(file.toPath(), bytes);
        // the cloud branches answer on SDK threads
        final AtomicReference<String> result = new AtomicReference<>();
        new TMUploadUnify().upload(RuntimeEnvironment.getApplication(), file.getPath(), fileName,
                new TMUploadUnify.OnListener() {
                    @Override
                    public void onProgress(Long totalProgress, Long totalSize) {
                    }

                    @Override
                    public void onSuccess(String url) {
                        result.set("ok:" + url);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        result.set("fail:" + e.getMessage());
                    }
                });
        // If no callback arrives within waitUntil's 10 seconds, the test fails with an
        // AssertionError.
        waitUntil(() -> result.get() != null);
        return result.get();
    }

    private static byte[] fetch(String url) throws Exception {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            // The URL is the assertion message, so a failing case names the address that did not
            // answer 200.
            assertEquals(url, 200, response.code());
            return response.body().bytes();
        }
    }

    @Test
    public void eachUploadTypeGivesUrlServingTheBytes() throws Exception {
        // local: the server's own upload; oss: Alibaba SDK with the cdn joined; osstyy: AWS SDK, bucket URL
        String[][] cases = {
                {"local", server.url() + "/uploads/id-local.jpg"},
                {"oss", server.url() + "/cdn/tm-oss/id-oss.jpg"},
                {"osstyy", server.url() + "/tm-ctyun/id-osstyy.jpg"}};
        for (String[] c : cases) {
            byte[] bytes = ("身份证照片 " + c[0]).getBytes(StandardCharsets.UTF_8);
            // Pads with zeros up to 140000 bytes; 140000 minus 131072 leaves 8928 bytes for a
            // second chunk.
            bytes = Arrays.copyOf(bytes, 140000); // over one aws-chunked chunk (128 KB)
            // Switches which upload type the server reports before this case uploads.
            server.setUploadType(c[0]);
            assertEquals("ok:" + c[1], upload(bytes, "id-" + c[0] + ".jpg"));
            // Downloading the URL again proves it serves exactly the uploaded bytes, padding
            // included.
            assertArrayEquals(c[0], bytes, fetch(c[1]));
        }
    }

    @Test
    public void failuresReachOnFailure() throws Exception {
        byte[] bytes = "x".getBytes(StandardCharsets.UTF_8);
        // With no upload type set, the config step fails and its message reaches onFailure.
        server.setUploadType(null);
        assertEquals("fail:获取上传配置失败", upload(bytes, "a.jpg"));

        // the server refuses an empty file
        server.setUploadType("local");
        assertEquals("fail:本地上传失败", upload(new byte[0], "b.jpg"));

        // a config answer with a code other than 200 passes the server's msg on
        TMServerConfig.BASE_URL = server.url() + "/old";
        String result = upload(bytes, "c.jpg");
        // startsWith, because text may follow the server's message.
        assertTrue(result, result.startsWith("fail:接口不存在"));

        // a local upload answered 200 without a url
        MockWebServer noUrl = new MockWebServer();
        // MockWebServer answers in queue order: the config call gets upload_type local, then the
        // upload call gets code 200 with an empty data object.
        noUrl.enqueue(new MockResponse().setBody("{\"code\":200,\"data\":{\"upload_type\":\"local\"}}"));
        noUrl.enqueue(new MockResponse().setBody("{\"code\":200,\"data\":{}}"));
        noUrl.start();
        TMServerConfig.BASE_URL = "http://127.0.0.1:" + noUrl.getPort();
        assertEquals("fail:本地上传失败", upload(bytes, "d.jpg"));
        noUrl.shutdown();
    }
}
