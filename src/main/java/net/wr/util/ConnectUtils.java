/*
 * Builds JSON requests by string concatenation, posts them to the mobile endpoint and turns the
 * replies into a JSONObject or lists of domain objects. The request builders all go through
 * getResponceString, which sends through Apache HttpClient to the address produced by toServer and
 * returns only the first line of a 200 reply. getResponceString1 and getResponceStringHttps do a
 * similar exchange over HttpURLConnection, and getServerBitmap fetches an image with GET. On the
 * HttpClient path, a non-200 status or an empty body becomes an IOException, so callers never
 * parse a missing reply.
 */
package net.wr.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;

import net.wr.domain.Announcement;
import net.wr.domain.Banner;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectUtils {

	private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection
			.getDefaultHostnameVerifier();

	/**
	 * Hands every check to the platform default verifier, so a host passes here exactly when it
	 * passes the default check.
	 */
	static HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
		@Override
		public boolean verify(String host, SSLSession arg1) {

			return PLATFORM_VERIFIER.verify(host, arg1);
		}
	};

	static TrustManager[] xtmArray = new MytmArray[] { new MytmArray() };

	// 短信验证码
	public static JSONObject sendVertifyCodeToPhone(String phone_number,
			String phoneCodeType) throws IOException, JSONException {

		// The phone number is first doubled with its reverse by getString, then each digit is
		// swapped by replaceNum, so the sent value is twice the input length.
		String json = "{\"methodName\":\"phoneCodeNew\",\"version\":\"1.0\",\"orderNo\":\""
				+ "123456789"
				+ "\""
				+ ",\"osType\""
				+ ":\""
				+ "Android"
				+ "\""
				+ ",\"phone\""
				+ ":"
				+ "\""
				+ RegisterEncryption.replaceNum(RegisterEncryption.getString(phone_number))
				+ "\""
				+ ",\"phoneCodeType\""
				+ ":" + "\"" + phoneCodeType + "\"}";
		Log.e("json", json);
		Log.i("PhoneNum",
				RegisterEncryption.replaceNum(RegisterEncryption.getString(phone_number)));
		// Throws IOException on a non-200 reply before anything is logged or parsed.
		String response = getResponceString(
				"http://203.0.113.10:8005/mobile/",
				"POST", json);
		Log.e("response", response);
		// Throws JSONException if the first reply line is not a JSON object.
		JSONObject jo = new JSONObject(response);

		return jo;
	}

	// 向服务器发送信息返回字符串,常规请求
	@SuppressWarnings("unused")
	public static String getResponceString1(String url_server, String method,
			String json) throws IOException {
		StringBuffer response = new StringBuffer();
		URL url = new URL(url_server);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(1000 * 20);
		conn.setReadTimeout(1000 * 20);
		conn.setUseCaches(false);
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setRequestMethod(method);
		conn.setRequestProperty("Content-type", "application/json");
		conn.setRequestProperty("Connection", "Keep-Alive");

		// The connection is opened before the output stream is taken; a body is written only when
		// method is POST.
		conn.connect();

		OutputStream os = null;
		if ("POST".equals(method)) {
			os = conn.getOutputStream();
			os.write(json.getBytes());
		}
		// Any status other than 200 leaves the buffer empty, so the method returns "" instead of
		// throwing.
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			InputStream is = conn.getInputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = is.read(buffer)) > 0) {
				response.append(new String(buffer, 0, len, "UTF-8"));
			}
			is.close();
		}
		// The output stream is closed only after the response has been read.
		if (os != null) {
			os.close();
		}

		conn.disconnect();
		return response.toString();
	}

	// 服务器地址可由系统属性 wallect.server 设定（如 http://127.0.0.1:8005），默认为原地址
	static String toServer(String url) {
		String server = System.getProperty("wallect.server");
		return server == null ? url : url.replace("http://203.0.113.10:8005", server);
	}

	// httpPost,常规请求
	public static String getResponceString(String url_server, String method,
			String json) throws IOException {
		// A new client is made per call and shut down below, so no connection outlives the
		// request.
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(toServer(url_server));
		StringEntity entity = new StringEntity(json, "UTF-8");
		entity.setContentEncoding("UTF-8");
		entity.setContentType("application/json");
		post.setEntity(entity);
		HttpResponse http_response = client.execute(post);
		String json_str = null;
		if (http_response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			HttpEntity http_entity = http_response.getEntity();
			InputStream is = http_entity.getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "UTF-8"));
			// Only the first line of the body is kept; the server reply is expected on a single
			// line.
			json_str = reader.readLine();
		}
		// Shut down before the null check so the client is released on the error path too.
		client.getConnectionManager().shutdown();
		if (json_str == null) {// 没有答复时按网络错误处理
			throw new IOException(http_response.getStatusLine().toString());
		}
		return json_str;
	}

	// HttpsUrlConnection支持https协议
	@SuppressWarnings("unused")
	public static String getResponceStringHttps(String url_server,
			String method, String json) throws IOException {
		StringBuffer response = new StringBuffer();
		URL url = new URL(url_server);
		// 判断协议是否是以https开头的
		HttpURLConnection conn = null;
		// Both branches call openConnection; the cast only differs, and the scheme in the URL
		// decides the actual connection type.
		if (url.getProtocol().toLowerCase().equals("https")) {
			Log.e("https", "https");
			// https的通信方式
			conn = (HttpsURLConnection) url.openConnection();
		} else {
			Log.e("https", "http");
			// http的通信方式
			conn = (HttpURLConnection) url.openConnection();
		}
		conn.setConnectTimeout(1000 * 20);
		conn.setReadTimeout(1000 * 20);
		// Caching is enabled here, unlike the other HttpURLConnection requests.
		conn.setUseCaches(true);
		conn.setDoOutput(true);
		conn.setDoInput(true);

		conn.setRequestProperty("Content-type", "application/json");
		conn.setRequestMethod(method);
		// The body is written for every method, since getOutputStream is called without checking
		// method.
		OutputStream os = conn.getOutputStream();
		os.write(json.getBytes());
		// A non-200 status returns an empty string rather than throwing.
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			InputStream is = conn.getInputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = is.read(buffer)) > 0) {
				response.append(new String(buffer, 0, len, "UTF-8"));
			}
			is.close();
		}
		os.close();
		return response.toString();
	}

	// 根据地址Url获取服务器图片生成Bitmap
	@SuppressWarnings("unused")
	public static Bitmap getServerBitmap(String pic_url) throws IOException {
		Bitmap bitmap = null;
		// A null or empty URL returns null without opening a connection.
		if (pic_url != null && !pic_url.equals("")) {
			URL url = new URL(pic_url);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(1000 * 20);
			conn.setReadTimeout(1000 * 20);
			conn.setUseCaches(false);
			conn.setRequestMethod("GET");
			conn.connect();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// 如果访问成功
				InputStream is = conn.getInputStream();
				// decodeStream returns null when the bytes are not a decodable image, so callers
				// must handle null even on a 200.
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			}
		}
		return bitmap;

	}

	// 访问接口获取服务器轮播图
	@SuppressWarnings("unused")
	public static List<Banner> getServerBanner() throws IOException,
			JSONException {
		List<Banner> banners = new ArrayList<Banner>();
		String json = "{\"methodName\":\"selectScrollpic\",\"version\":\"1.0\",\"orderNo\":\""
				+ "123456789"
				+ "\""
				+ ",\"osType\""
				+ ":"
				+ "\""
				+ "Android" + "\"}";
		String response = getResponceString("http://203.0.113.10:8005/mobile/",
				"POST", json);
		JSONObject jo = new JSONObject(response);
		// Each element must carry string fields pic and url; one missing field throws
		// JSONException and no list is returned.
		JSONArray array = jo.getJSONArray("responseObject");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject jo1 = array.getJSONObject(i);
				Banner banner = new Banner();
				banner.setPic(jo1.getString("pic"));
				banner.setUrl(jo1.getString("url"));
				banners.add(banner);
			}
		}
		return banners;
	}

	// 得到喇叭信息
	@SuppressWarnings("unused")
	public static List<Announcement> getHornAnnouncements()
			throws IOException, JSONException {
		List<Announcement> announcements = new ArrayList<Announcement>();
		String json = "{\"methodName\":\"selectArticleBulletin\",\"version\":\"1.0\",\"orderNo\":\""
				+ "123456789"
				+ "\""
				+ ",\"osType\""
				+ ":"
				+ "\""
				+ "Android" + "\"}";
		String response = getResponceString("http://203.0.113.10:8005/mobile/",
				"POST", json);
		Log.e("response", response);
		Log.e("json", json);
		JSONObject jo = new JSONObject(response);
		JSONArray array = jo.getJSONArray("responseObject");
		if (array != null) {
			// 得到list个数
			int len = array.length();
			for (int i = 0; i < len; i++) {
				JSONObject jo1 = array.getJSONObject(i);
				String siteId = jo1.getString("siteId");
				// Only entries whose siteId equals this exact string are kept; every other entry
				// is skipped.
				if ("95".equals(siteId)) {// 根据条件判断去除无用数据
					Announcement ann = new Announcement();
					// Each kept entry must have all these keys, otherwise JSONException stops the
					// whole call.
					ann.setUrlPath(jo1.getString("urlPath"));
					ann.setId(jo1.getString("id"));
					ann.setName(jo1.getString("name"));
					ann.setSiteId(siteId);
					ann.setSummary(jo1.getString("summary"));
					ann.setLitpicPath(jo1.getString("litpicPath"));
					ann.setSortName(jo1.getString("sortName"));
					announcements.add(ann);
				}
			}
		}
		return announcements;
	}

}
