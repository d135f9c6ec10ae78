/*
 * Runs the radio app's main screen: a two-page pager (a home page with station text and an
 * embedded web page), a custom volume slider with a mute toggle, and playback started and stopped
 * through RadioController's static methods. Most setup waits for the first window focus, because
 * the slider, wallpaper and dialog need measured view sizes, and the static text views stay null
 * until then. From that point a background thread started by startTitleUpdater polls the song
 * title once a second and pushes it to HomeFragment and the notification, using the static flags
 * running, exitRequested and currentTrack. onStart and onStop pair the headset receiver
 * registration and the service binding, and binding posts a notification. The plus button and the
 * title thread end the process once an exit has been requested.
 */
package com.lorvemex.mandalikafm;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.lorvemex.mandalikafm.player.PlaybackTimer;

import java.util.ArrayList;

/**
 * Most state is static, so the static entry points startPlayback, populateRadioList and
 * showNotification can reach the views and helpers without an instance, and the polling thread
 * shares the same flags.
 */
@SuppressWarnings("deprecation")
public class MainActivity extends FragmentActivity {

	public static String radioUrl;

	/**
	 * This class never fills this list; it only passes it to StationTableBuilder.populate.
	 */
	private static ArrayList<String> radioItems = new ArrayList<String>();
	private static NotificationHelper notificationHelper;
	/**
	 * True until the first startPlayback call gets through its first-run branch; later calls
	 * toggle playback instead.
	 */
	private static boolean firstRun = true;
	/**
	 * Loop condition of the title thread. onStart sets it, the plus button clears it, and onStop
	 * posts a notification only while it is true.
	 */
	protected static boolean running = true;
	/**
	 * Last text pushed to the home screen. It is written by the title thread and startPlayback,
	 * and read as the welcome text whenever it is not empty.
	 */
	public static String currentTrack = "";
	/**
	 * Set by the plus button and onDestroy, and cleared by startPlayback. After its loop the title
	 * thread exits the process if this is set, and onStart restarts the title updater when it
	 * finds it set.
	 */
	private static boolean exitRequested = false;
	
	private static TextView nameText, locationText;
	
	private static TextView titleText;
	
	/**
	 * One-based mirror of the pager item: 1 for the home page, 2 for the web page.
	 */
	public static int pageNumber = 1;
	public static int scrollOffsetPx = 0;
	private static ViewPager pager;
	
	private static StationTableBuilder stationTableBuilder;
	private static TableLayout radioListUi;
	
	private ServiceConnection serviceConnection ;
	
	private static ImageView speakerIcon;
	private ImageView plusButton;
	private ImageView nextScreenButton;
	private LinearLayout volumeLayout;
	private LinearLayout volumeSlider;
	private static AudioManager audioManager;
	/**
	 * Volume to restore when unmuting. It starts at 0, so an unmute before any mute leaves the
	 * stream at 0.
	 */
	private int savedVolume;
	private Typeface typeface;
	private WebView webView;
	private WebView popupWebView;
	private androidx.appcompat.app.AlertDialog popupDialog;
	private HeadsetReceiver headsetReceiver;
	/**
	 * Guards the one-time setup in onWindowFocusChanged.
	 */
	private boolean firstFocus = true;
	private boolean activeInForeground = true;
	/**
	 * Title last announced by notification, so a notification is posted only when the title
	 * changes.
	 */
	private String lastTrack = "";
	/**
	 * When true, the next return to page 0 rewrites the home text once and clears the flag.
	 */
	private boolean welcomePending = false;
	
	public static TextView getLocationText(){
		return locationText;
	}
	
	public static TextView getNameText(){
		return nameText;
	}
	
