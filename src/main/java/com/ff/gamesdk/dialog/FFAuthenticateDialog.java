/*
 * Shows a dialog that collects a real name and an ID number, sends them through
 * FFSDK.ff_authenticate, and reports the result with toasts. onCreate finds the views by resource
 * name and attaches onClick to both buttons. The complete button runs doAuth, which checks both
 * fields and starts the request. The request callback stores the server message in mMsg and posts
 * a message code; onHandleMessage later reads mMsg, shows a toast and, on success, closes the
 * dialog. A static flag lets show() display only one instance for the whole process.
 */
package com.ff.gamesdk.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.ff.gamesdk.FFSDK;
import com.ff.gamesdk.base.FFBaseDialog;
import com.ff.gamesdk.callback.FF_RequestCallback;
import com.ff.gamesdk.mi.QTMIViewManager;
import com.ff.gamesdk.util.LogDebugger;
import com.ff.gamesdk.util.ResourceUtil;
import com.ff.gamesdk.util.SPUtil;
import com.ff.gamesdk.util.StringUtils;
import com.ff.gamesdk.util.ToastUtil;
import com.ff.gamesdk.widget.EditWidgetView;
import com.ff.gamesdk.widget.TopBarView;

import java.util.Map;

/**
 * 
 * 实名认证弹窗
 * 
 */
public class FFAuthenticateDialog extends FFBaseDialog implements View.OnClickListener {

    /**
     * Prefix for the LogDebugger line written in show().
     */
    protected final String TAG = FFAuthenticateDialog.class.getName();

    private TopBarView ff_top_bar_view;
    private EditWidgetView ff_realname_widget_view;
    private EditWidgetView ff_identity_card_widget_view;
    private Button ff_btn_complate_btn;
    private Button ff_btn_skip_btn;

    /**
     * Activity the dialog was built for; it is used for resource lookups, toasts and shared
     * preferences, and it is finished when the user skips.
     */
    protected Activity act;

    /**
     * Process-wide flag that show() sets the first time it runs, so later instances dismiss
     * instead of showing. onHandleMessage ignores results while the flag is false, and nothing in
     * this class sets it back to false.
     */
    public static boolean hasShowDialog = false;
    public static boolean isHasShowDialog() {
        return hasShowDialog;
    }

    public static void setHasShowDialog(boolean hasShowDialog_) {
        hasShowDialog = hasShowDialog_;
    }

