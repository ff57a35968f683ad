/*
 * Downloads a URL's body through the libGDX Net API and reports progress and outcome to an
 * fswCallback as a status string plus a value. A static connectivity check sets the shared
 * bNetworkAvailable flag, and get only sends its request while that flag is true. Each get resets
 * this instance's byte counters and request. The listener then copies the response in 1024-byte
 * chunks and sends LOADING with the fraction read after each chunk. It ends with COMPLETE and the
 * buffered bytes, or FAILED or CANCELLED with the target URL, and then calls reset.
 */
package fsw.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.annotation.Nullable;

public class fswURLLoader
{
	private Net.HttpRequest request;

	private long contentSize = 0;
	private long contentSizeReadIn = 0;

	public final static String FAILED = "FAILED";
	public final static String COMPLETE = "COMPLETE";
	public final static String LOADING = "LOADING";
	public final static String CANCELLED = "CANCELLED";

	/**
	 * Shared by every loader: set only by the listener in checkNetworkConnection and read by get.
	 */
	public static boolean bNetworkAvailable = false;
	public static boolean bCheckingNetwork = false;

	/// Constructor
	public fswURLLoader(@Nullable String target, final fswCallback callback)
	{
		if(target != null) get(target, callback);
	}

	public static void checkNetworkConnection()
	{
		// Only one check runs at a time; all three listener branches clear bCheckingNetwork, so a
		// later call can start a new one.
		if(bCheckingNetwork) return;

		bCheckingNetwork = true;
		System.out.println("[NETWORK] Checking network connection.");

		final Net.HttpRequest httpRequest = new Net.HttpRequest("GET");
		httpRequest.setUrl("http://www.msftncsi.com/ncsi.txt");
		httpRequest.setHeader("accept", "text/html");
		httpRequest.setHeader("cache-control", "no-cache");
		httpRequest.setHeader("user-agent", "Java");
		httpRequest.setTimeOut(1000);

		Gdx.net.sendHttpRequest(httpRequest, new Net.HttpResponseListener() {

			public void handleHttpResponse(Net.HttpResponse httpResponse) {
				InputStream is = httpResponse.getResultAsStream();
				String output = "";

				try {
					output = StreamUtils.copyStreamToString(is, (int) httpRequest.getContentLength(), "UTF8");

					is.close();

				} catch (Exception e) {

				}

				// A read error leaves output empty, so the flag becomes true only when the body
				// equals the expected text exactly.
				bNetworkAvailable = (output != null && output.equals("Microsoft NCSI"));
				System.out.println("[NETWORK] Checking network connection result: " + output);
				bCheckingNetwork = false;
			}

			public void failed(Throwable t) {
				System.out.println("[NETWORK] Network not available: " + t.getMessage());
				bNetworkAvailable = false;
				bCheckingNetwork = false;
			}

			public void cancelled() {
				System.out.println("[NETWORK] Network not available: cancelled");
				bNetworkAvailable = false;
				bCheckingNetwork = false;
			}
		});
	}

	/// Load URL contents and call callback when done
	public void get(final String target, final fswCallback callback)
	{
		// While the flag is false a check is started; if the flag is still false, the callback
		// gets FAILED with the target and no request is sent.
		if(!bNetworkAvailable)
		{
			checkNetworkConnection();
			if(!bNetworkAvailable)
			{
				callback.invoke(FAILED, target);
				return;
			}
		}

		request = new Net.HttpRequest("GET");

		request.setUrl(target);
		request.setHeader("accept", "text/html");
		request.setHeader("cache-control", "no-cache");
		request.setHeader("user-agent", "Java");

		// Counters restart for each request, so progress from an earlier download doesn't carry
		// over.
		contentSize = 0;
		contentSizeReadIn = 0;

		final fswURLLoader loader = this;

		Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {

			public void handleHttpResponse(Net.HttpResponse httpResponse)
			{
				// The size comes only from the content-length header; without that header it stays
				// 0, and getPercentLoaded reports 0 throughout.
				if(contentSize == 0)
				{
					String clString = httpResponse.getHeader("content-length");
					if(clString != null)
						contentSize = java.lang.Long.parseLong(clString);
				}

				final InputStream input = httpResponse.getResultAsStream();
				final ByteArrayOutputStream output = new ByteArrayOutputStream();

				final byte[] buffer = new byte[1024];

				int read = 0;

				while (true)
				{
					try {
						if ((read = input.read(buffer, 0, 1024)) == -1) {
							break;
						}

						contentSizeReadIn += read;

						callback.invoke(LOADING, loader.getPercentLoaded());
					} catch (IOException e) {
						// a read error fails the download (failed prints the trace and resets)
						failed(e);
						return;
					}
					output.write(buffer, 0, read);
				}

				try {
					input.close();
					output.close();
				} catch (Exception e) {
					Gdx.app.log("D/StrictMode","Couldn't close");
					e.printStackTrace();
				}

				try {
					output.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}

				callback.invoke(COMPLETE, output);

				reset();

			}

			public void failed(Throwable t)
			{
				callback.invoke(FAILED, target);

				t.printStackTrace();

				reset();
			}

			public void cancelled()
			{
				callback.invoke(CANCELLED, target);

				reset();
			}

		});
	}

	public float getPercentLoaded()
	{
		// Example: a content-length of 4096 with 1024 bytes read gives 0.25.
		if(contentSize > 0)
			return ((float)contentSizeReadIn / (float)contentSize);

		return 0.f;
	}

	/**
	 * Called after each finished, failed or cancelled response and by destroy; the next get always
	 * builds a new request.
	 */
	public void reset()
	{
		if(request != null)
			request.reset();

		request = null;
	}

	public void destroy()
	{
		reset();
	}
}
