package my.aj.mykaddiscover.run;

// Host stand-in: the phone that the app runs on under Robolectric. It launches the activities the app starts, hands
// results back, plays the sign-in providers' apps (Google Play services, Facebook), takes a person's actions (tap, type,
// item, row, enter, touch, back, dialog, scan, web, photo, finger, account, wait, allow, deny, reopen, newphone), lets
// the main looper and the background work settle after each, and reads the screen back (activity, visible texts with
// view ids, a web view's page address, dialogs, permission requests, toasts, notifications, a PNG screenshot). A finger
// reaches only the enabled views of what is on top. It also plays FCM's delivery of a push to the app's messaging
// service, the notification shade (a tap sends the notification's PendingIntent) and the GPS (a location). Its camera
// app answers picture requests (photo); its fingerprint sensor (Robolectric's, one finger enrolled, a secure lock
// screen) answers the app's FingerprintManager, which asks with no key (no key store needed). It calls no app method
// directly, only the callbacks the system calls; when it starts the app's process anew, it empties the app's and the
// SDK's static caches of their stored data. AppRunner and the tests drive it.

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;

import my.aj.mykaddiscover.android.utils.AppCache;
import my.com.elnefen.SSMobileWalletCore.common.internal.SessionManager;
import my.com.elnefen.SSMobileWalletCore.internal.session.CoreSessionStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import static org.robolectric.Shadows.shadowOf;

public class Phone {

	/** One running activity: its controller, and the request code and parent it was started for. */
	private static class Entry {
		ActivityController<? extends Activity> controller;
		Activity activity;
		Activity parent;
		Intent intent;
		int requestCode;
	}

	/** The permissions that Android asks the person for (its dangerous ones); the others are granted at install. */
	private static final List<String> RUNTIME = Arrays.asList(("READ_CALENDAR WRITE_CALENDAR CAMERA READ_CONTACTS WRITE_CONTACTS GET_ACCOUNTS"
			+ " ACCESS_FINE_LOCATION ACCESS_COARSE_LOCATION ACCESS_BACKGROUND_LOCATION RECORD_AUDIO READ_PHONE_STATE READ_PHONE_NUMBERS"
			+ " CALL_PHONE ANSWER_PHONE_CALLS READ_CALL_LOG WRITE_CALL_LOG ADD_VOICEMAIL USE_SIP BODY_SENSORS SEND_SMS RECEIVE_SMS READ_SMS"
			+ " RECEIVE_WAP_PUSH RECEIVE_MMS READ_EXTERNAL_STORAGE WRITE_EXTERNAL_STORAGE ACTIVITY_RECOGNITION POST_NOTIFICATIONS").split(" "));

	private final List<Entry> stack = new ArrayList<>();
	/** The permission requests that the person has answered */
	private final List<ShadowActivity.PermissionsRequest> answered = new ArrayList<>();
	private final File out = new File(System.getProperty("run.out", "target/run"));
	private final boolean strict;
	private int shot = 0;
	/** The last intent that left the app (browser, store, dialer) */
	public Intent outside;
	/** The provider's sign-in that the app started (Google's sign-in hub, Facebook's login), waiting for an account */
	private Entry signIn;
	private static final String GOOGLE_SIGN_IN = "com.google.android.gms.auth.api.signin.internal.SignInHubActivity";
	private CharSequence lastToast;
	/** The notification shade, newest first */
	private final List<StatusBarNotification> shade = new ArrayList<>();
	/** The camera app while it is open over the app: the screen waiting for its picture (see photo) */
	private Entry camera;

	/** @param strict true: an app crash is thrown to the caller (tests); false: it is printed and the run goes on */
	public Phone(boolean strict) {
		this.strict = strict;
	}

