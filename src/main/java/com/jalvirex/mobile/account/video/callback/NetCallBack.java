/*
 * Uploads an image form to a server and reports the outcome to the camera screen and its web view.
 * uploadImage yields a scheduler task that reads the url from the parameters and runs uploadTo
 * synchronously. The task then passes the two result strings in a Bundle to the uploadMessage
 * callback with what 1. That callback either hands the image result to JavaScript and closes the
 * activity or shows an alert.
 */
package com.jalvirex.mobile.account.video.callback;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.jalvirex.adf.core.CallBack;
import com.jalvirex.adf.core.MessageAction;
import com.jalvirex.adf.core.Parameter;
import com.jalvirex.adf.invocation.http.HttpRequest;
import com.jalvirex.adf.invocation.http.ResponseCallBack;
import com.jalvirex.adf.invocation.results.DefaultResults;
import com.jalvirex.adf.log.Logger;
import com.jalvirex.adf.ui.DialogFrame;
import com.jalvirex.mobile.account.activitys.assist.CameraActivity;
import com.jalvirex.mobile.account.phonegap.plugins.CarmeraPlugin;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class NetCallBack
{

    private InputStream inStream = null;
    String charSet = "utf-8";

    /**
     * Builds a new client on every call, each with its own thread-safe connection pool. It waits
     * up to 1 s for a pooled connection, 10 s to connect and 50 s between reads.
     */
    public HttpClient getHttpClient()
    {
    	HttpParams params = new BasicHttpParams();
    	HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
    	HttpProtocolParams.setContentCharset(params, charSet);
    	HttpProtocolParams.setUseExpectContinue(params, true);
    	HttpProtocolParams
    			.setUserAgent(
    					params,
    					"Mozilla/5.0(Linux;U;Android 2.2.1;en-us;Nexus One Build.FRG83) AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");
    	ConnManagerParams.setTimeout(params, 1000); // 从连接池取连接的超时时间
    	HttpConnectionParams.setConnectionTimeout(params, 10000); // 连接超时
    	HttpConnectionParams.setSoTimeout(params, 50000); // 请求超时
    	
    	// 设置http https支持
    	SchemeRegistry schReg = new SchemeRegistry();
    	schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
    	schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
    	
    	ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params,
    			schReg);
    	return new DefaultHttpClient(conMgr, params);
   }

    
    /**
     * The returned map holds two strings. "wrapped" is a JSON object with errorNo, errorInfo and
     * the reply body as data. "source" is the reply parsed as JSON with a base64 field added. On
     * any exception, "wrapped" becomes an error object with errorNo -119 and "source" is empty.
     */
    public HashMap<String, String> uploadTo(String url, Parameter args, ResponseCallBack callBack)
	{
    	HttpPost httpPost = null;
    	HashMap<String, String> data = new HashMap<String, String>(); 
		try
		{	
		    JSONObject json = new JSONObject();
	        // The status starts as success and is overwritten only when the HTTP status is not
	        // 200.
	        json.put("errorInfo", "文件上传成功");
	        json.put("errorNo", "0");

			HttpClient httpclient = this.getHttpClient();
			StringBuilder sbCookie = new StringBuilder();
			// The cookie carries the session id and client info taken from the same parameters
			// that are also sent as form parts below.
			sbCookie.append("JSESSIONID=").append(args.getString("jsessionid"));
			sbCookie.append(";");
			sbCookie.append("clientinfo=").append(args.getString("clientinfo"));
			httpPost = new HttpPost(url);
			httpPost.addHeader(new BasicHeader("Cookie", sbCookie.toString()));
            MultipartEntity mulentity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
             
            // Every key becomes a part, including the url and cookie values. Strings are trimmed
            // and sent as UTF-8 text; any other value must be a FileBody, or the cast throws and
            // the catch path runs.
            for(Iterator<String> itera = args.keys();itera.hasNext();)
            {
            	String key = itera.next();
            	Object value = args.getObject(key);
            	if(value instanceof String)
            	{
                	mulentity.addPart(key, new StringBody(value.toString().trim(), Charset.forName(charSet)));
            	}
            	else
            	{
                	mulentity.addPart(key, (FileBody) value);
            	}
            }
            httpPost.setEntity(mulentity);

            HttpResponse response = httpclient.execute(httpPost);
            
            int code = response.getStatusLine().getStatusCode();
            if (code != HttpURLConnection.HTTP_OK)
            {
                json.put("errorInfo", "文件上传失败");
                // The status is stored negated, so a 404 reply gives errorNo "-404".
                json.put("errorNo", String.valueOf(-code));
            }
            byte[] buffer = EntityUtils.toByteArray(response.getEntity());
            if (callBack != null)
            {
                if (code == HttpURLConnection.HTTP_OK)
                {
                    callBack.handler(buffer);
                }
                else
                {
                    callBack.exception(code, buffer);
                }
            }
            // The body has already been read into the buffer, so aborting here only releases the
            // connection.
            httpPost.abort();
			json.put("data", new String(buffer, "utf-8"));
			data.put("wrapped", json.toString());
			// If the reply body is not a JSON object this throws, and the catch replaces the
			// "wrapped" value already stored with the -119 error.
			JSONObject jsonObject = new JSONObject(new String(buffer, "utf-8"));
			jsonObject.put("base64", CameraActivity.base64Str);
			data.put("source", jsonObject.toString());
			return data;
		}
		catch (Exception e)
		{
			
	        // errorInfo carries the full stack trace, quoted so that it stays a valid JSON string.
	        String result = "{\"errorInfo\":" + JSONObject.quote(Log.getStackTraceString(e))+ ",\"errorNo\":\"-119\"}";
	        
	        Logger.info(HttpRequest.class, "HttpFactory.uploadFile", e);
	        if (httpPost != null)
	        {
	            httpPost.abort();
	        }
			data.put("wrapped", result);
			data.put("source", "");
		}
		return data;
	}

    public CallBack.MessageCallBack uploadMessage()
    {
        return new CallBack.MessageCallBack()
        {
            @Override
            public void handler(Context context, int what, Bundle bundle)
            {
                String result = bundle.getString("result");
                DefaultResults results = new DefaultResults(result);
        		// The context must be the CameraActivity that started the upload, because it is
        		// cast and then used to read img_type and to close the screen.
        		CameraActivity vc = (CameraActivity)context;

                DialogFrame dialog = new DialogFrame(vc);
            	// On error code 0, the page's imgState function receives img_type and the source
            	// JSON as quoted strings; a null value becomes the text "null".
            	if (results.errorCode() == 0)
            	{
            		try {
            			String img_type = vc.getParameter().getString("img_type");
            			CarmeraPlugin.staWebview.sendJavascript("imgState(" + JSONObject.quote(String.valueOf(img_type)) + "," + JSONObject.quote(String.valueOf(bundle.getString("source"))) + ")");

            		   	dialog.unWaitDialog();
					} catch (Exception e) {
						e.printStackTrace();
					}
            		// This runs even if the JavaScript call throws, so the screen closes on every
            		// success.
            		vc.finish();
            	}
            	else
            	{
            		try {
            		  dialog.unWaitDialog();
            		  // The same timeout message is shown for any nonzero code, including the -119
            		  // exception case.
            		  dialog.alert("错误", "网络连接超时，请重新上传", null);
					} catch (Exception e) {
						e.printStackTrace();
					}
            	}
            }
        };
    }

    /**
	 * 上传图片
	 */
	public CallBack.SchedulerCallBack uploadImage(final Parameter param)
	{
		return new CallBack.SchedulerCallBack()
		{
			@Override
			public void handler(MessageAction messageAction)
			{
				String url =param.getString("url");
				// No response callback is passed, so the result reaches the screen only through
				// the bundle below.
				HashMap<String,String> result = uploadTo(url,param,null);
				Bundle bundle = new Bundle();
				bundle.putString("result", result.get("wrapped"));
				bundle.putString("source", result.get("source"));
				messageAction.transferAction(1, bundle, uploadMessage());
			}
		};
	}
	
}
