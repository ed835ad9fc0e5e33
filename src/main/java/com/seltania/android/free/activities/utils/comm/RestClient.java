/*
 * Singleton that runs HTTP GET requests and returns the body text, or null on a non-200 status, a
 * missing body or an I/O failure. fetch first runs the ConfigData fetcher and then gets a client
 * from createHttpClient. That client is a plain DefaultHttpClient until an SSLException sets
 * retried. After that, clients use the shared CustomSSLSocketFactory for https along with set
 * timeouts. Because retried lives on the singleton and is never reset, every later fetch on any
 * thread uses the custom client.
 */
package com.seltania.android.free.activities.utils.comm;

import android.content.Context;
import android.content.pm.PackageManager;

import com.seltania.android.free.activities.utils.config.ConfigData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.security.KeyStore;

import javax.net.ssl.SSLException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class RestClient {

    private static final RestClient instance = new RestClient();

    public static RestClient getInstance() { return instance; }

    /**
     * Appends "\n" to each line, so "a\r\nb" becomes "a\nb\n". An IOException mid-read returns the
     * text read so far, and the stream is closed in finally.
     */
    private static String readStream(InputStream is) {
        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
        String line;
        StringBuilder total = new StringBuilder();
        try {
            while ((line = rd.readLine()) != null) {
                total.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return total.toString();
    }

    private CustomSSLSocketFactory sslSocketFactory;

    /**
     * Synchronized so that concurrent tasks sharing the singleton build the lazily created
     * sslSocketFactory only once.
     */
    private synchronized HttpClient createHttpClient(boolean supportSSL) {
        DefaultHttpClient client;
        
        if (supportSSL) {
            try {
                KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // Loading with null creates an empty store. It only satisfies the super
                // constructor, since sockets come from the LoggingTrustManager context.
                trustStore.load(null, null);
                if (sslSocketFactory == null) {
                    sslSocketFactory = new CustomSSLSocketFactory(trustStore);
                    sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
                }

                HttpParams params = new BasicHttpParams();
                // A 15 second connect timeout and a 5 second read timeout, applied only to the SSL
                // client.
                HttpConnectionParams.setConnectionTimeout(params, 15000);
                HttpConnectionParams.setSoTimeout(params, 5000);
                HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
                HttpProtocolParams.setContentCharset(params, "UTF-8");
                SchemeRegistry registry = new SchemeRegistry();
                registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                registry.register(new Scheme("https", sslSocketFactory, 49234));
                registry.register(new Scheme("https", sslSocketFactory, 443));

                ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
                client = new DefaultHttpClient(ccm, params);

            } catch (Exception e) {
                client = new DefaultHttpClient();
            }
        } else {
            client = new DefaultHttpClient();
        }
        return client;
    }

    /**
     * Set by the first SSLException; it then selects the custom SSL client for all later requests.
     */
    private boolean retried = false;

    public String fetch(Context act, String url) {

        // The config fetcher is invoked before every request, before the GET is built.
        ConfigData.getInstance(act).getFetcher().fetch(act);

        String result = null;
        HttpGet request = new HttpGet(url);

        // While retried is false this yields a plain DefaultHttpClient with no custom SSL factory.
        final HttpClient httpClient = createHttpClient(retried);

        String versionName = null;
        try {
            versionName = act.getPackageManager().getPackageInfo(act.getPackageName(),0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The user agent adds the app's version name, which is null if the lookup failed, and the
        // system http.agent property.
        httpClient.getParams().setParameter("http.useragent","Kcast for Android " + versionName + " " + System.getProperty("http.agent"));

        try {
            HttpResponse response = httpClient.execute(request);
            // Any status other than 200 leaves result null, so callers treat it like a network
            // failure.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    InputStream is = entity.getContent();
                    result = readStream(is);
                    is.close();
                }
            }
        }catch(ClientProtocolException e){
        }catch(SocketTimeoutException e){
            e.printStackTrace();
        }catch(MalformedURLException e){
            e.printStackTrace();
        } catch(SSLException e) {
            // on the first SSL failure switch to the custom SSL client and try again
            if (!retried) {
                // The recursive call runs with retried set, so it builds the custom client. A
                // second SSLException is only logged, which limits retries to one.
                retried = true;
                result = fetch(act, url);
            } else {
                e.printStackTrace();
            }
        } catch(IOException e){
            e.printStackTrace();
        }
        return result;
    }
}
