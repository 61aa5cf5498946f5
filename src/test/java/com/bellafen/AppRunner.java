package com.bellafen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import com.android.providers.contacts.ContactsProvider2;
import com.android.providers.media.MediaProvider;
import com.calberio.view.LoadingDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

/**
 * Plays the part of Android's activity manager under Robolectric: starts the launcher activity
 * the manifest names, then lets the app's own timers, threads and intents run, starting the
 * activities and services the app asks for, finishing the ones that finish, and handing back
 * activity results. Screens can be saved as PNG pictures.
 */
public class AppRunner {
	private static final long STEP_MS = 50;

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private final Map<Activity, Integer> requestCodes = new HashMap<Activity, Integer>();
	private final Map<String, Service> services = new HashMap<String, Service>();
	private final List<Intent> outside = new ArrayList<Intent>();
	/** Robolectric records an activity's start both for the activity and for the app: once. */
	private final File screens;
	private int shots;

	public AppRunner(String screensDir) {
		screens = screensDir == null ? null : new File(screensDir);
		if (screens != null) {
			screens.mkdirs();
		}
		// the phone's media store, which Robolectric lacks
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		// the phone's shared storage as its storage volume, which Robolectric does not list
		StorageManager storage = (StorageManager) app.getSystemService(Context.STORAGE_SERVICE);
		if (storage.getStorageVolumes().isEmpty()) {
			shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("primary", Environment.getExternalStorageDirectory(),
					"Internal shared storage", Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
		}
		Robolectric.setupContentProvider(ContactsProvider2.class, ContactsContract.AUTHORITY); // and its contacts store
	}

	/**
	 * Starts the activity that the manifest names for MAIN / LAUNCHER, with the permissions the
	 * manifest asks for granted, as a user allows them.
	 */
	public Activity launch() {
		grantPermissions();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
		if (found.isEmpty()) {
			throw new IllegalStateException("no launcher activity in the manifest");
		}
		main.setClassName(app, found.get(0).activityInfo.name);
		main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return startActivity(main, -1);
	}

	private void grantPermissions() {
		try {
			String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(),
					android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
			shadowOf(app).grantPermissions(asked);
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Starts one of the app's screens by its own intent, with the manifest's permissions granted,
	 * as Android starts a screen the app's flow does not reach here.
	 */
	public Activity start(Class<? extends Activity> cls) {
		grantPermissions();
		return startActivity(new Intent(app, cls), -1);
	}

	/**
	 * Intents the app started for other apps (no component: a viewer, the gallery, a browser), in
	 * order; a test inspects them or answers one with shadowOf(activity).receiveResult.
	 */
	public List<Intent> outside() {
		return outside;
	}

	/** Starts an activity by its intent, as Android does for another app or a notification. */
	public Activity startActivity(Intent intent, int requestCode) {
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			if (!stack.isEmpty()) {
				stack.get(stack.size() - 1).pause().stop();
			}
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
			stack.add(c);
			if (requestCode >= 0) {
				requestCodes.put(c.get(), requestCode);
			}
			c.setup();
			if (c.get().isFinishing()) {
				settle();
			} else {
				c.visible();
			}
			return c.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Runs the app for ms of its own time (timers fire, threads get real time to work). */
	public void run(long ms) {
		for (long t = 0; t < ms; t += STEP_MS) {
			step();
		}
	}

	/** Runs the app until cond holds; false when it does not within timeoutMs of real time. */
	public boolean runUntil(Callable<Boolean> cond, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			step();
			try {
				if (Boolean.TRUE.equals(cond.call())) {
					return true;
				}
			} catch (Exception e) {
				// not yet: the screen may be changing
			}
		}
		return false;
	}

	/** Runs the app until an activity of cls is on top; returns it, or fails. */
	public <T extends Activity> T waitFor(final Class<T> cls, long timeoutMs) {
		if (!runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return cls.isInstance(top());
			}
		}, timeoutMs)) {
			throw new AssertionError("expected " + cls.getSimpleName() + " on top, but it is " + top());
		}
		run(300);
		return cls.cast(top());
	}

	private void step() {
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
		settle();
	}

