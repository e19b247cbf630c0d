/*
 * Runs ad-reward requests on background threads and hands each result back to a listener on the
 * main thread. request stores the caller's listener under its request type, then starts a thread
 * chosen by that type: an HTTP GET, an HTTP POST, or a check of whether an app package is
 * installed. Each thread builds an ApiResponse and passes it to dispatchResult. dispatchResult
 * posts to a Handler on the main looper and reads the same listener map that request fills. The
 * HTTP threads read the body through getInputStreamFollowingRedirects and turn keep-alive off on
 * old API levels after each call.
 */
package com.igaworks.displayad.part.onespot.video.reward;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.apache.http.conn.ConnectTimeoutException;

public class HttpRequester
{
  /**
   * Static and bound to the main looper, so every posted result runs on the UI thread, and all
   * instances share it.
   */
  private static Handler handler = new Handler(Looper.getMainLooper());
  private Context context;
  /**
   * Insertion-ordered so putListener can evict the oldest request type first; created lazily on
   * the first put and read on the main thread inside dispatchResult.
   */
  private LinkedHashMap<Integer, AdResultListener> listeners;

  public HttpRequester(Context context)
  {
    this.context = context;
  }

  // Follows up to 5 http/https redirects by hand; returns null when a redirect cannot be followed.
  private InputStream getInputStreamFollowingRedirects(URLConnection connection)
  {
    InputStream stream = null;
    int redirectCount = 0;
    boolean redirected;
    do
    {
      try
      {
        // Automatic following is turned off so each 3xx reaches the check below, and hops from
        // http to https, which HttpURLConnection does not follow itself, can be followed too.
        if (connection instanceof HttpURLConnection)
          ((HttpURLConnection)connection).setInstanceFollowRedirects(false);

        stream = connection.getInputStream();

        if (connection instanceof HttpURLConnection)
        {
          HttpURLConnection httpConnection = (HttpURLConnection)connection;
          int responseCode = httpConnection.getResponseCode();
          // 3xx redirects, except 304 (not modified) and 306 (unused)
          if (responseCode >= 300 && responseCode <= 307 && responseCode != 306 && responseCode != 304)
          {
            URL currentUrl = httpConnection.getURL();
            String location = httpConnection.getHeaderField("Location");
            URL target = null;
            if (location != null)
              target = new URL(currentUrl, location);
            httpConnection.disconnect();

            if (target != null && (target.getProtocol().equals("http") || target.getProtocol().equals("https")))
            {
              // redirectCount is 0 to 4 across the first five hops, so a sixth redirect in a row
              // makes this return null.
              if (redirectCount >= 5)
                return null;
              connection = target.openConnection();
              redirectCount++;
              redirected = true;
              continue;
            }
            // A missing Location header or a target that is not http or https, such as ftp, also
            // yields null.
            return null;
          }
        }
        redirected = false;
      }
      catch (Exception e)
      {
        // Any failure ends the loop and returns the last stream obtained, which is null if the
        // first getInputStream call threw.
        return stream;
      }
    }
    while (redirected);
    return stream;
  }

  private void disableKeepAliveForOldApi()
  {
    // Build.VERSION.SDK is the API level as a string; below 8, keep-alive is disabled through a
    // process-wide system property that affects all later connections.
    if (Integer.parseInt(Build.VERSION.SDK) < 8)
      System.setProperty("http.keepAlive", "false");
  }

  // Keeps at most about 15 listeners; the oldest entry is dropped first.
  private void putListener(int requestType, AdResultListener listener)
  {
    if (this.listeners == null)
      this.listeners = new LinkedHashMap();

    // Eviction runs once the map holds 16 entries and happens before the put, so the map never
    // exceeds 16; it also runs when requestType is already present.
    if (this.listeners.size() > 15)
    {
      int oldest = this.listeners.keySet().iterator().next();
      this.listeners.remove(Integer.valueOf(oldest));
    }

    // Putting a key that already exists keeps its original position in the LinkedHashMap, so a
    // reused type is not counted as newest for eviction.
    if ((this.listeners.get(Integer.valueOf(requestType)) == null) || (this.listeners.get(Integer.valueOf(requestType)) != listener))
      this.listeners.put(Integer.valueOf(requestType), listener);
  }

  // Delivers the result on the main thread; without a listener for the type, every listener is notified.
  private void dispatchResult(final int requestType, final ApiResponse response)
  {
    try
    {
      if (handler == null)
      {
        handler = new Handler(Looper.getMainLooper());
      }

      handler.post(new Runnable()
      {
        public void run()
        {
          if (HttpRequester.this.listeners == null)
            return;

          // The lookup happens when the Runnable runs on the main thread, not when the worker
          // produced the result.
          AdResultListener listener = HttpRequester.this.listeners.get(requestType);
          if (listener == null)
          {
            Iterator i = HttpRequester.this.listeners.keySet().iterator();

            while (i.hasNext())
            {
              HttpRequester.this.listeners.get(i.next()).onResponse(requestType, response);
            }

          }else {

            listener.onResponse(requestType, response);
            // A listener found by its type fires once and is removed; listeners reached through
            // the loop above stay registered.
            HttpRequester.this.listeners.remove(Integer.valueOf(requestType));
          }

        }
      });
    }
    catch (Exception e){}
  }

