/*
 * Wraps the app's server calls. Each public endpoint method fills a parameter map and hands it to
 * _post. _post sends it as a multipart POST carrying Authorization, Cookie and User-Agent headers,
 * makes up to three attempts, decodes a gzip reply and returns the text for Entity.parse. A
 * private GET path appends fixed source and access_token query values, and httpLoadFile streams a
 * file from the image host into external storage, memory or both while reporting progress to a
 * listener. The static appCookie, appToken, appUserAgent and SESSION_ID fields are shared by the
 * GET and POST paths: a 200 GET reply refreshes the cookie and session id, cleanCookie empties
 * cookie and token, and the token is reloaded from preferences on the next POST.
 */
package com.dalvovel.chat.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.dalvovel.chat.AppContext;
import com.dalvovel.chat.bean.Entity;
import com.dalvovel.chat.bean.User;
import com.dalvovel.chat.domain.BlumCommentInfo;
import com.dalvovel.chat.domain.Letter;
import com.dalvovel.chat.domain.WaywardCommentInfo;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.params.HttpMethodParams;

/**
 * Every member is static, so the cookie, token, user agent and session id below describe one
 * process-wide session shared by all callers.
 */
public class ApiClient {

	/**
	 * Charset name used to URL-encode the GET parameters, to encode every multipart string part
	 * and as the client's content charset.
	 */
	public final static String UTF_8 = "UTF-8";
	public final static String DESC = "descend";
	public final static String ASC = "ascend";

	/**
	 * Attempt count for the GET, POST and download loops; a failing attempt waits one second
	 * before the next, so three failures in a row cost two sleeps plus whatever the timeouts
	 * allowed each attempt.
	 */
	private static final int RETRY_TIME = 3;
	/**
	 * Both limits are in milliseconds (20 seconds); the socket limit is set on the connection
	 * manager and again on each method object.
	 */
	private static final int TIMEOUT_SOCKET = 20000;
	private static final int TIMEOUT_CONNECTION = 20000;

	/**
	 * Cookie text captured from the last 200 GET reply; null before any such reply and empty after
	 * cleanCookie.
	 */
	private static String appCookie;
	/**
	 * User id as text, cached on first use by getToken and sent as the Authorization header on
	 * every POST.
	 */
	private static String appToken;
	private static String appUserAgent;
	/**
	 * Cookie name that _updateCookie looks for in GET replies and that getCookie puts first in the
	 * Cookie header.
	 */
	public final static String SESSION_NAME = "PHPSESSID";
	/**
	 * Value of that session cookie from the last 200 GET reply; while non-null it is prefixed to
	 * every Cookie header, and cleanCookie does not reset it.
	 */
	public static String SESSION_ID = null;
	/**
	 * Controls the Accept-Encoding header and the gzip branches; since it is a true constant,
	 * decoding depends only on the reply's Content-Encoding header.
	 */
	public static final Boolean GZIP = true;

	/**
	 * Sets both fields to empty rather than null; getToken treats empty as unset and reloads the
	 * id on the next POST, and getCookie then sends only the session part if SESSION_ID is still
	 * set.
	 */
	public static void cleanCookie() {
		appCookie = "";
		appToken = "";
	}

	/**
	 * Reads the id from the private user_preferences store only while the cache is empty; a
	 * missing id (-1) yields an empty token, and because empty re-triggers the lookup, preferences
	 * are read again on each POST until an id is saved.
	 */
	private static String getToken(AppContext appContext) {
		if (appToken == null || appToken.equals("")) {
			int id = appContext.getSharedPreferences("user_preferences",
					Context.MODE_PRIVATE).getInt("id", -1);
			appToken = id == -1 ? "" : id + "";
		}
		return appToken;
	}

	private static String getCookie(AppContext appContext) {
		if (appCookie != null && !appCookie.equals("")) {
		}
		// With SESSION_ID abc and stored cookie a=1; the header becomes PHPSESSID=abc;a=1; and
		// without a session id only the stored cookie is returned, which is null before any GET
		// has succeeded.
		if (SESSION_ID != null) {
			return SESSION_NAME + "=" + SESSION_ID + ";" + appCookie;
		} else {
			return appCookie;
		}
	}

	/**
	 * Built once and cached: a fixed platform prefix, then /Android/<release>/<model>;<app
	 * version> from Build and the context, so later changes to the app version are not picked up
	 * until the process restarts.
	 */
	private static String getUserAgent(AppContext appContext) {
		if (appUserAgent == null || appUserAgent == "") {
			StringBuilder ua = new StringBuilder(
					"chatapp.example/Android");// 用户平台
			ua.append('/' + Build.VERSION.RELEASE);// 手机系统版本
			ua.append('/' + Build.MODEL); // 手机型号
			ua.append(";" + appContext.getVersion()); // 客户端版本
			appUserAgent = ua.toString();
		}
		return appUserAgent;
	}

	/**
	 * A fresh client is built for every attempt, with browser-style cookie parsing, the library's
	 * default retry handler (which may itself retry some I/O failures inside one executeMethod
	 * call), both 20-second timeouts and UTF-8 bodies; after a GET its cookie state is read back
	 * into the shared cookie.
	 */
	private static HttpClient getHttpClient() {
		HttpClient httpClient = new HttpClient();
		httpClient.getParams().setCookiePolicy(
				CookiePolicy.BROWSER_COMPATIBILITY);
		httpClient.getParams().setParameter(
				HttpMethodParams.RETRY_HANDLER,
				new DefaultHttpMethodRetryHandler());
		httpClient.getHttpConnectionManager().getParams()
				.setConnectionTimeout(TIMEOUT_CONNECTION);
		httpClient.getHttpConnectionManager().getParams()
				.setSoTimeout(TIMEOUT_SOCKET);
		httpClient.getParams().setContentCharset(UTF_8);
		return httpClient;
	}

