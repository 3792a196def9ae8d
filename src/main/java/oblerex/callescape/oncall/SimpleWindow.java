/*
 * A floating StandOut window shown during a call, with buttons to record, fake a bad signal by
 * muting the microphone at random, send an auto-reply SMS and end the call, or close.
 * createAndAttachView inflates the layout, copies the caller name, number and seed from static
 * fields of PhoneCallStateRecorder, and wires each button. When the speed preference is on and the
 * phone state is "Ringing", it binds LocationService; the static status flag tracks that binding
 * for every bind and unbind path. The static handler and myRunnable hold the mute loop so
 * cancelhandler can stop it from any path, and a broadcast on "oblerex.updatecall" triggers
 * unbinding or teardown.
 */
package oblerex.callescape.oncall;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.design.widget.AppBarLayout;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.telephony.ITelephony;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rodolfonavalon.shaperipplelibrary.ShapeRipple;
import com.rodolfonavalon.shaperipplelibrary.model.Circle;

import oblerex.callescape.R;
import oblerex.callescape.db.DataBaseHolder;
import oblerex.callescape.receiver.PhoneCallStateRecorder;
import oblerex.callescape.recorder.MyCallRecord;
import oblerex.callescape.speed.LocationService;

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Random;

import mehdi.sakout.fancybuttons.FancyButton;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

/**
 * Floating window shown during a call, with mute, record and auto-reply controls.
 */
public class SimpleWindow extends StandOutWindow {

	LocationManager locationManager;
	private Random random;
	boolean isRecord = false;
	public String callername = "";
	public String seed = "";
	public static String callernumber="";
	/**
	 * True once bindService has been called or the connection reports connected; bindService and
	 * unbindService check it so they never bind or unbind twice.
	 */
	static boolean status;
	public int width;
	public int height;
	private ShapeRipple ripple;
	float rippleRadius;
	AppBarLayout.LayoutParams params ;
	public static TextView speed;
	public static LinearLayout linearLayoutdropy;
	public static LinearLayout linearLayoutspeed;
	SharedPreferences prefs;
	boolean service_activation_speed;
	LinearLayout background;
	private int backgroundHeight;
	private static Handler handler;
	/**
	 * A one-slot array, so the anonymous runnable can store itself where the stop paths can pass
	 * it to removeCallbacks.
	 */
	private static Runnable[] myRunnable;
	/**
	 * Whether the bad-signal mute loop is running; it is static so the static cancelhandler can
	 * reset it.
	 */
	private static boolean active = false;
	public static boolean needcheckspeed = true;
	/**
	 * Milliseconds before the next mute toggle; a new loop starts after the last value left here,
	 * which is 500 only on the first run.
	 */
	private int delay = 500;
	MyCallRecord callRecord;
	LocationService myService;
	private FirebaseAnalytics mFirebaseAnalytics;
	/**
	 * status is set right after the bind request instead of waiting for onServiceConnected, so a
	 * second call before the connection arrives returns early.
	 */
	void bindService() {
		if (status == true)
			return;
		Intent i = new Intent(getApplicationContext(), LocationService.class);
		bindService(i, serviceConnection, BIND_AUTO_CREATE);
		status = true;
	}
	public void unbindService() {
		if (status == false)
			return;
		unbindService(serviceConnection);
		status = false;
	}


	@Override
	public String getAppName() {
		return "SimpleWindow";
	}

	@Override
	public int getAppIcon() {
		return android.R.drawable.ic_menu_close_clear_cancel;
	}

	@Override
	public void createAndAttachView(int id, FrameLayout frame) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		StandOutWindow window = this;
		assert inflater != null;
		View view = inflater.inflate(R.layout.simple,
				frame,
				true);
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		Bundle params = new Bundle();
		params.putString(FirebaseAnalytics.Param.ITEM_ID, "SimpleWindow");
		params.putString(FirebaseAnalytics.Param.ITEM_NAME, "SimpleWindow");
		params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
		params.putString(FirebaseAnalytics.Param.VALUE, "SimpleWindow");
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(broadcastReceiver, new IntentFilter("oblerex.updatecall"));
		FancyButton mute = view.findViewById(R.id.button);
		FancyButton record = view.findViewById(R.id.record);
		FancyButton yes = view.findViewById(R.id.yes);
		FancyButton no = view.findViewById(R.id.no);
		EmojiconTextView emojiTextView=view.findViewById(R.id.textView);
		speed=view.findViewById(R.id.speedtext);
		linearLayoutdropy=view.findViewById(R.id.LinearLayoutdropy);
		linearLayoutspeed=view.findViewById(R.id.LinearLayoutspeed);
		ImageView close = view.findViewById(R.id.close);
		background = view.findViewById(R.id.background);

