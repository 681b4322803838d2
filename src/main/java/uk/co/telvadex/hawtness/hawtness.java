/*
 * Shows a random captioned image from a remote XML feed in a full-screen WebView. loadNewImage
 * runs on each resume and on each press of the D-pad centre or search key. It reads the category
 * from shared preferences and the screen width, then fetches and parses the feed on a background
 * thread. The resulting HTML is posted back to the UI thread for display.
 */
package uk.co.telvadex.hawtness;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class hawtness extends Activity implements View.OnClickListener {

	WebView webview;
	ImageView imageview;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		webview = new WebView(this);
		setContentView(webview);


		webview.setOnClickListener(this);


	}

	@Override
	protected void onResume()
	{
		super.onResume();
		loadNewImage();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only these two keys trigger a reload, and every key event still goes on to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_SEARCH)
		{
			Log.i("telvadex","load new");
			loadNewImage();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {



	}

	void loadNewImage()
	{
		// The category comes from the "text" preference, or from a default string resource when
		// that preference is unset.
		SharedPreferences settings = getSharedPreferences(getString(R.string.settings_filename), MODE_PRIVATE);

		// The width is read here on the UI thread and captured by the worker lambda.
		int width = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();

		String value = settings.getString("text", getString (R.string.default_site));

		// The fetch and parse run off the main thread, and only the WebView update is posted back
		// through runOnUiThread.
		new Thread(() -> {
			String s = lolImage(value,width);

			runOnUiThread(() -> {
				if (s != "") {
					webview.loadData(s, "text/html", "UTF-8");
				}
			});
		}).start();
	}

	public String lolImage(String site, int width) {

		String url = "http://api.cheezburger.com/xml/category/" + site+"/lol/random";

		String resultToDisplay = "";

		// Try-with-resources closes the response stream after parsing, whether parsing succeeds or
		// throws.
		try (InputStream in = getUrlData(url)) {

			// Get the XML
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			int eventType = parser.getEventType(); 
			String currentText = "";
			String currentImage = "";
			String fullText = "";
			while (eventType != XmlPullParser.END_DOCUMENT) { 
				switch(eventType){ 
				case XmlPullParser.START_TAG: 
					// Each start tag clears the buffer, so at an end tag currentText holds only
					// the text since the latest opening tag, joined from one or more TEXT events.
					currentText = "";
					break; 
				case XmlPullParser.END_TAG: 
					if ("LolImageUrl".equals(parser.getName())){
						currentImage = currentText;
					} else if ("FullText".equals(parser.getName())){
						fullText = currentText;
					}
					break; 
				case XmlPullParser.TEXT:
					currentText +=parser.getText(); 
					break; 
				} 
				eventType = parser.next(); 
			} 

			// Both values are HTML-escaped before insertion, and the image width is the screen
			// width minus 20, so 480 gives 460.
			resultToDisplay = "<div><img src='" + TextUtils.htmlEncode(currentImage) + "' style='padding:0;margin:0;border:4px solid red' width='" + (width-20) + "'/></div><div>" + TextUtils.htmlEncode(fullText) + "</div><div><i>Press search for next image</i></div><div>width = " + width + "</div>";

		} catch (ClientProtocolException e) {
			// any failure leaves the result empty
		} catch (URISyntaxException e) {
		} catch (IOException e) {
		} catch (XmlPullParserException e) {
		}

		return resultToDisplay;
	}

	public InputStream getUrlData(String url) throws URISyntaxException, ClientProtocolException, IOException {

		DefaultHttpClient client = new DefaultHttpClient();  
		HttpGet method = new HttpGet(new URI(url));  
		HttpResponse res = client.execute(method);  



		// Returns the live response body stream, which the caller owns and closes.
		return res.getEntity().getContent(); 
	}
}