  /**
   * The listener is registered before the worker starts, so it is in the map before any result can
   * be posted. For GET types the URL is url + param, so param must carry its own ? and separators.
   * For types 2 and 22, url is the package name and param is the mode. Type 24 runs a GET that
   * reports as type 23: its result reaches the type-24 listener only through the notify-all path
   * in dispatchResult, when no type-23 listener is registered.
   */
  public void request(int requestType, String url, String param, AdResultListener listener)
  {
    putListener(requestType, listener);

    switch (requestType)
    {
    case 0:
    case 1:
    case 3:
    case 4:
    case 5:
    case 6:
    case 8:
    case 9:
    case 10:
    case 11:
    case 13:
    case 14:
    case 15:
    case 16:
    case 20:
    case 21:
    case 23:
    case 28:
      new GetRequestThread(requestType, url + param).start();
      break;
    case 24:
      new GetRequestThread(23, url + param).start();
      break;
    case 12:
    case 18:
    case 19:
    case 29:  
      new PostRequestThread(requestType,  url,param).start();
      break;    
    case 2:
    case 22:   
      new SchemaCheckThread(this.context, requestType, url, param).start();
      break;
    case 7:  
      new PackageCheckThread(this.context, requestType).start();
      break;
    // Types 17, 25, 26, 27 and 30 and any unlisted value start no thread; only the listener is
    // stored.
    case 17:  
    case 25:  
    case 26: 
    case 27:  
    case 30:  
    default:
      break;
    }
  }

  /**
   * Performs one GET with 3-second connect and read timeouts. It dispatches the body under its
   * request type, or an empty body with the error flag set.
   */
  private class GetRequestThread extends Thread
  {
    private final String tag = "GetHttpRequestThread";
    private int requestType;
    private String url = "";
    private String query = "";
    private boolean timedOut;
    private String response = "";
    
  
    private GetRequestThread(int requestType, String url)
    {
      this.requestType = requestType;
      this.url = url;
      this.query = "";
      this.timedOut = false;
    }
    
    public void run()
    {
      super.run();
      


      URL url = null;
      HttpURLConnection httpURLConnection = null;
           InputStream is = null;
      
      try
      {
        RewardLogger.logSimple(HttpRequester.this.context, "GetHttpRequestThread", "requestType = " + this.requestType, 3);
        RewardLogger.logSimple(HttpRequester.this.context, "GetHttpRequestThread", "url = " + this.url, 3);
	
        url = new URL(this.url);
         httpURLConnection = (HttpURLConnection)url.openConnection();
	httpURLConnection.setRequestMethod("GET");
        httpURLConnection.setDoInput(true);
	httpURLConnection.setReadTimeout(3000);
	httpURLConnection.setConnectTimeout(3000);		
         is = HttpRequester.this.getInputStreamFollowingRedirects(httpURLConnection);
        

        if (is != null) {
          StringBuilder sb = new StringBuilder();
          BufferedReader reader = new BufferedReader(new InputStreamReader(is));

          String line = null;
          // readLine drops line terminators, so a body of a, newline, b is delivered as ab.
          while ((line = reader.readLine()) != null) {
            sb.append(line);
          }
          response = sb.toString();
          RewardLogger.logSimple(HttpRequester.this.context, "REWARD_QA", "httpResponseString: " + response, 3);
				
        }
      }
      catch (SocketTimeoutException e)
      {
        // The error flag is set only for a timeout that reaches this method, since
        // getInputStreamFollowingRedirects absorbs exceptions while opening the stream; other
        // failures just leave the body empty.
        this.timedOut = true;
      }
      catch (ConnectTimeoutException e)
      {
        this.timedOut = true;
      }
      catch (Exception e) {
        e.printStackTrace();
      }finally {
	// Runs on success and failure alike, so the stream and connection are released before the
	// response is built and dispatched.
	if (is != null){
	  try
	  {
	    is.close();
          }catch (IOException e)
	  {
	    e.printStackTrace();
	  }
	}
	disableKeepAliveForOldApi();
	if (httpURLConnection != null)
	  httpURLConnection.disconnect();
      }
      
      ApiResponse apiResponse = new ApiResponse();
      apiResponse.setError(this.timedOut);
      apiResponse.setBody(this.response);
      if ((this.query != null) && (this.query.length() > 0))
        apiResponse.setQuery(this.query);
      
      HttpRequester.this.dispatchResult(this.requestType, apiResponse);
    }
  }
  
  /**
   * Reports whether the fixed packageName is installed; getApplicationInfo throws when it is not,
   * and that maps to false.
   */
  public class PackageCheckThread extends Thread
  {
    private String packageName = "com.skt.skaf.A000Z00040";
    private boolean installed;
    private Context context;
    private int requestType;
    