	/**
	 * The GET carries the shared cookie and user agent but no Authorization header; the Host
	 * header is a fixed value and is not derived from url.
	 */
	private static GetMethod getHttpGet(String url, String cookie,
			String userAgent) {

		GetMethod httpGet = new GetMethod(url);
		httpGet.getParams().setSoTimeout(TIMEOUT_SOCKET);
		httpGet.setRequestHeader("Host", "http://data.chatapp.example:8082/");
		httpGet.setRequestHeader("Connection", "Keep-Alive");
		if (GZIP) {
			httpGet.setRequestHeader("Accept-Encoding", "gzip, deflate");
		}
		httpGet.setRequestHeader("Cookie", cookie);
		httpGet.setRequestHeader("User-Agent", userAgent);
		return httpGet;
	}

	/**
	 * Same headers as getHttpGet plus the user-id token as Authorization, which is an empty string
	 * when no id is stored.
	 */
	private static PostMethod getHttpPost(String url, String token,
			String cookie, String userAgent) {
		PostMethod httpPost = new PostMethod(url);
		httpPost.getParams().setSoTimeout(TIMEOUT_SOCKET);
		httpPost.setRequestHeader("Host", "http://data.chatapp.example:8082/");
		httpPost.setRequestHeader("Authorization", token);
		httpPost.setRequestHeader("Connection", "Keep-Alive");
		if (GZIP) {
			httpPost.setRequestHeader("Accept-Encoding", "gzip, deflate");
		}
		httpPost.setRequestHeader("Cookie", cookie);
		httpPost.setRequestHeader("User-Agent", userAgent);
		return httpPost;
	}

	/**
	 * 把参数拼接到url后面（url中已有?时不拼接）
	 * 
	 * @param _url
	 * @param params
	 * @return
	 */
	private static String _MakeURL(String _url, Map<String, Object> params) {
		// Adds '?' and then &name=value for every entry, and finally turns the leading ?& into ?;
		// for example /a with {x=1, y=2} gives /a?x=1&y=2, in HashMap order. Values go in through
		// String.valueOf without encoding, so callers encode them first, and a null value becomes
		// the text null.
		StringBuilder url = new StringBuilder(_url);
		// A url that already has a query is returned unchanged, so the given parameters are not
		// merged into it.
		if (url.indexOf("?") < 0) {
			url.append('?');
			for (String name : params.keySet()) {
				url.append('&');
				url.append(name);
				url.append('=');
				url.append(String.valueOf(params.get(name)));
			}
			// With an empty map nothing is appended after '?', so the result ends in a bare
			// question mark.
			return url.toString().replace("?&", "?");
		}
		return _url;
	}

	/**
	 * The anonymous HashMap subclass fills itself in an instance initializer, which is why the
	 * serial warning is suppressed; both fixed values are URL-encoded as UTF-8 before _MakeURL
	 * appends them, and urls that already contain '?' leave without them.
	 */
	@SuppressWarnings("serial")
	private static String _buildToken(String url)
			throws UnsupportedEncodingException {
		return _MakeURL(url, new HashMap<String, Object>() {
			{
				put("source", URLEncoder.encode("!#%&(", UTF_8));// 加入Source
																	// Key
				put("access_token", URLEncoder.encode("@$^*", UTF_8));// 加入access_token
																		// Key
			}
		});
	}

	/**
	 * 更新cookie
	 * 
	 * @param cookies
	 */
	private static void _updateCookie(AppContext appContext, Cookie[] cookies) {
		// Joins the text form of each cookie with ';' and, as it goes, records the PHPSESSID value
		// into SESSION_ID, even when appContext is null.
		String tmpcookies = "";
		for (Cookie ck : cookies) {
			if (SESSION_NAME.equals(ck.getName())) {
				SESSION_ID = ck.getValue();
			}
			tmpcookies += ck.toString() + ";";
		}
		// 保持最新的cookie
		if (appContext != null && tmpcookies != "") {
			// The stored cookie is replaced only when a context was given and at least one cookie
			// arrived; with no cookies the previous value stays.
			appCookie = tmpcookies;
		}
	}

