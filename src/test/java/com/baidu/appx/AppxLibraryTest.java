/*
 * Tests a client library's request packets, payload decoders, session handling and image cache.
 * Each test starts from a fixed session id, triple-DES key and app key set in setUp. The gzip and
 * des helpers build encoded payloads for the decoders to undo. Image downloads go to an HttpServer
 * on a free local port, and the download helper pumps the paused main looper until the callback
 * arrives.
 */
package com.baidu.appx;

import static org.junit.Assert.*;

import com.baidu.appx.codec.ByteUtil;
import com.baidu.appx.codec.Digest;
import com.baidu.appx.error.ErrorInfo;
import com.baidu.appx.net.Connection;
import com.baidu.appx.protocol.Encrypters;
import com.baidu.appx.protocol.JsonCallback;
import com.baidu.appx.protocol.PayloadDecoder;
import com.baidu.appx.protocol.RequestPacket;
import com.baidu.appx.protocol.Session;
import com.baidu.appx.util.AppUtil;
import com.baidu.appx.util.ImageDownloader;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppxLibraryTest {

    /**
     * Filled with 1 to 32 by the static block, so the packet check can tell a misplaced byte from
     * a zero.
     */
    static final byte[] ID = new byte[32];
    /**
     * The key is 24 ASCII bytes, the size a DESede key takes; des() and the session share it, so
     * the type 2 and 3 decoders can reverse what des() produced.
     */
    static final byte[] KEY = "0123456789abcdefghijklmn".getBytes();

    static {
        for (int i = 0; i < 32; i++) ID[i] = (byte) (i + 1);
    }

    @Before
    public void setUp() {
        // before ImageDownloader's CACHE_DIR is computed
        AppUtil.setContext(RuntimeEnvironment.getApplication());
        // This runs before every test, so it restores the id and key that Session.clear() or an
        // error code 2 callback wiped in an earlier test.
        Session.set(ID, KEY);
        Session.setAppKey("appkey-123");
    }

    /**
     * Closing the stream before toByteArray() writes the gzip trailer; without it the bytes would
     * not decode.
     */
    static byte[] gzip(byte[] data) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gz = new GZIPOutputStream(out);
        gz.write(data);
        gz.close();
        return out.toByteArray();
    }

    static byte[] des(byte[] data) throws Exception {
        // ECB mode with PKCS5 padding: the decoder must use the same transformation to get the
        // text back.
        Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "DESede"));
        return c.doFinal(data);
    }

    @Test
    public void packetCarriesHeaderAndBody() throws Exception {
        JSONObject json = new JSONObject().put("q", "ball");
        byte[] body = json.toString().getBytes("utf-8");
        // Command 0x0107 goes through the plain encrypter, so the body after the header equals the
        // JSON's UTF-8 bytes.
        byte[] p = new RequestPacket(0x0107, Encrypters.plainEncrypter(), json).build();

        // The header is 74 bytes; for {"q":"ball"}, whose body is 12 bytes, the packet is 86
        // bytes.
        assertEquals(74 + body.length, p.length);
        assertArrayEquals(ID, Arrays.copyOfRange(p, 0, 32));
        // Bytes 32 and 33 hold Session.VERSION in the form ByteUtil.toBytes gives.
        assertArrayEquals(ByteUtil.toBytes(Session.VERSION), Arrays.copyOfRange(p, 32, 34));
        assertEquals(0, p[34]);
        // The command is written high byte first: 0x0107 becomes 1 then 7 at bytes 35 and 36.
        assertArrayEquals(new byte[]{1, 7}, Arrays.copyOfRange(p, 35, 37));
        // Byte 37 is an offset into the 32-character MD5 hex of the body, and bytes 38 to 41 copy
        // four characters from there; an offset of 28 is the highest at which four characters
        // still fit.
        int off = p[37];
        assertTrue(off >= 0 && off <= 28);
        assertEquals(Digest.md5(body).substring(off, off + 4), new String(p, 38, 4, "utf-8"));
        // The 10-character app key fills bytes 42 to 51 exactly; byte 52 after it is zero.
        assertEquals("appkey-123", new String(p, 42, 10, "utf-8"));
        assertEquals(0, p[52]);
        assertArrayEquals(body, Arrays.copyOfRange(p, 74, p.length));
    }

    @Test
    public void decodersGiveBackThePayload() throws Exception {
        byte[] text = "悬浮球 appx payload".getBytes("utf-8");
        // The array index is the decoder type: 0 plain, 1 gzip, 2 triple-DES, 3 triple-DES over
        // gzip.
        byte[][] encoded = {text, gzip(text), des(text), des(gzip(text))};
        for (int type = 0; type < 4; type++) {
            // Three leading bytes in front of the payload check that decode reads from the given
            // offset and length rather than from index 0.
            byte[] framed = new byte[encoded[type].length + 3];
            System.arraycopy(encoded[type], 0, framed, 3, encoded[type].length);
            byte[] decoded = PayloadDecoder.getDecoder(type).decode(framed, 3, encoded[type].length);
            assertArrayEquals("type " + type, text, decoded);
        }
    }

    @Test
    public void unknownTypeOrNoSessionGivesNull() throws Exception {
        // There are only four decoder types, so type 4 has no decoder.
        assertNull(PayloadDecoder.getDecoder(4));
        Session.clear();
        byte[] enc = des("x".getBytes());
        // With the session cleared there is no key, and the triple-DES decoder gives null instead
        // of throwing.
        assertNull(PayloadDecoder.getDecoder(2).decode(enc, 0, enc.length));
    }

    @Test
    public void errorCode2ClearsSessionAndPassesJson() throws Exception {
        final AtomicReference<JSONObject> got = new AtomicReference<JSONObject>();
        JSONObject json = new JSONObject().put("s", "0");
        new JsonCallback() {
            @Override
            public void onJsonResult(Connection c, ErrorInfo e, JSONObject j) {
                got.set(j);
            }
        }.onCallback(new Connection("http://127.0.0.1/act", 1), new ErrorInfo(2, "session expired"), json);

        assertSame(json, got.get());
        assertNull(Session.getSessionId());
        assertNull(Session.getSessionKey());
    }

    @Test
    public void imageIsSavedThenServedFromCache() throws Exception {
        final byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        final AtomicInteger hits = new AtomicInteger();
        // Port 0 lets the system pick a free port; hits counts requests to /logo.png only, so
        // cache hits can be told apart from fetches.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/logo.png", ex -> {
            hits.incrementAndGet();
            ex.sendResponseHeaders(200, png.length);
            ex.getResponseBody().write(png);
            ex.close();
        });
        server.createContext("/img/", ex -> {
            ex.sendResponseHeaders(200, png.length);
            ex.getResponseBody().write(png);
            ex.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/logo.png";
            String first = download(url);
            // The file lands in the library's download directory under the app context set in
            // setUp.
            assertTrue(first.contains("/com.baidu.appx.images.downloads/"));
            assertArrayEquals(png, Files.readAllBytes(new File(first).toPath()));
            // A second download of the same URL gives the same path, and one hit in all shows it
            // came from the cache.
            assertEquals(first, download(url));
            assertEquals(1, hits.get());
            // a last path segment without a dot gets no extension; a 404 is an error, not a file
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            assertArrayEquals(png, Files.readAllBytes(new File(download(base + "/img/logo")).toPath()));
            assertNull(download(base + "/missing.png"));

            final AtomicReference<Error> err = new AtomicReference<Error>();
            // A null URL reports the error before download returns, so no looper idling is needed
            // before the check.
            ImageDownloader.getInstance().download(null, (e, u, path) -> err.set(e));
            assertNotNull(err.get());
        } finally {
            server.stop(0);
        }
    }

    // the main looper is paused: idle it until the callback came (bounded)
    static String download(String url) throws Exception {
        // path doubles as the "callback came" flag: a null p is stored as "" so the loop still
        // ends.
        final AtomicReference<String> path = new AtomicReference<String>();
        final AtomicReference<Error> err = new AtomicReference<Error>();
        ImageDownloader.getInstance().download(url, (e, u, p) -> {
            err.set(e);
            path.set(p == null ? "" : p);
        });
        // At most 250 rounds of 20 ms, about five seconds, before giving up.
        for (int i = 0; i < 250 && path.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // An error gives null even when a path was reported; a callback that never came also gives
        // null.
        return err.get() == null ? path.get() : null;
    }
}
