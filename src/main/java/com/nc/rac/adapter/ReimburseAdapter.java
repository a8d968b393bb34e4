/*
 * Binds ListView rows from BillItem records. Types 3 and 4 get the approving layout, with the
 * approver, times and a call button; every other type gets the finished layout, with its status
 * and an error popup. A long press on the call button slides the mail, phone and text buttons out
 * to the left by quarters of the row width. The one open row is kept in selectButton, buttonList
 * and selectButtonX so resetButtonList can slide it back before another opens. Button taps confirm
 * in a dialog, then post a reminder-mail request through the host's volleyRequest, dial once
 * CALL_PHONE is granted, or open the messaging app.
 */
package com.nc.rac.adapter;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.nc.rac.R;
import com.nc.rac.activity.CoreActivity;
import com.nc.rac.utils.BillTypeUtils;
import com.nc.rac.utils.MoneyFormatUtils;
import com.nc.rac.utils.T;
import com.nc.rac.utils.ToastUtil;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The rows of the bill lists: bills in approval (with mail, phone and text-message buttons for the
 * approver) and finished ones. The host is a CoreActivity.
 */
public class ReimburseAdapter extends BaseAdapter {
    /**
     * Request code passed to requestPermissions when CALL_PHONE is missing. The host's
     * permission-result handler must check for 250 to know it should dial phoneNumber.
     */
    final int REQUESTCODE = 250;
    final int REQUESTCODE_SMS = 251;
    /**
     * The approver number last asked for; the host dials it once the permission is granted.
     */
    public static String phoneNumber;
    // 审批中按钮展开的宽度，首次长按时取得
    float move = 0;
    /**
     * Error popup shared by every failed row. It is built on the first tap of an error view and
     * afterwards only given new content, so its size, background and focus settings are applied
     * once.
     */
    private PopupWindow mpopupWindow;
    /**
     * The host, taken from the context by a cast in the constructor. Its volleyRequest sends the
     * reminder mail, and it receives the permission request, the popup and every started activity.
     */
    private final CoreActivity activity;
    /**
     * Used for the dialogs and the permission check; it is the same object as activity.
     */
    private Context context;
    /**
     * Held exactly as passed to setList. getCount, getItem and getItemViewType all read it by
     * position.
     */
    private List<BillItem> mList;
    private LayoutInflater inflater;
    //审批中
    public final int[] ITEM_APPROVING = {3, 4};
    //已审批
    public final int[] ITEM_APPROVED = {0, 1, 2, 3, 5, 6};
//        变量为false，代表动画未在执行，可以启动动画，变量为true避免叠字现象的出现
    private boolean animStarted1 = false;
    private boolean animStarted2 = false;
    private boolean animStarted3 = false;

    /**
     * Position of the row whose buttons are out, or -1 when none is. The long-click handler sets
     * it, and resetButtonList puts it back to -1.
     */
    public int selectButton = -1;
    /**
     * Maps a row position to its mail, phone, message and call views, in that order, since
     * resetButtonList reads indexes 0 to 3 by that meaning. Each long press resets the map first,
     * so it holds at most the one open row.
     */
    public Map<Integer, List<View>> buttonList = new HashMap<>();
    /**
     * Final x of the mail, phone and message buttons after sliding out, written by moveBtn for
     * markers 1, 2 and 3; resetButtonList animates each back from here. Example: with the call
     * button at x 350 and move 400, the values are 50, 150 and 250.
     */
    public float[] selectButtonX = new float[3];

