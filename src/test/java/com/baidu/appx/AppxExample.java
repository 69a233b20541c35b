/*
 * Runs an end-to-end usage example under Robolectric. It sets up a session, builds one request
 * packet and prints parts of it. It then checks that payload decoders 1 and 2 undo gzip
 * compression and DESede/ECB encryption of a known string. Only the two decode results are
 * asserted; the printed values are just for reading.
 */
package com.baidu.appx;

import static org.junit.Assert.assertEquals;

import com.baidu.appx.codec.Digest;
import com.baidu.appx.protocol.Encrypters;
import com.baidu.appx.protocol.PayloadDecoder;
import com.baidu.appx.protocol.RequestPacket;
import com.baidu.appx.protocol.Session;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// README example: build a request packet, decode server payloads
@RunWith(RobolectricTestRunner.class)
public class AppxExample {

    @Test
    public void example() throws Exception {
        // 24 bytes, the key length DESede uses. The same key goes to the session and is used below
        // to encrypt.
        byte[] key = "0123456789abcdefghijklmn".getBytes("utf-8");
        Session.set(new byte[32], key);
        Session.setAppKey("demo-app-key");

        byte[] p = new RequestPacket(1, Encrypters.plainEncrypter(),
                new JSONObject().put("pname", "com.example")).build();
        StringBuilder hex = new StringBuilder();
        for (int i = 32; i < 42; i++) hex.append(String.format("%02x", p[i]));
        System.out.println("appx: packet length " + p.length + ", header[32..41] " + hex);
        // Reads 12 bytes at offset 42, the length of the app key string set above.
        System.out.println("appx: app key " + new String(p, 42, 12, "utf-8"));
        System.out.println("appx: md5(hello) " + Digest.md5("hello".getBytes("utf-8")));

        String text = "hello appx";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The stream has to be closed before toByteArray, because close writes the gzip trailer.
        GZIPOutputStream gz = new GZIPOutputStream(out);
        gz.write(text.getBytes("utf-8"));
        gz.close();
        byte[] zipped = out.toByteArray();
        String unzipped = new String(PayloadDecoder.getDecoder(1).decode(zipped, 0, zipped.length), "utf-8");
        System.out.println("appx: gzip payload -> " + unzipped);

        // Encrypts with the session key so decoder 2 can be tested on a known input. The assertion
        // below holds only when that decoder gives back the plain text.
        Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"));
        byte[] sealed = c.doFinal(text.getBytes("utf-8"));
        String opened = new String(PayloadDecoder.getDecoder(2).decode(sealed, 0, sealed.length), "utf-8");
        System.out.println("appx: DESede payload -> " + opened);

        assertEquals(text, unzipped);
        assertEquals(text, opened);
    }
}
