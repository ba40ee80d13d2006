/*
 * Runs a two-screen phone-binding flow: a reminder screen whose button leads to a screen for an
 * 11-digit phone number and an SMS code. Screens are swapped by goContentView, which pushes each
 * view and its tag onto two parallel lists that goBackView pops. View changes go through the base
 * dialog's message handler: the reminder button posts MSG_SET_BIND_PHONE, and the send-code
 * control runs a countdown of 60 ticks driven by delayed MSG_UPDATE_GETCODE messages. A successful
 * bind posts MSG_BIND_COMPLATE. Codes reach setCode from an SMS broadcast receiver and from a
 * content observer on the SMS provider, both registered in onCreate. The static hasShowDialog flag
 * gates both show() and message handling.
 */
package com.ff.gamesdk.dialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ff.gamesdk.FFSDK;
import com.ff.gamesdk.base.FFBaseDialog;
import com.ff.gamesdk.util.LogDebugger;
import com.ff.gamesdk.util.ResourceUtil;
import com.ff.gamesdk.util.StringUtils;
import com.ff.gamesdk.util.ToastUtil;
import com.ff.gamesdk.widget.EditWidgetView;
import com.ff.gamesdk.widget.TopBarView;

import java.util.ArrayList;

public class FFBindPhoneDialog extends FFBaseDialog implements View.OnClickListener{
	protected final String TAG = FFBindPhoneDialog.class.getName();
	protected Activity act;
	
	private TopBarView ff_top_bar_view;										//顶部Bar View对象
	private TextView ff_bind_account;										//提示信息
	private EditWidgetView ff_account_widget_view;							//手机号输入组件
	private EditWidgetView ff_msg_widget_view;								//验证码输入组件
	private Button ff_btn_bind_ok;											//OK按钮  去绑定按钮
	private Button ff_btn_bind_complate; 									//完成绑定按钮
	
    /**
     * Chooses which setup initView runs, and is compared with the top of backViewTags in
     * goBackView to decide whether the current screen must be popped first.
     */
    private String currentViewTag;											//视图的TAG
    
    private final String VIEW_TAG_SET_BIND_PHONE = "VIEW_TAG_SET_BIND_PHONE";							//界面TAG  设置手机号
    private final String VIEW_TAG_BIND_PHONE_REMIND = "VIEW_TAG_BIND_PHONE_REMIND";  					//界面TAG  显示绑定提示
    
    public final static int MSG_UPDATE_GETCODE = 1003;
    public final static int MSG_SET_CODE = 1008;   
    public final static int MSG_BIND_COMPLATE = 1009;
    private final int MSG_SET_BIND_PHONE = 10000;
    
    /**
     * Static, so it is shared by every instance. show() sets it, and onHandleMessage drops all
     * messages while it is false.
     */
    public static boolean hasShowDialog = false;
    private int CODE_TIME_MAX = 60;
    /**
     * Remaining countdown ticks. A value of 0 means no countdown is running, so doSendSMS takes
     * its sending branch.
     */
    int getCodeTime = 0;
    
    /**
     * Parallel with backViewTags: entry i of one list always matches entry i of the other, because
     * both are added together in goContentView and removed together in goBackView.
     */
    private ArrayList<View> backLayouts = new ArrayList<View>();	//存储需要返回的视图
    private ArrayList<String> backViewTags = new ArrayList<String>();	//存储需要返回视图的TAG
    