    /**
     * 关闭按钮列表
     */
    public void resetButtonList() {
        // A failure here, such as no entry for selectButton, is only logged. The map and the
        // selection are cleared either way, so the next long press starts with nothing open.
        try {
            if (selectButton != -1) {
                // Only a full entry of four views is animated. The offset arguments are ignored
                // when isShow is true, and the stored x values are passed as start coordinates
                // rather than markers.
                if (buttonList.get(selectButton).size() == 4) {
                    moveBtn(buttonList.get(selectButton).get(0), buttonList.get(selectButton).get(3), true, 3 * (move / 4), selectButtonX[0]);
                    moveBtn(buttonList.get(selectButton).get(1), buttonList.get(selectButton).get(3), true, 2 * (move / 4), selectButtonX[1]);
                    moveBtn(buttonList.get(selectButton).get(2), buttonList.get(selectButton).get(3), true, 1 * (move / 4), selectButtonX[2]);
                }
            }
        } catch (Exception e) {
            Log.e("closeButtons", e.toString());
        }
        buttonList.clear();
        selectButton = -1;
    }

    public ReimburseAdapter(Context context) {
        this.context = context;
        // Throws ClassCastException unless the context is a CoreActivity.
        this.activity = (CoreActivity) context;
        mList = new ArrayList<BillItem>();
        inflater = LayoutInflater.from(context);
    }