	/**
	 * Exceptions are swallowed, so calls made before onWindowFocusChanged creates
	 * notificationHelper (while it is still null) do nothing.
	 */
	public static void showNotification(String name, boolean activeInForeground){
		try{
			notificationHelper.showNotification(name, activeInForeground);
		}
		catch(Exception e){ }
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		
		radioUrl = getResources().getString(R.string.radio_url);
		PlaybackTimer.getInstance(this);
		stationTableBuilder = new StationTableBuilder(this);
		
		typeface = Typeface.createFromAsset(getAssets(), "fonts/CabinRegular.otf");
		
		titleText = (TextView) findViewById(R.id.radioTitle);
		
		titleText.setTypeface(typeface);
		
		// Once bound, the connection starts the service through the returned binder and posts a
		// notification under the service's id that opens NotificationTargetActivity when tapped.
		serviceConnection = new ServiceConnection(){
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				KillNotificationsService.LocalBinder binder = (KillNotificationsService.LocalBinder) service;
				binder.service.startService(new Intent(MainActivity.this, KillNotificationsService.class));
				
				Intent notificationIntent = new Intent(MainActivity.this, NotificationTargetActivity.class);
				PendingIntent pendingIntent = PendingIntent.getActivity(MainActivity.this, 0, notificationIntent, 0);
				NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

				Notification.Builder notificationBuilder = new Notification.Builder(MainActivity.this);
				notificationBuilder.setContentTitle(getResources().getString(R.string.radio_name));
				notificationBuilder.setSmallIcon(R.drawable.ic_stat_transmission4);

				notificationBuilder.setContentIntent(pendingIntent);
				notificationBuilder.build();
				Notification notification = notificationBuilder.getNotification();
				notificationManager.notify(KillNotificationsService.notificationId, notification);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) { }
		};
		
		plusButton = (ImageView) findViewById(R.id.plus);
		// Exit sequence: stop playback, cancel both notifications, mark the exit, show the home
		// screen, then kill the process after 2000 ms. A failure in stopPlayback is ignored so the
		// rest still runs.
		plusButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				running = false;
				
				try{
					RadioController.stopPlayback();
				}
				catch(Exception e){ }
				
				NotificationHelper.cancelNotification();
				StreamingService.cancelNotification();
	        	exitRequested = true;
				Intent startMain = new Intent(Intent.ACTION_MAIN);
				startMain.addCategory(Intent.CATEGORY_HOME);
				startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(startMain);
				