	public FFBindPhoneDialog(Activity act, int themeResId) {
		super(act, themeResId);
		this.act = act;
		
		setOwnerActivity(act);
		setCanceledOnTouchOutside(false);
		
		try {
			// Built here so it already exists when onCreate registers it. If construction fails
			// the exception is only printed and the field stays null.
			mSmsContentObserver = new SmsContentObserver(act,new Handler());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
   	 * 将视图添加到父VIEW
   	 * @param view
   	 */
    public void goContentView(View view,boolean addToBackStack,String currentViewTag){
    	super.setContentView(view);
    	// Reapplied on every screen swap so the window keeps its square size after setContentView.
    	initWH(act);
    	if(addToBackStack){
        	// A null view or an empty tag is not pushed, which keeps the two lists the same
        	// length.
        	if(view!=null && !StringUtils.isNull(currentViewTag)){
            	this.backLayouts.add(view);
            	this.backViewTags.add(currentViewTag);
        	}
    	}
    	// Must be set before initView, because initView branches on it.
    	this.currentViewTag =currentViewTag;
    	initView(view);
    }
	
	/**
	 * 初始化
	 * @param view
	 */
	private void initView(View view){
		try {
			if(VIEW_TAG_SET_BIND_PHONE.equals(currentViewTag)){		//输入手机号界面
				initSetBindPhone(view);
			}else{													//绑定提醒界面
				ff_top_bar_view = (TopBarView) view.findViewById(getId("ff_top_bar_view"));
				ff_btn_bind_ok = (Button) view.findViewById(getId("ff_btn_bind_ok"));
				if(ff_top_bar_view!=null){
					ff_top_bar_view.getFf_topbar_txt_title().setText(getStringId("ff_string_safety_reminder"));
					ff_top_bar_view.getFf_close_layout().setVisibility(View.VISIBLE);
					ff_top_bar_view.getFf_close_layout().setOnClickListener(new BindPhoneCloseListener(this));
				}
				if(ff_btn_bind_ok!=null){
					ff_btn_bind_ok.setOnClickListener(this);
				}
			}
		} catch (Exception e) {}
	}
	
	/**
	 * 初始化设置手机号UI
	 * @param view
	 */
	private void initSetBindPhone(View view){
		try {
			ff_top_bar_view = (TopBarView) view.findViewById(getId("ff_top_bar_view"));
			ff_bind_account = (TextView) view.findViewById(getId("ff_bind_account"));
			ff_account_widget_view = (EditWidgetView) view.findViewById(getId("ff_account_widget_view"));
			ff_msg_widget_view = (EditWidgetView) view.findViewById(getId("ff_msg_widget_view"));
			ff_btn_bind_complate = (Button) view.findViewById(getId("ff_btn_bind_complate"));
			
			if(ff_top_bar_view!=null){
				ff_top_bar_view.getFf_back_layout().setVisibility(View.VISIBLE);
				ff_top_bar_view.getFf_topbar_txt_title().setText(getStringId("ff_string_bind_phone"));
				ff_top_bar_view.getFf_back_layout().setOnClickListener(new BindPhoneBackListener(this));
			}
			
			if(ff_account_widget_view!=null){
				ff_account_widget_view.getFf_left_icon_img().setImageResource(getDrawableId("ff_icon_telephone_gray"));
				// Restricts both fields to digit input, which matches the digit-length check in
				// doSendSMS and doComplateBindPhone.
				ff_account_widget_view.getFf_edit_text_view().setInputType(InputType.TYPE_CLASS_NUMBER);
				ff_account_widget_view.getFf_edit_text_view().setHint(getStringId("ff_string_hint_phone"));
			}
			
			if(ff_msg_widget_view!=null){
				ff_msg_widget_view.getFf_edit_text_view().setInputType(InputType.TYPE_CLASS_NUMBER);
				ff_msg_widget_view.getFf_edit_text_view().setHint(getStringId("ff_string_msg_verification"));
				ff_msg_widget_view.getFf_left_icon_img().setImageResource(getDrawableId("ff_icon_verification"));
				
				ff_msg_widget_view.getFf_right_text_view().setVisibility(View.VISIBLE);
				ff_msg_widget_view.getFf_right_text_view().setText(getStringId("ff_string_send_msg_code"));
				ff_msg_widget_view.getFf_right_text_view().setTextColor(this.act.getResources().getColor(getColorId("ff_color_white")));
				ff_msg_widget_view.getFf_right_text_view().setBackgroundResource(getDrawableId("ff_msg_bg_c"));
				// The right-hand text of the code field works as the send-code button. The
				// countdown later disables it and shows the remaining seconds in it.
				ff_msg_widget_view.getFf_right_text_view().setOnClickListener(new BindPhoneGetCodeListener(this));
			}
			
			if(ff_btn_bind_complate!=null){
				ff_btn_bind_complate.setOnClickListener(this);
			}
			
		} catch (Exception e) {}
	}
	
	protected void doSendSMS(String type) {
		// While a countdown is running, a new tap only restarts the tick chain. The pending tick
		// is removed and one is sent at once, and that tick decrements the counter immediately.
		if(getCodeTime>0){
			this.removeMessages(MSG_UPDATE_GETCODE);
			this.sendMessage(MSG_UPDATE_GETCODE);
		}else{
			String phone = ff_account_widget_view.getFf_edit_text_view().getText().toString();
			// The number must be exactly 11 characters. For example, a 10-digit entry is rejected
			// with a toast and no request is sent.
			if(StringUtils.isNull(phone) || phone.length()!=11){
				ToastUtil.showToast(act, getStringId("ff_string_ps_input_phone"));
				return;
			}
			
			// The counter is set before the request goes out, so a second tap while the request is
			// pending takes the restart branch instead of sending again.
			getCodeTime = CODE_TIME_MAX;
			BindPhoneSmsCallback smsCallback = new BindPhoneSmsCallback(this);
			FFSDK.ff_sendSms(getContext(), smsCallback, phone, type);
		}
	}
	
	/**  处理完成绑定指定 **/
	private void doComplateBindPhone() {
		// Blocks repeated taps. The flag is set before validation, ahead of the request.
		if(processingFlag){
			return;
		}
		
		if(ff_account_widget_view==null){
			return;
		}
		processingFlag = true;
		String phone = ff_account_widget_view.getFf_edit_text_view().getText().toString();
		if(StringUtils.isNull(phone) || phone.length()!=11){
			ToastUtil.showToast(act, getStringId("ff_string_ps_input_phone"));
			processingFlag = false;
			return;
		}
		String code = ff_msg_widget_view.getFf_edit_text_view().getText().toString();
		if(StringUtils.isNull(code)){
			ToastUtil.showToast(act, getStringId("ff_string_ps_input_code"));
			processingFlag = false;
			return;
		}
		BindPhoneCallback callback = new BindPhoneCallback(this);
		sendMessage(0);
		// The result comes back in BindPhoneCallback, which posts MSG_BIND_COMPLATE when the
		// response decrypts to non-empty text.
		FFSDK.ff_bindPhone(getContext(), callback, phone, code);
	}

	
	/**   返回到上一层
	 **/
    final boolean goBackView() {
		// With nothing left on the stack, the dialog is dismissed and false is returned. Every
		// other path returns true.
		if(this.backLayouts==null || this.backLayouts.size()<1 || this.backViewTags==null || backViewTags.size()<1){
			dismiss();
			return false;
		}
		// Example: the stack holds [REMIND, SET] and the current tag is SET. SET is popped, i
		// becomes 0, and REMIND is shown without being pushed again. On the next back, REMIND
		// matches the top, is popped, and i becomes -1, so nothing is shown. The call after that
		// dismisses the dialog.
		int i = this.backLayouts.size()-1;
		if(this.currentViewTag.equals(this.backViewTags.get(i))){
			this.backViewTags.remove(i);
			this.backLayouts.remove(i);
			i = i-1;
		}
		if(i>=0){
			this.goContentView(backLayouts.get(i), false,this.backViewTags.get(i));
		}
		return true;
	}
	
	
	/**
	 * 初始化窗口大小
	 */
	@Override
	protected void initWH(Context context) {
		// When both stored sizes are 200, the SDK computes the layout size before it is used.
		if(FFSDK.layoutW==200 && FFSDK.layoutH==200){
			FFSDK.initLayoutWH(act);
		}
		
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		
		// Uses the smaller of the two sizes for both width and height, so the window is a centred
		// square. For example, 1080x720 gives 720x720.
		int size = FFSDK.layoutW;
		if(FFSDK.layoutW>=FFSDK.layoutH){
			size = FFSDK.layoutH;
		}
		params.width = size;
		params.height = size;
		params.gravity = Gravity.CENTER;									//位置
		window.setAttributes(params);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Activity act =this.getOwnerActivity();
		if(act!=null){
			try {
				IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
				intentFilter.setPriority(Integer.MAX_VALUE);
				act.registerReceiver(mHandleSMSReceiver, intentFilter);
				act.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, mSmsContentObserver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// 每次显示都新建对话框，关闭时注销onCreate注册的短信监听
		Activity act = this.getOwnerActivity();
		if(act!=null){
			try {
				act.unregisterReceiver(mHandleSMSReceiver);
				act.getContentResolver().unregisterContentObserver(mSmsContentObserver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
    public void onAttachedToWindow() {
		super.onAttachedToWindow();
		try {
			// The reminder layout is inflated on every attach and pushed as the first back-stack
			// entry. Any failure dismisses the dialog.
			View view = factory.inflate(ResourceUtil.getLayoutId(act, "ff_dialog_bindphone"), null);
			initWH(getContext());
			goContentView(view, true, VIEW_TAG_BIND_PHONE_REMIND);
		}catch (Exception e) {
			e.printStackTrace();
			dismiss();
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Ids are resolved from their names at runtime through ResourceUtil, so clicks are matched
		// against getId rather than compile-time constants.
		if(id==this.getId("ff_btn_bind_complate")){
			doComplateBindPhone();
		}else if(id==getId("ff_btn_bind_ok")){
			// The swap to the phone screen is posted, so it runs in onHandleMessage, subject to
			// the hasShowDialog gate.
			this.sendMessage(MSG_SET_BIND_PHONE);
		}
	}
	
    /**
     * 处理接收到的短信
     */
    private final BroadcastReceiver mHandleSMSReceiver = new BindPhoneSmsReceiver(this);
    private SmsContentObserver mSmsContentObserver;

    /***
     * 监听短信数据库变化，从最新收到的短信中提取验证码
     */
    public class SmsContentObserver extends ContentObserver {  
    	  
        private Context context;  
      
        public SmsContentObserver(Context context, Handler handler) {  
            super(handler);
            this.context = context;  
        }  
      
        /**
         * Queries rows whose type is "1", newest first, and returns the body of the first row
         * only. It returns "no result!" when there are no rows, and an empty string if the query
         * throws.
         */
        public String getSmsInPhone() {  
            StringBuilder smsBuilder = new StringBuilder();  
      
            try {  
                ContentResolver cr = context.getContentResolver();  
                String[] projection = new String[] { "_id", "address", "person",  
                        "body", "date", "type" };  
                Uri uri = Uri.parse("content://sms/");  
                String selection = "type = ?";
                String[] selectionArgs = new String[] { "1" };  
                Cursor cur = cr.query(uri, projection, selection, selectionArgs,  
                        "date desc");  
      
                if (cur.moveToFirst()) {  
                    smsBuilder.append(cur.getString(cur.getColumnIndex("body")));
                } else {  
                    smsBuilder.append("no result!");
                } 
                cur.close();
            } catch (Exception e) {  
                LogDebugger.error("Exception in getSmsInPhone",e.getMessage());
            }
      
            return smsBuilder.toString();  
        }  
      
        @Override  
        public void onChange(boolean selfChange) {  
            super.onChange(selfChange);
      
            String messagetext = getSmsInPhone();
            // Takes the six characters right after the keyword "验证码", exactly as they appear. For
            // "验证码123456" the index is 3 and 3+6=9 fits the length of 9, giving "123456". For
            // "验证码：123456" the result is "：12345".
            if(!StringUtils.isNull(messagetext) && messagetext.indexOf("验证码")>-1){
                    int index = messagetext.indexOf("验证码")+"验证码".length();
                    // 关键字后不足6位时不提取
                    if(index + 6 <= messagetext.length()){
                        String code = messagetext.substring(index,index+6);
                        setCode(code);
                    }
            }
        }  
    }

    @Override
    protected void onHandleMessage(Message msg) {
    	super.onHandleMessage(msg);
        // Every message is ignored unless the static flag is set.
        if (!hasShowDialog) {
            return;
        }
        
        switch (msg.what) {
        case MSG_UPDATE_GETCODE: {					//更新计时
            // Decrements before displaying. The first tick after a start of 60 shows 59, padded
            // with four spaces on each side.
            getCodeTime--;
            if (getCodeTime > 0) {
                if (ff_msg_widget_view != null) {
                	ff_msg_widget_view.getFf_right_text_view().setClickable(false);
                	ff_msg_widget_view.getFf_right_text_view().setText("    " + getCodeTime + "    ");
                }
                
                // The next tick comes 1000 ms later, about once a second, until the counter
                // reaches 0.
                sendMessageDelayed(MSG_UPDATE_GETCODE, 1000);
            }else{
                // Forced back to 0 in case the counter went below 0, so the next doSendSMS sends a
                // request.
                getCodeTime = 0;
                if (ff_msg_widget_view != null) {
                	ff_msg_widget_view.getFf_right_text_view().setClickable(true);
                	ff_msg_widget_view.getFf_right_text_view().setText(getStringId("ff_string_get_code"));
                }
            }
        }
        	break;
        case MSG_SET_BIND_PHONE:{							//显示设置手机号视图
        	// Inflates a fresh phone-entry layout and pushes it, so back returns to the reminder
        	// screen.
        	View view = factory.inflate(ResourceUtil.getLayoutId(act, "ff_dialog_set_bindphone"), null);
        	goContentView(view, true, VIEW_TAG_SET_BIND_PHONE);
        }
			break;
        case MSG_SET_CODE:							//短信验证码填入输入框
            if (msg.obj != null && ff_msg_widget_view != null) {
                ff_msg_widget_view.getFf_edit_text_view().setText((String) msg.obj);
            }
            break;
        case  MSG_BIND_COMPLATE:{	     			 //绑定手机号成功 
        	// Closes the dialog first, then confirms the bind with a toast on the activity.
        	dismiss();
        	ToastUtil.showToast(act, getStringId("ff_string_bind_phone_success"));
        	break;
        }
        }
    }
    
	public static boolean isHasShowDialog() {
		return hasShowDialog;
	}

	public static void setHasShowDialog(boolean hasShowDialog) {
		FFBindPhoneDialog.hasShowDialog = hasShowDialog;
	}
	
	public void setCode(String code){
		// Null or empty codes are dropped. Otherwise the code is posted as MSG_SET_CODE, so both
		// the receiver and the observer hand it over through the dialog's handler.
		if(!StringUtils.isNull(code)){
			this.sendMessage(MSG_SET_CODE,code);
		}
	}

	
	@Override
	public void show() {
		LogDebugger.println(TAG+" hasShowDialog="+isHasShowDialog());
		// Shows only when no dialog has set the static flag. Otherwise this instance is dismissed.
		// If super.show throws, the exception is printed and the flag stays true.
		if (!isHasShowDialog()) {
			try {
				setHasShowDialog(true);
				super.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			dismiss();
		}
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
	}
	
	protected int getColorId(String s) {
		// These helpers resolve resource ids by name against act. The "" + s concatenation turns a
		// null name into the text "null".
		return ResourceUtil.getColorId(act, "" + s);
	}
	protected int getDrawableId(String s) {
		return ResourceUtil.getDrawableId(act, "" + s);
	}
	protected int getId(String s) {
		return ResourceUtil.getId(act, "" + s);
	}
	protected int getLayoutId(String s) {
		return ResourceUtil.getLayoutId(act, "" + s);
	}
	protected int getStringId(String s) {
		return ResourceUtil.getStringId(act, "" + s);
	}
	protected int getStyleId(String s) {
		return ResourceUtil.getStyleId(act, "" + s);
	}
}
