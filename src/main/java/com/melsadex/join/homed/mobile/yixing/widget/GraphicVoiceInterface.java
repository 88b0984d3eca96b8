/*
 * Voice input panel showing a microphone icon, a row of 13 volume bars and a no-network message,
 * and driving a speech recognizer through its public recognizerListener. Recognized fragments are
 * kept in resultMap in arrival order, joined into resultText, handed to resultListener when speech
 * ends, and the panel then hides itself. A connectivity broadcast receiver swaps the bars for the
 * no-network message while no network is reported. Volume callbacks light bars 1 through n via
 * setVoice.
 */
package com.melsadex.join.homed.mobile.yixing.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.api.SpeechResultParser;
import com.melsadex.join.homed.util.NetworkUtils;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.R;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphicVoiceInterface extends LinearLayout {
	/**
	 * Static, so these colors are shared by every instance: the attributes of the most recently
	 * constructed view decide the colors all of them use in setVoice.
	 */
	private static int inactiveColor = Color.parseColor("#FFFFFF");
	private static int activeColor = Color.parseColor("#000000");
	String logTag = this.getClass().getSimpleName();
	/**
	 * A LinkedHashMap keeps fragments in the order their keys first arrived, so joining its values
	 * rebuilds the sentence.
	 */
	HashMap<String, String> resultMap = new LinkedHashMap<String, String>();
	public SpeechRecognizer recognizer;
	public int state = 0;
	private int dotWidth = 5;
	private int minDotWidth = 3;
	private int maxDotWidth = 7;
	private int dotMargin = 5;
	private int minDotMargin = 3;
	private int maxDotMargin = 7;
	public LinearLayout voiceDynamicLayout;
	private Context context;
	String resultText = "";
	public boolean laidOut = false;
	int contentWidth = 0;
	int contentHeight = 0;
	public LinearLayout contentLayout;
	TextView noNetworkText;

	TextView iconVoiceText;
	private ViewTreeObserver viewTreeObserver;
	private BroadcastReceiver networkReceiver;
	private boolean receiverRegistered = false;

	public GraphicVoiceInterface(Context context) {
		super(context);
		this.context = context;
		initView(context, null);
	}

	public GraphicVoiceInterface(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		TypedArray rs = this.context.obtainStyledAttributes(attrs, R.styleable.DefaultGraphicValue);
		// Styleable indexes 3 and 4 hold the active and inactive colors, 0 and 1 the bar width and
		// gap; absent attributes keep the current values.
		activeColor = rs.getColor(3, activeColor);
		inactiveColor = rs.getColor(4, inactiveColor);
		dotWidth = (int) rs.getDimension(0, dotWidth);
		dotMargin = (int) rs.getDimension(1, dotMargin);
		// Clamping keeps bar width and gap between 3 and 7 before they are converted as dp: a
		// value of 12 becomes 7, a value of 1 becomes 3.
		if (dotWidth < minDotWidth) {
			dotWidth = minDotWidth;
		}
		if (dotWidth > maxDotWidth) {
			dotWidth = maxDotWidth;
		}
		if (dotMargin < minDotMargin) {
			dotMargin = minDotMargin;
		}
		if (dotMargin > maxDotMargin) {
			dotMargin = maxDotMargin;
		}
		System.err.println("--------------color:" + inactiveColor);
		System.err.println("--------------color:" + activeColor);
		System.err.println("--------------color:" + dotWidth);
		System.err.println("--------------color:" + dotMargin);
		setBackgroundResource(R.color.transparent);
		// Inflated without a parent and added here; its size is read in a post after a layout pass.
		contentLayout = (LinearLayout) LayoutInflater.from(this.context).inflate(R.layout.layout_graphic_voice, null);
		iconVoiceText = (TextView) contentLayout.findViewById(R.id.icon_voice);
		IconFont.applyToView(iconVoiceText);
		noNetworkText = (TextView) contentLayout.findViewById(R.id.no_netword);
		noNetworkText.setVisibility(View.GONE);
		voiceDynamicLayout = (LinearLayout) contentLayout.findViewById(R.id.voice_dynamic_interface);
		addDots(voiceDynamicLayout);
		addView(contentLayout);
		contentLayout.post(new Runnable() {

			@Override
			public void run() {
				contentWidth = contentLayout.getWidth();

				contentHeight = contentLayout.getHeight();
			}
		});

		// The speech utility is set up before the recognizer is created, and the recognizer is
		// configured here before any listening starts.
		SpeechUtility.createUtility(context, "appid=" + "YOUR_APP_ID");
		recognizer = SpeechRecognizer.createRecognizer(context, null);
		recognizer.setParameter("params", null);
		recognizer.setParameter("domain", "iat");
		recognizer.setParameter("language", "zh_cn");
		recognizer.setParameter("accent", "mandarin ");
		recognizer.setParameter("asr_ptt", "0");

		viewTreeObserver = getViewTreeObserver();
		viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Sets laidOut on the first global layout pass and ignores every later one.
				if (laidOut) {
					return;
				}
				laidOut = true;
			}
		});

		// The receiver is registered on the given context and unregistered when the view is detached.
		networkReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent intent) {
				Log.d("GraphicVioceInterface", "onReceive action=" + intent.getAction());
				int networkType = NetworkUtils.getNetworkType(arg0);
				// 0 means no network connection
				if( networkType == 0)
				{
					if (iconVoiceText == null || noNetworkText == null || voiceDynamicLayout == null) {
						return;
					}
					// Shows the no-network glyph and message and hides the volume bars.
					iconVoiceText.setText(getResources().getString(R.string.icon_no_network));
					noNetworkText.setVisibility(View.VISIBLE);
					voiceDynamicLayout.setVisibility(View.GONE);
					
				}else
				{
					if (iconVoiceText == null || noNetworkText == null || voiceDynamicLayout == null) {
						return;
					}
					iconVoiceText.setText(getResources().getString(R.string.icon_voice));
					noNetworkText.setVisibility(View.GONE);
					voiceDynamicLayout.setVisibility(View.VISIBLE);
				}
			}
		};
		// Registering here means the first onAttachedToWindow finds receiverRegistered true and
		// does not register a second time.
		context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		receiverRegistered = true;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registers again only after a detach cleared the flag, keeping at most one registration
		// at a time.
		if (!receiverRegistered) {
			context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			receiverRegistered = true;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (receiverRegistered) {
			context.unregisterReceiver(networkReceiver);
			receiverRegistered = false;
		}
		super.onDetachedFromWindow();
	}

	public RecognizerListener recognizerListener = new RecognizerListener() {

		@Override
		public void onBeginOfSpeech() {
			// Each new utterance starts from an empty fragment map so earlier text is not joined
			// in.
			resultMap.clear();
		}

		@Override
		public void onEndOfSpeech() {
			System.out.println("---------- 结束说话");
			// Delivers the joined text, then clears it for the next utterance; resultListener is
			// called without a null check, so it has to be set before speech ends.
			resultListener.onVoiceResult(resultText);
			resultText = "";

			setVisibility(View.GONE);
			recognizer.stopListening();
		}

		@Override
		public void onError(SpeechError error) {
			Log.i(logTag, "语音错误error:" + error.getErrorCode());
			// Error code 10114 switches to the no-network display and leaves the panel visible;
			// any other error hides the panel.
			if (error.getErrorCode() == 10114) {
				voiceDynamicLayout.setVisibility(View.GONE);
				noNetworkText.setVisibility(View.VISIBLE);
				iconVoiceText.setText(getResources().getString(R.string.icon_no_network));
			} else {
				setVisibility(View.GONE);

				System.out.println(error.getPlainDescription(true));
			}
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

		}

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			String text = SpeechResultParser.extractText(results.getResultString());

			if (TextUtils.isEmpty(text)) {
				System.out.println("------- text is null");
			} else {
				String sn = null;
				try {
					JSONObject resultJson = new JSONObject(results.getResultString());
					// The fragment key is the sn field; if parsing fails sn stays null and the
					// text is stored under the null key, which LinkedHashMap allows.
					sn = resultJson.optString("sn");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// A repeated sn replaces its earlier text in place without moving it: sn 1 "ab",
				// then sn 2 "cd", then sn 1 "ax" joins to "axcd".
				resultMap.put(sn, text);

				StringBuffer resultBuffer = new StringBuffer();
				for (String key : resultMap.keySet()) {
					resultBuffer.append(resultMap.get(key));
				}

				System.out.println("---------- voice:\u3000" + resultBuffer.toString());
				resultText = resultBuffer.toString();

				if (resultText == null || resultText.length() == 0) {
					System.out.println("对不起，未识别到您的语音，请重试！");
				}
			}

		}

		@Override
		public void onVolumeChanged(int volume, byte[] data) {
			// Three volume units per bar, capped at 13: volume 20 lights 6 bars, volume 45 gives
			// 15 and is cut to 13.
			int colorCount = volume / 3;
			colorCount = Math.min(colorCount, 13);
			setVoice(colorCount);
		}
	};

	public interface VoiceResultListener {
		public void onVoiceResult(String result);
	}

	public VoiceResultListener resultListener;

	// Adds 13 volume bars with ids 1..13
	private void addDots(LinearLayout layout) {
		for (int i = 0; i <= 12; i++) {
			// Each bar is dotWidth dp wide, converted to px, and fills the row's height.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) AppConfig.dpToPx(dotWidth), LinearLayout.LayoutParams.FILL_PARENT);
			View dot = new View(layout.getContext());
			dot.setBackgroundColor(inactiveColor);
			dot.setId(i + 1);
			dot.setPadding(0, 0, 0, 0);
			// Only bars after the first get a left margin, so gaps sit between bars and not before
			// the row.
			if (i > 0) {
				params.leftMargin = (int) AppConfig.dpToPx(dotMargin);
			}
			layout.addView(dot, params);
		}
	}

	public final void stopRecognition() {
		if (recognizer != null) {
			recognizer.stopListening();
			setVisibility(View.GONE);
		}
	}

	public final boolean isShowing() {
		return this.getVisibility() == View.VISIBLE;
	}

	public void setVoice(int number) {
		// Bars 1..number take activeColor and the rest inactiveColor: setVoice(5) lights 1 to 5
		// and clears 6 to 13, while 0 or a negative count clears all 13.
		if (number > 0) {
			for (int i = 1; i <= number; i++) {
				voiceDynamicLayout.findViewById(i).setBackgroundColor(activeColor);
			}
			if (number < 13) {
				for (int i = number + 1; i <= 13; i++) {
					voiceDynamicLayout.findViewById(i).setBackgroundColor(inactiveColor);
				}
			}
		} else {
			for (int i = 1; i <= 13; i++) {
				voiceDynamicLayout.findViewById(i).setBackgroundColor(inactiveColor);
			}
		}
	}
}