				// The delay lets the home screen come forward before the process is killed.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable(){
				    public void run(){
				    	moveTaskToBack(true); 
						android.os.Process.killProcess(android.os.Process.myPid()); 
						System.exit(1);
				    }
				}, 2000);
			}
		});
		
		MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager());
		pager = (ViewPager) findViewById(R.id.pager); 
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Records the pixel offset of the page being dragged, so it changes continuously
				// during a swipe.
				scrollOffsetPx = positionOffsetPixels;
			}

			@Override
			public void onPageScrollStateChanged(int state) { }

			@Override
			public void onPageSelected(int position) {
				// Updates the header title, pageNumber and the toggle icon to match the page now
				// selected.
				if (pager.getCurrentItem() == 0) { 
					titleText.setText(getResources().getString(R.string.title_1));
					pageNumber = 1;
					nextScreenButton.setImageResource(R.drawable.switch_page);
					
					if (welcomePending) {
						welcomePending = false;
						// Falls back to the welcome string when no track has been shown yet.
						String welcomeText = currentTrack.length() == 0 ? getResources().getString(R.string.welcome_small) : currentTrack;
						HomeFragment.setLocationText(welcomeText);
					}
				} else if (pager.getCurrentItem() == 1) {
					pageNumber = 2;
					titleText.setText(getResources().getString(R.string.title_2)); 
					nextScreenButton.setImageResource(R.drawable.back);
				}
			}
		});
		
		nextScreenButton = (ImageView) findViewById(R.id.nextScreen);
		// Toggles between the two pages with a smooth scroll.
		nextScreenButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				if(pager.getCurrentItem()==0){
					pager.setCurrentItem(1, true);
				}
				else{
					pager.setCurrentItem(0, true);
				}
			}
		});
		
		speakerIcon = (ImageView) findViewById(R.id.speaker);
		// Mute toggle: for example, at volume 7 a touch saves 7 and sets 0, and the next touch,
		// seeing 0, restores 7.
		speakerIcon.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View view, MotionEvent event){
				if(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)==0){
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
				}
				else {
					savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
				}
				// Moves the slider and swaps the speaker icon to match the new level.
				updateVolumeIcon(audioManager, volumeLayout, volumeSlider);
				return false;
			}
		});
		
		volumeLayout = (LinearLayout) findViewById(R.id.linearLayout_t);
		volumeSlider = (LinearLayout) findViewById(R.id.button_t);
		// Assigned after the listeners above are created; they only read it when a touch arrives.
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		headsetReceiver = new HeadsetReceiver(getApplicationContext());
		TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE); 
        PhoneStateListener phoneStateListener = new CallStateListener();
        // Call states go to CallStateListener, whose wasInterrupted flag the title thread checks.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}
	
	@Override
	protected void onDestroy() {
		// Marks the exit, which the title thread checks once its loop ends.
		NotificationHelper.cancelNotification();
		StreamingService.cancelNotification();
		exitRequested = true;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){	
		// Both key down and key up refresh the slider from the current stream volume.
		if(keyCode==KeyEvent.KEYCODE_VOLUME_DOWN || keyCode==KeyEvent.KEYCODE_VOLUME_UP){
			updateVolumeIcon(audioManager, volumeLayout, volumeSlider);
		}
		else if (keyCode==KeyEvent.KEYCODE_BACK){
			// On the web page, Back walks the web history first and then returns to the home page;
			// on the home page it brings up the launcher instead of leaving the activity.
			if (pager.getCurrentItem() != 0) {
			   if (webView.canGoBack())
			       webView.goBack();
			   else
			       pager.setCurrentItem(0);
			} else {
			   Intent startMain = new Intent(Intent.ACTION_MAIN);
			   startMain.addCategory(Intent.CATEGORY_HOME);
			   startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			   startActivity(startMain);
			}
		}
		else if (keyCode==KeyEvent.KEYCODE_HOME){
			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(startMain);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override 
	public boolean onKeyUp(int keyCode, KeyEvent event){
		if(keyCode==KeyEvent.KEYCODE_VOLUME_DOWN || keyCode==KeyEvent.KEYCODE_VOLUME_UP){
			updateVolumeIcon(audioManager, volumeLayout, volumeSlider);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
    protected void onResume() 
    {
        super.onResume();
        // If the controller reports playback, startPlayback is called on it again when the
        // activity returns.
        if (RadioController.isPlaying()){
            RadioController.startPlayback();
            Log.e("PlaybackStatus", "PlaybackStatus_PLAYING OK");
        }
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		activeInForeground = true;
		running = true;
		// After an exit request the service is marked inactive and a new title thread is started.
		// lastTrack is cleared so that the next title posts a notification.
		if (exitRequested){
			RadioController.setServiceActive(false);
			running = true;
			
			startTitleUpdater();
			lastTrack = "";
		}	
		// Registered here and unregistered in onStop; the two calls must stay paired.
		registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
		// Binding triggers onServiceConnected, which posts the notification; onStop unbinds.
		bindService(new Intent(MainActivity.this, KillNotificationsService.class), serviceConnection, Context.BIND_AUTO_CREATE);
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		// Cleared before showNotification so the notification is told the activity has left the
		// foreground.
		activeInForeground = false;
		unregisterReceiver(headsetReceiver);
		unbindService(serviceConnection);
		if (running){
			showNotification(getResources().getString(R.string.radio_name), activeInForeground);
		}
	}
	
	/**
	 * The first call shows the given text, calls switchRadio(1), and calls switchRadio(0) if
	 * nothing is playing yet. Later calls stop playback if it is playing, and otherwise switch the
	 * radio only after the slide animation has ended. If locationText is still null, the exception
	 * is caught and firstRun stays true.
	 */
	public static void startPlayback(String url){
		try{
			exitRequested = false;
			CallStateListener.wasInterrupted=false;
			if (firstRun){
				locationText.setText(url);
				currentTrack = url;
				
				RadioListView.switchRadio(1, locationText, nameText);
				
				if (!RadioController.isPlaying())
					RadioListView.switchRadio(0, locationText, nameText);
				
				firstRun = false;
			}
			else{
				if (RadioController.isPlaying()){
					RadioController.stopPlayback();
				}
				else {
					if (SlideAnimator.hasSlideEnded()){
						try{
							RadioListView.switchRadio(0, locationText, nameText);
						}
						catch (Exception e){ 
							e.printStackTrace(); 
						}
					}
				}	
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}
	
	public static void populateRadioList(){
		// Needs radioListUi, nameText and locationText, which are assigned on first focus.
		stationTableBuilder.populate(radioListUi, radioItems, nameText, locationText);
	}
	
	/**
	 * Pans the wallpaper by the amount it is wider than the screen. For example, a 1600 px
	 * wallpaper on a 1080 px screen moves 520 px left over 50 s, then back, and repeats forever.
	 */
	private void startWallpaperScroll() {
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
	    
	    LinearLayout wallpaper = (LinearLayout) findViewById(R.id.wallpaper);
	    // Relies on the layout already being measured; before that getWidth returns 0.
	    int movex = wallpaper.getWidth() - width;
	    
	    TranslateAnimation anim = new TranslateAnimation(0, 0 - movex, 0, 0);
	    Interpolator interpolator = new LinearInterpolator(); 
	    anim.setInterpolator(interpolator);
	    anim.setDuration(50000);
	    anim.setFillAfter(true);
	    anim.setRepeatMode(Animation.REVERSE);
	    anim.setRepeatCount(Animation.INFINITE);
	    wallpaper.startAnimation(anim);
	}
	
	/**
	 * Opens window.open requests from pages in a dialog that holds a new WebView. The popup uses
	 * this same client, so popups can open further popups.
	 */
	class PopupChromeClient extends WebChromeClient {

	    @Override
	    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

	        // Each popup replaces the single popupWebView and popupDialog fields, so closePopups
	        // acts on the newest one.
	        popupWebView = new WebView(MainActivity.this);

	        popupWebView.setVerticalScrollBarEnabled(false);
	        popupWebView.setHorizontalScrollBarEnabled(false);
	        popupWebView.setWebViewClient(new WebViewClient() {
	            @Override
	            public void onPageFinished(WebView view, String url) {
	                super.onPageFinished(view, url);

	                // remove title of popup window
	                popupDialog.setTitle("");
	            }
	            
	            @Override 
	            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) { 
	                super.onReceivedError(view, errorCode, description, failingUrl);
	                // Any load error in the popup replaces the page with the bundled error page.
	                view.loadUrl("file:///android_asset/error-page.html");
	            }
	            
	            @Override
	            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
	            	Log.d("onReceivedSslError", "onReceivedSslError");
	            }

	            // Routes each link by substring and scheme tests, and the first matching branch
	            // wins. Every branch returns true, so the WebView never loads a link by itself.
	            @Override
	            public boolean shouldOverrideUrlLoading(WebView view, String url) {
	            	
	            	if(url.contains("mailto") || url.contains("sms")  || url.contains("tel")  ||  url.contains("developers.facebook.com") || url.contains("web.facebook.com") || url.contains("db-ip.com") || url.contains("api.streamhost.example")){
	            		
	            		// Hands matching links to an external app, ignores a missing handler, and
	            		// closes the popup either way.
	            		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            			try {
            				startActivity(i);
            			} catch (ActivityNotFoundException e) { }
            			closePopups();
            			return true;
	            		
	            	} 
	            	else if (url.contains("login.php")){
	            		// Login pages stay inside the popup.
	            		view.loadUrl(url);
                        return true;
	            	}
	            	else if (url.contains("whatsapp")) {
	            		try{
	            		   // Opens the link in an external app with a toast. If no app takes it,
	            		   // an error toast is shown and control falls through to close the popup.
	            		   Toast.makeText(MainActivity.this, "Sedang Membuka Whatsapp...", Toast.LENGTH_LONG).show();
	            		   Intent wa = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		            	   startActivity(wa);
		            	   closePopups();
		            	   return true;
	            		} catch(ActivityNotFoundException e) {
	            			Toast.makeText(MainActivity.this, "Whatsapp belum terinstall di android anda...", Toast.LENGTH_LONG).show();
	            		}
	            	}
	            	else if(Uri.parse(url).getScheme().equals("shareapps")){
	            		// The custom shareapps scheme opens a share chooser with a fixed subject
	            		// and store link.
	            		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		            	sendIntent.setType("text/plain");
		            	sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		            	sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Aplikasi Radio Streaming");
		            	sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.lorvemex.mandalikafm");
		            	MainActivity.this.startActivity(Intent.createChooser(sendIntent, "Share with"));
		            	closePopups();
		            	return true;
	            	}
	            	else if(Uri.parse(url).getScheme().equals("market")){
	            		try{
	            			// Open in the market app
		            		Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		            		MainActivity.this.startActivity(marketIntent);
	            		}catch(ActivityNotFoundException e){
	            			Uri uri = Uri.parse(url);
		            		// Open in the web browser
		            		view.loadUrl("https://play.google.com/store/apps/" + uri.getHost() +
		            		"?" + uri.getQuery());
		            		return true;
	            		}
	            	}else{
	            		// Any other link loads inside the popup.
	            		view.loadUrl(url);
                        return true;
	            	}

	                // Reached after the WhatsApp and market branches, including when no app
	                // took a WhatsApp link; a market link that no app took stays in the popup.
	                closePopups();
	                return true;
	            }
	        });

	        popupWebView.setWebChromeClient(new PopupChromeClient());
	        
	        popupWebView.getSettings().setJavaScriptEnabled(true);
	        
	        
	        popupWebView.getSettings().setSavePassword(true);
	        popupWebView.getSettings().setSaveFormData(true);
	        popupDialog = new androidx.appcompat.app.AlertDialog.Builder(MainActivity.this).create();
	        popupDialog.setTitle("");
	        popupDialog.setView(popupWebView);
	        // The dialog is shown before its window flags are changed.
	        popupDialog.show();

	        // let the popup take focus and keyboard input
	        popupDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

	        // handle cookies
	        CookieManager manager = CookieManager.getInstance();
	        manager.setAcceptCookie(true);
	        // if Android Lollipop or newer
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	            manager.setAcceptThirdPartyCookies(popupWebView, true);
	        }

	        // set the webview as the popup window's transport
	        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
	        transport.setWebView(popupWebView);
	        resultMsg.sendToTarget();

	        return true;
	    }

	    @Override
	    public void onCloseWindow(WebView window) {
	        // if triggered from JavaScript, handle window close
	        closePopups();   
	    }
	}

	/**
	 * Each step has its own try block, so the dialog is still dismissed if destroying the view
	 * throws, for example while no popup exists yet.
	 */
	private void closePopups() {
	    try {
	        popupWebView.destroy();
	    } catch (Exception ignored) {
	    }
	    try {
	        popupDialog.dismiss();
	    } catch (Exception ignored) {
	    }
	}
	
	public void showNoInternetDialog(boolean isConnected){
		// Does nothing when connected.
		if(!isConnected){
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.without_internet);
			Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/font.otf");
			final TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialogTitle);
			final TextView dialogQuestion = (TextView) dialog.findViewById(R.id.dialogQuestion);
			final TextView retry = (TextView) dialog.findViewById(R.id.retry);
			dialogTitle.setTypeface(typeface);
			dialogQuestion.setTypeface(typeface);
			retry.setTypeface(typeface);
			
			FrameLayout layout = (FrameLayout) findViewById(R.id.mainLayout);
	        int width = layout.getWidth();
	        int height = layout.getHeight();
	        
	        // Sizes the dialog from the main layout. For example, 1080 x 1920 gives 864 x 672.
	        dialog.getWindow().setLayout((int)(width*0.80),(int)(height*0.35)); 
	        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
	        Button btn = (Button)dialog.getWindow().findViewById(R.id.retry);
	        btn.setOnClickListener(new View.OnClickListener() {
	        	
				@Override
				public void onClick(View v) {
						
						// While still offline, dismissing and re-showing keeps the dialog up. Once
						// online, it closes and loads the web page.
						if(!isNetworkConnected()){
							dialog.dismiss();
							dialog.show();
						}else{
							dialog.dismiss();
							webView.loadUrl(getResources().getString(R.string.web_url));
						}
				}
				
			});
	        
	        
	        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	            @Override
	            public void onCancel(DialogInterface dialogInterface) {
	            	// Cancelling with Back follows the same rule, so the dialog cannot be
	            	// cancelled while offline.
	            	if(!isNetworkConnected()){
						dialog.dismiss();
						dialog.show();
					}else{
						webView.loadUrl(getResources().getString(R.string.web_url));
					}
	            }
        
	        });
	        
	        dialog.show();
		}
	}
	
	/**
	 * The slider offset is proportional to the volume. For example, a 400 px track, a 40 px
	 * slider, max 15 and volume 5 give 360 / 15 * 5 = 120 px. An offset of 0 shows the muted icon.
	 */
	public void updateVolumeIcon(AudioManager audioManager, LinearLayout volumeLayout, LinearLayout volumeSlider){
		float currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		float spaceAvailable = volumeLayout.getWidth() - volumeSlider.getWidth();
		float dx = spaceAvailable/maxVolume*currentVolume;
		volumeSlider.setX(dx);
		if(volumeSlider.getX()==0){
			speakerIcon.setImageResource(R.drawable.volume_muted);
		}
		else {
			speakerIcon.setImageResource(R.drawable.volume_on);
		}
	}

	public boolean isNetworkConnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// A network that is still connecting counts as connected; with no active network the
		// result is false.
		return networkInfo != null && networkInfo.isConnectedOrConnecting();
	}

	public void startTitleUpdater() {
		
		// Each pass posts one UI update and sleeps 1 s until running is false. If an exit was
		// requested, the thread then waits another second and exits the process.
		new Thread() {
            public void run() {
                while (running) {          
                	runOnUiThread(new Runnable() {
                        public void run() {
                        	
                        	// Titles are updated only when startOnLaunch is false. After a call
                        	// interruption the home text shows the resume string instead.
                        	if (!RadioController.startOnLaunch){
                        	  if (!CallStateListener.wasInterrupted){
                        		if (RadioController.isServiceActive()){
	                        		if (!RadioController.getSongTitle().trim().toString().equals("")){
	                        			currentTrack = RadioController.getSongTitle().trim().toString();
	                        			
	                        			// A title containing ~+ or iklan is replaced by a fixed
	                        			// label.
	                        			if (currentTrack.contains("~+") || currentTrack.contains("iklan")) { 
			    							currentTrack = "COMMERCIAL BREAK";
			    						}
	                        			
	                        			if(currentTrack.length() > 0) {
			        						// Drops one trailing dash: "Artist - Song -" becomes
			        						// "Artist - Song".
			        						if(currentTrack.charAt(currentTrack.length() - 1) == '-') {
			        							currentTrack = currentTrack.substring(0, currentTrack.length() - 1).trim();
			        						}
			        					}
	                        			
	                        			// Exactly one "(" puts the parenthesised part on its own
	                        			// line: "Song (Live)" splits into "Song " and "Live)" and
	                        			// becomes "Song \n(Live)". Titles with none or several are
	                        			// shown unchanged.
	                        			String[] split = currentTrack.split("\\(");

		        							if(split.length == 2) {
		        								HomeFragment.setLocationText(split[0].toString()+"\n("+split[1]);
		        								currentTrack = split[0].toString()+"\n("+split[1];
		        							} else {
		        								HomeFragment.setLocationText(currentTrack);
		        							}
		        							
		        						// Notifies only when the formatted title differs from the
		        						// last one announced.
		        						if (!lastTrack.equals(currentTrack)) {
	                        				showNotification(getResources().getString(R.string.radio_name), activeInForeground);
	                        				lastTrack = currentTrack;	
	                        			}
	                        		}
	                        		else{
	                        			// With an empty title while playing, the station title is
	                        			// shown, and shown only once, because it is skipped while
	                        			// the location text already equals it.
	                        			if (RadioController.getSongTitle().trim().toString().equals("") && RadioController.isPlaying()){
	                        				if (!locationText.getText().toString().equals(getResources().getString(R.string.radio_title))){
        			                    		currentTrack = getResources().getString(R.string.radio_title);
                                                HomeFragment.setLocationText(currentTrack);
                                                showNotification(getResources().getString(R.string.radio_name), activeInForeground);
	                        				}
	                        			}
	                        		}	
                        		}
                        		else{
                        			String notPlayingText;
	        						
	        						// The offline text is used when the location text no longer
	        						// matches the stored track and no exit was requested;
	        						// otherwise the welcome text is used.
	        						if (!locationText.getText().toString().equals(currentTrack) && !exitRequested){
	        							notPlayingText = getResources().getString(R.string.radio_offline);
	        						} else {
	        							notPlayingText = getResources().getString(R.string.welcome_small);
	        						}
	        						currentTrack = notPlayingText;
		                            HomeFragment.setLocationText(currentTrack);
		                            showNotification(getResources().getString(R.string.radio_name), activeInForeground);
                        		}	
                        	  }
                        	  else
                        		HomeFragment.setLocationText(getResources().getString(R.string.resume));
                        	}
                        }

                    });
                	
                	try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } 
                }
                if (exitRequested){
                	try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                	System.exit(0);
                }
            }
        }.start();
	}
	
	@SuppressLint("ClickableViewAccessibility")
	public void setupVolumeSlider(final LinearLayout volumeLayout, final LinearLayout volumeSlider, final AudioManager audioManager){
		volumeLayout.setOnTouchListener(new View.OnTouchListener(){
	        @Override
	        public boolean onTouch(View view, MotionEvent touchEvent){
	        	float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				float spaceAvailable = volumeLayout.getWidth() - volumeSlider.getWidth();
				float x = touchEvent.getX();
				float volume = 0;
				volumeSlider.setX(x - volumeSlider.getWidth()/2);
				if(volumeSlider.getX() >= 0){
					volume = volumeSlider.getX()/(spaceAvailable/maxVolume);
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)volume, 0);
				}
				if(volumeSlider.getX() >= spaceAvailable){ 
					volumeSlider.setX(spaceAvailable);
				}
				if(volumeSlider.getX() <= 0){ 
					volumeSlider.setX(0);
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0); 
					speakerIcon.setImageResource(R.drawable.volume_muted);
				}
				else {
					speakerIcon.setImageResource(R.drawable.volume_on);
				}
				return true;
	        }
		});
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(firstFocus){
        	radioListUi = (TableLayout) findViewById(R.id.radioListUi);
            nameText = (TextView) findViewById(R.id.mainRadioName);
            locationText = (TextView) findViewById(R.id.mainRadioLocation);
            
            // Set welcome text for HomeFragment
            String welcomeText = currentTrack.length() == 0 ? getResources().getString(R.string.welcome_small) : currentTrack;
            HomeFragment.setLocationText(welcomeText);
            
			populateRadioList();	
			setupVolumeSlider(volumeLayout, volumeSlider, audioManager);
			showNoInternetDialog(isNetworkConnected());
			startTitleUpdater();
			
			// From here showNotification calls stop being no-ops.
			notificationHelper = new NotificationHelper(this);
			notificationHelper.showNotification(getResources().getString(R.string.radio_name), true);
			
			webView = (WebView) findViewById(R.id.webView);
			WebSettings settings = webView.getSettings();
			settings.setJavaScriptEnabled(true);
			settings.setDomStorageEnabled(true);
			settings.setAppCacheEnabled(true);
			settings.setJavaScriptCanOpenWindowsAutomatically(true);
			settings.setSupportMultipleWindows(true);
			settings.setBuiltInZoomControls(false);
			
			CookieManager.getInstance().setAcceptCookie(true);
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
	            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
	        }
			
			// Main-page load errors show the bundled error page; popups are handled by
			// PopupChromeClient.
			webView.setWebViewClient(new WebViewClient() {
				@Override 
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) { 
				    super.onReceivedError(view, errorCode, description, failingUrl);
				    view.loadUrl("file:///android_asset/error-page.html");
				}
			});
			
			webView.setWebChromeClient(new PopupChromeClient());
			webView.loadUrl(getResources().getString(R.string.web_url));
			webView.refreshDrawableState();

			firstFocus=false;

			if (!RadioController.isPlaying()){
				// Boolean.parseBoolean treats any value other than "true" (case-insensitive) as
				// false, so autostart is off unless the resource says true.
				if (Boolean.parseBoolean(getResources().getString(R.string.autostart_true_or_false))){
					startPlayback(getResources().getString(R.string.radio_title));
				}
			}
			else {
				RadioController.startPlayback();
				Log.e("PlaybackStatus", "PlaybackStatus_PLAYING OK");
			}
			
			startWallpaperScroll();
        }
        // Each focus change resyncs the slider with the current stream volume.
        updateVolumeIcon(audioManager, volumeLayout, volumeSlider);
    }
}