		speed.setVisibility(View.GONE);
		linearLayoutdropy.setVisibility(View.VISIBLE);
		linearLayoutspeed.setVisibility(View.GONE);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		service_activation_speed=prefs.getBoolean("service_activation_speed",false);
		DataBaseHolder dataBaseHolder = new DataBaseHolder();
		isRecord=false;
		needcheckspeed=true;
		callername =PhoneCallStateRecorder.name;
		callernumber = PhoneCallStateRecorder.numero;
		seed=PhoneCallStateRecorder.seed;
		String contactid=PhoneCallStateRecorder.contactid;
		String rawid=PhoneCallStateRecorder.rawid;
		// A null or empty name falls back to the unknow string; matches("") is true only for the
		// empty string.
		if(callername !=null){
			if(callername.matches("")){
				callername =getResources().getString(R.string.unknow);
			}
		}
			else{
				callername =getResources().getString(R.string.unknow);
			}

		// The emoji is looked up by contact id and raw contact id; when none is found the text
		// view keeps its layout default.
		String theemoji=dataBaseHolder.queryEmoji(getApplicationContext(),contactid,rawid);
		if(theemoji!=null)
			emojiTextView.setText(theemoji);

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		if(status==false && service_activation_speed){
				if(PhoneCallStateRecorder.state!=null && PhoneCallStateRecorder.state.equals("Ringing"))
				bindService();
		}


		// init ripple and random
		ripple=view.findViewById(R.id.ripple);
		ripple.setRippleShape(new Circle());
		ripple.setEnableRandomPosition(true);
		ripple.setEnableRandomColor(true);
		rippleRadius = ripple.getRippleMaximumRadius();
		random = new Random();
		handler = new Handler();
		// A new handler and slot are made on each attach, replacing the static ones that
		// cancelhandler uses.
		myRunnable = new Runnable[1];

