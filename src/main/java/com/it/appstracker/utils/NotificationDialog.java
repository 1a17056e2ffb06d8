/*
 * An Activity styled as a dialog that shows a title and an HTML message taken from the intent
 * extras "title" and "message". onCreate removes the title bar, sets the layout and window size,
 * then calls init to bind the views before setValues fills them. Its buttons either close it, open
 * SettingsActivity, or turn off high-usage alerts in AppSession before closing. Back press is
 * ignored.
 */
package com.it.appstracker.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.it.appstracker.R;
import com.it.appstracker.activity.SettingsActivity;

public class NotificationDialog extends Activity implements View.OnClickListener {
	private static final String TAG = "NotificationDialog";

	private TextView tvTitle, tvMessage;
	private String title = "", message = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {

			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_box_ok);
			// Touches outside the window do not dismiss it.
			setFinishOnTouchOutside(false);

			Window window = getWindow();
			// A transparent window background lets the layout's own shape show, and the window
			// spans the full width with content height.
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

			// init must run first, because setValues writes into tvTitle and tvMessage.
			init();
			setValues();

		} catch (Exception e) {
			// Errors are only printed, so the activity stays open, possibly with unfilled views.
			e.printStackTrace();
		}
	}

	private void setValues() {
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null) {
			title = bundle.getString("title");
			message = bundle.getString("message");
		}

		// An empty title hides the title view entirely instead of leaving a blank gap.
		if(title.equals("")) {
			tvTitle.setVisibility(View.GONE);
		} else {
			tvTitle.setVisibility(View.VISIBLE);
			tvTitle.setText(title);
		}

		tvMessage.setText(fromHtml(message));
	}

	private void init() {
		tvMessage = (TextView) this.findViewById(R.id.tv_message);
		tvMessage.setMovementMethod(new ScrollingMovementMethod());

		tvTitle = (TextView) this.findViewById(R.id.tv_title);

		TextView tvGotIt = (TextView) this.findViewById(R.id.tv_gotit);
		tvGotIt.setOnClickListener(this);

		TextView tvReschedule = (TextView) this.findViewById(R.id.tv_reschedule);
		tvReschedule.setOnClickListener(this);

		TextView tvAnymore = (TextView) this.findViewById(R.id.tv_anymore);
		tvAnymore.setOnClickListener(this);
	}

	/** Button Clicks **/
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_gotit:
				finish();
				break;

			case R.id.tv_reschedule:
				startActivity(new Intent(NotificationDialog.this, SettingsActivity.class));
				this.finish();
				break;

			case R.id.tv_anymore:
				// Persists the choice, so isHighUsagesAlertEnable returns false from now on.
				new AppSession(this).setHighUsagesAlertEnable(false);
				finish();

				break;

			default:
				break;
		}
	}

	/** Back press is ignored; the dialog closes only through its buttons **/
	@Override
	public void onBackPressed() {
	}

	private Spanned fromHtml(String caption) {
		// Android N (API 24) and later take an explicit flag, and FROM_HTML_MODE_LEGACY keeps the
		// older parsing behaviour.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return Html.fromHtml(caption, Html.FROM_HTML_MODE_LEGACY);
		} else {
			return Html.fromHtml(caption);
		}
	}
}
