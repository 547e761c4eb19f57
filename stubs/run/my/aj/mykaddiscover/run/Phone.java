package my.aj.mykaddiscover.run;

// Host stand-in: the phone that the app runs on under Robolectric. It launches the activities the app starts, hands
// results back, takes a person's actions (tap, type, item, row, enter, touch, back, dialog, scan, web, wait), lets the
// main looper and the background work settle after each, and reads the screen back (activity, visible texts with view
// ids, a web view's page address, dialogs, toasts, a PNG screenshot). It calls no app method directly. AppRunner and the tests drive it.

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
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

	private final List<Entry> stack = new ArrayList<>();
	private final File out = new File(System.getProperty("run.out", "target/run"));
	private final boolean strict;
	private int shot = 0;
	/** The last intent that left the app (browser, store, dialer) */
	public Intent outside;
	private CharSequence lastToast;

	/** @param strict true: an app crash is thrown to the caller (tests); false: it is printed and the run goes on */
	public Phone(boolean strict) {
		this.strict = strict;
	}

	/** The person accepts every permission the app asks for, then opens the app (with a deep link when data is set). */
	public void launch(String data) throws Exception {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		PackageInfo info = pm.getPackageInfo(pkg, PackageManager.GET_PERMISSIONS | PackageManager.GET_PROVIDERS);
		if (info.requestedPermissions != null) {
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(info.requestedPermissions);
		}
		// this phone has no Google Play services to bind to (the ad id that the Facebook SDK asks for)
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
		devices();
		// the system starts the app's content providers with its process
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

	/** This phone has a back camera (its picture never reaches the decoder: see scan) and plays every sound as a 1 s clip. */
	private void devices() {
		android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
		back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
		org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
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
		switch (w[0]) {
			case "tap":
				view(w[1]).performClick();
				break;
			case "type":
				((EditText) view(w[1])).setText(w.length > 2 ? w[2] : "");
				break;
			case "item":
				item(view(w[1]), Integer.parseInt(w[2]));
				break;
			case "enter":
				enter((TextView) view(w[1]));
				break;
			case "touch":
				touch(view(w[1]), Integer.parseInt(w[2]));
				break;
			case "back":
				Dialog d = topDialog();
				if (d != null) {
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
			case "row":
				row(view(w[1]), Integer.parseInt(w[2]));
				break;
			case "wait":
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(w[1])));
				break;
			case "show":
				break;
			default:
				throw new IllegalArgumentException("unknown action: " + w[0]);
		}
		settle();
	}

	// ---- activities

	public Activity top() {
		return stack.get(stack.size() - 1).activity;
	}

	private void start(Intent intent, Activity parent, int requestCode) {
		ComponentName c = intent.getComponent();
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

	private Dialog topDialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing()) {
				return shown.get(i);
			}
		}
		return null;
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
		if (list instanceof AdapterView) {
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
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setInstanceFollowRedirects(false);
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (java.io.OutputStream o = c.getOutputStream()) {
			o.write(form.trim().getBytes(java.nio.charset.StandardCharsets.UTF_8));
		}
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
