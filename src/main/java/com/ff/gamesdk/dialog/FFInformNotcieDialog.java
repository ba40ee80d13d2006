/*
 * Shows a notice that offers to open the authentication dialog or to quit the game. Its controls
 * come from preferences read at creation: KEY_REMIND_CLOSE set to "yes" shows the close control,
 * KEY_REMIND_BIND_CARD set to "update" relabels the auth button and "no" hides it, and a non-empty
 * KEY_REMIND_MEMO replaces the body text. The static act and hasShowDialog are shared by all
 * instances. show() displays the dialog only while the flag is false, and doClose clears it.
 */
package com.ff.gamesdk.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.ff.gamesdk.FFSDK;
import com.ff.gamesdk.base.FFBaseDialog;
import com.ff.gamesdk.callback.FFQuitCallback;
import com.ff.gamesdk.mi.QTMIViewManager;
import com.ff.gamesdk.util.LogDebugger;
import com.ff.gamesdk.util.ResourceUtil;
import com.ff.gamesdk.util.SPUtil;
import com.ff.gamesdk.util.StringUtils;
import com.ff.gamesdk.widget.TopBarView;

/**
 * 实名认证提醒dialog
 */
public class FFInformNotcieDialog extends FFBaseDialog implements View.OnClickListener{
	public static FFQuitCallback mFFQuitCallback;
	private static final String TAG = " FFInformNotcieDialog";
	public static boolean hasShowDialog = false;
	/**
	 * Static, and overwritten by both the constructor and setMainActivity. Every resource lookup
	 * and preference read uses the latest value.
	 */
	public static Activity act;
	private TopBarView ff_top_bar_view;
	public TextView ff_inform_content;
	private Button ff_btn_auth_btn;
	private Button ff_btn_out_game_btn;
	/**
	 * Reset to false each time the dialog is attached to its window.
	 */
	boolean isPressed = false;
	
	public static void setFFQuitCallback(FFQuitCallback callback){
		mFFQuitCallback = callback;
	}
	public static void setMainActivity(Activity context){
		act = context;
	}

	public FFInformNotcieDialog(Activity context,int theme) {
		super(context,theme);
		act = context;	
		setOwnerActivity(context);
		setCanceledOnTouchOutside(false);
	}
	
	private void init(View view){
		try {
			// The top bar and buttons are looked up on the dialog itself, which works because init
			// runs after setContentView in onCreate. The content text is looked up on the passed
			// view.
			ff_top_bar_view = (TopBarView) findViewById(getRId("ff_top_bar_view"));
			ff_btn_auth_btn = (Button) findViewById(getRId("ff_btn_auth_btn"));
			ff_btn_out_game_btn = (Button) findViewById(getRId("ff_btn_out_game_btn"));
			ff_inform_content = (TextView) view.findViewById(getRId("ff_inform_content"));
			if(ff_top_bar_view!=null){
				ff_top_bar_view.getFf_topbar_txt_title().setText(getStringId("ff_string_toast"));
				String remind = SPUtil.getSP(act, "KEY_REMIND_CLOSE", "");
				// Only the exact value "yes" shows and wires the close control. Any other value,
				// or a missing one, leaves it untouched.
				if(remind!=null && !remind.equals("")&&remind.equals("yes")){
					ff_top_bar_view.getFf_close_layout().setVisibility(View.VISIBLE);
					ff_top_bar_view.getFf_close_layout().setOnClickListener(new InformCloseListener(this));
				}
			}
			// If either button is missing, the exception is caught silently and the rest of the
			// setup, including the memo text, is skipped.
			ff_btn_auth_btn.setOnClickListener(this);
			ff_btn_out_game_btn.setOnClickListener(this);
			String remind_bind_card = SPUtil.getSP(act, "KEY_REMIND_BIND_CARD", "");
			// "update" relabels the auth button and "no" hides it. Any other value leaves it as
			// inflated.
			if(remind_bind_card!=null && !remind_bind_card.equals("")&&remind_bind_card.equals("update")){
				ff_btn_auth_btn.setText(getStringId("ff_string_update_auth"));//更新信息
			}else if(remind_bind_card!=null && !remind_bind_card.equals("")&&remind_bind_card.equals("no")){
				ff_btn_auth_btn.setVisibility(View.GONE);
			}
			//设置备注内容
			String remind_memo = SPUtil.getSP(act, "KEY_REMIND_MEMO", "");
			if(!StringUtils.isNULL(remind_memo)){
				ff_inform_content.setText(remind_memo);
			}
		} catch (Exception e) {
		}
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content is inflated once in onCreate, so the preferences are read once for each
        // created dialog.
        View view = factory.inflate(ResourceUtil.getLayoutId(act, "ff_inform_layout"), null);
        super.setContentView(view);
        
        initWH(act);
        init(view);
        // Hides the soft keyboard using the activity's window token (the new view is not attached
        // yet, so it has none), but only when the input method reports itself active.
        hideKeyboard(view);
    }
    private void hideKeyboard(View baseLayout) {
        if (baseLayout != null && (act != null)) {
            InputMethodManager inputmanger = (InputMethodManager) act
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputmanger != null && inputmanger.isActive()) {
                inputmanger.hideSoftInputFromWindow(act.getWindow().getDecorView().getWindowToken(), 0);
            }
        }
    }
    @Override
    public void onAttachedToWindow() {
    	super.onAttachedToWindow();
    	isPressed = false;
    }

    @Override
    protected void onHandleMessage(Message msg) {
        // All messages are ignored while the static flag is clear, and no message types are
        // handled.
        if (!hasShowDialog) {
            return;
        }

        switch (msg.what) {
            default:
                break;
        }
    }
	
	@Override
	public void show() {
		LogDebugger.println(TAG+" hasShowDialog="+hasShowDialog);
		// Same gating as the bind dialog: the first show sets the shared flag, and any later show
		// while it is set dismisses that instance.
		if (!hasShowDialog) {
			hasShowDialog = true;
			super.show();
		} else {
			dismiss();
		}
	}
	public void doClose(){
		// Clearing the flag lets a later show() display again. Plain dismiss(), used by the button
		// handlers, leaves it set.
		hasShowDialog = false;
		dismiss();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}
	
	protected int getColorId(String s) {
		return ResourceUtil.getColorId(act, "" + s);
	}
	protected int getDrawableId(String s) {
		return ResourceUtil.getDrawableId(act, "" + s);
	}
	protected int getLayoutId(String s) {
		
		return ResourceUtil.getLayoutId(act, "" + s);
	}
	protected int getRId(String s) {
		return ResourceUtil.getId(act, "" + s);
	}
	protected int getStringId(String s) {
		return ResourceUtil.getStringId(act, "" + s);
	}
	protected int getStyleId(String s) {
		return ResourceUtil.getStyleId(act, "" + s);
	}
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if(viewId == getRId("ff_btn_auth_btn")){
			// Opens the authentication dialog on the shared activity, then closes this one.
			FFSDK.ff_showAuthenticateDialog(act);
			dismiss();
		}else if(viewId == getRId("ff_btn_out_game_btn")){
			try {
				// Tears down the view manager, finishes the activity, then kills this process and
				// exits. Any exception is swallowed.
				QTMIViewManager.setMIDestroy();
				if(act!=null){
					act.finish();
				}
				android.os.Process.killProcess(android.os.Process.myPid());System.exit(0);    // 正常退出 
				dismiss();
			} catch (Exception e) {
			}
		}
	}
}