	/** Starts what the app asked for and retires what finished. */
	private void settle() {
		boolean changed = true;
		while (changed) {
			changed = false;
			ShadowApplication sa = shadowOf(app);
			Intent service;
			Map<String, Integer> binds = newBinds();
			while ((service = sa.getNextStartedService()) != null) {
				String cls = service.getComponent() == null ? null : service.getComponent().getClassName();
				if (binds.containsKey(cls) && binds.get(cls) > 0) {
					binds.put(cls, binds.get(cls) - 1); // a bindService, not a start
				} else {
					startService(service);
				}
			}
			while ((service = sa.getNextStoppedService()) != null) {
				stopService(service);
			}
			// Every start is in the application's list; one an activity made is also in that
			// activity's list (with its request code, -1 for a plain startActivity): started once.
			// One with no component is for another app (a viewer, the gallery): kept in outside.
			Intent next = sa.getNextStartedActivity();
			if (next != null) {
				int code = -1;
				for (int i = stack.size() - 1; i >= 0; i--) {
					ShadowActivity asker = shadowOf(stack.get(i).get());
					ShadowActivity.IntentForResult forResult = asker.peekNextStartedActivityForResult();
					if (forResult != null && forResult.intent.filterEquals(next)) {
						asker.getNextStartedActivityForResult();
						code = forResult.requestCode;
						break;
					}
				}
				if (next.getComponent() == null) {
					outside.add(next);
				} else {
					startActivity(next, code);
				}
				changed = true;
				continue;
			}
			for (int i = stack.size() - 1; i >= 0; i--) {
				ActivityController<? extends Activity> c = stack.get(i);
				if (c.get().isFinishing() || c.get().isDestroyed()) {
					boolean wasTop = i == stack.size() - 1;
					stack.remove(i);
					Integer code = requestCodes.remove(c.get());
					if (!c.get().isDestroyed()) {
						c.pause().stop().destroy();
					}
					if (wasTop && !stack.isEmpty()) {
						Activity back = top();
						if (code != null) {
							ShadowActivity sc = shadowOf(c.get());
							shadowOf(back).receiveResult(new Intent(), sc.getResultCode(), sc.getResultIntent());
						}
						stack.get(stack.size() - 1).restart().start().resume();
					}
					changed = true;
				}
			}
		}
	}

	private void startService(Intent intent) {
		ComponentName cn = intent.getComponent();
		if (cn == null || app.getPackageManager().resolveService(intent, 0) == null) {
			return; // Android starts only the services the manifest declares
		}
		Service s = services.get(cn.getClassName());
		try {
			if (s == null) {
				s = startedInstance(cn);
				services.put(cn.getClassName(), s);
				publishRunning();
			}
			s.onStartCommand(intent, 0, 1);
		} catch (ClassNotFoundException e) {
			// not one of the app's services
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Destroys a started service that the app stops, as Android does. */
	private void stopService(Intent intent) {
		if (intent.getComponent() != null) {
			stop(intent.getComponent().getClassName());
		}
	}

	/** Stops a running service as Android does when it stops or kills one: destroyed, no longer running. */
	public void stopService(Class<? extends Service> cls) {
		stop(cls.getName());
	}

	private void stop(String name) {
		Service s = services.remove(name);
		if (s != null) {
			s.onDestroy();
			publishRunning();
		}
	}

	/** The services that run, for ActivityManager.getRunningServices. */
	private void publishRunning() {
		List<ActivityManager.RunningServiceInfo> running = new ArrayList<ActivityManager.RunningServiceInfo>();
		for (String name : services.keySet()) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName(app, name);
			running.add(info);
		}
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
	}

	/*
	 * Bound services: with -Drobolectric.bindRealServices=true (pom.xml) Robolectric 4.18's
	 * RealBoundServices creates the service a bindService asks for and hands its binder to the
	 * connection. It keeps a record per component (its fields records and recordsByConnection; a
	 * record's service and connections) and destroys the service when the last connection
	 * unbinds. As on Android a component has one instance: a started service takes over the
	 * instance a bind made, or goes into the records for later binds, and holds a connection of
	 * its own there (STARTED), so that an unbind does not end it. Robolectric also lists each
	 * bindService among the started services: those entries are told apart by the connections.
	 */
	private static final ServiceConnection STARTED = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder binder) {
		}

