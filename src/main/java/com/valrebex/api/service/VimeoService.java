package com.valrebex.api.service;

import com.valrebex.api.model.ChannelData;
import com.valrebex.api.model.PagedChannelData;
import com.valrebex.api.model.PagedVideoData;
import com.valrebex.api.model.UploadData;
import com.valrebex.api.model.UploadQuota;
import com.valrebex.api.model.UploadTicket;
import com.valrebex.api.model.UserData;
import com.valrebex.api.model.VideoData;
import com.valrebex.api.model.VideoPrivacy;
import com.valrebex.api.model.VideoProfile;
import com.valrebex.api.model.VideoSortKind;
import com.valrebex.api.model.VideoStreamData;
import com.valrebex.api.support.AuthenticationFailure;
import com.valrebex.api.support.StringUtils;
import com.valrebex.api.support.VimeoError;
import com.valrebex.api.support.VimeoServiceError;
import com.valrebex.api.support.XmlData;
import com.valrebex.api.support.XmlSupport;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.Consts;
import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.NonRepeatableRequestException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The Vimeo API (Advanced API v2): methods posted as forms to the REST endpoint over Apache HttpClient,
 * signed with OAuth 1.0a (HMAC-SHA1), answered in XML inside {@code <rsp>}. The consumer credentials come
 * from {@link #initAuth}; the user's access token is kept here from login, revalidation or registration
 * until logout. The service's address is the system property {@code vimeo.api.url}, or the real service.
 * Pages are 0-based here and 1-based on the wire. Every failure is an unchecked {@link VimeoError}.
 */
public final class VimeoService
{
	private static final String DEFAULT_URL = "https://vimeo.com";
	private static final String REST_PATH = "/api/rest/v2";
	private static final String ACCESS_TOKEN_PATH = "/oauth/access_token";
	/**
	 * A string because every API parameter goes on the wire as a string.
	 */
	private static final String PER_PAGE = "50";

	private static final SecureRandom random = new SecureRandom();
	private static String userAgent = "VimeoAndroid";
	private static HttpClient client;

	/**
	 * Set by initAuth, which must come before the first request; every request is signed with
	 * these.
	 */
	private static volatile String consumerKey = "";
	private static volatile String consumerSecret = "";
	/**
	 * Null while logged out, and then oauth_token is left out of requests.
	 */
	private static volatile String token;
	private static volatile String tokenSecret;

	private VimeoService()
	{
	}

	/** Names the application to the service (as its User-Agent). */
	public static void registerApplication(String app, String appVersion, String platform)
	{
		// Read only when the client is first built, so this must come before the first request to
		// take effect.
		userAgent = app + "/" + appVersion + " (" + platform + ")";
	}

	/** The application's consumer key and secret, which sign every request. */
	public static void initAuth(String key, String secret)
	{
		consumerKey = key;
		consumerSecret = secret;
	}

	/** The NonRepeatableRequestException anywhere in the error's causes, or null. */
	public static NonRepeatableRequestException possibleNonRepeatableRequestError(VimeoError e)
	{
		// A throwable whose cause is itself ends the walk, since following it would repeat
		// forever.
		for (Throwable cause = e; cause != null; cause = cause.getCause() == cause ? null : cause.getCause())
		{
			if (cause instanceof NonRepeatableRequestException)
			{
				return (NonRepeatableRequestException) cause;
			}
		}
		return null;
	}

	public static class Auth
	{
		/** Logs in by xAuth with the user's email and password and keeps the access token. */
		public static UserData login(String email, String password)
		{
			HttpPost post = new HttpPost(baseUrl() + ACCESS_TOKEN_PATH);
			List<NameValuePair> form = pairs("x_auth_mode", "client_auth", "x_auth_username", email,
					"x_auth_password", password);
			HttpResponse response = execute(signed(post, form, null, null));
			// A non-200 answer goes to answerOf, which raises the error the answer carries.
			if (response.getStatusLine().getStatusCode() != 200)
			{
				answerOf(response);
			}
			// The answer is read as named values rather than XML; the token and secret are
			// URL-decoded before they are kept.
			Map<String, String> values = NamedValues.getNamedValues(text(response));
			UserData saved = new UserData();
			saved.setAccessToken(decode(values.get("oauth_token")));
			saved.setTokenSecret(decode(values.get("oauth_token_secret")));
			saved.setEmail(email);
			// withToken also checks the new token with the service before returning.
			return withToken(saved);
		}

		/** Registers a new account, then logs in to it. */
		public static UserData registerNewUser(String email, String password, String username)
		{
			// The new account is not read from this answer; login fetches it with a fresh token.
			call("vimeo.people.register", "email", email, "password", password, "username", username);
			return login(email, password);
		}

		/**
		 * Checks a saved login with the service and keeps its token. A login that the service no longer accepts
		 * is forgotten, and gives null.
		 */
		public static UserData revalidate(UserData saved)
		{
			// A missing login throws rather than giving null; only a rejected one gives null.
			if (saved == null || StringUtils.isEmpty(saved.getAccessToken()))
			{
				throw new AuthenticationFailure("No saved login");
			}
			try
			{
				return withToken(saved);
			}
			catch (AuthenticationFailure e)
			{
				// Other failures, such as a dropped connection, still propagate, and then the
				// token stays held.
				return null;
			}
		}

		/** Keeps the login's token and asks the service whose it is; a rejected token is forgotten. */
		private static UserData withToken(UserData saved)
		{
			// The token is held before the getInfo call so that the call is signed with it.
			token = saved.getAccessToken();
			tokenSecret = saved.getTokenSecret();
			try
			{
				UserData user = read(new UserData(), call("vimeo.people.getInfo"));
				// The credentials and email are copied from the saved login onto the fresh user.
				user.setAccessToken(saved.getAccessToken());
				user.setTokenSecret(saved.getTokenSecret());
				user.setEmail(saved.getEmail());
				return user;
			}
			catch (AuthenticationFailure e)
			{
				// A rejected token is dropped so later calls are not signed with it.
				logout();
				throw e;
			}
		}

		public static void logout()
		{
			token = null;
			tokenSecret = null;
		}

		/** The URL with signed OAuth parameters in its query, for clients that cannot add headers. */
		public static String getAuthorizedUrl(String url)
		{
			int query = url.indexOf('?');
			String base = query < 0 ? url : url.substring(0, query);
			List<NameValuePair> params = oauthParams(token);
			List<NameValuePair> all = new ArrayList<NameValuePair>(params);
			if (query >= 0)
			{
				for (String pair : url.substring(query + 1).split("&"))
				{
					int eq = pair.indexOf('=');
					// The query's values are decoded here because signature encodes them again.
					all.add(eq < 0 ? new BasicNameValuePair(decode(pair), "")
							: new BasicNameValuePair(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1))));
				}
			}
			params.add(new BasicNameValuePair("oauth_signature", signature("GET", base, all, consumerSecret, tokenSecret)));
			// Only the OAuth parameters are appended; the query stays as the URL had it.
			StringBuilder result = new StringBuilder(url).append(query < 0 ? '?' : '&');
			for (NameValuePair p : params)
			{
				result.append(encode(p.getName())).append('=').append(encode(p.getValue())).append('&');
			}
			// Drops the trailing '&'.
			return result.substring(0, result.length() - 1);
		}
	}

	public static class Videos
	{
		public static VideoData getInfo(String videoId)
		{
			return read(new VideoData(), call("vimeo.videos.getInfo", "video_id", videoId));
		}

		/** The best stream up to the profile, or null when there is none. */
		public static VideoStreamData getBestStream(String videoId, VideoProfile profile)
		{
			VideoStreamData stream = read(new VideoStreamData(),
					call("vimeo.videos.getStream", "video_id", videoId, "profile", profile.name()));
			// An answer without a stream URL counts as no stream.
			return StringUtils.isEmpty(stream.url) ? null : stream;
		}

		/** The user's uploads; a null user is the logged in one. */
		public static PagedVideoData getUploaded(String userId, int page, VideoSortKind sort)
		{
			// A null user id drops the user_id parameter, as call leaves out null values.
			return read(new PagedVideoData(), call("vimeo.videos.getUploaded", "user_id", userId, "page", wirePage(page),
					"per_page", PER_PAGE, "sort", sort.name(), "full_response", "1"));
		}

		/** The videos of what the user subscribes to; a null user is the logged in one. */
		public static PagedVideoData getSubscriptions(String userId, int page, VideoSortKind sort)
		{
			return read(new PagedVideoData(), call("vimeo.videos.getSubscriptions", "user_id", userId, "page",
					wirePage(page), "per_page", PER_PAGE, "sort", sort.name(), "full_response", "1"));
		}

		public static PagedVideoData getLikes(int page, VideoSortKind sort)
		{
			return read(new PagedVideoData(), call("vimeo.videos.getLikes", "page", wirePage(page), "per_page", PER_PAGE,
					"sort", sort.name(), "full_response", "1"));
		}

		public static void setLike(String videoId, boolean like)
		{
			call("vimeo.videos.setLike", "video_id", videoId, "like", like ? "1" : "0");
		}

		public static void setTitle(String videoId, String title)
		{
			call("vimeo.videos.setTitle", "video_id", videoId, "title", title);
		}

		public static void clearTags(String videoId)
		{
			call("vimeo.videos.clearTags", "video_id", videoId);
		}

		/** Adds a comma separated list of tags. */
		public static void addTags(String videoId, String tags)
		{
			call("vimeo.videos.addTags", "video_id", videoId, "tags", tags);
		}

		public static void setDescription(String videoId, String description)
		{
			call("vimeo.videos.setDescription", "video_id", videoId, "description", description);
		}

		public static void setPasswordPrivacy(String videoId, String password)
		{
			call("vimeo.videos.setPrivacy", "video_id", videoId, "privacy", VideoPrivacy.password.name(), "password",
					password);
		}

		public static void setUsersPrivacy(String videoId, String users)
		{
			call("vimeo.videos.setPrivacy", "video_id", videoId, "privacy", VideoPrivacy.users.name(), "users", users);
		}

		public static void setPrivacy(String videoId, VideoPrivacy privacy)
		{
			call("vimeo.videos.setPrivacy", "video_id", videoId, "privacy", privacy.name());
		}
	}

	public static class Channels
	{
		/** A channel by its id or its name, such as "staffpicks". */
		public static ChannelData getInfo(String channel)
		{
			return read(new ChannelData(), call("vimeo.channels.getInfo", "channel_id", channel));
		}

		public static PagedVideoData getVideos(String channelId, int page)
		{
			return read(new PagedVideoData(), call("vimeo.channels.getVideos", "channel_id", channelId, "page",
					wirePage(page), "per_page", PER_PAGE, "full_response", "1"));
		}

		public static PagedChannelData getFeatured(int page)
		{
			return read(new PagedChannelData(), call("vimeo.channels.getFeatured", "page", wirePage(page), "per_page",
					PER_PAGE));
		}
	}

	public static class Albums
	{
		public static PagedVideoData getWatchLater(int page)
		{
			return read(new PagedVideoData(), call("vimeo.albums.getWatchLater", "page", wirePage(page), "per_page",
					PER_PAGE, "full_response", "1"));
		}

		public static void addToWatchLater(String videoId)
		{
			call("vimeo.albums.addToWatchLater", "video_id", videoId);
		}

		public static void removeFromWatchLater(String videoId)
		{
			call("vimeo.albums.removeFromWatchLater", "video_id", videoId);
		}
	}

	public static class Upload
	{
		public static UploadQuota getQuota()
		{
			return read(new UploadQuota(), call("vimeo.videos.upload.getQuota"));
		}

		/** A ticket for a streaming upload; a video id asks to replace that video's file. */
		public static UploadTicket getTicket(String videoIdToReplace)
		{
			// A null id leaves video_id out of the request.
			return read(new UploadTicket(), call("vimeo.videos.upload.getTicket", "upload_method", "streaming",
					"video_id", videoIdToReplace));
		}

		/** The number of bytes the upload endpoint holds, from the start of the file. */
		public static int verifyUpload(UploadData upload)
		{
			HttpPut put = uploadRequest(upload);
			put.setHeader("Content-Range", "bytes */*");
			put.setEntity(new ByteArrayEntity(new byte[0]));
			HttpResponse response = execute(put);
			int status = response.getStatusLine().getStatusCode();
			Header range = response.getFirstHeader("Range");
			if (status == 308 && range != null)
			{
				// The Range value's last number is the last byte held, so the count is that plus
				// one: bytes=0-1023 gives 1024.
				return Integer.parseInt(range.getValue().substring(range.getValue().lastIndexOf('-') + 1)) + 1;
			}
			// A 308 without a Range header, or any 2xx, gives 0.
			if (status == 308 || status / 100 == 2)
			{
				return 0;
			}
			throw new VimeoServiceError("Upload verification failed: " + response.getStatusLine());
		}

		/** Streams the rest of the file, from {@code upload.bytesUploaded}, to the ticket's endpoint. */
		public static void uploadVideoStream(UploadData upload, InputStream in)
		{
			long offset = upload.bytesUploaded;
			long size = upload.size;
			HttpPut put = uploadRequest(upload);
			// For example, size 1000 and offset 400 give bytes 400-999/1000 and a body of 600
			// bytes. The stream must already start at the offset.
			put.setHeader("Content-Range", "bytes " + offset + "-" + (size - 1) + "/" + size);
			put.setEntity(new InputStreamEntity(in, size - offset));
			HttpResponse response = execute(put);
			int status = response.getStatusLine().getStatusCode();
			// A 308 is accepted as well as a 2xx; verifyUpload tells how much arrived.
			if (status / 100 != 2 && status != 308)
			{
				throw new VimeoServiceError("Upload failed: " + response.getStatusLine());
			}
		}

		/** Turns the uploaded file into a video; returns its id. */
		public static String completeUpload(UploadData upload)
		{
			// The video id is an attribute of the answer's payload element.
			return call("vimeo.videos.upload.complete", "ticket_id", upload.ticket.id, "filename", upload.localFileName)
					.getAttribute("video_id");
		}

		private static HttpPut uploadRequest(UploadData upload)
		{
			HttpPut put = new HttpPut(upload.ticket.endpoint);
			// Redirects are off, so a 308 comes back to the caller as an answer rather than being
			// followed.
			put.setConfig(RequestConfig.custom().setRedirectsEnabled(false).build());
			return put;
		}
	}

	public static class Misc
	{
		public static byte[] getImageBytes(String url)
		{
			HttpResponse response = execute(new HttpGet(url));
			if (response.getStatusLine().getStatusCode() / 100 != 2)
			{
				throw new VimeoServiceError("Image not available: " + response.getStatusLine());
			}
			return bytes(response);
		}
	}

	// ------------------------------------------------------------------ protocol

	private static String baseUrl()
	{
		// Read on every request, so changing the property moves later calls to the new address.
		return System.getProperty("vimeo.api.url", DEFAULT_URL);
	}

	private static String wirePage(int page)
	{
		// Page 0 here is sent as 1.
		return String.valueOf(page + 1);
	}

	private static <T extends XmlData> T read(T model, Element data)
	{
		model.readXml(data);
		return model;
	}

	/** Calls an API method with name/value parameters (null values are left out); returns the answer's payload. */
	private static Element call(String method, String... params)
	{
		List<NameValuePair> form = pairs(params);
		// The method name is one of the signed form parameters.
		form.add(0, new BasicNameValuePair("method", method));
		Element rsp = answerOf(execute(signed(new HttpPost(baseUrl() + REST_PATH), form, token, tokenSecret)));
		Element payload = XmlSupport.firstChildElementOf(rsp);
		// A method that answers with an empty rsp gives the rsp itself.
		return payload == null ? rsp : payload;
	}

	private static List<NameValuePair> pairs(String... params)
	{
		List<NameValuePair> result = new ArrayList<NameValuePair>();
		for (int i = 0; i < params.length; i += 2)
		{
			// Params alternate name and value, so their count must be even; a null value is left
			// out of both the form and the signature.
			if (params[i + 1] != null)
			{
				result.add(new BasicNameValuePair(params[i], params[i + 1]));
			}
		}
		return result;
	}

	/** The {@code <rsp>} of an answer; a failure becomes the service's error. */
	private static Element answerOf(HttpResponse response)
	{
		Document doc;
		try
		{
			// A body that does not parse is judged by its HTTP status alone: 401 is an
			// authentication failure, and anything else a service error.
			doc = XmlSupport.parse(bytes(response));
		}
		catch (RuntimeException e)
		{
			String message = "The service answered " + response.getStatusLine();
			throw response.getStatusLine().getStatusCode() == 401 ? new AuthenticationFailure(message)
					: new VimeoServiceError(message);
		}
		Element rsp = XmlSupport.requiredRootOf(doc, "rsp");
		// When stat is not ok, the err element, if present, supplies the message, and its code 401
		// marks an authentication failure.
		if (!"ok".equals(rsp.getAttribute("stat")))
		{
			Element err = XmlData.childOf(rsp, "err");
			String message = err == null ? "The service failed: " + response.getStatusLine() : err.getAttribute("msg");
			if (err != null && "401".equals(err.getAttribute("code")))
			{
				throw new AuthenticationFailure(message);
			}
			throw new VimeoServiceError(message);
		}
		return rsp;
	}

	/** The OAuth protocol parameters, with the token when there is one. */
	private static List<NameValuePair> oauthParams(String withToken)
	{
		// Each call gets a fresh nonce and a timestamp in seconds. A null token leaves oauth_token
		// out, as pairs drops null values.
		return pairs("oauth_consumer_key", consumerKey, "oauth_nonce", Long.toHexString(random.nextLong()),
				"oauth_signature_method", "HMAC-SHA1", "oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000),
				"oauth_token", withToken, "oauth_version", "1.0");
	}

	/** A form POST signed with the consumer and the given token (or none) in its Authorization header. */
	private static HttpPost signed(HttpPost post, List<NameValuePair> form, String withToken, String withSecret)
	{
		List<NameValuePair> oauth = oauthParams(withToken);
		List<NameValuePair> all = new ArrayList<NameValuePair>(oauth);
		// The signature covers the OAuth and form parameters together, but only the OAuth ones go
		// into the header; the form travels in the body.
		all.addAll(form);
		oauth.add(new BasicNameValuePair("oauth_signature", signature("POST", post.getURI().toString(), all,
				consumerSecret, withSecret)));
		StringBuilder header = new StringBuilder("OAuth ");
		for (NameValuePair p : oauth)
		{
			header.append(encode(p.getName())).append("=\"").append(encode(p.getValue())).append("\", ");
		}
		// Drops the trailing comma and space.
		post.setHeader("Authorization", header.substring(0, header.length() - 2));
		post.setEntity(new UrlEncodedFormEntity(form, Consts.UTF_8));
		return post;
	}

	/** The OAuth 1.0a HMAC-SHA1 signature of a request with all its parameters. */
	static String signature(String httpMethod, String url, List<NameValuePair> params, String consumerSecret,
			String tokenSecret)
	{
		List<String> pairs = new ArrayList<String>();
		for (NameValuePair p : params)
		{
			pairs.add(encode(p.getName()) + "=" + encode(p.getValue()));
		}
		// Parameters are sorted after encoding, as OAuth signing asks.
		Collections.sort(pairs);
		StringBuilder joined = new StringBuilder();
		for (String pair : pairs)
		{
			joined.append(joined.length() == 0 ? "" : "&").append(pair);
		}
		String base = httpMethod + "&" + encode(url) + "&" + encode(joined.toString());
		try
		{
			Mac mac = Mac.getInstance("HmacSHA1");
			// The key is the encoded consumer secret, '&', and the encoded token secret; a null
			// token secret encodes as nothing.
			mac.init(new SecretKeySpec((encode(consumerSecret) + "&" + encode(tokenSecret)).getBytes("UTF-8"), "HmacSHA1"));
			return new String(Base64.encodeBase64(mac.doFinal(base.getBytes("UTF-8"))), "US-ASCII");
		}
		catch (GeneralSecurityException | UnsupportedEncodingException e)
		{
			throw new VimeoError(e);
		}
	}

	/** RFC 3986 percent-encoding, as OAuth asks. */
	private static String encode(String s)
	{
		try
		{
			// URLEncoder writes form encoding, so space, '*' and '~' are fixed up: "a b*~" becomes
			// a%20b%2A~.
			return s == null ? "" : URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new VimeoError(e);
		}
	}

	private static String decode(String s)
	{
		try
		{
			return s == null ? null : URLDecoder.decode(s, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new VimeoError(e);
		}
	}

	/**
	 * The HTTP client, for HTTPS and plain HTTP. Its own connection manager keeps it clear of HttpClient's
	 * SSL socket factory, whose org.apache.http.conn.ssl classes the Android platform also carries: TLS is
	 * the platform's own, with its certificate and host name checks.
	 */
	private static synchronized HttpClient client()
	{
		// Built once under the class lock; the user agent of that moment stays for the client's
		// life.
		if (client == null)
		{
			client = HttpClients.custom().setUserAgent(userAgent)
					.setConnectionManager(new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
							.register("http", PlainConnectionSocketFactory.getSocketFactory())
							.register("https", TLS).build()))
					.build();
		}
		return client;
	}

	/** Connects, then starts TLS over the platform's default socket factory, checking the host name (HTTPS). */
	private static final ConnectionSocketFactory TLS = new ConnectionSocketFactory()
	{
		public Socket createSocket(HttpContext context)
		{
			// An unconnected plain socket; TLS is layered on in connectSocket.
			return new Socket();
		}

		public Socket connectSocket(int timeout, Socket socket, HttpHost host, InetSocketAddress remote,
				InetSocketAddress local, HttpContext context) throws IOException
		{
			if (local != null)
			{
				socket.bind(local);
			}
			socket.connect(remote, timeout);
			// The host name is passed to the TLS layer, and autoClose closes the plain socket
			// together with it.
			SSLSocket tls = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket,
					host.getHostName(), remote.getPort(), true);
			SSLParameters params = tls.getSSLParameters();
			// Without endpoint identification, the TLS socket checks the certificate chain but not
			// that it names the host.
			params.setEndpointIdentificationAlgorithm("HTTPS");
			tls.setSSLParameters(params);
			// The handshake runs now, so a TLS failure surfaces as a connect failure.
			tls.startHandshake();
			return tls;
		}
	};

	/** Sends the request and buffers the answer; transport faults become VimeoErrors around their cause. */
	private static HttpResponse execute(HttpRequestBase request)
	{
		try
		{
			HttpResponse response = client().execute(request);
			if (response.getEntity() != null)
			{
				// The body is read in full now, which frees the pooled connection and lets it be
				// read more than once, as login does through answerOf and text.
				response.setEntity(new BufferedHttpEntity(response.getEntity()));
			}
			return response;
		}
		catch (IOException e)
		{
			// Aborting releases the connection of a request that failed midway.
			request.abort();
			throw new VimeoError(e);
		}
	}

	private static byte[] bytes(HttpResponse response)
	{
		try
		{
			return response.getEntity() == null ? new byte[0] : EntityUtils.toByteArray(response.getEntity());
		}
		catch (IOException e)
		{
			throw new VimeoError(e);
		}
	}

	private static String text(HttpResponse response)
	{
		try
		{
			return new String(bytes(response), "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new VimeoError(e);
		}
	}
}
