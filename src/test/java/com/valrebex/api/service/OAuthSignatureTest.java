/*
 * One test checks VimeoService.signature against a fixed HMAC-SHA1 result. The inputs are the HTTP
 * method, the base URL, the request parameters and two secrets.
 */
package com.valrebex.api.service;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

/** Requests are signed as OAuth 1.0a says: the example of the OAuth Core 1.0 specification, appendix A.5. */
public class OAuthSignatureTest {

    @Test
    public void signsThePublishedExample() {
        // The parameters are deliberately out of name order, so the result is correct only if
        // signature sorts them before building the base string. The last two arguments are the
        // consumer secret and the token secret, which together form the HMAC key.
        assertEquals("tR3+Ty81lMeYAr/Fid0kMTYa/WM=", VimeoService.signature("GET", "http://photos.example.net/photos",
                Arrays.<NameValuePair>asList(new BasicNameValuePair("size", "original"),
                        new BasicNameValuePair("file", "vacation.jpg"),
                        new BasicNameValuePair("oauth_consumer_key", "dpf43f3p2l4k3l03"),
                        new BasicNameValuePair("oauth_token", "nnpp935s01sl7vtp"),
                        new BasicNameValuePair("oauth_signature_method", "HMAC-SHA1"),
                        new BasicNameValuePair("oauth_timestamp", "1191242096"),
                        new BasicNameValuePair("oauth_nonce", "kllo9940pd9333jh"),
                        new BasicNameValuePair("oauth_version", "1.0")),
                "kd94hf93k423kf44", "pfkkdhi9sl3r4s00"));
    }
}
