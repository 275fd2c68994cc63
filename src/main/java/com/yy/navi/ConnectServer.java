/*
 * Sends HTTP requests and returns the response bodies as strings. getContent sends GETs through
 * one lazily built client that all instances share, with 30-second connect and read timeouts and a
 * pooled connection manager. getContentPost and uploadSubmit build a fresh default client on every
 * call. getContent and getContentPost report failures and non-200 statuses as exceptions with
 * message text, while uploadSubmit catches every Exception and returns its message instead.
 */
package com.yy.navi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ConnectServer {
	/**
	 * Static, so every ConnectServer instance reuses one client; it stays null until the first
	 * getContent call builds it.
	 */
	private static HttpClient httpClient;

	/**
	 * Synchronized so that two threads arriving at once cannot each build a client. It registers
	 * plain http on port 80 and https on 443 with the library's default SSL socket factory.
	 */
	private static synchronized  HttpClient getHttpClient() {
		if (ConnectServer.httpClient == null) {
			HttpParams params = new BasicHttpParams();
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));

			SSLSocketFactory sslSocketFactory = SSLSocketFactory
					.getSocketFactory();

			schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));

			// Both values are milliseconds: up to 30 s to open a connection, and up to 30 s of
			// silence while waiting for data before a read fails.
			HttpConnectionParams.setConnectionTimeout(params, 30000);
			HttpConnectionParams.setSoTimeout(params, 30000);

			// The thread-safe pooled manager is what lets concurrent callers share the single
			// client.
			ClientConnectionManager manager = new ThreadSafeClientConnManager(
					params, schemeRegistry);

			httpClient = new DefaultHttpClient(manager, params);
		}

		return httpClient;

	}

	public String getContent(String url, String token) throws Exception {
		String strContent = "";
		try {
			// A null token fails before any request is sent; the catch-all below rewraps the
			// exception, so the caller sees the message prefixed with "Exception:".
			if (token == null) {
				throw new Exception("系统异常，需要您重新登录！");
			} else {
				StringBuilder sb = new StringBuilder();

				HttpGet get = new HttpGet(url);
				HttpResponse resp = getHttpClient().execute(get);

				if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity entity = resp.getEntity();
					if (entity != null) {
						// Decodes as UTF-8 with an 8192-char buffer. readLine strips "\r\n" or
						// "\n" and the loop appends "\n", so a body "a\r\nb" comes back as
						// "a\nb\n". A 200 response with no entity yields "".
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(entity.getContent(),
										"UTF-8"), 8192);
						String line;
						while ((line = reader.readLine()) != null) {
							sb.append(line + "\n");
						}
						reader.close();

					}
				} else {
					// The unread body would keep the shared client's pooled connection, and once
					// the pool is used up every later request waits for one forever.
					get.abort();
					throw new Exception("服务器状态异常！");
				}
				strContent = sb.toString();
			}

		} catch (ClientProtocolException e) {
			// ClientProtocolException is a subclass of IOException, so it has to be caught before
			// the IOException handler to keep its own prefix.
			throw new Exception("ClientProtocolException:" + e.getMessage());
		} catch (IOException e) {
			throw new Exception("连接服务器失败，IOException:" + e.getMessage());
		} catch (Exception e) {
			// The token and status exceptions thrown inside the try also land here and are
			// rewrapped.
			throw new Exception("Exception:" + e.getMessage());
		}
		return strContent;
	}

	/**
	 * A null userid is rejected before any request. Other than that check, the request carries
	 * only the form pairs, URL-encoded as UTF-8. The non-200 exception is not matched by any catch
	 * below, so it escapes unwrapped; every caught one has the url appended directly after the
	 * message, with no separator.
	 */
	public String getContentPost(String url, List<NameValuePair> nameValuePairs,
			Integer userid) throws Exception {
		String strContent = "";
		try {
			if (userid == null) {
				throw new Exception("系统异常，需要您重新登录！");
			} else {
				StringBuilder sb = new StringBuilder();
				// A new client with library defaults is built on each call, so the 30 s timeouts
				// of the shared client do not apply here.
				HttpClient httpClient = new DefaultHttpClient();

				HttpPost post = new HttpPost(url);
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

				HttpResponse resp = httpClient.execute(post);

				if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity entity = resp.getEntity();
					if (entity != null) {
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(entity.getContent(),
										"UTF-8"), 8192);
						String line;
						while ((line = reader.readLine()) != null) {
							sb.append(line + "\n");
						}
						reader.close();

					}
				} else
					throw new Exception("服务器状态异常！");
				strContent = sb.toString();
			}
		} catch (UnsupportedEncodingException e) {
			throw new Exception("UnsupportedEncodingException:" + e.getMessage()
					+ url);
		} catch (ClientProtocolException e) {
			throw new Exception("ClientProtocolException:" + e.getMessage()
					+ url);
		} catch (IllegalStateException e) {
			throw new Exception("IllegalStateException:" + e.getMessage() + url);
		} catch (IOException e) {
			throw new Exception("连接服务器失败，IOException:" + e.getMessage() + url);
		}
		return strContent;
	}

	/**
	 * Posts the multipart entity over HTTP/1.1 and joins the response lines with no separator, so
	 * "a\nb" becomes "ab". The reader uses the platform default charset. A non-200 status returns
	 * "". Any Exception returns its getMessage(), which may be null.
	 */
	public String uploadSubmit(MultipartEntity entity,String url) {
		String str = null;
		try {
			HttpClient client = new DefaultHttpClient();
			client.getParams().setParameter(
					CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			HttpPost post = new HttpPost(url);

			post.setEntity(entity);

			HttpResponse response = client.execute(post);

			int statusCode = response.getStatusLine().getStatusCode();
			StringBuffer sb=new StringBuffer();
			if (statusCode == HttpStatus.SC_OK) {
				HttpEntity e1=response.getEntity();
				if(e1!=null){
					InputStream in1=e1.getContent();
					BufferedReader br=new BufferedReader(new InputStreamReader(in1));
					String line="";
					while((line=br.readLine())!=null){
						sb.append(line);
					}
				}

			}
			
			// Runs on both the 200 and non-200 paths, after any reading is done, so the request's
			// connection is released.
			post.abort();
			str=sb.toString();
		} catch (ClientProtocolException e) {
			str=e.getMessage();
		} catch (IllegalStateException e) {
			str=e.getMessage();
		} catch (IOException e) {
			str=e.getMessage();
		}catch(Exception ex){
			str=ex.getMessage();
		}

		return str;
	}
}
