/*
 * Shows a bottom popup where the user types a comment, or a reply to another comment, on a program
 * and posts it to the server. The constructor builds the view and wires three inputs. The send
 * button and the Enter key both read the text and call sendComment. A text watcher recolours the
 * button, caps the length and keeps a draft. sendComment validates and filters the text, posts
 * JSON to score/comment and, on success, notifies the listener, shows a status toast, clears the
 * draft and dismisses. The draft is static, so unsent text carries over into the next popup.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.http.HttpCallback;
import cn.melsadex.android.net.http.HttpRequest;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.api.AppUtils;
import com.melsadex.join.homed.api.ToastUtil;
import com.melsadex.join.homed.util.NetworkUtils;
import com.melsadex.join.homed.mobile.yixing.widget.MessageDialog;

import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public final class CommentPopupWindow extends PopupWindow {
   /**
    * Unsent text shared by every instance. It is written on each edit, restored by the
    * constructor, and reset to an empty string only after a successful post.
    */
   private static String draft;
   /**
    * Holds the text read just before each sendComment call, from either the button or the Enter
    * key.
    */
   private String commentText;
   private FragmentActivity activity;
   private String programId;
   /**
    * A non-empty value makes this a reply: it selects the reply hint and adds a commentid field to
    * the request.
    */
   private String commentId;
   private OnCommentSentListener listener;
   private EditText input;
   private TextView sendButton;
   private Handler handler;

   public CommentPopupWindow(final FragmentActivity activity, final String programId, String commentId, String replyUserName, OnCommentSentListener listener) {
      super(activity);
      this.activity = activity;
      this.programId = programId;
      this.commentId = commentId;
      this.listener = listener;
      View view = ((LayoutInflater)activity.getSystemService("layout_inflater")).inflate(R.layout.popwindow_write_comment, null);
      this.input = (EditText)view.findViewById(R.id.input);
      // replyUserName is read only when commentId is non-empty, and then it must be non-null or
      // startsWith throws. A name starting with guest_ is shown as 游客 instead.
      if(!TextUtils.isEmpty(commentId)) {
         this.input.setHint("回复 " + (replyUserName.startsWith("guest_")?"游客":replyUserName) + "：");
      }

      this.sendButton = (TextView)view.findViewById(R.id.send);
      // This drawable starts in the idle line colour and is recoloured further down if a draft is
      // restored.
      GradientDrawable drawable = new GradientDrawable();
      drawable.setCornerRadius(10.0F);
      drawable.setColor(activity.getResources().getColor(R.color.app_line_color));
      this.sendButton.setBackgroundDrawable(drawable);
      this.sendButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View clicked) {
            // The click path posts without the login check that the Enter key path makes.
            CommentPopupWindow.this.commentText = CommentPopupWindow.this.input.getText().toString();
            CommentPopupWindow.this.sendComment(programId, CommentPopupWindow.this.commentText, CommentPopupWindow.this.commentId);
         }
      });
      this.setContentView(view);
      this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
      this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
      // Focusable is needed so the EditText inside the popup can take keyboard input.
      this.setFocusable(true);
      this.setAnimationStyle(R.style.AnimBottom);
      this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      // ADJUST_RESIZE lets the window resize when the soft keyboard appears.
      this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
      this.input.setOnKeyListener(new View.OnKeyListener() {
         @Override
         public final boolean onKey(View view, int keyCode, KeyEvent event) {
            if(event.getAction() == KeyEvent.ACTION_DOWN) {
               switch(keyCode) {
               case KeyEvent.KEYCODE_ENTER:
                  // A negative loginState blocks posting and opens a tip dialog instead.
                  if(AppConfig.loginState < 0) {
                     MessageDialog.createWithMessage(105, "登录才能评论，请先登录!")
                           .show(activity.getSupportFragmentManager(), "tipDialog");
                  } else {
                     CommentPopupWindow.this.commentText = CommentPopupWindow.this.input.getText().toString();
                     CommentPopupWindow.this.sendComment(programId, CommentPopupWindow.this.commentText, CommentPopupWindow.this.commentId);
                  }
               // After ENTER the switch falls through to an empty default, so nothing more
               // happens.
               default:
               }
            }

            // Returning false leaves the key event unconsumed, so the EditText still gets it.
            return false;
         }
      });
      // restore the text left over from the previous popup
      if(!TextUtils.isEmpty(draft)) {
         this.input.setText(draft);
         // This moves the cursor to the end of the restored text.
         this.input.setSelection(draft.length());
         // The draft is set before the watcher is attached, so onTextChanged never ran for it.
         // That is why the button colour is switched by hand here.
         drawable.setColor(activity.getResources().getColor(AppConfig.themeColorRes));
         this.sendButton.setBackgroundDrawable(drawable);
      }

      this.input.addTextChangedListener(new TextWatcher() {
         @Override
         public final void afterTextChanged(Editable editable) {
            // Both callbacks store the text. afterTextChanged runs last, so draft ends up holding
            // the new text.
            CommentPopupWindow.draft = editable.toString();
         }

         @Override
         public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
            CommentPopupWindow.draft = text.toString();
         }

         @Override
         public final void onTextChanged(CharSequence text, int start, int before, int count) {
            // A fresh drawable is built on each change: theme colour for any non-empty text, the
            // line colour when the field is empty.
            if(text.length() > 0) {
               GradientDrawable activeDrawable = new GradientDrawable();
               activeDrawable.setCornerRadius(10.0F);
               activeDrawable.setColor(activity.getResources().getColor(AppConfig.themeColorRes));
               CommentPopupWindow.this.sendButton.setBackgroundDrawable(activeDrawable);
            } else {
               GradientDrawable idleDrawable = new GradientDrawable();
               idleDrawable.setCornerRadius(10.0F);
               idleDrawable.setColor(activity.getResources().getColor(R.color.app_line_color));
               CommentPopupWindow.this.sendButton.setBackgroundDrawable(idleDrawable);
            }

            Html.fromHtml("评论不能超过<font color=\'#FF0000\'>150</font>字");
            // The check uses trimmed text, but the cut keeps the first 150 characters of the
            // untrimmed text. Calling setText runs this watcher again with 150 characters, which
            // ends the repeat. Example: 160 letters become the first 150 and a toast follows.
            if(text.toString().trim().length() > 150) {
               CommentPopupWindow.this.input.setText(CommentPopupWindow.this.input.getText().toString().subSequence(0, 150));
               CommentPopupWindow.this.showToast("评论超过150字");
            }
         }
      });
      // Toggles the soft keyboard 200 ms after construction. Because it toggles rather than shows,
      // the outcome depends on whether the keyboard is already up.
      this.handler = new Handler();
      this.handler.postDelayed(new Runnable() {
         @Override
         public final void run() {
            ((InputMethodManager)activity.getSystemService("input_method")).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
         }
      }, 200L);
   }

   private void showToast(String message) {
      // The toast is centred on the screen rather than placed in its default position.
      Toast toast = Toast.makeText(this.activity, message, 2000);
      toast.setGravity(Gravity.CENTER, 0, 0);
      toast.show();
   }

   /**
    * Checks in order that the network is up, that the text is not empty or whitespace only, and
    * that the filtered text is not empty. Each failure shows its own toast and sends nothing.
    */
   final void sendComment(String programId, final String text, String commentId) {
      if(!NetworkUtils.isNetworkAvailable(this.activity)) {
         this.showToast("网络未连接，发表失败");
      } else if(!TextUtils.isEmpty(text) && !Pattern.matches("^\\s+$", text)) {
         final String filtered = AppUtils.filterComment(text);
         // An empty filter result means nothing postable is left, so the user is asked to retype.
         if(TextUtils.isEmpty(filtered)) {
            ToastUtil.showCenterToast(this.activity, "您的评论含有不支持内容，请重新输入");
         } else {
            String url = AppConfig.slaveUrl + "score/comment";
            JSONObject params = new JSONObject();
            HttpRequest request = new HttpRequest();
            StringEntity entity = null;

            try {
               params.put("accesstoken", AppConfig.accessToken);
               params.put("id", programId);
               params.put("comment", filtered);
               params.put("commentsource", "3");
               // commentid is only sent for replies; a top-level comment carries just the program
               // id.
               if(!TextUtils.isEmpty(commentId)) {
                  params.put("commentid", commentId);
               }

               entity = new StringEntity(params.toString(), "UTF-8");
               System.err.println("score/comment  para:" + programId + "  " + entity.toString());
            } catch (JSONException e) {
               e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
               e.printStackTrace();
            }

            // The callback shows a separate toast for a null response, a non-zero ret and
            // unparsable JSON.
            request.post(this.activity, url, entity, "text/html", new HttpCallback() {
               @Override
               public final void onResponse(String response) {
                  if(response != null) {
                     try {
                        Log.d("CommentPopupWindow", response);
                        JSONObject result = new JSONObject(response);
                        if(result.getInt("ret") == 0) {
                           // The success toasts, draft reset and dismissal all run only when a
                           // listener is set.
                           if(CommentPopupWindow.this.listener != null) {
                              // The listener fires before is_review is read. If that key is
                              // missing, getInt throws and the error toast appears after the
                              // listener has already run.
                              CommentPopupWindow.this.listener.onCommentSent();
                              // a length difference means the text was filtered
                              if(result.getInt("is_review") == 1) {
                                 // Example: 12 characters typed and 10 left after filtering, with
                                 // is_review 1, gives the review-pending, content-filtered toast.
                                 if(text.length() == filtered.length()) {
                                    CommentPopupWindow.this.showToast("评论成功，等待审核");
                                 } else {
                                    CommentPopupWindow.this.showToast("评论审核中，已为您过滤不支持内容");
                                 }
                              } else if(text.length() == filtered.length()) {
                                 CommentPopupWindow.this.showToast("发表成功");
                              } else {
                                 CommentPopupWindow.this.showToast("评论审核中，已为您过滤不支持内容");
                              }

                              // Clearing the static draft keeps the next popup empty. dismiss then
                              // closes this one.
                              CommentPopupWindow.draft = "";
                              CommentPopupWindow.this.dismiss();
                           }
                        } else {
                           CommentPopupWindow.this.showToast("后台返回出错，发表失败");
                        }
                     } catch (JSONException e) {
                        CommentPopupWindow.this.showToast("后台返回出错，发表失败");
                     }
                  } else {
                     CommentPopupWindow.this.showToast("服务器访问出错，发表失败");
                  }

                  // The response is passed on to the base callback after local handling, whatever
                  // the outcome.
                  super.onResponse(response);
               }
            });
         }
      } else {
         this.showToast("您还未输入内容哦");
      }
   }

   /**
    * Fired when the server answers ret 0, before the status toast and dismissal.
    */
   public interface OnCommentSentListener {
      void onCommentSent();
   }
}
