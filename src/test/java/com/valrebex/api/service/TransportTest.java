/*
 * One test points the service address, through the vimeo.api.url system property, at an https
 * address on a local socket. It checks that the first byte the client sends opens a TLS handshake.
 */
package com.valrebex.api.service;

import static org.junit.Assert.*;

import com.valrebex.api.support.VimeoError;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Test;

/** An https address of the service is spoken to over TLS. */
public class TransportTest {

    @After
    public void forgetTheAddress() {
        // Clearing the property after each test keeps the local address from leaking into later
        // tests.
        System.clearProperty("vimeo.api.url");
    }

    @Test
    public void anHttpsAddressStartsWithATlsHandshake() throws Exception {
        // Port 0 takes a free ephemeral port, and the listener accepts only on loopback.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("vimeo.api.url", "https://127.0.0.1:" + server.getLocalPort());
            // A one-element array lets the server thread hand the byte it read back to the test
            // thread. It stays -1 if that thread fails.
            int[] first = {-1};
            Thread peer = new Thread(() -> {
                try (Socket client = server.accept(); InputStream in = client.getInputStream()) {
                    first[0] = in.read();
                }
                catch (Exception e) {
                    throw new AssertionError(e);
                }
            });
            peer.start();
            // The peer reads one byte and closes without answering, so the request must fail with
            // VimeoError.
            assertThrows(VimeoError.class, () -> VimeoService.Videos.getInfo("101"));
            // The join is bounded at 10 seconds, so a peer that never gets a connection cannot
            // hang the test.
            peer.join(10_000);
            // A TLS record begins with its content type, and 0x16 marks a handshake. A plain HTTP
            // request would begin with a letter of the method instead.
            assertEquals("a TLS handshake record", 0x16, first[0]);
        }
    }
}