	/**
	 * The app is installed (the permissions that Android asks the person for are not granted yet) and opened (with a
	 * deep link when data is set).
	 */
	public void launch(String data) throws Exception {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		PackageInfo info = pm.getPackageInfo(pkg, PackageManager.GET_PERMISSIONS);
		if (info.requestedPermissions != null) {
			for (String p : info.requestedPermissions) {
				if (!RUNTIME.contains(p.replace("android.permission.", ""))) {
					shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(p);
				}
			}
		}
		// this phone has no Google Play services to bind to (the ad id that the Facebook SDK asks for)
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
		devices();
		network();
		// the phone's own ANDROID_ID
		android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID,
				Long.toHexString(new java.util.Random().nextLong()));
		open(data);
	}

	/**
	 * The person closes the app (its screens close and the system ends its process) and opens it again from the
	 * launcher, or from a link when data is set; what the app stored stays.
	 */
	public void reopen(String data) throws Exception {
		close();
		open(data);
	}

	private void close() {
		while (!stack.isEmpty()) {
			destroy(stack.remove(stack.size() - 1));
		}
	}

	/**
	 * The app is installed on a new phone and opened: none of its stored data (preferences, databases, files), no
	 * permission granted; the servers keep theirs.
	 */
	public void newPhone() throws Exception {
		close();
		android.app.Application app = RuntimeEnvironment.getApplication();
		String[] prefs = new File(app.getDataDir(), "shared_prefs").list();
		for (String name : prefs == null ? new String[0] : prefs) {
			app.getSharedPreferences(name.replaceFirst("\\.xml$", ""), Context.MODE_PRIVATE).edit().clear().commit();
			app.deleteSharedPreferences(name.replaceFirst("\\.xml$", ""));
		}
		for (String db : app.databaseList()) {
			app.deleteDatabase(db);
		}
		for (File f : app.getDataDir().listFiles()) {
			delete(f);
		}
		String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
		shadowOf(app).denyPermissions(asked);
		launch((String) null);
	}

	private static void delete(File f) {
		File[] in = f.listFiles();
		for (File c : in == null ? new File[0] : in) {
			delete(c);
		}
		f.delete();
	}

	/**
	 * The system starts the app's process, with its content providers, and sends it the launcher's intent, or a
	 * link's. The process is a new one: the app's and the SDK's caches of their stored data start empty.
	 */
	private void open(String data) throws Exception {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		PackageInfo info = pm.getPackageInfo(pkg, PackageManager.GET_PROVIDERS);
		forget(AppCache.class, "ctx", "sharedPref");
		forget(my.com.elnefen.SSMobileWalletCore.common.UserDataHandler.class, "instance");
		forget(SessionManager.class, "instance", "internalDelegate", "nonce", "token", "session", "secureKey");
		forget(CoreSessionStore.class, "instance");
		forget(my.com.elnefen.SSMobileWalletSDK.inHouse.userdata.UserDataHandler.class, "instance");
		// and FileProvider's paths, which are under the data folder of this install
		Field paths = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
		paths.setAccessible(true);
		((java.util.Map<?, ?>) paths.get(null)).clear();
		if (info.providers != null) {
			for (android.content.pm.ProviderInfo p : info.providers) {
				Robolectric.buildContentProvider(Class.forName(p.name).asSubclass(android.content.ContentProvider.class)).create(p);
			}
		}
		Intent launch = pm.getLaunchIntentForPackage(pkg);
		if (data != null && !data.isEmpty()) {
			launch.setAction(Intent.ACTION_VIEW).setData(android.net.Uri.parse(data));
		}
		launch(launch);
	}

	/** Empties static fields, as a new process has them before the app fills them. */
	private static void forget(Class<?> c, String... fields) throws Exception {
		for (String name : fields) {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	/**
	 * This phone has a back camera (its picture never reaches the decoder: see scan) and plays every sound as a 1 s clip.
	 * It has a camera app that takes pictures for other apps (see photo), and a fingerprint sensor with one finger
	 * enrolled, behind a secure lock screen (see finger).
	 */
	private void devices() throws Exception {
		android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
		back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
		org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
		ComponentName cameraApp = new ComponentName("com.android.camera", "com.android.camera.CaptureActivity");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(cameraApp);
		android.content.IntentFilter capture = new android.content.IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
		capture.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(cameraApp, capture);
		ShadowFingerprintManager sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
		sensor.setIsHardwareDetected(true);
		sensor.setDefaultFingerprints(1);
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.KeyguardManager.class)).setIsKeyguardSecure(true);
	}

	/**
	 * This phone's network for https: Facebook's Graph API (https://graph.facebook.com, where the Facebook SDK asks) is
	 * its stand-in at /facebook on the server of the "mss.server" setting, reached over http; no other https server is
	 * reachable. Set once for the JVM (an earlier phone may have set it).
	 */
	private static void network() {
		try {
			URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new java.net.URLStreamHandler() {
				@Override
				protected java.net.URLConnection openConnection(URL u) throws java.io.IOException {
					if (!u.getHost().equals("graph.facebook.com")) {
						throw new java.net.UnknownHostException(u.getHost());
					}
					return new StandInConnection(u, new URL(System.getProperty("mss.server") + "/facebook" + u.getFile()));
				}
			});
		} catch (Error e) {
			// already set
		}
	}

	/**
	 * A connection as Android's HTTP stack makes it, to the stand-in's address: it is opened when the request goes out,
	 * and a GET with a streaming mode set sends no body (the JDK's own connection would ask for one).
	 */
	private static class StandInConnection extends HttpURLConnection {
		private final URL to;
		private HttpURLConnection c;

		StandInConnection(URL url, URL to) {
			super(url);
			this.to = to;
		}

		@Override
		public void connect() throws java.io.IOException {
			if (c == null) {
				c = (HttpURLConnection) to.openConnection();
				c.setRequestMethod(method);
				c.setDoOutput(doOutput);
				c.setConnectTimeout(getConnectTimeout());
				c.setReadTimeout(getReadTimeout());
				getRequestProperties().forEach((k, values) -> values.forEach(v -> c.addRequestProperty(k, v)));
				connected = true;
			}
		}

		@Override
		public java.io.OutputStream getOutputStream() throws java.io.IOException {
			connect();
			return c.getOutputStream();
		}

		@Override
		public java.io.InputStream getInputStream() throws java.io.IOException {
			connect();
			return c.getInputStream();
		}

		@Override
		public int getResponseCode() throws java.io.IOException {
			connect();
			return c.getResponseCode();
		}

		@Override
		public java.io.InputStream getErrorStream() {
			return c == null ? null : c.getErrorStream();
		}

		@Override
		public String getHeaderField(String name) {
			return c == null ? null : c.getHeaderField(name);
		}

		@Override
		public void disconnect() {
			if (c != null) {
				c.disconnect();
			}
		}

		@Override
		public boolean usingProxy() {
			return false;
		}
	}

	/** Opens a screen as the system does, e.g. for a tapped notification. */
	public void launch(Intent intent) throws Exception {
		// a person works the touch screen: no view takes the focus that nobody gave it
		new android.app.Instrumentation().setInTouchMode(true);
		start(intent, null, -1);
		settle();
	}

	public boolean closed() {
		return stack.isEmpty();
	}

	/** One action as a person gives it (see README), then the app settles. */
	public void act(String line) throws Exception {
		String[] w = line.split("\\s+", 3);
		// a finger on a view: it reaches only what is on top and enabled
		View v = TOUCHES.contains(w[0]) ? reach(w[1]) : null;
		if (TOUCHES.contains(w[0]) && v == null) {
			settle();
			return;
		}
		switch (w[0]) {
			case "tap":
				v.performClick();
				break;
			case "type":
				((EditText) v).setText(w.length > 2 ? w[2] : "");
				break;
			case "item":
				item(v, Integer.parseInt(w[2]));
				break;
			case "enter":
				enter((TextView) v);
				break;
			case "touch":
				touch(v, Integer.parseInt(w[2]));
				break;
			case "back":
				Dialog d = topDialog();
				if (asked() != null) {
					// the back key closes the system's permission dialog: a denial
					answer(false);
				} else if (d != null) {
					d.onBackPressed();
				} else {
					top().onBackPressed();
				}
				break;
			case "dialog":
				dialogButton(w[1]);
				break;
			case "scan":
				scan(line.substring(5));
				break;
			case "web":
				web(line.substring(4));
				break;
			case "photo":
				photo();
				break;
			case "finger":
				finger(Integer.parseInt(w[1]));
				break;
			case "account":
				account(w[1], w.length > 2 ? w[2] : "");
				break;
			case "row":
				row(v, Integer.parseInt(w[2]));
				break;
			case "allow":
			case "deny":
				answer(w[0].equals("allow"));
				break;
			case "reopen":
				reopen(w.length > 1 ? w[1] : null);
				return;
			case "newphone":
				newPhone();
				return;
			case "wait":
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(w[1])));
				break;
			case "push":
				String[] p = line.split("\\s+", 4);
				push(p[1], p[2], p[3]);
				break;
			case "notification":
				tapNotification(Integer.parseInt(w[1]));
				break;
			case "location":
				location(Double.parseDouble(w[1]), Double.parseDouble(w[2]));
				break;
			case "show":
				break;
			default:
				throw new IllegalArgumentException("unknown action: " + w[0]);
		}
		settle();
	}

	private static final List<String> TOUCHES = Arrays.asList("tap", "type", "item", "enter", "touch", "row");

	/** The view that a finger on it reaches; null (and the print says why) when it is disabled or something is on top of it. */
	private View reach(String name) {
		View v = view(name);
		Dialog d = topDialog();
		String why = null;
		if (asked() != null) {
			why = "the permission request is on top (allow or deny)";
		} else if (d != null && v.getRootView() != d.getWindow().getDecorView()
				&& (d.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL) == 0) {
			why = "[" + name + "] is behind the dialog";
		} else if (!v.isEnabled()) {
			why = "[" + name + "] is disabled";
		}
		if (why != null) {
			System.out.println("-> nothing happens: " + why);
			return null;
		}
		return v;
	}

	// ---- permissions

	/** The top screen's permission request that the person has not answered yet, or null. */
	private ShadowActivity.PermissionsRequest asked() {
		ShadowActivity.PermissionsRequest p = stack.isEmpty() ? null : shadowOf(top()).getLastRequestedPermission();
		return p == null || answered.contains(p) ? null : p;
	}

	/** The person answers the system's permission dialog; the screen that asked gets each permission's state. */
	private void answer(boolean allow) {
		ShadowActivity.PermissionsRequest p = asked();
		if (p == null) {
			throw new IllegalArgumentException("no permission request on screen");
		}
		answered.add(p);
		if (allow) {
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(p.requestedPermissions);
		}
		int[] results = new int[p.requestedPermissions.length];
		for (int i = 0; i < results.length; i++) {
			results[i] = top().checkSelfPermission(p.requestedPermissions[i]);
		}
		top().onRequestPermissionsResult(p.requestCode, p.requestedPermissions, results);
	}

	// ---- activities

	public Activity top() {
		return stack.get(stack.size() - 1).activity;
	}

	private void start(Intent intent, Activity parent, int requestCode) {
		if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
			// the system's permission dialog: the screen's print shows the request (see asked)
			return;
		}
		if (holdSignIn(intent, parent, requestCode)) {
			return;
		}
		ComponentName c = intent.getComponent();
		if (c == null && MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction()) && parent != null) {
			// the camera app opens over the app, which waits in the background for its picture
			System.out.println("-> the camera app opens (photo takes the picture)");
			stack.get(stack.size() - 1).controller.pause().stop();
			camera = new Entry();
			camera.parent = parent;
			camera.intent = intent;
			return;
		}
		if (c == null || !c.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
			System.out.println("-> opens outside the app: " + intent);
			outside = intent;
			return;
		}
		Class<? extends Activity> cls;
		try {
			cls = Class.forName(c.getClassName()).asSubclass(Activity.class);
		} catch (Exception e) {
			System.out.println("-> no such screen: " + c.getClassName());
			return;
		}
		int flags = intent.getFlags();
		if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
			while (!stack.isEmpty()) {
				destroy(stack.remove(stack.size() - 1));
			}
		} else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (stack.get(i).activity.getClass() == cls && !stack.get(i).activity.isFinishing()) {
					while (stack.size() > i + 1) {
						destroy(stack.remove(stack.size() - 1));
					}
					// in the default launch mode, without SINGLE_TOP the screen is finished and made again
					if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) == 0) {
						destroy(stack.remove(i));
						break;
					}
					Entry e = stack.get(i);
					e.controller.newIntent(intent);
					e.controller.restart().resume();
					return;
				}
			}
		}
		if (!stack.isEmpty() && !top().isFinishing()) {
			stack.get(stack.size() - 1).controller.pause().stop();
		}
		Entry e = new Entry();
		e.parent = parent;
		e.intent = intent;
		e.requestCode = requestCode;
		e.controller = Robolectric.buildActivity(cls, intent);
		e.activity = e.controller.get();
		stack.add(e);
		e.controller.setup();
	}

	private void destroy(Entry e) {
		try {
			if (e.activity.isFinishing() || !e.activity.isDestroyed()) {
				e.controller.pause().stop().destroy();
			}
		} catch (Throwable t) {
			// a screen that already went through its lifecycle
		}
	}

	/** The screen that started an activity: the top one that is not closing (a closing screen may start the next from its result). */
	private Activity starter() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (!stack.get(i).activity.isFinishing()) {
				return stack.get(i).activity;
			}
		}
		return top();
	}

	/** Launches what the activities started, and closes what finished, handing back results. */
	private boolean handleActivities() {
		boolean changed = false;
		// Robolectric logs each start in two lists shared by all screens, in the same order: the application's,
		// and one with the request code (-1 for a plain start). The screen on top started it.
		Intent fromApp;
		while ((fromApp = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			ShadowActivity.IntentForResult next = stack.isEmpty() ? null : shadowOf(top()).getNextStartedActivityForResult();
			start(fromApp, next == null ? null : starter(), next == null ? -1 : next.requestCode);
			changed = true;
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			Entry e = stack.get(i);
			if (!e.activity.isFinishing()) {
				continue;
			}
			stack.remove(i);
			boolean wasTop = i == stack.size();
			destroy(e);
			if (e.parent != null && e.requestCode >= 0 && stack.stream().anyMatch(x -> x.activity == e.parent)) {
				ShadowActivity child = shadowOf(e.activity);
				shadowOf(e.parent).receiveResult(e.intent, child.getResultCode(), child.getResultIntent());
			}
			if (wasTop && !stack.isEmpty()) {
				stack.get(stack.size() - 1).controller.restart().resume();
			}
			changed = true;
		}
		return changed;
	}

	public void settle() throws InterruptedException {
		long end = System.currentTimeMillis() + 20000, waiting = System.currentTimeMillis() + 5000;
		int quiet = 0;
		while (System.currentTimeMillis() < end && quiet < 8) {
			boolean busy;
			try {
				shadowOf(Looper.getMainLooper()).idle();
				busy = handleActivities();
			} catch (RuntimeException e) {
				if (strict) {
					throw e;
				}
				System.out.println("! the app crashed: " + e);
				busy = true;
			}
			busy |= !shadowOf(Looper.getMainLooper()).isIdle();
			busy |= ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0;
			// the person waits (up to 5 s) while the app shows its progress dialog (its own threads still at work)
			busy |= System.currentTimeMillis() < waiting && topDialog() instanceof android.app.ProgressDialog;
			quiet = busy ? 0 : quiet + 1;
			Thread.sleep(50);
		}
	}

	// ---- views

	private List<View> roots() {
		List<View> roots = new ArrayList<>();
		Dialog d = topDialog();
		if (d != null && d.getWindow() != null) {
			roots.add(d.getWindow().getDecorView());
		}
		if (!stack.isEmpty()) {
			roots.add(top().getWindow().getDecorView());
		}
		return roots;
	}

	/** The dialog on top of the top screen (a covered screen's dialog doesn't show). */
	private Dialog topDialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && !stack.isEmpty() && (owner(shown.get(i)) == null || owner(shown.get(i)) == top())) {
				return shown.get(i);
			}
		}
		return null;
	}

	/** The screen whose window shows the dialog: the activity its context wraps. */
	private static Activity owner(Dialog d) {
		android.content.Context c = d.getContext();
		while (!(c instanceof Activity) && c instanceof android.content.ContextWrapper) {
			c = ((android.content.ContextWrapper) c).getBaseContext();
		}
		return c instanceof Activity ? (Activity) c : null;
	}

	public View view(String name) {
		for (View root : roots()) {
			View v = find(root, name);
			if (v != null) {
				return v;
			}
		}
		throw new IllegalArgumentException("no visible view with id " + name);
	}

	private View find(View v, String name) {
		if (!v.isShown()) {
			return null;
		}
		if (name.equals(idName(v))) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = find(g.getChildAt(i), name);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	private static String idName(View v) {
		if (v.getId() == View.NO_ID) {
			return null;
		}
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (Exception e) {
			return null;
		}
	}

	private void item(View list, int position) {
		if (list instanceof Spinner) {
			// the person picks that entry in the spinner's drop-down
			((Spinner) list).setSelection(position);
		} else if (list instanceof AdapterView) {
			AdapterView<?> a = (AdapterView<?>) list;
			View row = a.getChildAt(position - a.getFirstVisiblePosition());
			a.performItemClick(row, position, a.getItemIdAtPosition(position));
		} else if (list instanceof RecyclerView) {
			RecyclerView r = (RecyclerView) list;
			r.scrollToPosition(position);
			shadowOf(Looper.getMainLooper()).idle();
			RecyclerView.ViewHolder h = r.findViewHolderForAdapterPosition(position);
			if (h == null) {
				throw new IllegalArgumentException("no row " + position);
			}
			h.itemView.performClick();
		} else if (list instanceof ViewGroup && ((ViewGroup) list).getChildAt(position) != null) {
			// a row of views the app adds one by one: the tap lands on the first part of it that answers taps
			tappable(((ViewGroup) list).getChildAt(position)).performClick();
		} else {
			throw new IllegalArgumentException(idName(list) + " is not a list");
		}
	}

	private View tappable(View v) {
		if (v.hasOnClickListeners() || !(v instanceof ViewGroup)) {
			return v;
		}
		for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			View f = tappable(((ViewGroup) v).getChildAt(i));
			if (f.hasOnClickListeners()) {
				return f;
			}
		}
		return v;
	}

	/** The action key of the keyboard (search, done, ...) while the field is being typed in. */
	private void enter(TextView field) {
		int action = field.getImeOptions() & android.view.inputmethod.EditorInfo.IME_MASK_ACTION;
		field.onEditorAction(action == android.view.inputmethod.EditorInfo.IME_ACTION_UNSPECIFIED ? android.view.inputmethod.EditorInfo.IME_ACTION_DONE : action);
	}

	/** A finger put down and lifted at that percent of the view's width, halfway down (e.g. a star of a rating bar). */
	private void touch(View v, int percent) {
		float x = v.getWidth() * percent / 100f, y = v.getHeight() / 2f;
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, x, y, 0));
	}

	private void dialogButton(String which) {
		Dialog d = topDialog();
		int button = "positive".equals(which) ? -1 : "negative".equals(which) ? -2 : -3;
		View b = null;
		if (d instanceof AlertDialog) {
			b = ((AlertDialog) d).getButton(button);
		} else if (d instanceof androidx.appcompat.app.AlertDialog) {
			b = ((androidx.appcompat.app.AlertDialog) d).getButton(button);
		}
		if (b == null) {
			throw new IllegalArgumentException("no dialog with a " + which + " button");
		}
		b.performClick();
	}

	/** The camera sees a QR code: it reaches the decoder callback of the barcode view on screen. */
	private void scan(String text) throws Exception {
		BarcodeView bv = (BarcodeView) findType(top().getWindow().getDecorView(), BarcodeView.class);
		if (bv == null) {
			throw new IllegalArgumentException("no camera view on this screen");
		}
		Field f = BarcodeView.class.getDeclaredField("callback");
		f.setAccessible(true);
		BarcodeCallback cb = (BarcodeCallback) f.get(bv);
		if (cb == null) {
			throw new IllegalArgumentException("the camera view is not decoding");
		}
		cb.barcodeResult(new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
	}

	/**
	 * The person fills the form of the web page on screen and sends it: this phone's browser posts the fields
	 * (name=value&...) to the page's address and goes where the answer sends it, asking the page's WebViewClient
	 * first. The sign-in providers' pages are reached at their stand-ins on the server of the "mss.server" setting.
	 */
	private void web(String form) throws Exception {
		WebView wv = (WebView) findType(top().getWindow().getDecorView(), WebView.class);
		// a page given as data (a payment gateway's form) is sent to its form's action
		boolean data = wv != null && shadowOf(wv).getLastLoadedUrl() == null && shadowOf(wv).getLastLoadDataWithBaseURL() != null;
		if (wv == null || (shadowOf(wv).getLastLoadedUrl() == null && !data)) {
			throw new IllegalArgumentException("no web page on this screen");
		}
		String url = data ? shadowOf(wv).getLastLoadDataWithBaseURL().data.replaceAll("(?s).*<form[^>]*action=\"([^\"]+)\".*", "$1")
				: shadowOf(wv).getLastLoadedUrl().replaceFirst("^https://appleid\\.apple\\.com/", System.getProperty("mss.server") + "/apple/");
		HttpURLConnection c = post(url, form.trim());
		String next = c.getResponseCode() / 100 == 3 ? c.getHeaderField("Location") : null;
		c.disconnect();
		if (next != null) {
			WebViewClient client = shadowOf(wv).getWebViewClient();
			if (client == null || !client.shouldOverrideUrlLoading(wv, next)) {
				wv.loadUrl(next);
				if (data && client != null) {
					// the browser tells the page's client that the next page started and finished loading
					client.onPageStarted(wv, next, null);
					client.onPageFinished(wv, next);
				}
			}
		}
	}

	/**
	 * The camera app takes a picture of an identity card on a table: it writes a JPEG where the app asked (EXTRA_OUTPUT,
	 * through the app's content provider), then closes with RESULT_OK and the app comes back.
	 */
	private void photo() throws Exception {
		if (camera == null) {
			throw new IllegalArgumentException("no camera app is open");
		}
		Bitmap picture = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(picture);
		c.drawColor(0xff8d6e63);
		android.graphics.Paint p = new android.graphics.Paint();
		p.setColor(0xffdce9f5);
		c.drawRect(200, 250, 1400, 1000, p);
		p.setColor(0xff90a4ae);
		c.drawRect(1050, 400, 1330, 760, p);
		android.net.Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (java.io.OutputStream o = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(output)) {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		Entry e = camera;
		camera = null;
		shadowOf(e.parent).receiveResult(e.intent, Activity.RESULT_OK, null);
		stack.get(stack.size() - 1).controller.restart().resume();
	}

	/** A finger on the fingerprint sensor: finger 1 is the enrolled one, any other is not recognised. The app's listening callback hears which. */
	private void finger(int n) {
		ShadowFingerprintManager sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
		if (n == 1) {
			sensor.authenticationSucceeds();
		} else {
			sensor.authenticationFails();
		}
	}

	/** The sign-in screens of Google and Facebook: on a phone, their apps take over; here the person answers with `account`. */
	private boolean holdSignIn(Intent intent, Activity parent, int requestCode) {
		String c = intent.getComponent() == null ? "" : intent.getComponent().getClassName();
		if (!c.equals(GOOGLE_SIGN_IN) && !c.equals(com.facebook.FacebookActivity.class.getName())) {
			return false;
		}
		System.out.println("-> " + (c.equals(GOOGLE_SIGN_IN) ? "Google" : "Facebook") + " asks for an account (account <email> <name>, or account cancel)");
		signIn = new Entry();
		signIn.parent = parent;
		signIn.intent = intent;
		signIn.requestCode = requestCode;
		return true;
	}

	/**
	 * The person signs in to the provider with an e-mail and a name, or cancels ("cancel"). The provider's server (its
	 * stand-in, on the server of the "mss.server" setting) gives a token for that account, and the screen that asked gets
	 * the provider's answer as its activity result: Google's signed-in account (with the id token), or Facebook's login
	 * result (with the access token, granting the permissions asked for).
	 */
	private void account(String email, String name) throws Exception {
		boolean cancel = email.equals("cancel");
		if (signIn == null || (!cancel && name.isEmpty())) {
			throw new IllegalArgumentException(signIn == null ? "no sign-in is asking for an account" : "account <email> <name>");
		}
		Entry e = signIn;
		signIn = null;
		Intent answer = new Intent();
		if (e.intent.getComponent().getClassName().equals(GOOGLE_SIGN_IN)) {
			if (cancel) {
				answer.putExtra("googleSignInStatus", new com.google.android.gms.common.api.Status(com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes.SIGN_IN_CANCELLED));
			} else {
				org.json.JSONObject t = providerToken("google", email, name);
				answer.putExtra("googleSignInAccount", com.google.android.gms.auth.api.signin.GoogleSignInAccount.zaa(t.getString("id"), t.getString("token"),
						email, name, null, null, null, System.currentTimeMillis() / 1000 + 3600, t.getString("id"), new java.util.HashSet<>()));
			}
		} else {
			android.os.Parcelable request = e.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
			Class<?> result = Class.forName("com.facebook.login.LoginClient$Result");
			Object r;
			if (cancel) {
				r = declared(result, "createCancelResult", request.getClass(), String.class).invoke(null, request, "User canceled log in.");
			} else {
				org.json.JSONObject t = providerToken("facebook", email, name);
				java.util.Date expires = new java.util.Date(System.currentTimeMillis() + 3600000L);
				com.facebook.AccessToken token = new com.facebook.AccessToken(t.getString("token"), com.facebook.FacebookSdk.getApplicationId(), t.getString("id"),
						(java.util.Collection<String>) declared(request.getClass(), "getPermissions").invoke(request), null, null,
						com.facebook.AccessTokenSource.FACEBOOK_APPLICATION_NATIVE, expires, new java.util.Date(), expires, "facebook");
				r = declared(result, "createTokenResult", request.getClass(), com.facebook.AccessToken.class).invoke(null, request, token);
			}
			answer.putExtra("com.facebook.LoginFragment:Result", (android.os.Parcelable) r);
		}
		shadowOf(e.parent).receiveResult(e.intent, cancel ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer);
	}

	private static java.lang.reflect.Method declared(Class<?> c, String name, Class<?>... params) throws NoSuchMethodException {
		java.lang.reflect.Method m = c.getDeclaredMethod(name, params);
		m.setAccessible(true);
		return m;
	}

	/** The provider's server gives a token (and the account's id) for the account the person signed in with. */
	private org.json.JSONObject providerToken(String provider, String email, String name) throws Exception {
		HttpURLConnection c = post(System.getProperty("mss.server") + "/" + provider + "/token",
				"email=" + java.net.URLEncoder.encode(email, "UTF-8") + "&name=" + java.net.URLEncoder.encode(name, "UTF-8"));
		try (java.io.InputStream in = c.getInputStream()) {
			return new org.json.JSONObject(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
		}
	}

	/** Posts a form (name=value&...) to that address; a redirect is not followed. */
	private static HttpURLConnection post(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setInstanceFollowRedirects(false);
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (java.io.OutputStream o = c.getOutputStream()) {
			o.write(form.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		}
		return c;
	}

	private View findType(View v, Class<?> type) {
		if (type.isInstance(v)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = findType(((ViewGroup) v).getChildAt(i), type);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** A finger on a list row whose own layout takes the tap (its click listener), not the list's item click. */
	private void row(View list, int position) {
		AdapterView<?> a = (AdapterView<?>) list;
		tappable(a.getChildAt(position - a.getFirstVisiblePosition())).performClick();
	}

	// ---- pushes, notifications, location

	/**
	 * FCM hands a message to the app's messaging service (the one its manifest registers for MESSAGING_EVENT), as it
	 * does while the app is open: a notification part (title|body) and the data transaction_action and transaction_id
	 * ("-": the message has no id).
	 */
	private void push(String action, String id, String text) throws Exception {
		String[] t = text.split("\\|", 2);
		Bundle b = new Bundle();
		b.putString("from", "000000000000");
		b.putString("google.message_id", "0:" + System.nanoTime());
		b.putString("gcm.n.e", "1");
		b.putString("gcm.n.title", t[0]);
		b.putString("gcm.n.body", t.length > 1 ? t[1] : "");
		b.putString("transaction_action", action);
		if (!"-".equals(id)) {
			b.putString("transaction_id", id);
		}
		Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(RuntimeEnvironment.getApplication().getPackageName());
		String name = RuntimeEnvironment.getApplication().getPackageManager().resolveService(event, 0).serviceInfo.name;
		ServiceController<? extends FirebaseMessagingService> service = Robolectric.buildService(Class.forName(name).asSubclass(FirebaseMessagingService.class), event);
		service.create().get().onMessageReceived(new RemoteMessage(b));
		service.destroy();
	}

	private NotificationManager notificationManager() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** The notifications shown, newest first (in the order they came: the app's notification ids are random). */
	private List<StatusBarNotification> notifications() {
		List<StatusBarNotification> active = java.util.Arrays.asList(notificationManager().getActiveNotifications());
		shade.removeIf(s -> active.stream().noneMatch(a -> a.getNotification() == s.getNotification()));
		for (StatusBarNotification a : active) {
			if (shade.stream().noneMatch(s -> s.getNotification() == a.getNotification())) {
				shade.add(0, a);
			}
		}
		return shade;
	}

	/** A tap on a notification: the system takes an auto-cancel one away and sends its PendingIntent (an activity's starts it). */
	private void tapNotification(int n) throws Exception {
		List<StatusBarNotification> shown = notifications();
		if (n < 0 || n >= shown.size()) {
			throw new IllegalArgumentException("no notification " + n);
		}
		StatusBarNotification s = shown.get(n);
		if ((s.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) {
			notificationManager().cancel(s.getTag(), s.getId());
		}
		if (s.getNotification().contentIntent != null) {
			s.getNotification().contentIntent.send();
		}
	}

	/** The phone's GPS has a fix there: its last known location, and the app's location listeners told. */
	private void location(double latitude, double longitude) {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).simulateLocation(location);
	}

	// ---- the screen

	/** The screen as text: the activity, then each visible text with its view id, a dialog's after the screen's. */
	public String screen() {
		StringBuilder sb = new StringBuilder("== " + top().getClass().getSimpleName() + " ==\n");
		List<View> roots = roots();
		for (int i = roots.size() - 1; i >= 0; i--) {
			if (i == 0 && roots.size() > 1) {
				sb.append("-- dialog --\n");
			}
			print(roots.get(i), sb);
		}
		List<StatusBarNotification> shown = notifications();
		if (!shown.isEmpty()) {
			sb.append("-- notifications --\n");
			for (int i = 0; i < shown.size(); i++) {
				Bundle extras = shown.get(i).getNotification().extras;
				sb.append("  [").append(i).append("] ").append(extras.getCharSequence(Notification.EXTRA_TITLE)).append(": ")
						.append(extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
			}
		}
		ShadowActivity.PermissionsRequest p = asked();
		if (p != null) {
			sb.append("-- permission request (allow or deny) --\n  ").append(String.join(", ", p.requestedPermissions).replace("android.permission.", "")).append('\n');
		}
		CharSequence toast = ShadowToast.getTextOfLatestToast();
		if (toast != null && toast != lastToast) {
			sb.append("toast: ").append(toast).append('\n');
			lastToast = toast;
		}
		return sb.toString();
	}

	/** Prints the screen and writes its screenshot. */
	public void show() {
		System.out.print(screen());
		List<View> roots = roots();
		View root = roots.get(0);
		if (root.getWidth() > 0 && root.getHeight() > 0) {
			try {
				Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
				if (roots.size() > 1) {
					roots.get(1).draw(new Canvas(b));
				}
				root.draw(new Canvas(b));
				out.mkdirs();
				File f = new File(out, String.format("screen-%03d.png", ++shot));
				try (FileOutputStream o = new FileOutputStream(f)) {
					b.compress(Bitmap.CompressFormat.PNG, 100, o);
				}
				System.out.println("screenshot: " + f.getPath());
			} catch (Throwable t) {
				System.out.println("screenshot: none (" + t + ")");
			}
		}
	}

	private void print(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = idName(v);
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			CharSequence text = t.getText();
			if (text.length() == 0 && t instanceof EditText && t.getHint() != null) {
				text = "(" + t.getHint() + ")";
			}
			if (text.length() > 0 && (t.getInputType() & 0xfff) == (android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
				text = text.toString().replaceAll(".", "*");
			}
			if (text.length() > 0 || (id != null && t instanceof EditText)) {
				sb.append("  ").append(id != null ? "[" + id + "] " : "").append(text.toString().replace('\n', ' ')).append('\n');
			}
		} else if (v instanceof WebView && shadowOf((WebView) v).getLastLoadedUrl() != null) {
			// the page a web view shows, by its address (this phone's web view draws no page)
			sb.append("  ").append(id != null ? "[" + id + "] " : "").append("page ").append(shadowOf((WebView) v).getLastLoadedUrl()).append('\n');
		} else if (id != null && v.isClickable()) {
			sb.append("  [").append(id).append("] (").append(v.getClass().getSimpleName()).append(")\n");
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				print(g.getChildAt(i), sb);
			}
		}
	}
}