    /**
     * Keeps the activity for resource lookups and ignores touches outside the dialog, so the user
     * can only leave through a button or the close icon.
     */
    public FFAuthenticateDialog(Activity context, int theme) {
        super(context, theme);
        this.act = context;
        this.setOwnerActivity(context);
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Sizes the window from FFSDK.layoutW and layoutH and centres it. When both still equal 200,
     * FFSDK.initLayoutWH is run with the activity first, so the sizes are recomputed before they
     * are applied.
     */
    @Override
    protected void initWH(Context mContext) {
        if (FFSDK.layoutW == 200 && FFSDK.layoutH == 200) {
            FFSDK.initLayoutWH(act);
        }
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = FFSDK.layoutW;
        params.height = FFSDK.layoutH;
        params.gravity = Gravity.CENTER;

        window.setAttributes(params);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * 实名认证
     */
    protected void doAuth() {
        // The name is checked before the ID number, so when both are empty only the name toast
        // appears. The request starts only when StringUtils.isNull rejects neither field.
        String realName = ff_realname_widget_view.getFf_edit_text_view().getText().toString();
        if (StringUtils.isNull(realName)) {
            ToastUtil.showToast(act, getStringId("ff_string_put_realname"));
        } else {
            String certificate = ff_identity_card_widget_view.getFf_edit_text_view().getText().toString();
            if (StringUtils.isNull(certificate)) {
                ToastUtil.showToast(act, getStringId("ff_string_put_certificate"));
            } else {
                // processingFlag comes from the base class; while it is true, further taps on the
                // complete button send no request, and nothing in this class clears it.
                if (!processingFlag) {
                    processingFlag = true;

                    FF_RequestCallback ff_requestCallback = new FF_RequestCallback() {

                        @Override
                        public void callback(Map<?, ?> resp) {
                            // sendMessage(1) is posted on every response before the result is
                            // read, pairing with the sendMessage(0) posted before the request.
                            sendMessage(1);
                            // A code equal to the String "0" is success, and any other code is
                            // failure. A null map or a missing code is reported with the timeout
                            // text. For example, code "1001" first resets the secure key and then
                            // still takes the failure path.
                            if (resp != null && resp.get("code") != null) {
                                if ("0".equals(resp.get("code"))) {
                                    // The text goes into a field rather than into the Message, so
                                    // onHandleMessage shows whatever mMsg holds when it runs; "" +
                                    // turns a missing msg into the text "null".
                                    mMsg = "" + resp.get("msg");
                                    sendMessage(MSG_AUTH_SUCCESS);
                                } else {
                                    if (FFSDK.CODE_KEY_INVALID.equals(resp.get("code"))) {
                                        FFSDK.resetSecureKey();
                                    }

                                    mMsg = "" + resp.get("msg");
                                    sendMessage(MSG_AUTH_FAIL);
                                }
                            } else {
                                mMsg = act.getString(getStringId("ff_string_timeout"));
                                sendMessage(MSG_AUTH_FAIL);
                            }
                        }
                    };
                    sendMessage(0);
                    FFSDK.ff_authenticate(getContext(), realName, "" + certificate, ff_requestCallback);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Button ids are resolved by name on each click, so these names must match the ones used
        // in onCreate.
        int id = v.getId();
        if (id == getId("ff_btn_complate_btn")) {
            doAuth();
        } else if (id == getId("ff_btn_skip_btn")) {
            try {

                // Skipping ends the app: it tears down the MI view manager, finishes the activity
                // and kills the process. Any exception along the way is swallowed.
                QTMIViewManager.setMIDestroy();

                if (act != null) {
                    act.finish();
                }
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
                dismiss();

            } catch (Exception e) {

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initWH and the findViewById lookups. If any lookup
        // or setup step throws, the dialog dismisses itself.
        setContentView(getLayoutId("ff_dialog_authenticate"));
        initWH(getContext());

        try {
            ff_top_bar_view = (TopBarView) this.findViewById(getId("ff_top_bar_view"));
            ff_realname_widget_view = (EditWidgetView) this.findViewById(getId("ff_realname_widget_view"));
            ff_identity_card_widget_view = (EditWidgetView) this.findViewById(getId("ff_identity_card_widget_view"));
            ff_btn_complate_btn = (Button) this.findViewById(getId("ff_btn_complate_btn"));
            ff_btn_skip_btn = (Button) this.findViewById(getId("ff_btn_skip_btn"));

            if (ff_top_bar_view != null) {
                ff_top_bar_view.getFf_topbar_txt_title().setText(getStringId("ff_string_authentication"));
                String showCloseKey = SPUtil.getSP(act, "KEY_REMIND_CLOSE", "");
                String actionBindCardKey = SPUtil.getSP(act, "KEY_REMIND_ACTION_BINDCARD", "");
                // && binds tighter than ||, so the close icon appears when either KEY_REMIND_CLOSE
                // or KEY_REMIND_ACTION_BINDCARD equals "yes". Its click only dismisses the dialog,
                // unlike the skip button.
                if (!StringUtils.isNULL(showCloseKey) && showCloseKey.equals("yes") || !StringUtils.isNULL(actionBindCardKey) && actionBindCardKey.equals("yes")) {
                    ff_top_bar_view.getFf_close_layout().setVisibility(View.VISIBLE);
                    ff_top_bar_view.getFf_close_layout().setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });
                }
            }
            if (ff_realname_widget_view != null) {
                ff_realname_widget_view.getFf_left_icon_img().setImageResource(getDrawableId("ff_icon_user"));
                ff_realname_widget_view.getFf_edit_text_view().setHint(getStringId("ff_string_put_realname"));
            }
            if (ff_identity_card_widget_view != null) {
                ff_identity_card_widget_view.getFf_left_icon_img().setImageResource(getDrawableId("ff_identity_card"));
                ff_identity_card_widget_view.getFf_edit_text_view().setHint(getStringId("ff_string_put_certificate"));
            }
            if (ff_btn_complate_btn != null) {
                ff_btn_complate_btn.setOnClickListener(this);
            }
            if (ff_btn_skip_btn != null) {
                ff_btn_skip_btn.setOnClickListener(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.dismiss();
        }

    }

    /**
     * Message codes posted by the request callback. The value 1001 is separate from the response
     * code "1001" that triggers resetSecureKey.
     */
    public static final int MSG_AUTH_SUCCESS = 1001;
    public static final int MSG_AUTH_FAIL = 1002;

    /**
     * Message text that the request callback writes and onHandleMessage reads.
     */
    String mMsg = "";

    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);

        // On success the dialog shows the text and closes; on failure it shows the text and stays
        // open for another try. Other what values, such as 0 and 1, are left to the base class.
        if (hasShowDialog) {
            switch (msg.what) {
                case MSG_AUTH_SUCCESS:
                    if (!StringUtils.isNull(mMsg))
                        ToastUtil.showToast(act, mMsg);
                    dismiss();
                    break;
                case MSG_AUTH_FAIL:
                    if (!StringUtils.isNull(mMsg))
                        ToastUtil.showToast(act, mMsg);
                    break;
            }
        }
    }

    @Override
    public void show() {
        // Only the first call in the process shows a dialog; later calls, on this or any instance,
        // dismiss it. Errors from super.show() are printed, and the flag stays true.
        LogDebugger.println(TAG + " hasShowDialog=" + isHasShowDialog());
        if (!isHasShowDialog()) {
            FFAuthenticateDialog.setHasShowDialog(true);

            try {
                super.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            this.dismiss();
        }
    }

    /**
     * These helpers look up ids by name in the activity's resources through ResourceUtil; "" +
     * turns a null name into the text "null".
     */
    protected int getStringId(String nameString) {
        return ResourceUtil.getStringId(act, "" + nameString);
    }

    protected int getId(String nameString) {
        return ResourceUtil.getId(act, "" + nameString);
    }

    protected int getLayoutId(String nameString) {
        return ResourceUtil.getLayoutId(act, "" + nameString);
    }

    protected int getColorId(String nameString) {
        return ResourceUtil.getColorId(act, "" + nameString);
    }

    protected int getDrawableId(String nameString) {
        return ResourceUtil.getDrawableId(act, "" + nameString);
    }

    protected int getStyleId(String nameString) {
        return ResourceUtil.getStyleId(act, "" + nameString);
    }

}