		public void onServiceDisconnected(ComponentName name) {
		}
	};
	private final Set<Object> bindsSeen = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());

	/** The one instance of service cn: the one a bind made, or a new one, kept in RealBoundServices' records. */
	@SuppressWarnings("unchecked")
	private Service startedInstance(ComponentName cn) throws ReflectiveOperationException {
		Object bound = realBoundServices();
		synchronized (bound) { // as its bindService does: the app may bind from another thread
			Map<ComponentName, Object> records = (Map<ComponentName, Object>) field(bound, "records");
			Object record = records.get(cn);
			if (record == null) {
				Constructor<?> make = Class.forName("org.robolectric.shadows.RealBoundServices$ServiceRecord")
						.getDeclaredConstructor(ComponentName.class);
				make.setAccessible(true);
				record = make.newInstance(cn);
				Class<? extends Service> cls = Class.forName(cn.getClassName()).asSubclass(Service.class);
				Field service = record.getClass().getDeclaredField("service");
				service.setAccessible(true);
				service.set(record, Robolectric.buildService(cls, new Intent().setComponent(cn)).create().get());
				records.put(cn, record);
			} else if (field(record, "service") == null) {
				shadowOf(Looper.getMainLooper()).idle(); // the bind's creation is posted
			}
			((Set<ServiceConnection>) field(record, "connections")).add(STARTED);
			return (Service) field(record, "service");
		}
	}

	/** Per service class, the bindService calls made since the last look, which Robolectric lists as started services too. */
	@SuppressWarnings("unchecked")
	private Map<String, Integer> newBinds() {
		Map<String, Integer> binds = new HashMap<String, Integer>();
		try {
			Map<Object, Object> byConnection = (Map<Object, Object>) field(realBoundServices(), "recordsByConnection");
			bindsSeen.retainAll(byConnection.keySet()); // unbound: a connection may bind again
			for (Map.Entry<Object, Object> e : byConnection.entrySet()) {
				if (bindsSeen.add(e.getKey())) {
					String cls = ((ComponentName) field(e.getValue(), "component")).getClassName();
					binds.put(cls, binds.containsKey(cls) ? binds.get(cls) + 1 : 1);
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return binds;
	}

	private static Object realBoundServices() throws ReflectiveOperationException {
		return field(Shadow.extract(ShadowInstrumentation.getInstrumentation()), "realBoundServices");
	}

	private static Object field(Object o, String name) throws ReflectiveOperationException {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// declared higher up
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** Presses Back on the top screen: the key goes down and up, as screens that handle onKeyDown expect. */
	public void back() {
		top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		run(300);
	}

	/** The view with this id on the shown popup window, the shown dialog, the top screen or another shown window. */
	public View find(int id) {
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		if (popup != null && popup.isShowing() && popup.getContentView().findViewById(id) != null) {
			return popup.getContentView().findViewById(id);
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing() && dialog.findViewById(id) != null) {
			return dialog.findViewById(id);
		}
		View v = top().findViewById(id);
		if (v == null) {
			for (View window : windows()) {
				View w = window.findViewById(id);
				if (w != null && w.isShown()) {
					return w;
				}
			}
			throw new AssertionError("no view " + top().getResources().getResourceEntryName(id) + " on " + top());
		}
		return v;
	}

	public void click(int id) {
		click(find(id));
	}

	public void click(View v) {
		if (!v.performClick()) {
			throw new AssertionError("view " + v + " took no click");
		}
		run(300);
	}

	/** Touches the view with this id (down, then up at its middle), as views that read touches rather than clicks (a switch) expect. */
	public void tap(int id) {
		tap(find(id));
	}

	/** Touches v with a finger, down and up at its middle, for views that act on touches rather than clicks. */
	public void tap(View v) {
		long now = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
		run(300);
	}

	public void type(int id, String text) {
		((EditText) find(id)).setText(text);
	}

	/**
	 * The shown TextView whose text is exactly text, on a shown popup window or dialog (newest
	 * first) or the top screen; null when there is none.
	 */
	public TextView findText(String text) {
		for (View window : windows()) {
			TextView found = findText(window, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The windows' views, newest first: popups, dialogs and the top screen, not the screens below. */
	private List<View> windows() {
		List<View> all = WindowManagerGlobal.getInstance().getWindowViews();
		List<View> shown = new ArrayList<View>();
		for (int i = all.size() - 1; i >= 0; i--) {
			boolean otherScreen = false;
			for (ActivityController<? extends Activity> c : stack) {
				otherScreen |= c.get() != top() && c.get().getWindow().peekDecorView() == all.get(i);
			}
			if (!otherScreen) {
				shown.add(all.get(i));
			}
		}
		return shown;
	}

	private static TextView findText(View v, String text) {
		if (!v.isShown()) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				TextView found = findText(g.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Runs the app until text is shown (see findText), scrolling the shown lists to it; returns its view, or fails. */
	public TextView waitForText(final String text, long timeoutMs) {
		if (!runUntil(new Callable<Boolean>() {
			public Boolean call() {
				// as a user, it scrolls only once the loading dialog is gone: the app fills its
				// lists behind it, and a list laid out meanwhile is left broken
				Dialog dialog = ShadowDialog.getLatestDialog();
				boolean loading = dialog instanceof LoadingDialog && dialog.isShowing();
				return findText(text) != null || (!loading && scrollTo(text));
			}
		}, timeoutMs)) {
			throw new AssertionError("\"" + text + "\" not shown on " + top());
		}
		return findText(text);
	}

	/** Scrolls the shown lists, row by row, until one shows text; false when none does. */
	public boolean scrollTo(String text) {
		List<AbsListView> lists = new ArrayList<AbsListView>();
		for (View window : windows()) {
			collectLists(window, lists);
		}
		for (AbsListView list : lists) {
			for (int pos = 0; pos < list.getCount(); pos++) {
				list.setSelection(pos);
				step();
				if (findText(text) != null) {
					return true;
				}
			}
		}
		return false;
	}

	private static void collectLists(View v, List<AbsListView> out) {
		if (v instanceof AbsListView && v.isShown()) {
			out.add((AbsListView) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collectLists(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	private View shownText(String text) {
		TextView v = findText(text) != null || scrollTo(text) ? findText(text) : null;
		if (v == null) {
			throw new AssertionError("no \"" + text + "\" shown on " + top());
		}
		return v;
	}

	/** Clicks the row or button showing text: the nearest view from the text up that takes clicks. */
	public void clickText(String text) {
		clickAround(shownText(text));
	}

	/** Clicks the nearest view from v up that takes clicks, as a finger on v does. */
	public void clickAround(View v) {
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		click(v);
	}

	/** Long-presses the row showing text: the nearest view from the text up that takes long clicks. */
	public void longClickText(String text) {
		View v = shownText(text);
		while (!v.isLongClickable() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performLongClick();
		run(300);
	}

	/** Runs the app until the latest toast shows text; fails with the toast it shows. */
	public void waitForToast(final String text, long timeoutMs) {
		if (!runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(toast());
			}
		}, timeoutMs)) {
			throw new AssertionError("expected toast \"" + text + "\", but \"" + toast() + "\"");
		}
	}

	/** The text of the latest toast (a plain one, or the text views of one with its own view). */
	public String toast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		String text = ShadowToast.getTextOfLatestToast();
		if (text == null && toast.getView() != null) {
			List<TextView> views = new ArrayList<TextView>();
			collectTexts(toast.getView(), views);
			StringBuilder sb = new StringBuilder();
			for (TextView t : views) {
				sb.append(t.getText());
			}
			text = sb.toString();
		}
		return text;
	}

	private static void collectTexts(View v, List<TextView> out) {
		if (v instanceof TextView) {
			out.add((TextView) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collectTexts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** Saves a picture of the top screen as NN-name.png; null when no folder was given. */
	public File screenshot(String name) {
		if (screens == null) {
			return null;
		}
		View decor = top().getWindow().getDecorView();
		int w = decor.getWidth() > 0 ? decor.getWidth() : 480;
		int h = decor.getHeight() > 0 ? decor.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File f = new File(screens, String.format("%02d-%s.png", ++shots, name));
		try {
			FileOutputStream out = new FileOutputStream(f);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return f;
	}
}
