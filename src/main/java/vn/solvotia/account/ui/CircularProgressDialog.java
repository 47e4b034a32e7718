/*
 * Shows a spinning progress indicator in a borderless, transparent inner Dialog, with or without a
 * text line under it. The constructor loads the rotate animation and then calls init(), which
 * builds the inner dialog and attaches the animation to its progress bar. The layout used depends
 * on whether a non-empty message was given. show(), dismiss() and isShowing() act on that inner
 * dialog, not on this object's own window.
 */
package vn.solvotia.account.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import vn.solvotia.account.R;

public class CircularProgressDialog extends Dialog 
{
	Dialog dialog;
	String message;
	ProgressBar progressBar;
	TextView tvProgressMessage;
	Animation rotateAnimation;
	Context context;
	
	public CircularProgressDialog(Context context)
	{
		this(context,null);
	}
	
	public CircularProgressDialog(Context context, String message) 
	{
		super(context);
		
		this.context = context;
		this.message = message;
		
		// Loaded before init() because init() attaches it to the progress bar; in the other order
		// the bar would get no animation.
		rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate);
		init();
	}
	
	private void init()
	{
		// The null check comes first so equals() is never called on null; both null and "" select
		// the layout without a message.
		if(message != null && !message.equals(null) && !message.equals(""))
		{
			dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.amb_login_custom_circular_progress);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 
			
			progressBar = (ProgressBar) dialog.findViewById(R.id.progressBarLoading);
			progressBar.setAnimation(rotateAnimation);
			
			tvProgressMessage = (TextView) dialog.findViewById(R.id.tvProgressMessage);
			tvProgressMessage.setText(message);
		}
		else
		{	
			dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.amb_login_custom_circular_progress_without_message);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 
			// Only this branch blocks cancel-on-outside-touch; the message layout keeps the Dialog
			// default.
			dialog.setCanceledOnTouchOutside(false);
			
			progressBar = (ProgressBar) dialog.findViewById(R.id.progressBarLoadingWithoutMessage);
			progressBar.setAnimation(rotateAnimation);
		}
		
	}
	
	@Override
	public void show() 
	{	
		dialog.show();
	}
	
	@Override
	public void dismiss() 
	{
		// The isShowing() check lets callers dismiss repeatedly, or before show(), without
		// touching a hidden dialog.
		if(dialog != null && dialog.isShowing())
		{
			dialog.dismiss();
		}
	}
	
	@Override
	public boolean isShowing() 
	{
		// No null check is needed because both branches of init() assign dialog.
		return dialog.isShowing();
	}
}