    public PackageCheckThread(Context context, int requestType)
    {
      this.context = context;
      this.requestType = requestType;
      this.installed = false;
    }
    
    public void run()
    {
      super.run();
      try
      {
        this.context.getPackageManager().getApplicationInfo(this.packageName, 0);
        this.installed = true;
      }
      catch (Exception e)
      {
        this.installed = false;
      }
      ApiResponse apiResponse = new ApiResponse();
      apiResponse.setInstalled(this.installed);
      HttpRequester.this.dispatchResult(this.requestType, apiResponse);
    }
  }
  
  /**
   * Follows the same flow as GetRequestThread, except that the body q= followed by the query is
   * sent as UTF-8 before the response is read.
   */
  public class PostRequestThread extends Thread
  {
    private final String tag = "PostHttpRequestThread";
    private int requestType;
    private String url = "";
    private String query = "";
    private boolean timedOut;
    private String response = "";
    
    public PostRequestThread(int requestType, String url, String query)
    {
      this.requestType = requestType;
      this.url = url;
      this.timedOut = false;
      this.query = query;
    }
    
	@Override
    public void run()
    {
      super.run();
    
                  HttpURLConnection httpURLConnection = null;
      InputStream      is = null;
   
      try
      {
        RewardLogger.logSimple(HttpRequester.this.context, "PostHttpRequestThread", "url = " + this.url, 3);
       	RewardLogger.logSimple(HttpRequester.this.context, "PostHttpRequestThread", "q = " + this.query, 3);

	URL url = new URL(this.url);
        httpURLConnection = (HttpURLConnection) url.openConnection();
	httpURLConnection.setRequestMethod("POST");
	httpURLConnection.setDoInput(true);
        httpURLConnection.setDoOutput(true);
	httpURLConnection.setReadTimeout(3000);
	httpURLConnection.setConnectTimeout(3000);

	String postQuery = "q=" + this.query;

        // The body must be written and its stream closed before getInputStreamFollowingRedirects
        // asks for the response, because requesting input sends the request.
        OutputStream os = httpURLConnection.getOutputStream();
        BufferedWriter writer =new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
        writer.write(postQuery);
        writer.flush();
        writer.close();
        os.close();		  	
		
				
        is = HttpRequester.this.getInputStreamFollowingRedirects(httpURLConnection);

        
        if (is != null) {
          StringBuilder sb = new StringBuilder();
          BufferedReader reader = new BufferedReader(new InputStreamReader(is));

          String line = null;
          while ((line = reader.readLine()) != null) {
            sb.append(line);
          }
          response = sb.toString();
          RewardLogger.logSimple(HttpRequester.this.context, "REWARD_QA", "httpResponseString: " + response, 3);

				
        }

      }
      catch (SocketTimeoutException e)
      {
        this.timedOut = true;
        e.printStackTrace();
      }
      catch (ConnectTimeoutException e)
      {
        this.timedOut = true;
        e.printStackTrace();
      }
      catch (Exception e) {
        e.printStackTrace();
      }finally {
	if (is != null){
	  try
	  {
	    is.close();
          }catch (IOException e)
	  {
	    e.printStackTrace();
	  }
	}
	disableKeepAliveForOldApi();
	if (httpURLConnection != null)
	  httpURLConnection.disconnect();
      }
      
      
      ApiResponse apiResponse = new ApiResponse();
      apiResponse.setError(this.timedOut);
      apiResponse.setBody(this.response);
      
      HttpRequester.this.dispatchResult(this.requestType, apiResponse);
    }
  }
  
  /**
   * Checks whether a caller-supplied package is installed and reports whether the mode was PRE.
   */
  public class SchemaCheckThread extends Thread
  {
    private String packageName = "";
    private boolean installed;
    private boolean preMode;
    private Context context;
    private int requestType;
    
    public SchemaCheckThread(Context context, int requestType, String packageName, String mode)
    {
      this.context = context;
      this.requestType = requestType;
      this.packageName = packageName;
      this.installed = false;
      // mode must be non-null; any value other than exactly PRE, such as pre, gives preMode false.
      if (mode.equals("PRE"))
        this.preMode = true;
      else
        this.preMode = false;
    }
    
    public void run()
    {
      super.run();
      // The lookup runs whenever packageName is non-null; when it is null, installed stays false.
      if ((this.packageName != null) || ((this.packageName != null) && (!this.packageName.equals("default_schema")))) {
        try
        {
          this.context.getPackageManager().getApplicationInfo(this.packageName, 0);
          this.installed = true;
        }
        catch (Exception e)
        {
          this.installed = false;
        }
      }
      ApiResponse apiResponse = new ApiResponse();
      apiResponse.setInstalled(this.installed);
      apiResponse.setPreMode(this.preMode);
      HttpRequester.this.dispatchResult(this.requestType, apiResponse);
    }
  }
}