	/**
	 * get请求
	 * 
	 * @param url
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	private static String http_get(AppContext appContext, String url)
			throws  UnsupportedEncodingException {
		// The token query, cookie and user agent are computed once before the loop, so every
		// attempt sends the same request; I/O errors are caught here, so a call that fails three
		// times returns an empty string instead of throwing.
		String requestUrl = _buildToken(url);
		String cookie = getCookie(appContext);
		String userAgent = getUserAgent(appContext);

		GetMethod httpGet = null;
		String responseBody = "";
		int time = 0;
		do {
			try {
				HttpClient httpClient = getHttpClient();
				httpGet = getHttpGet(requestUrl, cookie, userAgent);
				int statusCode = httpClient.executeMethod(httpGet);
				// Only a 200 reply refreshes the shared cookie and session id; other statuses fall
				// through and their body is still returned.
				if (statusCode == HttpStatus.SC_OK) {
					Cookie[] cookies = httpClient.getState().getCookies();
					_updateCookie(appContext, cookies);
				}
				// 判断是否需要解压处理
				Boolean isGzipBoolean = httpGet.getResponseHeader(
						"Content-Encoding") != null
						&& httpGet.getResponseHeader("Content-Encoding")
								.getValue().toLowerCase().indexOf("gzip") > -1;
				// A gzip body is decoded line by line in the reply's charset and every line gets
				// \r\n appended, so the text always ends with \r\n and its original line endings
				// become \r\n.
				if (GZIP && isGzipBoolean) {
					InputStream is = httpGet.getResponseBodyAsStream();
					GZIPInputStream gzin = new GZIPInputStream(
							new BufferedInputStream(is));
					InputStreamReader isr = new InputStreamReader(gzin,
							httpGet.getResponseCharSet());
					BufferedReader br = new BufferedReader(isr);
					StringBuffer sb = new StringBuffer();
					while (true) {
						String tempbf = br.readLine();
						if (tempbf == null) {
							isr.close();
							gzin.close();
							responseBody = sb.toString();
							break;
						}

						sb.append(tempbf);
						sb.append("\r\n");
					}
					// Reading a body in either branch ends the loop; only an HttpException or
					// IOException reaches the retry code below.
					break;
				} else {
					responseBody = httpGet.getResponseBodyAsString();
					break;
				}
			} catch (HttpException e) {
				// HttpException extends IOException, so it is caught here first; the third failure
				// stops the loop with the empty body, earlier ones sleep one second before another
				// attempt.
				time++;
				if (time >= RETRY_TIME) {
					e.printStackTrace();
					break;
				}
				// 延时休眠1秒重试
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ex) {
				}
			} catch (IOException e) {
				// Same handling for other I/O failures such as timeouts or a broken gzip stream.
				time++;
				if (time >= RETRY_TIME) {
					e.printStackTrace();
					break;
				}
				// 延时休眠1秒重试
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ex) {
				}
			} finally {
				// 释放连接
				httpGet.releaseConnection();
			}
		} while (time < RETRY_TIME);
		if (responseBody.contains("errorCode")) {
			if (responseBody.contains("errorMsg")) {
			}
		}

		return responseBody;
	}

	
	/**
	 * 下载文件到sdcard
	 * 
	 * @param _url
	 * @param loadCache
	 *            是否同时保存到内存
	 * @param savePath
	 *            sdcard下的保存目录
	 * @param fileName
	 *            保存的文件名
	 * @param callBack
	 */
	public static void httpLoadFile(String _url, boolean loadCache,
			String savePath, String fileName,
			DownloadImageUtils.LoadFileListener callBack) {
		// Downloads _url relative to the image host into savePath/fileName on external storage
		// when it is mounted, and into memory when loadCache is set or no storage is mounted; the
		// listener gets progress(1, total) first, then progress(chunkSize, total) per chunk, and
		// the method ends with a success or error callback.
		File file = null;
		GetMethod httpGet = null;
		OutputStream bos = null;
		ByteArrayOutputStream memoryStream = null;
		int time = 0;
		do {
			try {
				// Builds its own client instead of getHttpClient, so downloads send no cookie,
				// token or user agent and use no cookie policy or charset setting.
				HttpClient httpClient = new HttpClient();
				httpClient.getParams().setParameter(
						HttpMethodParams.RETRY_HANDLER,
						new DefaultHttpMethodRetryHandler());
				httpClient.getHttpConnectionManager().getParams()
						.setConnectionTimeout(TIMEOUT_CONNECTION);
				httpClient.getHttpConnectionManager().getParams()
						.setSoTimeout(TIMEOUT_SOCKET);
				String url = "http://img.chatapp.example/" + _url;
				httpGet = new GetMethod(url);
				httpGet.getParams().setSoTimeout(TIMEOUT_SOCKET);
				// A non-200 status reports an error at once, without further attempts.
				if (httpClient.executeMethod(httpGet) != HttpStatus.SC_OK) {
					callBack.error("下载失败");
					return;
				}
				// 获取大小
				int length = (int) httpGet.getResponseContentLength();

				BufferedInputStream is = new BufferedInputStream(
						httpGet.getResponseBodyAsStream());

				boolean sdCardExist = Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED); // SD卡是否已挂载
				if (sdCardExist) {
					File storageDir = Environment.getExternalStorageDirectory();
					// The directory is built by string concatenation, so savePath may name nested
					// folders below the storage root.
					File saveDir = new File(storageDir
							+ File.separator
							+ savePath);
					File target = new File(saveDir, fileName);
					// Canonical paths resolve '..' and symbolic links: the save directory may
					// equal the storage root or lie below it, and the file must lie strictly
					// inside the directory, so a savePath of ../x or a fileName of ../y is
					// refused.
					if (!isWithinDir(storageDir, saveDir, false)
							|| !isWithinDir(saveDir, target, true)) {
						callBack.error("保存路径无效");
						return;
					}
					if (!saveDir.exists()) {
						saveDir.mkdirs();
					}
					file = target;
					// Opening the stream creates or truncates the file, so a new attempt
					// overwrites whatever a failed attempt wrote.
					bos = new FileOutputStream(file);
			
				} else {
					// With no storage the download continues only when the caller asked for an
					// in-memory copy.
					if (!loadCache) {
						callBack.error("没有SD卡");
						return;
					}
				}
				// On this line the memory buffer is needed either because no storage exists (and
				// loadCache must then be true) or because the caller wants it alongside the file.
				if (!sdCardExist || loadCache) {
					// 同时装载内存
					memoryStream = new ByteArrayOutputStream();
				}
				// 提示开始
				callBack.progress(1, length);
				// Reads in 1 KB chunks and copies each chunk to whichever of the file and the
				// memory buffer is open.
				byte[] b = new byte[1024];
				int len = 0;
				while ((len = is.read(b)) != -1) {
					if (bos != null) {
						bos.write(b, 0, len);
					}
					if (memoryStream != null) {
						memoryStream.write(b, 0, len);
					}// 内存
					// 提示下载进度
					callBack.progress(len, length);
				}
				is.close();
				if (bos != null) {
					bos.close();
				}

				// body stays null when only the file was written, and the path is null when only
				// memory was used; the last argument is always 0.
				byte[] body = null;
				if (memoryStream != null) {
					body = memoryStream.toByteArray();
				}
				
				// 最后回调
				callBack.success(body, file == null ? null : file.getAbsolutePath(), 0);
				return;
			} catch (HttpException e) {
				// After the third failure a partly written file is deleted before the final error
				// callback; earlier failures wait one second and the next attempt restarts from
				// the first byte, announcing itself again with progress(1, total).
				time++;
				if (time >= RETRY_TIME) {
					if (file != null && file.exists()) {
						file.delete();
					}
					e.printStackTrace();
					break;
				}
				// 延时休眠1秒重试
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ex) {
				}
			} catch (IOException e) {
				// Same handling for I/O failures, which include write errors, timeouts and a
				// failing canonical-path lookup in isWithinDir.
				time++;
				if (time >= RETRY_TIME) {
					if (file != null && file.exists()) {
						file.delete();
					}
					e.printStackTrace();
					break;
				}
				// 延时休眠1秒重试
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ex) {
				}
			} finally {
				// 释放连接
				httpGet.releaseConnection();
				// Closing again here releases the file handle on the failure paths as well;
				// closing an already closed FileOutputStream has no further effect.
				if (bos != null)
					try {
						bos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
		} while (time < RETRY_TIME);
		// Reached only after every attempt failed.
		callBack.error("下载失败");
	}

	/**
	 * Compares canonical paths; a separator is appended to the base so that a sibling such as
	 * /base/app2 does not count as inside /base/app. With strict false the directory itself also
	 * counts, and getCanonicalPath may throw IOException, which the download treats as a failed
	 * attempt.
	 */
	private static boolean isWithinDir(File dir, File target, boolean strict)
			throws IOException {
		String base = dir.getCanonicalPath();
		String path = target.getCanonicalPath();
		if (!strict && path.equals(base)) {
			return true;
		}
		String prefix = base.endsWith(File.separator) ? base : base
				+ File.separator;
		return path.startsWith(prefix);
	}

	/**
	 * 公用post方法
	 * 
	 * @param url
	 * @param params
	 * @param files
	 * @return
	 * @throws UnsupportedEncodingException
	 * @throws HttpException
	 */
	private static String _post(AppContext appContext, String url,
			Map<String, Object> params, Map<String, File> files)
			throws UnsupportedEncodingException, HttpException {
		// Sends params and files as one multipart/form-data POST and returns the reply text;
		// cookie, token and user agent are read once for all attempts, and getToken may hit
		// preferences here.
		String cookie = getCookie(appContext);
		String token = getToken(appContext);
		String userAgent = getUserAgent(appContext);
		PostMethod httpPost = null;
		// The Part array is sized for both maps before filling; for example 3 params and 1 file
		// give 4 slots, and two null maps give an empty array.
		int length = (params == null ? 0 : params.size())
				+ (files == null ? 0 : files.size()); // 判断需要存入参数
		Part[] parts = new Part[length]; // 存入参数
		int i = 0;
		if (params != null) { // 向Part中添加传递参数
			for (String name : params.keySet()) {
				// Each value becomes a UTF-8 text part through String.valueOf, so an int 5 is sent
				// as 5 and a null value as the text null.
				parts[i++] = new StringPart(name, String.valueOf(params
						.get(name)), UTF_8);
			}
		}
		if (files != null) {
			for (String file : files.keySet()) { // 向Part中添加文件内容
				try {
					parts[i++] = new FilePart(file, files.get(file));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}

		String responseBody = "";
		InputStream is = null;
		InputStreamReader isr = null;
		StringBuffer sb = null;
		String tempbf = null;
		GZIPInputStream gzin = null;
		int time = 0;
		boolean isGzip = false;
		do {
			try {
				// A new client and method are made for each attempt, while the same Part array is
				// wrapped in a new request entity every time.
				HttpClient httpClient = getHttpClient();
				httpPost = getHttpPost(url, token, cookie, userAgent);
				// 设置请求参数
				httpPost.setRequestEntity(new MultipartRequestEntity(parts,
						httpPost.getParams()));
				// Unlike http_get, the status code is not checked and POST replies never update
				// the shared cookie; whatever body comes back is returned.
				httpClient.executeMethod(httpPost);
				// 判断是否需要解压处理
				Boolean isGzipBoolean = httpPost.getResponseHeader(
						"Content-Encoding") != null
						&& httpPost.getResponseHeader("Content-Encoding")
								.getValue().toLowerCase().indexOf("gzip") > -1;
				// Gzip replies are decoded exactly as in http_get, with \r\n appended after every
				// line.
				if (GZIP && isGzipBoolean) {
					is = httpPost.getResponseBodyAsStream();
					gzin = new GZIPInputStream(new BufferedInputStream(is));
					isr = new InputStreamReader(gzin,
							httpPost.getResponseCharSet());
					BufferedReader br = new BufferedReader(isr);
					sb = new StringBuffer();
					while (true) {
						tempbf = br.readLine();
						if (tempbf == null) {
							br.close();
							isr.close();
							is.close();
							gzin.close();
							break;
						}

						sb.append(tempbf);
						sb.append("\r\n");
						isGzip = true;
					}
					responseBody = sb.toString();
					break;
				} else {
					responseBody = httpPost.getResponseBodyAsString();
					break;
				}
			} catch (HttpException e) {
				// A protocol-level HttpException is rethrown after the third attempt, so callers
				// see it; ordinary I/O failures are handled below and end with an empty string.
				time++;
				if (time >= RETRY_TIME) {
					e.printStackTrace();
					throw e;
				}
				// 延时休眠1秒重试
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ex) {
				}
			} catch (IOException e) {
				time++;
				// After three I/O failures the loop breaks and the empty responseBody is returned,
				// which the endpoint methods then pass to Entity.parse.
				if (time < RETRY_TIME) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException ex) {
					}
				} else {
					e.printStackTrace();
					break;
				}
			} finally {
				// 释放连接
				httpPost.releaseConnection();
				// Closing here also covers an attempt that failed while decoding.
				if (gzin != null)
					try {
						gzin.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
		} while (time < RETRY_TIME);
		if (isGzip && gzin != null) {
			try {
				gzin.close();
			} catch (IOException e) {
				e.printStackTrace();
				return responseBody;
			}
		}

		return responseBody;
	}

	// 用户注册
	public static Entity userRegister(AppContext appContext, Entity entity,
			String latitude, String longitude) throws UnsupportedEncodingException,
			  HttpException {

		// The entity supplies both the parameter map and the url; a latitude of exactly "0" means
		// no location, so both coordinates are left out, and a null latitude throws
		// NullPointerException.
		Map<String, Object> params = entity.getParams();
		// 插入位置数据
		if (!latitude.equals("0")) {
			params.put("latitude", latitude);
			params.put("longitude", longitude);
		}

		return Entity.parse(_post(appContext, entity.getUrl(), params, null));

	}

	// 编辑用户信息
	public static Entity modifyUserDetailInfo(AppContext appContext,
			int userid, String nickname, String title, String sexual,
			String birthday, String interest, String profession,
			String hometown, String place, String updateType) throws UnsupportedEncodingException,
			  HttpException {

		// Every field is sent, even null ones, which _post turns into the text null; updateType
		// goes out under the key updatetype.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userid", userid);
		params.put("nickname", nickname);
		params.put("title", title);
		params.put("sexual", sexual);
		params.put("birthday", birthday);
		params.put("interest", interest);
		params.put("profession", profession);
		params.put("hometown", hometown);
		params.put("place", place);
		params.put("updatetype", updateType);
		String url = "http://data.chatapp.example:8082/chat/user/updateinfo";
		return Entity.parse(_post(appContext, url, params, null));
	}

	/**
	 * 自动登录
	 * 
	 * @param appContext
	 * @param id
	 * @param latitude
	 * @param longitude
	 * @return
	 * @throws UnsupportedEncodingException
	 * @throws HttpException
	 */
	public static Entity autoLogin(AppContext appContext, int id,
			String latitude, String longitude) throws UnsupportedEncodingException,
			HttpException {
		// 创建一个Map
		Map<String, Object> params = new HashMap<String, Object>();
		// 把参数装入Map中
		params.put("userid", id);
		// 插入位置数据
		if (!latitude.equals("0")) {
			// Same rule as userRegister: a latitude of "0" leaves both coordinates out of the
			// request.
			params.put("latitude", latitude);
			params.put("longitude", longitude);
		}
		String url = "http://data.chatapp.example:8082/chat/user/auto/login";
		// 提交
		return Entity.parse(_post(appContext, url, params, null));
	}


	// 发送验证码，sendtype固定传1
	public static Entity sendCode(AppContext appContext, String phone,
			int sendtype) throws UnsupportedEncodingException,
			  HttpException {
		Map<String, Object> params = new HashMap<String, Object>();
		// Reassigning the parameter discards the caller's value before it reaches the map.
		sendtype = 1;
		params.put("phone", phone);
		params.put("sendtype", sendtype);
		String url = "http://data.chatapp.example:8082/chat/code/sendcode";
		return Entity.parse(_post(appContext, url, params, null));
	}

	/**
	 * through this method,you can get the bottles.
	 * 
	 * @param appContext
	 * @throws UnsupportedEncodingException
	 * @throws HttpException
	 */
	// 捡瓶子
	public static Entity getBottle(AppContext appContext) throws UnsupportedEncodingException,
			HttpException {
		String url = "http://data.chatapp.example:8082/chat/bottle/get";
		Map<String, Object> params = new HashMap<String, Object>();
		// The user id comes from appContext rather than from an argument.
		params.put("userid", appContext.getUserId());
		return Entity.parse(_post(appContext, url, params, null));
	}

	/**
	 * 
	 * @param appContext
	 * @param userId
	 * @param longitude
	 * @param latitude
	 * @param range
	 * @param startIndex
	 * @param sex
	 * @return
	 * @throws UnsupportedEncodingException
	 * @throws HttpException
	 */
	// 获取当前位置附近的人
	public static Entity chatNear(AppContext appContext, int userId,
			String longitude, String latitude, String range, int startIndex,
			int sex) throws UnsupportedEncodingException, HttpException {
		String url = "http://data.chatapp.example:8082/chat/near";
		Map<String, Object> params = new HashMap<String, Object>();
		// 把参数装入Map中
		params.put("userid", userId);
		params.put("longitude", longitude);
		params.put("latitude", latitude);
		// range goes out under the key distence and startIndex under page.pn, both sent as given.
		params.put("distence", range);
		params.put("page.pn", startIndex);
		// Only 1 or 2 adds a sex key; any other value, such as 0, sends no sex filter at all.
		if (sex == 1 || sex == 2) {
			params.put("sex", sex);
		}
		return Entity.parse(_post(appContext, url, params, null));
	}

	// 获取个人资料
	public static Entity homeInfo(AppContext appContext, int muserid,
			int buserid, String longitude, String latitude)
			throws UnsupportedEncodingException, HttpException {
		String url = "http://data.chatapp.example:8082/chat/user/homeinfo";
		Map<String, Object> params = new HashMap<String, Object>();
		// 把参数装入Map中
		params.put("userid", muserid);
		// The caller's id goes out as userid and the other user's id as buserid, together with the
		// caller's position.
		params.put("buserid", buserid);
		params.put("longitude", longitude);
		params.put("latitude", latitude);
		return Entity.parse(_post(appContext, url, params, null));
	}

	// 黑名单列表查询
	public static Entity blackList(AppContext appContext, int userid,
			int startIndex) throws UnsupportedEncodingException, HttpException {
		String url = "http://data.chatapp.example:8082/chat/black/list";
		Map<String, Object> params = new HashMap<String, Object>();
		// 把参数装入Map中
		params.put("userid", userid);
		// startIndex uses the same page.pn key as in chatNear.
		params.put("page.pn", startIndex);
		return Entity.parse(_post(appContext, url, params, null));
	}

	// 黑名单、关注增删
	public static Entity doBlackList(AppContext appContext, int muserid,
			int type, int addtype, int buserid, String reason, String emid,
			String bemid, int blackid, int flage)
			throws UnsupportedEncodingException, HttpException {
		Map<String, Object> params = new HashMap<String, Object>();
		String url = null;
		params.put("userid", muserid);
		params.put("opt", type);
		params.put("buserid", buserid);
		// flage 1 adds the extra blacklist fields and picks the blacklist endpoint; flage 0 sends
		// only userid, opt and buserid to the follow endpoint.
		if (flage == 1) // 黑名单
		{
			params.put("addtype", addtype);
			params.put("reason", reason);
			params.put("emid", emid);
			params.put("bemid", bemid);
			params.put("blackid", blackid);
			url = "http://data.chatapp.example:8082/chat/black/adddel";
		} else if (flage == 0) {
			url = "http://data.chatapp.example:8082/chat/attention/adddel";
		}
		return Entity.parse(_post(appContext, url, params, null));
	}

	// 个人照片墙增删
	public static Entity doImage(AppContext appContext, int muserid,
			String header, int id) throws UnsupportedEncodingException,
			 HttpException {
		String url = null;
		Map<String, Object> params = new HashMap<String, Object>();
		// With a non-null header, id 1 uploads it as the avatar and any other id adds it to the
		// photo wall; with a null header and muserid 0, id names the photo to delete.
		if (header != null) {
			params.put("userid", muserid);
			if (id == 1) // 换头像
			{
				params.put("header", header);

				url = "http://data.chatapp.example:8082/chat/user/uploadhead";

			} else {
				params.put("imgurl", header);
				url = "http://data.chatapp.example:8082/chat/img/addimg";
			}
		} else if (muserid == 0) {
			params.put("id", id);
			String save = id + "";
			// Before the delete request the id's decimal text, for example the bytes of "42", is
			// written to home.txt in the chatapp folder.
			FileUtils.writeFile(save.getBytes(), "chatapp", "home.txt");
			url = "http://data.chatapp.example:8082/chat/img/delimg";
		}
		return Entity.parse(_post(appContext, url, params, null));
	}

	// 聊天首页
	public static Entity chatMyInfo(AppContext appContext, int userid,
			String longitude, String latitude)
			throws UnsupportedEncodingException, HttpException {
		String url = "http://data.chatapp.example:8082/chat/friend/all";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userid", userid);
		params.put("longitude", longitude);
		params.put("latitude", latitude);
		return Entity.parse(_post(appContext, url, params, null));
	}

	// 推送绑定
	public static Entity bindClient(AppContext appContext, int userid,
			String clientId, String os) throws UnsupportedEncodingException,
			HttpException {
		String url = "http://data.chatapp.example:8082/chat/push/register";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userid", userid);
		params.put("clientid", clientId);
		// The os argument goes out under the key ostype.
		params.put("ostype", os);
		return Entity.parse(_post(appContext, url, params, null));
	}

	// 推送解绑
	public static Entity unbindClient(AppContext appContext, int userid,
			String clientId) throws UnsupportedEncodingException,
			HttpException {
		String url = "http://data.chatapp.example:8082/chat/push/discard";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userid", userid);
		params.put("clientid", clientId);
		return Entity.parse(_post(appContext, url, params, null));
	}

	// 备注名称
	public static Entity noteName(AppContext appContext, int userid,
			int buserid, String name) throws UnsupportedEncodingException,
			HttpException {
		String url = "http://data.chatapp.example:8082/chat/remarkname/remark";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userid", userid);
		params.put("buserid", buserid);
		// name is sent as given as the remark the caller sets for buserid.
		params.put("name", name);
		return Entity.parse(_post(appContext, url, params, null));
	}

	// 魅力上升
	public static Entity addCharm(AppContext appContext, int userid, int type)
			throws UnsupportedEncodingException, HttpException {
		String url = "http://data.chatapp.example:8082/chat/charm/add";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userid", userid);
		// type is forwarded unchanged; the server decides how much it adds.
		params.put("type", type);
		return Entity.parse(_post(appContext, url, params, null));
	}

	// 邀请码分享
	public static Entity ShareText(AppContext appContext, String code)
			throws UnsupportedEncodingException, HttpException {
		String url = "http://data.chatapp.example:8082/chat/user/sharetext";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("chatcode", code);
		return Entity.parse(_post(appContext, url, params, null));
	}

	public static Entity mIsServiceSms(AppContext appContext)
			throws UnsupportedEncodingException, HttpException {
		String url = "http://data.chatapp.example:8082/chat/user/init";
		// A null map gives _post a zero-length part array, so this POST carries a multipart body
		// with no fields.
		Map<String, Object> params = null;
		return Entity.parse(_post(appContext, url, params, null));
	}

	/**
	 * 获取通告列表
	 * 
	 * @return
	 * @throws UnsupportedEncodingException
	 * @throws HttpException
	 */
	public static Entity getNoticeList(AppContext appContext, int loginUserId,
			int dataId, String opt, int type)
			throws  UnsupportedEncodingException, HttpException {

		String url = null;
		Map<String, Object> params = new HashMap<String, Object>();
		// type 0 and type 1 use different endpoints and key spellings, userid/maxid versus
		// userId/markId, with dataId filling maxid or markId.
		if (type == 0) {
			params.put("userid", loginUserId);
			params.put("maxid", dataId);
			params.put("opt", opt);
			url = "http://data.chatapp.example:8082/chat/picture/notice/page";

		} else if (type == 1) {
			params.put("userId", loginUserId);
			params.put("markId", dataId);
			params.put("opt", opt);
			url = "http://data.chatapp.example:8082//chat/wayward/notice/page";
		}

		return Entity.parse(_post(appContext, url, params, null));
	}

	/**
	 * 保存漂流瓶
	 * 
	 * @param appContext
	 * @param currentUser
	 * @param letter
	 * @return
	 */
	public static Entity saveLetter(AppContext appContext, User currentUser,
			Letter letter) throws UnsupportedEncodingException,
			 HttpException {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userid", currentUser.getId());

		// length is sent only for content type 1; every other type sends 0.
		if (letter.currentContentType == 1) {
			// 传递长度
			params.put("length", letter.length);

		} else {
			params.put("length", 0);
		}
		params.put("type", letter.currentContentType);
		params.put("content", letter.content);

		// 是否匿名
		if (letter.isAnonymousSend == true) { // 匿名
			// show is 1 for an anonymous letter and 0 otherwise.
			params.put("show", 1);
		} else {
			params.put("show", 0);
		}

		String url_add = "http://data.chatapp.example:8082/chat/bottle/send";
		return Entity.parse(_post(appContext, url_add, params, null));
	}

	/**
	 * 添加一条评论
	 * 
	 * @param appContext
	 * @param blumCommentInfo
	 * @return
	 * @throws  UnsupportedEncodingException
	 * @throws HttpException
	 */
	public static Entity requestAddComment(AppContext appContext,
			BlumCommentInfo blumCommentInfo)
			throws  UnsupportedEncodingException, HttpException {

		HashMap<String, Object> params = new HashMap<String, Object>();
		// All five values come from the comment object; the text key here is commenttext, while
		// the wayward variant uses commentText.
		params.put("lid", blumCommentInfo.getLid());
		params.put("uid", blumCommentInfo.getUid());
		params.put("replyUid", blumCommentInfo.getReplyUid());
		params.put("cid", blumCommentInfo.getCid());
		params.put("commenttext", blumCommentInfo.getCommentText());
		String url_add_comment = "http://data.chatapp.example:8082/chat/picture/comment/add";
		return Entity
				.parse(_post(appContext, url_add_comment, params, null));
	}

	/**
	 * 删除一条评论
	 * 
	 * @param appContext
	 * @param blumCommentInfo
	 * @return
	 * @throws  UnsupportedEncodingException
	 * @throws HttpException
	 */
	public static Entity requestDeleteComment(AppContext appContext,
			BlumCommentInfo blumCommentInfo)
			throws  UnsupportedEncodingException, HttpException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Goes through the same picture delete endpoint as delData with type 0, with datatype
		// fixed at 1.
		params.put("dataid", blumCommentInfo.getId());
		params.put("datatype", 1);
		String del_comment = "http://data.chatapp.example:8082/chat/picture/del";
		return Entity.parse(_post(appContext, del_comment, params, null));

	}

	/**
	 * 展示更多；
	 * 
	 * @param instance
	 * @param uid
	 * @param minid
	 * @param pid
	 * @return
	 * @throws HttpException
	 * @throws UnsupportedEncodingException
	 */
	public static Entity requestQueryComment(AppContext instance, String uid,
			int minid, String pid) throws  UnsupportedEncodingException, HttpException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		// The minid argument is sent under the key maxid.
		params.put("maxid", minid);
		params.put("pid", pid);
		String query_comment_more = "http://data.chatapp.example:8082/chat/picture/detail";
		return Entity
				.parse(_post(instance, query_comment_more, params, null));
	}

	/**
	 * 请求查询留言
	 * 
	 * @param instance
	 * @param uid
	 * @param minid
	 *            最小的标记
	 * @param maxid
	 *            最大的标记
	 * @param isType
	 *            true 表示 查询全部动态 ；false 表示 查询进入动态 ；
	 * @return
	 * @throws HttpException
	 * @throws UnsupportedEncodingException
	 */
	public static Entity requestQueryDynamic(AppContext instance, String uid,
			int minid, int maxid, boolean isType)
			throws  UnsupportedEncodingException, HttpException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// maxid is sent as markId, and isType picks between the two listing endpoints.
		params.put("userId", uid);
		params.put("markId", maxid);
		String query_dynamic=null;
		if(isType){
			query_dynamic = "http://data.chatapp.example:8082/chat/wayward/page";
		}else{
			query_dynamic = "http://data.chatapp.example:8082/chat/wayward/heWayWard/page";
		}
	

		return Entity
				.parse(_post(instance, query_dynamic, params, null));
	}

	/**
	 * 分页查询多赞
	 * 
	 * @param instance
	 * @param maxortop
	 * @param rxid
	 * @param type
	 * @return
	 * @throws HttpException
	 * @throws UnsupportedEncodingException
	 */
	public static Entity likePage(AppContext instance, int maxortop, int rxid,
			int type) throws  UnsupportedEncodingException, HttpException {

		HashMap<String, Object> params = new HashMap<String, Object>();
		String query_likes = null;
		// type 0 sends pid and maxid, type 1 sends rxId and minId; maxortop fills maxid or minId,
		// and rxid fills pid or rxId.
		if (type == 0) {
			query_likes = "http://data.chatapp.example:8082//chat/picture/like/page";
			params.put("pid", rxid);
			params.put("maxid", maxortop);
		} else if (type == 1) {
			query_likes = "http://data.chatapp.example:8082//chat/wayward/like/page";
			params.put("rxId", rxid);
			params.put("minId", maxortop);

		}

		return Entity.parse(_post(instance, query_likes, params, null));
	}

	/**
	 * 留言点赞
	 * 
	 * @param instance
	 * @param uid
	 * @param lid
	 * @param cid
	 * @param opt
	 * @param type
	 * @return
	 * @throws UnsupportedEncodingException
	 * @throws HttpException
	 */
	public static Entity addLike(AppContext instance, int uid, int lid,
			int cid, int opt, int type) throws  UnsupportedEncodingException, HttpException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		String add_like = null;
		params.put("uid", uid);
		params.put("lid", lid);
		// type 0 sends cid and opt as ints, type 1 sends cid as rxId and opt as a string; since
		// _post turns every value into text, both forms reach the server as the same characters.
		if (type == 0) {
			add_like = "http://data.chatapp.example:8082//chat/picture/like/add";
			params.put("cid", cid);
			params.put("opt", opt);

		} else if (type == 1) {
			add_like = "http://data.chatapp.example:8082//chat/wayward/like/add";
			params.put("rxId", cid);
			params.put("opt", opt + "");

		}

		return Entity.parse(_post(instance, add_like, params, null));
	}

	public static Entity isLike(AppContext instance, int uid, int pid, int type)
			throws  UnsupportedEncodingException, HttpException {
		String is_like = null;
		HashMap<String, Object> params = new HashMap<String, Object>();
		// type 0 uses the keys uid and pid, type 1 the keys userId and rxId, for the same two
		// values.
		if (type == 0) {
			is_like = "http://data.chatapp.example:8082//chat/picture/islike";
			params.put("uid", uid);
			params.put("pid", pid);
		} else if (type == 1) {
			is_like = "http://data.chatapp.example:8082//chat/wayward/islike";
			params.put("userId", uid);
			params.put("rxId", pid);
		}

		return Entity.parse(_post(instance, is_like, params, null));
	}

	/**
	 * 删除留言内容；
	 * 
	 * @param instance
	 * @param dataid
	 * @param datetype
	 * @param type
	 * @return
	 * @throws UnsupportedEncodingException
	 * @throws HttpException
	 */
	public static Entity delData(AppContext instance, int dataid, int datetype,
			int type) throws  UnsupportedEncodingException, HttpException {
		String del_data = null;
		HashMap<String, Object> params = new HashMap<String, Object>();
		// type 1 widens dataid to long and capitalises the keys; the text sent for the id is the
		// same as in the int form.
		if (type == 0) {

			del_data = "http://data.chatapp.example:8082//chat/picture/del";
			params.put("dataid", dataid);
			params.put("datatype", datetype);
		} else if (type == 1) {
			del_data = "http://data.chatapp.example:8082//chat/wayward/del";
			params.put("dataId", (long) dataid);
			params.put("dataType", datetype);
		}

		return Entity.parse(_post(instance, del_data, params, null));
	}

	/**
	 * 添加动态
	 * 
	 * @param instance
	 * @param userId
	 * @param uHeader
	 * @param imgUrl
	 * @param imgDesc
	 * @param emId
	 * @param nikeName
	 * @return
	 * @throws UnsupportedEncodingException
	 * @throws HttpException
	 */
	public static Entity addTrend(AppContext instance, int userId,
			String uHeader, String imgUrl, String imgDesc, String emId,
			String nikeName) throws  UnsupportedEncodingException, HttpException {
		// All six values are sent as given, with null ones becoming the text null.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("uHeader", uHeader);
		params.put("imgUrl", imgUrl);
		params.put("imgDesc", imgDesc);
		params.put("emId", emId);
		params.put("nikeName", nikeName);

		String add_trend = "http://data.chatapp.example:8082//chat/wayward/add";
		return Entity.parse(_post(instance, add_trend, params, null));
	}

	/**
	 * 删除动态
	 * 
	 * @param instance
	 * @param rxId
	 *            动态id
	 * @param userId
	 * @return
	 * @throws UnsupportedEncodingException
	 * @throws HttpException
	 */
	public static Entity delTrend(AppContext instance, int rxId, int userId)
			throws  UnsupportedEncodingException, HttpException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		String del_trend = null;
		// A positive userId picks the user-scoped delete endpoint and also sends userId; zero or
		// negative sends only rxId to the other delete endpoint.
		if (userId > 0) {
			del_trend = "http://data.chatapp.example:8082//chat/wayward/intoWayWard/del";
			params.put("userId", userId);
		} else {
			del_trend = "http://data.chatapp.example:8082//chat/wayward/delRx";
		}
		params.put("rxId", rxId);
		return Entity.parse(_post(instance, del_trend, params, null));
	}

	/**
	 * 向上 or 向下 加载动态列表；
	 * 
	 * @param instance
	 * @param userId
	 *            用户id
	 * @param stamp
	 *            数据标记
	 * @param date
	 *            时间戳
	 * @param isFrom
	 *            0 表示 我的足迹；1 表示 进入动态
	 * @return
	 * @throws UnsupportedEncodingException
	 * @throws HttpException
	 */
	public static Entity trendList(AppContext instance, int userId, int stamp,
			long date, int isFrom) throws  UnsupportedEncodingException, HttpException {

		HashMap<String, Object> params = new HashMap<String, Object>();
		String myTrendList = null;
		params.put("userId", userId);
		// stamp and date go out as markId and addDate for both isFrom values.
		params.put("markId", stamp);
		params.put("addDate", date);
		if (isFrom == 0) {
			myTrendList = "http://data.chatapp.example:8082//chat/wayward/myWayWard/page";
		} else if(isFrom ==1) {
			myTrendList = "http://data.chatapp.example:8082//chat/wayward/intoWayWard/page";
		}

		return Entity.parse(_post(instance, myTrendList, params, null));
	}

	// --------------动态新增功能(评论、点赞功能都在里面)
	/**
	 * 添加一条评论
	 * 
	 * @param appContext
	 * @param waywardCommentInfo
	 * @return
	 * @throws  UnsupportedEncodingException
	 * @throws HttpException
	 */
	public static Entity requestAddWaywardComment(AppContext appContext,
			WaywardCommentInfo waywardCommentInfo)
			throws  UnsupportedEncodingException, HttpException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Mirrors requestAddComment, but sends rxId instead of cid and uses the key commentText.
		params.put("lid", waywardCommentInfo.getLid());
		params.put("uid", waywardCommentInfo.getUid());
		params.put("replyUid", waywardCommentInfo.getReplyUid());
		params.put("rxId", waywardCommentInfo.getRxId());
		params.put("commentText", waywardCommentInfo.getCommentText());
		String url_add_comment = "http://data.chatapp.example:8082/chat/wayward/comment/add";
		return Entity
				.parse(_post(appContext, url_add_comment, params, null));
	}

	/**
	 * 删除一条评论
	 * 
	 * @param appContext
	 * @param waywardCommentInfo
	 * @return
	 * @throws  UnsupportedEncodingException
	 * @throws HttpException
	 */
	public static Entity requestDeleteWaywardComment(AppContext appContext,
			WaywardCommentInfo waywardCommentInfo)
			throws  UnsupportedEncodingException, HttpException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Uses the same delete endpoint as delData with type 1, with dataType fixed at 1.
		params.put("dataId", waywardCommentInfo.getId());
		params.put("dataType", 1);
		String del_comment = "http://data.chatapp.example:8082/chat/wayward/del";
		return Entity.parse(_post(appContext, del_comment, params, null));
	}

	/**
	 * 查询动态详情
	 * @param instance
	 * @param uid
	 * @param rxId
	 * @param maxId
	 * @return
	 * @throws  UnsupportedEncodingException
	 * @throws HttpException
	 */
	public static Entity requestQueryWaywardCommenDetail(AppContext instance,
			String uid, int rxId, int maxId) throws  UnsupportedEncodingException, HttpException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("userId", uid);
		params.put("rxId", rxId);
		// maxId goes out under the key markId.
		params.put("markId", maxId);
		String query_comment_more = "http://data.chatapp.example:8082/chat/wayward/detail";
		return Entity
				.parse(_post(instance, query_comment_more, params, null));
	}

	/**
	 * 评论分页查询
	 * @param instance
	 * @param uid
	 * @param rxId
	 * @param minId
	 * @return
	 * @throws  UnsupportedEncodingException
	 * @throws HttpException
	 */
	public static Entity requestQueryWaywardComment(AppContext instance,
			String uid, int rxId, int minId)
			throws  UnsupportedEncodingException, HttpException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		
		params.put("rxId", rxId);
		params.put("userId", uid);
		// Paging here uses the key minId, unlike the markId used by the detail query above.
		params.put("minId", minId);
		
		String query_comment_more = "http://data.chatapp.example:8082/chat/wayward/comment/page";
		return Entity
				.parse(_post(instance, query_comment_more, params, null));
	}

	
}