    public void setList(List<BillItem> list) {
        // The list must not be null, because getCount calls size on it. The caller refreshes the
        // views itself, for example through notifyDataSetChanged.
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public int getViewTypeCount() {
        // ListView needs every getItemViewType result to fall in 0 to 6, so each BillItem type
        // must stay below 7.
        return 7;
    }

    @Override
    public int getItemViewType(int position) {
        BillItem item = mList.get(position);
        // The row type comes straight from the item: getView reads 3 and 4 as in approval and any
        // other value as finished.
        return item.getType();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes whenever the list order changes.
        return position;
    }

    /**
     * 移动按钮到一个座标
     *
     * @param btn         要移动的按钮
     * @param call        参考点
     * @param isShow      true=回到参照点 false=移动位置
     * @param buttonIndex 按钮标记(1~3)，或回到参照点时的起始x坐标
     */
    public void moveBtn(View btn, View call, boolean isShow, float move, float buttonIndex) {
        ValueAnimator anim;
        // Going back: the animation runs to the call view's x, starting from the button's current
        // x or from the coordinate given in buttonIndex. The exact values 1, 2 and 3 are always
        // read as markers, so for them the current x is used.
        if (isShow) {
            float now = btn.getX();
            if (buttonIndex != 1 && buttonIndex != 2 && buttonIndex != 3) {
                // 不是按钮标记时，buttonIndex 即为起始坐标
                now = buttonIndex;
            }
            anim = ObjectAnimator.ofFloat(btn, "x", now, call.getX()).setDuration(500);

        } else {
            // Going out: the animation always starts at the call view's x, so the button jumps
            // under the call button and slides left by move. Its end x is stored for the later
            // return.
            anim = ObjectAnimator.ofFloat(btn, "x", call.getX(), call.getX() - move).setDuration(500);
            switch ((int) (buttonIndex)) {
                case 1:
                    selectButtonX[0] = call.getX() - move;
                    break;
                case 2:
                    selectButtonX[1] = call.getX() - move;
                    break;
                case 3:
                    selectButtonX[2] = call.getX() - move;
                    break;
            }
        }
        // The listener needs a final copy. It marks the animation for markers 1 to 3 as running
        // from start to end, which the start check below reads.
        final float finalButtonIndex = buttonIndex;
        anim.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                switch ((int) (finalButtonIndex)) {
                    case 1:
                        animStarted1 = true;
                        break;
                    case 2:
                        animStarted2 = true;
                        break;
                    case 3:
                        animStarted3 = true;
                        break;
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                switch ((int) (finalButtonIndex)) {
                    case 1:
                        animStarted1 = false;
                        break;
                    case 2:
                        animStarted2 = false;
                        break;
                    case 3:
                        animStarted3 = false;
                        break;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        // A marked button starts only while no animation for its marker is running, so quick
        // repeated long presses do not stack moves. A start coordinate (the default case) always
        // starts.
        switch ((int) (buttonIndex)) {
            case 1:
                if (animStarted1 == false) {
                    anim.start();
                }
                break;
            case 2:
                if (animStarted2 == false) {
                    anim.start();
                }
                break;
            case 3:
                if (animStarted3 == false) {
                    anim.start();
                }
                break;
            default:
                anim.start();
                break;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // The item's type picks the layout branch below and also decides whether convertView may
        // be reused.
        final BillItem billItem = (BillItem) getItem(position);
        int type = getItemViewType(position);
        // Approving rows always inflate a fresh view and never take convertView, so x positions
        // left by an earlier slide are not carried into another row. Finished rows reuse the view
        // and its ViewHolder tag.
        if (convertView == null || type == 4 || type == 3) {
            convertView = inflater.inflate(R.layout.item_unfinish_bill, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (type == 4 || type == 3) {
//                审批中
            viewHolder.setStatus(0);
            // Hidden buttons lie under the call button, so they take taps only while the item's
            // btnShow is true.
            if (billItem.getBtnShow()) {
                viewHolder.approvePhone.setClickable(true);
                viewHolder.approveMail.setClickable(true);
                viewHolder.approveMessage.setClickable(true);
            } else {
                viewHolder.approvePhone.setClickable(false);
                viewHolder.approveMail.setClickable(false);
                viewHolder.approveMessage.setClickable(false);
            }
            // The call button carries its own row's holder, which the long-click handler reads to
            // find which three buttons to move.
            viewHolder.approveCallBtn.setTag(viewHolder);
            // Any ￥ signs are removed before parsing. The amount is parsed first as a plain
            // double, then through MoneyFormatUtils.parseMoney, and shown as 0 if both throw. An
            // empty amount leaves the money text unchanged.
            if (!TextUtils.isEmpty(billItem.getAmount())) {
                String amount = billItem.getAmount();
                if (billItem.getAmount().contains("￥")) {
                    amount = amount.replaceAll("￥", "");
                }
                double amt = 0;
                try {
                    amt = Double.valueOf(amount);
                } catch (Exception e) {
                    try {
                        amt = MoneyFormatUtils.parseMoney(amount);
                    } catch (Exception e1) {
                        amt = 0;
                    }
                }
                String formatAmount = MoneyFormatUtils.formatMoney(amt);
                viewHolder.billMoney.setText(formatAmount);
            }
            viewHolder.billMoney.setTag(billItem.getPkbx());
            viewHolder.billName.setText(billItem.getDescript());
            viewHolder.approveName.setText(billItem.getCurcheckman());
            viewHolder.approveSubmitTime.setText(billItem.getSenddate());
            viewHolder.approveStatus.setText(billItem.getSpztshow());
            // Glide loads, as a bitmap, the icon BillTypeUtils gives for the item's icon code into
            // the row's image view.
            Glide.with(activity).load(BillTypeUtils.getBillTypeIcon(billItem.getIcon())).asBitmap().into(viewHolder.billIcon);
            viewHolder.approveTime.setText(billItem.getDealdate());
            viewHolder.billTypeName.setText(billItem.getDjlxmc());
            View.OnLongClickListener showBtns = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Measured once, on the first long press: move is the width of the call
                    // button's parent RelativeLayout. The three buttons then go 3/4, 2/4 and 1/4
                    // of it to the left; a width of 400 moves them 300, 200 and 100.
                    if (move == 0) {
                        RelativeLayout rl = (RelativeLayout) v.getParent();
                        move = rl.getWidth();
                    }
                    // 先处理上一个
                    resetButtonList();
//                        关闭后处理，防止下面设置show&hide后数据错乱
                    ViewHolder viewHolderTemp = (ViewHolder) v.getTag();

                    // btnShow decides the direction. true slides the three buttons back under the
                    // call button; false slides them out with markers 1 to 3 so their end
                    // positions are recorded.
                    moveBtn(viewHolderTemp.approveMail, v, billItem.getBtnShow(), 3 * (move / 4), 1);
                    moveBtn(viewHolderTemp.approvePhone, v, billItem.getBtnShow(), 2 * (move / 4), 2);
                    moveBtn(viewHolderTemp.approveMessage, v, billItem.getBtnShow(), 1 * (move / 4), 3);

                    // The row is registered before btnShow flips: a row just opened is stored as
                    // the one to close next, and a row just closed is dropped.
                    if (!billItem.getBtnShow()) {
//                            为真时，添加到buttonList方便关闭
                        List<View> buttons = new ArrayList<>();
                        buttons.add(viewHolderTemp.approveMail);
                        buttons.add(viewHolderTemp.approvePhone);
                        buttons.add(viewHolderTemp.approveMessage);
                        buttons.add(v);
                        buttonList.put(position, buttons);
                        selectButton = position;
                    } else {
                        buttonList.remove(position);
                        selectButton = -1;
                    }
                    // Returning true consumes the long press, so no tap on the call button follows
                    // it.
                    billItem.setBtnShow(!billItem.getBtnShow());
                    return true;
                }
            };

            // Text-message button. An empty number gets a notice dialog; otherwise a confirm
            // dialog shows the number.
            final View.OnClickListener smsClicker = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The number goes into the shared static before any dialog, so the static
                    // always holds the number of the row tapped last.
                    phoneNumber = billItem.getTelno();
                    if (TextUtils.isEmpty(phoneNumber)) {
                        new AlertDialog.Builder(context, 3)
                                .setTitle("提示")
                                .setMessage("系统中没有该人员的电话！")
                                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    } else {
                        new AlertDialog.Builder(context, 3)
                                .setTitle("发短信")
                                .setMessage(phoneNumber)
                                .setPositiveButton("发送", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // ACTION_SENDTO with an smsto address opens a messaging
                                        // app with the recipient filled in; the user writes and
                                        // sends the text there.
                                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                                        Uri data = Uri.parse("smsto:" + phoneNumber);
                                        intent.setData(data);
                                        activity.startActivity(intent);
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                }
            };
            // Phone button: the same empty-number check as the text button, then dialing through
            // call once CALL_PHONE is granted.
            View.OnClickListener phoneClicker = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    phoneNumber = billItem.getTelno();
                    if (TextUtils.isEmpty(phoneNumber)) {
                        new AlertDialog.Builder(context, 3)
                                .setTitle("提示")
                                .setMessage("系统中没有该人员的电话！")
                                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    } else {
                        new AlertDialog.Builder(context, 3)
                                .setTitle("呼叫")
                                .setMessage(phoneNumber)
                                .setPositiveButton("拨打", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Dialing with ACTION_CALL needs CALL_PHONE. Without it, a
                                        // user who declined before gets a dialog that opens this
                                        // app's settings page; otherwise the system is asked, and
                                        // the host dials phoneNumber when the result for
                                        // REQUESTCODE arrives.
                                        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)
                                                != PackageManager.PERMISSION_GRANTED) {
                                            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                                                    Manifest.permission.CALL_PHONE)) {
                                                new AlertDialog.Builder(context)
                                                        .setMessage("app需要开启权限才能使用此功能")
                                                        .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialogInterface, int whichButton) {
                                                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                                                                activity.startActivity(intent);
                                                            }
                                                        })
                                                        .setNegativeButton("取消", null)
                                                        .create()
                                                        .show();
                                            } else {
                                                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, REQUESTCODE);
                                            }
                                        } else {
                                            call(phoneNumber, activity);
                                        }
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                }
            };
            // Mail button, also bound to a plain tap on the call button. An empty address gets a
            // notice dialog; otherwise the user confirms sending another reminder mail.
            final View.OnClickListener mailClicker = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The reminder goes to the current approver: their address and name are
                    // captured here for the request below.
                    final String mailurl = billItem.getEmail();
                    final String username = billItem.getCurcheckman();
                    if (TextUtils.isEmpty(mailurl)) {
                        new AlertDialog.Builder(context, 3)
                                .setTitle("提示")
                                .setMessage("系统中没有该人员的邮箱！")
                                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    } else {
                        new AlertDialog.Builder(context, 3)
                                .setTitle("提示")
                                .setMessage("是否再次发送邮件催审？")
                                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        JSONObject request = new JSONObject();
                                        // A JSONException is only printed, and the request is
                                        // still sent with whatever fields were put.
                                        try {
                                            request.put("tomail", mailurl);
                                            request.put("username", username);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // Posts tomail and username to /user/pushonmail through
                                        // the host's request helper. Only a reply whose code is
                                        // "0" shows the user a notice; other replies, and errors
                                        // inside the handler, give no feedback.
                                        JsonObjectRequest jsonObjectRequest = activity.volleyRequest.setJsonObjectRequest("/user/pushonmail", request, new Response.Listener<JSONObject>() {
                                            @Override
                                            public void onResponse(JSONObject response) {
                                                try {
                                                    if (response.optString("code").equals("0")) {
                                                        T.showLong(activity, "已向" + username + "的邮箱发送催审邮件。");
                                                    }
                                                } catch (Exception e) {
                                                }
                                            }
                                        });
                                        activity.volleyRequest.addRequest(jsonObjectRequest);
                                    }
                                })
                                .setNegativeButton("否", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                }
            };
            // A tap on the call button asks to send the reminder mail; a long press opens or
            // closes the three buttons.
            viewHolder.approveCallBtn.setOnClickListener(mailClicker);
            viewHolder.approveCallBtn.setOnLongClickListener(showBtns);
            viewHolder.approveMail.setOnClickListener(mailClicker);
            viewHolder.approvePhone.setOnClickListener(phoneClicker);
            viewHolder.approveMessage.setOnClickListener(smsClicker);
        } else {
            // Finished rows show the lower time line, with the status text and the error popup for
            // failed submissions.
            viewHolder.setStatus(1);

            if (!TextUtils.isEmpty(billItem.getAmount())) {
                String amount = billItem.getAmount();
                if (billItem.getAmount().contains("￥")) {
                    amount = amount.replaceAll("￥", "");
                }
                double amt = 0;
                try {
                    amt = Double.valueOf(amount);
                } catch (Exception e) {
                    try {
                        amt = MoneyFormatUtils.parseMoney(amount);
                    } catch (Exception e1) {
                        amt = 0;
                    }
                }
                String formatAmount = MoneyFormatUtils.formatMoney(amt);
                viewHolder.billMoney.setText(formatAmount);
            }

            viewHolder.billTypeName.setText(billItem.getDjlxmc());
            Glide.with(activity).load(BillTypeUtils.getBillTypeIcon(billItem.getIcon())).asBitmap().into(viewHolder.billIcon);
            viewHolder.billName.setText(billItem.getDescript());
            viewHolder.normalStatus.setText(billItem.getSpztshow());
            // Only the exact status 提交失败 shows the error icon and wires the three error views. Any
            // other status hides the icon and removes the listeners a recycled view may still
            // carry from a failed row.
            if (billItem.getSpztshow().equals("提交失败")) {
                viewHolder.expenseErr.setVisibility(View.VISIBLE);
                View.OnClickListener errClicker = new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        View view = View.inflate(activity.getApplicationContext(), R.layout.share_popup_menu, null);
                        LinearLayout ll_errmsg = (LinearLayout) view.findViewById(R.id.ll_errmsg);
                        // Tapping the message area runs this same handler again, which inflates
                        // new content into the popup. A tap elsewhere on the content dismisses it.
                        ll_errmsg.setOnClickListener(this);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mpopupWindow.dismiss();
                            }
                        });
                        view.startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.fade_in));
                        TextView tv_errmsg = (TextView) view.findViewById(R.id.tv_errmsg);
                        tv_errmsg.setText(billItem.getErrMsg());
                        // Built once and reused. It fills the screen, is focusable and gets a
                        // background drawable, which PopupWindow needs before outside touches can
                        // dismiss it.
                        if (mpopupWindow == null) {
                            mpopupWindow = new PopupWindow(activity);
                            mpopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                            mpopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                            mpopupWindow.setBackgroundDrawable(new BitmapDrawable());
                            mpopupWindow.setFocusable(true);
                            mpopupWindow.setOutsideTouchable(true);
                        }
                        mpopupWindow.setContentView(view);
                        // Shown at the bottom over the host's view with id reimburse_layout, so
                        // the host's layout must contain that view.
                        mpopupWindow.showAtLocation((View) activity.findViewById(R.id.reimburse_layout),
                                Gravity.BOTTOM, 0, 0);
                        mpopupWindow.update();
                    }
                };
                viewHolder.expenseErr.setOnClickListener(errClicker);
                viewHolder.normalStatus.setOnClickListener(errClicker);
                viewHolder.commitErrmsLin.setOnClickListener(errClicker);
            } else {
                viewHolder.expenseErr.setVisibility(View.GONE);
                viewHolder.expenseErr.setOnClickListener(null);
                viewHolder.normalStatus.setOnClickListener(null);
            }
            viewHolder.normalSubmitTime.setText(billItem.getDealdate());
        }

        return convertView;
    }

    /**
     * Looks up every view of item_unfinish_bill once per inflated row. Each row holds both time
     * lines, and setStatus shows one of them.
     */
    class ViewHolder {
        //        审批中
        LinearLayout lineApprove;
        ImageView billIcon;
        TextView billTypeName;
        TextView billName;
        TextView billMoney;
        TextView approveName;
        ImageView approveCallBtn;
        ImageView approveMail;
        ImageView approvePhone;
        ImageView approveMessage;
        TextView approveTime;
        TextView approveSubmitTime;
        TextView approveStatus;

        //            已审批
        LinearLayout lineNormal;
        ImageView expenseErr;
        LinearLayout commitErrmsLin;
        TextView normalSubmitTime;
        TextView normalStatus;

        ViewHolder(View view) {
            lineApprove = (LinearLayout) view.findViewById(R.id.time_line_approve);
            lineNormal = (LinearLayout) view.findViewById(R.id.time_line_normal);
            billIcon = (ImageView) view.findViewById(R.id.bill_icon);
            billTypeName = (TextView) view.findViewById(R.id.bill_type_name);
            billName = (TextView) view.findViewById(R.id.bill_name);
            billMoney = (TextView) view.findViewById(R.id.bill_money);
            approveName = (TextView) view.findViewById(R.id.approve_name);
            approveCallBtn = (ImageView) view.findViewById(R.id.btn_approve_call);
            approveMail = (ImageView) view.findViewById(R.id.btn_approve_mail);
            approvePhone = (ImageView) view.findViewById(R.id.btn_approve_phone);
            approveMessage = (ImageView) view.findViewById(R.id.btn_approve_message);
            approveTime = (TextView) view.findViewById(R.id.approve_submit_time);
            approveSubmitTime = (TextView) view.findViewById(R.id.approve_time);
            approveStatus = (TextView) view.findViewById(R.id.approve_status);

            expenseErr = (ImageView) view.findViewById(R.id.commit_errmsg);
            commitErrmsLin = (LinearLayout) view.findViewById(R.id.commit_errms_lin);
            normalSubmitTime = (TextView) view.findViewById(R.id.commit_submit_time);
            normalStatus = (TextView) view.findViewById(R.id.commit_status);

        }

        /**
         * 0 shows the approving line and hides the finished one, 1 does the reverse, and any other
         * value changes nothing.
         */
        public void setStatus(int type) {
            switch (type) {
                case 0:
//                        审批中
                    lineApprove.setVisibility(View.VISIBLE);
                    lineNormal.setVisibility(View.GONE);
                    break;
                case 1:
//                        审批完成
                    lineApprove.setVisibility(View.GONE);
                    lineNormal.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * One bill as the lists show it. Every string getter except getMark returns an empty string
     * for null, and the two date getters put a label in front. type picks the row layout and must
     * be 0 to 6. As an inner class, a BillItem is created through an adapter instance, as
     * adapter.new BillItem().
     */
    public class BillItem {
        private String amount;
        private String djlxbm;
        private String pkbx;
        private String pk;
        private String telno;
        private String email;
        private String senddate;
        private String dealdate;
        private String descript;
        private String curcheckman;
        private String djlxmc;
        private String funcode;
        private String spztshow;
        private String errMsg;
        private String icon;
        private String mark;

        /**
         * Flipped by each long press on the row's call button; getView makes the three buttons
         * clickable only while it is true.
         */
        private boolean btnShow = false;
        private boolean isNotify;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        private int type;

        public String getAmount() {
            return amount == null ? "" : amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String getDjlxbm() {
            return djlxbm == null ? "" : djlxbm;
        }

        public void setDjlxbm(String djlxbm) {
            this.djlxbm = djlxbm;
        }

        public String getPkbx() {
            return pkbx == null ? "" : pkbx;
        }

        public void setPkbx(String pkbx) {
            this.pkbx = pkbx;
        }

        public String getPk() {
            return pk == null ? "" : pk;
        }

        public void setPk(String pk) {
            this.pk = pk;
        }

        public String getTelno() {
            return telno == null ? "" : telno;
        }

        public void setTelno(String telno) {
            this.telno = telno;
        }

        public String getEmail() {
            return email == null ? "" : email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getSenddate() {
            // Puts the label 在手时间： in front, so the text is never empty, even for a null date;
            // getDealdate does the same with 提交时间：.
            return "在手时间：" + (senddate == null ? "" : senddate);
        }

        public void setSenddate(String senddate) {
            this.senddate = senddate;
        }

        public String getDealdate() {
            return "提交时间：" + (dealdate == null ? "" : dealdate);
        }

        public void setDealdate(String dealdate) {
            this.dealdate = dealdate;
        }

        public String getDescript() {
            return descript == null ? "" : descript;
        }

        public void setDescript(String descript) {
            this.descript = descript;
        }

        public String getCurcheckman() {
            return curcheckman == null ? "" : curcheckman;
        }

        public void setCurcheckman(String curcheckman) {
            this.curcheckman = curcheckman;
        }

        public String getDjlxmc() {
            return djlxmc == null ? "" : djlxmc;
        }

        public void setDjlxmc(String djlxmc) {
            this.djlxmc = djlxmc;
        }

        public String getFuncode() {
            return funcode == null ? "" : funcode;
        }

        public void setFuncode(String funcode) {
            this.funcode = funcode;
        }

        public String getSpztshow() {
            return spztshow == null ? "" : spztshow;
        }

        public void setSpztshow(String spztshow) {
            this.spztshow = spztshow;
        }

        public boolean getBtnShow() {
            return btnShow;
        }

        public void setBtnShow(boolean btnShow) {
            this.btnShow = btnShow;
        }

        public String getErrMsg() {
            return errMsg == null ? "" : errMsg;
        }

        public void setErrMsg(String errMsg) {
            this.errMsg = errMsg;
        }

        public String getIcon() {
            return icon == null ? "" : icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public boolean isNotify() {
            return isNotify;
        }

        public void setNotify(boolean notify) {
            isNotify = notify;
        }

        public String getMark() {
            // Unlike the other string getters, this one can return null.
            return mark;
        }

        public void setMark(String mark) {
            this.mark = mark;
        }
    }

    /**
     * ACTION_CALL dials at once, without stopping at a dialer screen, and needs the CALL_PHONE
     * permission. The phone button calls this only after checking that the permission is granted.
     */
    public static void call(String phoneNumber, Context context) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + phoneNumber);
        intent.setData(data);
        context.startActivity(intent);
    }

    public static void sendSMS(String phoneNumber, Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    Uri data = Uri.parse("smsto:" + phoneNumber);
                    intent.setData(data);
                    context.startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
