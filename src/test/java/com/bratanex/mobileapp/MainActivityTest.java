package com.bratanex.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.webkit.ServiceWorkerClient;
import android.webkit.ServiceWorkerController;
import android.webkit.ServiceWorkerWebSettings;
import com.getcapacitor.Bridge;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.TreeSet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * The app's start: MainActivity under Robolectric, its bridge loading the start page, the Scanner plugin registered.
 * Also the README's start command: it prints what the bridge loaded and which plugins it registered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.ShadowServiceWorkerController.class)
public class MainActivityTest {

	/** Robolectric has no WebView provider behind ServiceWorkerController, which the bridge sets a client on. */
	@Implements(ServiceWorkerController.class)
	public static class ShadowServiceWorkerController {
		@Implementation
		protected static ServiceWorkerController getInstance() {
			// A stub with null settings whose client setter does nothing; it only has to let the
			// bridge set its client.
			return new ServiceWorkerController() {
				@Override
				public ServiceWorkerWebSettings getServiceWorkerWebSettings() {
					return null;
				}

				@Override
				public void setServiceWorkerClient(ServiceWorkerClient client) {
				}
			};
		}
	}

	@Test
	public void startsBridgeWithScannerPlugin() throws Exception {
		// the device's WebView, whose version the bridge checks
		PackageInfo webView = new PackageInfo();
		webView.packageName = "com.google.android.webview";
		webView.versionName = "131.0.6778.135";
		ShadowWebView.setCurrentWebViewPackage(webView);
		// Closing the controller at the end tears the activity down.
		try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
			MainActivity activity = controller.get();
			System.out.println("MainActivity created: " + activity);
			Bridge bridge = activity.getBridge();
			String url = shadowOf(bridge.getWebView()).getLastLoadedUrl();
			System.out.println("Bridge loaded: " + url);
			// the bridge keeps its plugins in a private map: read it only to print the names
			Field plugins = Bridge.class.getDeclaredField("plugins");
			// The map is private, so reflection needs access switched on.
			plugins.setAccessible(true);
			// A TreeSet sorts the names so the printed line reads the same on every run.
			System.out.println("Plugins registered: " + new TreeSet<>(((Map<?, ?>) plugins.get(bridge)).keySet()));

			assertEquals(bridge.getLocalUrl(), url);
			assertEquals("https://localhost", url);
			assertNotNull("Scanner plugin registered", bridge.getPlugin("Scanner"));
		}
	}
}
