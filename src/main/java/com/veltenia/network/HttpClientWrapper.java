package com.veltenia.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * HttpClientWrapper is a lightweight wrapper ontop of Apache HttpComponents to provide
 * basic HTTP communication functionality.
 * 
 * <p/>
 * Provides logging output when logger is defined. A generic logger can be specified by 
 * passing an object that implements the LogInterface.
 * <p/>
 * Here we provide methods that do not throw exceptions if something fails, instead we 
 * track the httpstatus code of the result and if return-values such as the responsedata
 * is null.
 * 
 * <p/>
 * If you do not need a special http client implementation such as Google App Engine,
 * sending no clients will work 
 * 
 */
public class HttpClientWrapper {
	/**
	 * Tag passed with every log line written by this class.
	 */
	static final String TAG = HttpClientWrapper.class.getName();
	
	/**
	 * Shared by all instances; while null, debug and warn write nothing.
	 */
	private static LogInterface LOGGER;
	/**
	 * If ConnectionManagerFactory is not customized, we'll use this as default:
	 */
	private static ConnectionManagerFactory factory =
		new ConnectionManagerFactory() {
		@Override
		public ClientConnectionManager createConnectionManager() {
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT);

			// A throwaway DefaultHttpClient is created only to borrow its default scheme registry
			// for http and https.
			SchemeRegistry defaultRegistery = new DefaultHttpClient()
					.getConnectionManager().getSchemeRegistry();
			ConnManagerParams.setMaxTotalConnections(httpParams, MAX_CONNECTIONS);
			ConnManagerParams.setMaxConnectionsPerRoute(httpParams, new ConnPerRoute() {
				
				@Override
				public int getMaxForRoute(HttpRoute route) {
					// Each route may hold 80% of the total pool: 50 * 0.8 = 40 connections,
					// leaving room for other hosts.
					return (int) (MAX_CONNECTIONS * 0.8);
				}
			});
			return new ThreadSafeClientConnManager(httpParams, defaultRegistery);
		}
	};
	/**
	 * Built once in the static block below and shared by all instances.
	 */
	private static final Gson GSON;
	
	private static final String FORM_CONTENT_TYPE="application/x-www-form-urlencoded;charset=utf-8";
	private static final String ENCODING = "UTF-8";
	private static final int MAX_CONNECTIONS = 50;
	/**
	 * Milliseconds, so 30 seconds for both connect and socket read.
	 */
	private static final int TIMEOUT = 30000;
	/**
	 * Status used on a Response when no HTTP exchange finished, such as an encoding or I/O
	 * failure.
	 */
	private static final int NO_HTTP_STATUSCODE = -1;

	/** MIME content type for JSON */
	public static final String CONTENT_TYPE_JSON = "application/json";
	
	/** Header type for accepted request content type */
	public static final String HEADER_ACCEPT = "Accept";
	
	private final HttpClient client;
	/**
	 * When set, sent as the Authorization header on every request regardless of any challenge.
	 */
	private String authorization = null; // basic authorization
	
	static {
		GsonBuilder gsonBuilder = new GsonBuilder();
		// Dates are written and read in the LONG DateFormat style, so both sides must use the same
		// style.
		gsonBuilder.setDateFormat(DateFormat.LONG);
		GSON = gsonBuilder.create();
	}
	
	/**
	 * Values accepted by the method argument; any other value ends the request with status -1.
	 */
	public final static int METHOD_GET = 1;
	public final static int METHOD_POST = 2;
	public final static int METHOD_DELETE = 3;
	
	/**
	 * Constructs HttpClientWrapper instance. Allows injecting a HttpClient.
	 * 
	 * @param username username or null
	 * @param password password or null
	 * @param injectedClient a predefined HttpClient, may be null
	 * @param timeout a connection timeout, may be 0. If 0, default is used
	 */
	protected HttpClientWrapper(String username, String password, HttpClient injectedClient, int timeout){
		// An injected client is used as given: timeout, user agent and connection manager settings
		// are not applied to it.
		if(injectedClient != null){
			client = injectedClient;
		}else if(timeout != 0){
			// Both branches pass on to getThreadSafeHttpClient, which treats 0 as TIMEOUT.
			client = getThreadSafeHttpClient(timeout);
		}else{
			client = getThreadSafeHttpClient(0);
		}
		
		// Credentials are registered only when both values are present.
		if(username != null && password != null){
			setAuthentication(username, password);
		}
	}
	
	/**
	 * Simplified constructor to create an http client against a given resource.
	 * 
	 * @param username username or null
	 * @param password password or null
	 */
	public HttpClientWrapper(String username, String password){
		this(username, password, null, 0);
	}
	
	/**
	 * Simplest possible constructor for HttpClient using no authentication.
	 * You can always use setAuthorization() with generateBasicAuth method to create raw 
	 * basic auth if the server performs auth.
	 */
	public HttpClientWrapper(){
		this(null, null, null, 0);
	}

	
	/**
	 * Simplest possible constructor for HttpClient using no authentication.
	 * You can always use setAuthorization() with generateBasicAuth method to create raw 
	 * basic auth if the server performs auth.
	 *
	 * @param timeout a connection timeout, may be 0. If 0, default is used 
	 */
	public HttpClientWrapper(int timeout){
		this(null, null, null, timeout);
	}

	/**
	 * Sets application specific logger. 
	 * @param logger
	 */
	public static void setLogger(LogInterface logger) {
		HttpClientWrapper.LOGGER = logger;
		// Logged only when the new logger is not null.
		debug("Initiated logger.");
	}
	
	/**
	 * Logs only when a logger is set. Null format or null args are replaced by a fixed message
	 * rather than reaching String.format.
	 */
	protected static void debug(String format, Object... args){
		if(LOGGER != null){
			if(format != null && args != null){
				LOGGER.debug(TAG, format, args);
			}else if(format == null){
				LOGGER.debug(TAG, "format == null", "");
			}else if(args == null){
				LOGGER.debug(TAG, "args == null", "");
			}
		}
	}
	

	protected static void warn(String format, Object... args){
		if(LOGGER != null){
			if(format != null && args != null){
				LOGGER.warn(TAG, format, args);
			}else if(format == null){
				LOGGER.warn(TAG, "format == null", "");
			}else if(args == null){
				LOGGER.warn(TAG, "args == null", "");
			}
		}
	}
	
	public void setUseragent(String useragent){
		client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, useragent);
	}
	
	/**
	 * Set a custom value for Authorization
	 * 
	 * @param authorization
	 */
	public void setAuthorization(String authorization){
		this.authorization = authorization;
	}
	
	protected String getAuthorization(){
		return authorization;
	}
	
	/**
	 * Registers a individual basic authorization against the instance
	 * 
	 * @param name
	 * @param password
	 */
	public void setAuthorization(String name, String password){
		setAuthorization(generateBasicAuth(name, password));
	}
	/**
	 * Uses HttpClient authentication method to provide credentials to a resource.
	 * Unlike setAuthorization method, credentials are only sent to this resource if prompted.
	 *
	 * @param username username or null
	 * @param password password or null
	 */
	public void setAuthentication(String username, String password){
		// An injected client that is not a DefaultHttpClient is ignored here, and no credentials
		// are set.
		if(client instanceof DefaultHttpClient){
			((DefaultHttpClient)client).getCredentialsProvider().setCredentials(
					new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT),
					new UsernamePasswordCredentials(username, password));
		}
	}
	
	/**
	 * Adds "Accept: application/json" unless an Accept header of any case is already present. The
	 * list passed in is changed in place; for null a new list is returned.
	 */
	protected static List<NameValuePair> addAcceptJsonHeader(List<NameValuePair> headers){
		if(headers == null){
			headers = new ArrayList<NameValuePair>();
		}
		
		boolean present = false;
		for(NameValuePair header : headers){
			if(HEADER_ACCEPT.equalsIgnoreCase(header.getName())){
				present = true;
				break;
			}
		}
		
		if(!present){
			headers.add(new BasicNameValuePair(HEADER_ACCEPT, CONTENT_TYPE_JSON));
		}

		return headers;
	}
	
	/**
	 * A timeout of 0 selects TIMEOUT. The connection manager comes from whichever factory is
	 * current at the moment of the call.
	 */
	private static DefaultHttpClient getThreadSafeHttpClient(int timeout) {
		HttpParams httpParams = new BasicHttpParams();
		if(timeout != 0){
			HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
			HttpConnectionParams.setSoTimeout(httpParams, timeout);
		}else{
			HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT);
		}
		
		// Default user agent, which setUseragent can override afterwards.
		httpParams.setParameter(CoreProtocolPNames.USER_AGENT, "Connector");
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(httpParams, ENCODING);

		ClientConnectionManager manager = factory.createConnectionManager();
		DefaultHttpClient client = new DefaultHttpClient(manager, httpParams);
		return client;
	}
	
	public static void setConnectionManagerFactory(ConnectionManagerFactory connectionManagerFactory) {
		HttpClientWrapper.factory = connectionManagerFactory;
	}
	
	/** 
	 * Use this method to create a http client against a single resource using no authentication.
	 * 
	 * @param connectionManagerFactory
	 * @return
	 */
	public static HttpClientWrapper create(ConnectionManagerFactory connectionManagerFactory){
		return create(connectionManagerFactory, null, null);
	}	
	
	/**
	 * Use this method to create a http client against a resource using
	 * username/password credentials.
	 * 
	 * @param connectionManagerFactory
	 * @param username
	 * @param password
	 * @return
	 */
	public static HttpClientWrapper create(ConnectionManagerFactory connectionManagerFactory, String username, String password){
		// A non-null factory is installed for all later clients, not only for the one returned.
		if(connectionManagerFactory != null){
			setConnectionManagerFactory(connectionManagerFactory);
		}
		return new HttpClientWrapper(username, password);
	}

	/** 
	 * Use this method to convert a user and password into a basic authorization header value.
	 * 
	 * @param username username/email 
	 * @param password password string
	 * @return "Basic " followed by the base64 encoded user:password string 
	 */
	public static String generateBasicAuth(String username, String password){
		// Example: "u" and "p" give "u:p" and so "Basic dTpw". Null parts appear as the text
		// "null". The bytes use the platform default charset.
		StringBuilder sb = new StringBuilder();
		sb.append(username).append(':').append(password);
		byte[] result = Base64.encodeBase64(sb.toString().getBytes());
		return "Basic " + new String(result);
	}

	/**
	 * Performs a simple http request given parameters. If parameters are present, they are 
	 * encoded as expected by the method. It only supports raw http result 
	 * 
	 * @param url
	 * @param method
	 * @param parameters
	 * @param additionalHeaders
	 * @return
	 */
	public Response<InputStream> requestInputStream(String url, int method, List<NameValuePair> parameters, List<NameValuePair> additionalHeaders) {
		HttpEntity entity = null;
		// POST sends the parameters as a form body; GET and DELETE append them as a query string.
		// For any other method they are dropped.
		if (parameters != null && parameters.size() > 0) {
			// The log line is built only when a logger is set. Values appear unencoded, with a
			// trailing '&'.
			if(LOGGER != null){
				StringBuffer sb = new StringBuffer();
				for(NameValuePair nvp : parameters){
					sb.append(nvp.getName());
					sb.append('=');
					sb.append(nvp.getValue());
					sb.append('&');
				}
				debug("RequestParams: %s", sb.toString());
			}
			
			if (method == METHOD_POST) {
				try {
					entity = new UrlEncodedFormEntity(parameters, ENCODING);
				} catch (final IOException e) {
					warn(e.getMessage());
					Response<InputStream> response = new Response<InputStream>();
					response.setHttpStatusCode(NO_HTTP_STATUSCODE);
					response.setErrorMessage(e.toString());
					return response;
				}
			} else if (method == METHOD_GET || method == METHOD_DELETE) {
				String paramString = URLEncodedUtils.format(parameters, ENCODING);
				// Assumes the url has no query yet; a url already containing '?' gets a second
				// one.
				url += "?" + paramString;
			}
		}

		return requestInputStream(url, method, entity, additionalHeaders);
	}
	
	/**
	 * The body is always sent as UTF-8 text.
	 */
	public Response<InputStream> requestInputStream(String url, int method, String bodyXml, List<NameValuePair> additionalHeaders) {
		HttpEntity entity;
		try {
			entity = new StringEntity(bodyXml, ENCODING);
		} catch (final UnsupportedEncodingException e) {
			warn(e.getMessage());
			Response<InputStream> response = new Response<InputStream>();
			response.setHttpStatusCode(NO_HTTP_STATUSCODE);
			response.setErrorMessage(e.toString());
			return response;
		}

		return requestInputStream(url, method, entity, additionalHeaders);
	}
	
	/**
	 * Performs REST http request to the given resources. Sets Httpstatus -1 if an exception occurs
	 * and logs this on the warn level.
	 * 
	 * @param url
	 * @param method
	 * @param entity
	 * @param additionalHeaders
	 * @return
	 */
	public Response<InputStream> requestInputStream(String url, int method, HttpEntity entity, List<NameValuePair> additionalHeaders) {
		debug("request for url %s", url);
		
		HttpUriRequest req = null;
		Response<InputStream> response = new Response<InputStream>();
		try {
			// An unknown method throws IOException, so it takes the same status -1 path as network
			// failures.
			switch (method) {
				case METHOD_GET:
					debug("GET %s", url);
					req = new HttpGet(url);
					break;
				case METHOD_POST:
					debug("POST %s", url);
					HttpPost postRequest = new HttpPost(url);
					if (entity != null) {
						postRequest.setEntity(entity);
					}
					req = postRequest;
					break;
				case METHOD_DELETE:
					// DELETE sends no body, and the given entity is ignored, as it is for GET.
					req = new HttpDelete(url);
					break;
				default:
					throw new IOException("unsupported method " + method);
			}
			
			// Add specific authorization header if required
			if(authorization != null){
				debug("Authorization header set");
				// Set before the additional headers, so an Authorization entry in
				// additionalHeaders replaces this value.
				req.setHeader("Authorization", authorization);
			}
			
			// Add additional headers if required
			if(additionalHeaders != null){
				for(NameValuePair h : additionalHeaders){
					// Logs the pair's class rather than its value, so header values never reach
					// the log.
					debug("%s: %s", h.getName(), h.getClass());
					req.setHeader(h.getName(), h.getValue());
				}
			}
			
			// The time covers execute only, up to the response status and headers, not the body
			// read below.
			long start = System.currentTimeMillis();
			HttpResponse httpResponse = client.execute(req);
			response.setHttpStatusCode(httpResponse.getStatusLine().getStatusCode());
			HttpHeaders headers = null;
			// Headers are always left null on this path.
			response.setHttpHeaders(headers);
			
			long millis = System.currentTimeMillis() - start;
			response.setMillis(millis);
			debug("Response time: %d ms", millis);
			
			if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_NO_CONTENT
					&& httpResponse.getEntity() != null) {
				// The body is read fully into memory here, because the abort in finally releases
				// the connection and the stream would be unusable after it.
				BufferedHttpEntity bhe = new BufferedHttpEntity(httpResponse.getEntity());
				response.setResponseBody(bhe.getContent());
			}
			
			debug("HTTP %d %s", response.getHttpStatusCode(), httpResponse.getStatusLine().getReasonPhrase());
		} catch (final IOException e) {
			// logging on the warn level
			warn(e.getMessage());
			response.setHttpStatusCode(NO_HTTP_STATUSCODE);
			response.setErrorMessage(e.toString());
		} finally {
			// Runs on success as well, freeing the pooled connection; the buffered body stays
			// readable.
			if (req != null) {
				req.abort();
			}
		}
		
		return response;
	}
	
	/**
	 * Performs REST http request to the given resources. Sets Httpstatus -1 if an exception occurs
	 * and logs this on the warn level.
	 * 
	 * @param url
	 * @param method
	 * @param httpEntity
	 * @param additionalHeaders
	 * @return
	 */
	public Response<String> request(String url, int method, HttpEntity httpEntity, List<NameValuePair> additionalHeaders){
		Response<InputStream> r = requestInputStream(url, method, httpEntity, additionalHeaders);
	
		Response<String> response = new Response<String>();
		response.setHttpStatusCode(r.getHttpStatusCode());
		response.setMillis(r.getMillis());
		
		// The stream is decoded with the platform default charset.
		try{
			if(r.getResponseBody() != null){
				response.setResponseBody(IOUtils.toString(r.getResponseBody()));
			}
		}catch(IOException e){
			warn(e.getMessage());
			response.setHttpStatusCode(NO_HTTP_STATUSCODE);
			response.setErrorMessage(e.toString());
		}
		
		return response;
	}
	
	/**
	 * Performs HTTP request to the given resources with a given list of parameters and headers
	 * and returns a string-based response.
	 * 
	 * @param url URL
	 * @param method HTTP method
	 * @param parameters a list of name-value pair key-values, when GET and DELETE, these are sent as the query string
	 * @param additionalHeaders list of headers to append
	 * @return
	 */
	public Response<String> request(String url, int method, List<NameValuePair> parameters, List<NameValuePair> additionalHeaders) {
		Response<InputStream> r = requestInputStream(url, method, parameters, additionalHeaders);
	
		Response<String> response = new Response<String>();
		response.setHttpStatusCode(r.getHttpStatusCode());
		// The error message from r is not copied here, so callers see only the -1 status.
		response.setHttpHeaders(null);
		response.setMillis(r.getMillis());
		
		try{
			if(r.getResponseBody() != null){
				response.setResponseBody(IOUtils.toString(r.getResponseBody()));
			}
		}catch(IOException e){
			warn(e.getMessage());
			response.setHttpStatusCode(NO_HTTP_STATUSCODE);
			response.setErrorMessage(e.toString());
		}

		return response;
	}
	
	/**
	 * Performs REST http request to the given resources. Sets Httpstatus -1 if request fails.
	 * Currently returns only string data.
	 * 
	 * @param url URL
	 * @param method HTTP method
	 * @return
	 */
	public Response<String> request(String url, int method) {
		return request(url, method, (List<NameValuePair>) null, (List<NameValuePair>) null);
	}
	
	/**
	 * Performs HTTP request to the given resources with a given list of parameters and headers
	 * and returns a json-base response 
	 * 
	 * @param url URL
	 * @param method HTTP method
	 * @param parameters a list of name-value pair key-values, when GET and DELETE, these are sent as the query string
	 * @param additionalHeaders list of headers to append
	 * @param clazz the json class type to use for deserialization of the content
	 * @return
	 */
	public <T> Response<T> requestJson(String url, int method, List<NameValuePair> parameters, List<NameValuePair> additionalHeaders, Class<T> clazz) {
		Response<InputStream> httpResponse = requestInputStream(url, method, parameters, addAcceptJsonHeader(additionalHeaders));
		
		debug("Response content: %s", httpResponse.getResponseBody());
		
		Response<T> response = new Response<T>();
		response.setHttpStatusCode(httpResponse.getHttpStatusCode());
		response.setHttpHeaders(httpResponse.getHttpHeaders());
		response.setErrorMessage(httpResponse.getErrorMessage());
		response.setMillis(httpResponse.getMillis());
		
		// Only 2xx bodies are parsed; otherwise the body stays null and the status and error tell
		// the cause. A parse failure is an unchecked exception and is not caught here.
		if(httpResponse.getHttpStatusCode()/100 == 2){
			if(httpResponse.getResponseBody() != null){
				T jsonResponse = GSON.fromJson(
							new InputStreamReader(httpResponse.getResponseBody(), Charset.forName(ENCODING)), clazz);
				response.setResponseBody(jsonResponse);
			}
		}
		
		return response;
	}
	
	/**
	 * Performs HTTP request on the given resources, sending a given list of headers
	 * and returns a json-base response. Here the the <i>supplied object is converted in json</i>
	 * and becomes the request body.
	 * 
	 * @param url
	 * @param method
	 * @param jsonRequestBody
	 * @param additionalHeaders
	 * @param clazz
	 * @return
	 */
	public <T> Response<T> requestJson(String url, int method, Object jsonRequestBody, List<NameValuePair> additionalHeaders, Class<T> clazz){
		Response<T> response = new Response<T>();
		
		String jsonString = GSON.toJson(jsonRequestBody);
		debug("Request content: %s", jsonString);
		
		StringEntity entity;
		try {
			// This StringEntity constructor encodes the body with ENCODING.
			entity = new StringEntity(jsonString, ENCODING);
			entity.setContentType(CONTENT_TYPE_JSON);
		} catch (UnsupportedEncodingException e) {
			warn(e.getMessage());
			response.setHttpStatusCode(NO_HTTP_STATUSCODE);
			response.setErrorMessage(e.toString());
			return response;
		}
		
		Response<InputStream> httpResponse = requestInputStream(url, method, entity, addAcceptJsonHeader(additionalHeaders));
		debug("Response content: %s", httpResponse.getResponseBody());
		
		response.setHttpStatusCode(httpResponse.getHttpStatusCode());
		response.setHttpHeaders(httpResponse.getHttpHeaders());
		response.setErrorMessage(httpResponse.getErrorMessage());
		response.setMillis(httpResponse.getMillis());
		
		if(httpResponse.getHttpStatusCode()/100 == 2){
			if(httpResponse.getResponseBody() != null){
				T jsonResponse = GSON.fromJson(
						new InputStreamReader(httpResponse.getResponseBody(), Charset.forName(ENCODING)), clazz);
				response.setResponseBody(jsonResponse);
			}
		}

		return response;
	}
}