		record.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ripple.setEnableRandomPosition(false);
				ripple.setEnableRandomColor(false);
				ripple.setRippleMaximumRadius(600f);
				ripple.setRippleDuration(3000);
				// For example, name "Ann" and number "555" give the file name "Ann_555".
				String RecordFileName = callername+"_"+callernumber;
				// The builder runs only when not recording, so the stop branch calls
				// stopCallReceiver on the same instance that started.
				if(isRecord==false)
				callRecord = new MyCallRecord.Builder(getApplicationContext())
						.setRecordFileName(RecordFileName)
						.setRecordDirName("RecordDirName")
						.setRecordDirPath(Environment.getExternalStorageDirectory().getPath())
						.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
						.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB)
						.setShowSeed(true)
						.build();

					if(isRecord==false){
						callRecord.startCallReceiver(seed,"");
						record.setIconResource(R.drawable.ic_stop_white_24dp);
						record.setText(window.getResources().getString(R.string.stop));
						record.setBackgroundColor(getResources().getColor(R.color.dark_red));
						isRecord=true;
					}else{
						callRecord.stopCallReceiver();
						record.setIconResource(R.drawable.ic_voicemail_white_24dp);
						record.setBackgroundColor(getResources().getColor(R.color.dark_green));
						record.setText(window.getResources().getString(R.string.record));
						isRecord=false;
					}

			}
		});

		mute.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ripple.setEnableRandomPosition(true);
				ripple.setEnableRandomColor(true);
				ripple.setRippleMaximumRadius(200f);
				ripple.setRippleDuration(1500);

				// The first tap passes false, which starts the random mute loop; the next tap
				// passes true, which stops it and unmutes the microphone.
				if(active==false){
					mutfunction(active);
					mute.setIconResource(R.drawable.ic_signal_cellular_connected_no_internet_1_bar_white_24dp);
					mute.setText(window.getResources().getString(R.string.stop));
					mute.setBackgroundColor(getResources().getColor(R.color.dark_red));
					active=true;
				}else{

					mutfunction(active);
					mute.setIconResource(R.drawable.ic_network_cell_white_24dp);
					mute.setText(window.getResources().getString(R.string.error));
					mute.setBackgroundColor(getResources().getColor(R.color.dark_green));
					active=false;
				}
			}
		});

		close.setOnClickListener(new View.OnClickListener() {
			@Override

			public void onClick(View view) {
				ripple.stopRipple();
				// Closing runs the same teardown as onKeyEvent: stop the loop, clear pending
				// callbacks, unbind the service and stop any recording.
				closeAll(window, SimpleWindow.class);
				// A running bad signal loop gives the microphone back as it stops.
				if(active)
					mutfunction(active);
				cancelhandler();
				active = false;
				if(status==true)
				unbindService();
				if(callRecord != null)
					callRecord.stopCallReceiver();
			}
		});


		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches the panel back from the speed view, stops further speed checks, and
				// unbinds the location service if it is bound.
				speed.setVisibility(View.GONE);
				linearLayoutdropy.setVisibility(View.VISIBLE);
				linearLayoutspeed.setVisibility(View.GONE);
				needcheckspeed=false;
				if(status==true){
					unbindService();
				}

			}
		});

		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
						closeCallSMS(window);

			}
		});


		// Matches the ripple's height to the background once it has been measured; the listener
		// removes itself after the first layout so later layouts do not reset it. Before API 16
		// the removal method has the older name.
		ViewTreeObserver treeObserver = background.getViewTreeObserver();
		treeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				backgroundHeight = background.getHeight();
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, backgroundHeight);
				ripple.setLayoutParams(params);

				// run only once
				ViewTreeObserver obs = background.getViewTreeObserver();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
					obs.removeOnGlobalLayoutListener(this);
				else
					obs.removeGlobalOnLayoutListener(this);
			}
		});

	}
	/**
	 * Resets loop, recording and binding state without closing the window; any exception is
	 * swallowed, e.g. when called before createAndAttachView has set ripple.
	 */
	public void closewindow() {
		try {
			ripple.stopRipple();
			cancelhandler();
			active = false;
			isRecord = false;
			if (callRecord != null)
				callRecord.stopCallReceiver();
			if (status == true)
				unbindService();
		}catch (Exception e){}
	}

	public void SetName(String name){
		callername=name;
	}
	public void SetNumber(String number){
		callernumber=number;
	}
	public void SetSeed(String theseed){
		seed=theseed;
	}
	/**
	 * Any key event delivered to the window closes it with the full teardown; returning false
	 * reports the event as not consumed.
	 */
	@Override
	public boolean onKeyEvent(int id, Window window, KeyEvent event) {
		ripple.stopRipple();
		closeAll(getApplicationContext(), SimpleWindow.class);
		if(active)
			mutfunction(active);
		cancelhandler();
		active = false;
		if(status==true)
			unbindService();
		if(callRecord != null)
			callRecord.stopCallReceiver();
			return false;
		}
	public boolean getRandomBoolean() {
		return random.nextBoolean();
	}
	/**
	 * true stops the loop and unmutes; false starts it. The audio mode is switched to
	 * MODE_IN_COMMUNICATION and restored to the saved mode in both branches, and any exception is
	 * swallowed.
	 */
	public void mutfunction(Boolean active) {
		try {
			AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
			assert audioManager != null;
			int originalMode = audioManager.getMode();
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			if (active) { // clean up and set microphone unmute
				handler.removeCallbacks(myRunnable[0]);
				// Clearing every pending post also removes the first run, which has not yet stored
				// itself in myRunnable[0].
				handler.removeCallbacksAndMessages(null);
				audioManager.setMicrophoneMute(false);
			}
			else { // randomly toggle the microphone mute

				// Each run picks a random state and reposts itself: muted holds for 1000 ms,
				// unmuted for 400 ms, until a stop path clears the handler.
				handler.postDelayed(new Runnable() {
					public void run() {
						Boolean muted = getRandomBoolean();
						myRunnable[0] = this;

						if (muted) {
							delay=1000;
						}
						else {
							delay=400;
						}

						audioManager.setMicrophoneMute(muted);
						handler.postDelayed(this, delay);
					}
				}, delay);

			}
			audioManager.setMode(originalMode);
		}catch (Exception e) {

		}
	}
	/**
	 * Does nothing if no window has created the handler yet; it removes the loop's callbacks but
	 * does not change the microphone mute.
	 */
	public static void cancelhandler(){
		if(handler != null) {
			handler.removeCallbacks(myRunnable[0]);
			handler.removeCallbacksAndMessages(null);
			active=false;
		}
	}
	@Override
	public StandOutWindow.StandOutLayoutParams getParams(int id, Window window) {
		// The short side is picked whatever the orientation: a 1920x1080 landscape screen gives
		// width 1080, so the window is 1040 px wide with wrapped height.
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int deviceWidth = displayMetrics.widthPixels;
		int deviceHeight = displayMetrics.heightPixels;
		if(deviceWidth < deviceHeight) {
			width = deviceWidth;
			height = deviceHeight;
		} else {
			width = deviceHeight;
			height = deviceWidth;
		}
		// window width is the screen's short side minus 40px
		int definedWidth  =(width - 40);
		return new StandOutLayoutParams(id, definedWidth ,
				StandOutLayoutParams.WRAP_CONTENT,
				Integer.MIN_VALUE,
				Integer.MIN_VALUE);
	}


	@Override
	public int getFlags(int id) {
		// Adds dragging by the body, no input focus, and display over the lock screen to the base
		// flags.
		return super.getFlags(id)
				| StandOutFlags.FLAG_BODY_MOVE_ENABLE
				| StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE
				| StandOutFlags.FLAG_SHOW_WHEN_LOCKED
				| StandOutFlags.FLAG_WINDOW_ASPECT_RATIO_ENABLE;
	}

	@Override
	public String getPersistentNotificationMessage(int id) {
		return "Click to close the SimpleWindow";
	}

	@Override
	public Intent getPersistentNotificationIntent(int id) {
		// Tapping the persistent notification closes this window id.
		return StandOutWindow.getCloseIntent(this, SimpleWindow.class, id);
	}
	ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			LocationService.LocalBinder binder = (LocationService.LocalBinder) service;
			myService = binder.getService();
			status = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			status = false;
		}

	};
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any status other than "no" also runs closewindow; an intent without extras or
			// without a status does nothing.
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				String mystatus = bundle.getString("status");
				if (mystatus != null) {
					if (mystatus.equals("no")) {
						unbindService();
					} else {
						unbindService();
						closewindow();
					}
				}
			}
		}
	};
	/**
	 * Opens a messaging app with the body prefilled instead of sending; FLAG_ACTIVITY_NEW_TASK is
	 * needed because it starts from a service context.
	 */
	public void sendSms(String number, String message) {
		String uri = "sms:" + number;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(uri));
		intent.putExtra("sms_body", message);
		intent.addFlags(intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	/**
	 * Sends directly through SmsManager and shows a toast with either "Message Sent" or the
	 * exception message.
	 */
	public void sendSMS(String phoneNo, String msg) {
		try {
			SmsManager smsManager = SmsManager.getDefault();
			smsManager.sendTextMessage(phoneNo, null, msg, null, null);
			Toast.makeText(getApplicationContext(), "Message Sent",
					Toast.LENGTH_LONG).show();
		} catch (Exception ex) {
			Toast.makeText(getApplicationContext(),ex.getMessage(),
					Toast.LENGTH_LONG).show();
			ex.printStackTrace();
		}
	}
	// sends the auto-reply SMS to the caller, then ends the call
	public void closeCallSMS(Context context) {
		// The reply text comes from the static LocationService.msg. The call is ended by
		// reflection: getITelephony is looked up on the runtime TelephonyManager class, made
		// accessible, invoked, and endCall is run on the result. A null number skips both steps,
		// and other exceptions fall through to the outer catch.
		try {
			if (callernumber != null) {
				sendSMS(callernumber, LocationService.msg);
				TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				if (telephonyManager != null) {
					try {
						Class clazz = Class.forName(telephonyManager.getClass().getName());
						Method method = clazz.getDeclaredMethod("getITelephony");
						method.setAccessible(true);
						ITelephony telephonyService = (ITelephony) method.invoke(telephonyManager);
						telephonyService.endCall();
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (RemoteException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				}
			}
		}catch (Exception e){}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in createAndAttachView.
		unregisterReceiver(broadcastReceiver);
	}

}
