/*
 * Builds a full-screen, transparent notice dialog with an icon, title, message and up to two text
 * buttons, inside an inner Dialog that show(), hide() and dismiss() forward to. The setters return
 * this so calls can be chained before show(). Both buttons start hidden, and a button appears only
 * when a click listener is set for it. setDialogType with a position reorders the buttons. On
 * Lollipop and newer it swaps RelativeLayout alignment rules; on older versions it moves both
 * buttons into a new horizontal LinearLayout.
 */
package vn.solvotia.account.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import vn.solvotia.account.R;

@SuppressLint("NewApi")
public class NotifyDialog extends Dialog 
{
	String TAG = "NotifyDialog";
	
	Dialog mDialog;
	Context context;
	
	ImageView ivIconDialog;
	TextView tvTitle, tvMessage, btnOK, btnCancel;
	RelativeLayout rLayoutButton;
	
	View.OnClickListener mPositiveListener;
	View.OnClickListener mNegativeListener;
	
	/**
	 * LEFT puts OK on the left and Cancel on the right; RIGHT reverses them.
	 */
	public enum DialogButtonPosition {LEFT, RIGHT};
    public enum DialogType {NOTIFY, ALERT};
	
	public NotifyDialog(Context context)
	{
		super(context);
		
		this.context = context;
		
		init();
	}
	
	@SuppressWarnings("deprecation")
	public void init()
	{
		mDialog = new Dialog(context);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.amb_login_dialog_notify);
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 
		WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		// FILL_PARENT is the deprecated alias of MATCH_PARENT, which is why the method carries
		// @SuppressWarnings; the window fills the screen both ways.
		params.height = WindowManager.LayoutParams.FILL_PARENT;
		mDialog.getWindow().setAttributes(params);
		
		tvTitle = (TextView) mDialog.findViewById(R.id.tvDialogTitle);
		tvMessage = (TextView) mDialog.findViewById(R.id.tvDialogMessage);
		ivIconDialog = (ImageView) mDialog.findViewById(R.id.ivDialogIcon);
		btnOK = (TextView) mDialog.findViewById(R.id.btnDialogOk);
		btnCancel = (TextView) mDialog.findViewById(R.id.btnDialogCancel);
		
		// Buttons stay hidden until a set*ClickListener call makes them visible, so a notice with
		// no listeners has no buttons.
		btnOK.setVisibility(View.GONE);
		btnCancel.setVisibility(View.GONE);
		
		rLayoutButton = (RelativeLayout) mDialog.findViewById(R.id.rLayoutButton);
		
		setIcon(R.drawable.ic_warning_white);
	}
	
	public NotifyDialog setDialogTitle(CharSequence title)
	{
		// Goes through the overridden setTitle, which writes into tvTitle, because the inner
		// window is created with FEATURE_NO_TITLE.
		setTitle(title);
		return this;
	}
	
	public NotifyDialog setDialogMessage(CharSequence message)
	{
		setMessage(message);
		return this;
	}
	
	public NotifyDialog setPositiveClickListener(final DialogInterface.OnClickListener listener)
	{
		btnOK.setOnClickListener(new View.OnClickListener() 
		{ 
			@Override
			public void onClick(View v) 
			{
				// The listener gets this NotifyDialog, not mDialog, as its DialogInterface.
				// Clicking does not close anything, so the listener must call dismiss() itself.
				listener.onClick(NotifyDialog.this, DialogInterface.BUTTON_POSITIVE);
			}
		});
		
		btnOK.setVisibility(View.VISIBLE);
		
		return this;
	}
	
	public NotifyDialog setPositiveClickListener(CharSequence positiveTitle, final DialogInterface.OnClickListener listener)
	{
		// This overload replaces the button label; the one-argument overload keeps the label from
		// the layout.
		btnOK.setText(positiveTitle);
		
		btnOK.setOnClickListener(new View.OnClickListener() 
		{ 
			@Override
			public void onClick(View v) 
			{
				listener.onClick(NotifyDialog.this, DialogInterface.BUTTON_POSITIVE);
			}
		});
		
		btnOK.setVisibility(View.VISIBLE);
		
		return this;
	}
	
	public NotifyDialog setNegativeClickListener(final DialogInterface.OnClickListener listener)
	{
		btnCancel.setOnClickListener(new View.OnClickListener() 
		{ 
			@Override
			public void onClick(View v) 
			{
				listener.onClick(NotifyDialog.this, DialogInterface.BUTTON_NEGATIVE);
			}
		});
		
		btnCancel.setVisibility(View.VISIBLE);
		
		return this;
	}
	
	public NotifyDialog setNegativeClickListener(CharSequence negativeTitle, final DialogInterface.OnClickListener listener)
	{
		btnCancel.setText(negativeTitle);
		
		btnCancel.setOnClickListener(new View.OnClickListener() 
		{ 
			@Override
			public void onClick(View v) 
			{
				listener.onClick(NotifyDialog.this, DialogInterface.BUTTON_NEGATIVE);
			}
		});
		
		btnCancel.setVisibility(View.VISIBLE);
		
		return this;
	}
	
	public NotifyDialog setDialogType(DialogType type)
	{
		// A null type throws NullPointerException at the switch. All branches set the same
		// drawable.
		switch(type)
		{
			case NOTIFY:
				setIcon(R.drawable.ic_warning_white);
				break;
			case ALERT:
				setIcon(R.drawable.ic_warning_white);
				break;
			default:
				
				setIcon(R.drawable.ic_warning_white);
				break;
		}
		
		return this;
	}
	
	public NotifyDialog setDialogType(DialogType type, DialogButtonPosition pos)
	{
		switch(type)
		{
			case NOTIFY:
				setIcon(R.drawable.ic_warning_white);
				break;
			case ALERT:
				setIcon(R.drawable.ic_warning_white);
				break;
			default:
				
				setIcon(R.drawable.ic_warning_white);
				break;
		}

		// The casts assume the buttons are still direct children of the RelativeLayout from the
		// layout file.
		RelativeLayout.LayoutParams btnOKParams =  (RelativeLayout.LayoutParams) btnOK.getLayoutParams();
		RelativeLayout.LayoutParams btnCancelParams =  (RelativeLayout.LayoutParams) btnCancel.getLayoutParams();
		
		// RelativeLayout.LayoutParams.removeRule exists only from API 17, so older devices take
		// the else branch, which rebuilds the button row instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
		{
			Log.d(TAG, "Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP");
			
			switch(pos)
			{
				case LEFT:
					// Each rule is added for one side and removed for the other. If both
					// ALIGN_PARENT_LEFT and ALIGN_PARENT_RIGHT stayed set, the button would
					// stretch across the row.
					btnOKParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					btnOKParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					
					btnCancelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					btnCancelParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
							
					break;
				case RIGHT:
					btnOKParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					btnOKParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
					
					btnCancelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					btnCancelParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					break;
				default:
					
					btnOKParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					btnOKParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					
					btnCancelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					btnCancelParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);		
					break;
			}

			// Setting the params again makes the changed rules take effect in the next layout
			// pass.
			btnOK.setLayoutParams(btnOKParams);
			btnCancel.setLayoutParams(btnCancelParams);
		}
		else
		{
			Log.d(TAG, "Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN");
			// This detaches both buttons from rLayoutButton. Without it, adding them to lLayout
			// would throw, because a view can have only one parent.
			rLayoutButton.removeAllViews();
			
			LinearLayout lLayout = new LinearLayout(context);
			lLayout.setOrientation(LinearLayout.HORIZONTAL);

			ViewGroup.MarginLayoutParams marginParamsLeft, marginParamsRight;
			
			switch(pos)
			{
				case LEFT:
					lLayout.addView(btnOK);
					lLayout.addView(btnCancel);
					break;
				case RIGHT:
					lLayout.addView(btnCancel);
					lLayout.addView(btnOK);
					
					// The params are read after addView, so they belong to lLayout. setMargins
					// works in pixels, so this puts a 5 px gap to the right of Cancel, which sits
					// on the left. The LEFT case adds no gap.
					marginParamsRight = (ViewGroup.MarginLayoutParams) btnCancel.getLayoutParams();
					marginParamsRight.setMargins(0, 0, 5, 0);
					break;
				default:
					lLayout.addView(btnOK);
					lLayout.addView(btnCancel);
					
					marginParamsLeft = (ViewGroup.MarginLayoutParams) btnCancel.getLayoutParams();
					marginParamsLeft.setMargins(5, 0, 0, 0);
					break;
			}
			
			// Margins are set before lLayout is attached, so its first layout already uses them.
			rLayoutButton.addView(lLayout);
		}
		
		return this;
	}

	@Override
	public void setTitle(CharSequence title)
	{
		// Writes into the custom title view instead of the window title.
		tvTitle.setText(title);
	}
	
	private void setMessage(CharSequence message)
	{
		tvMessage.setText(message);
	}
	
	private void setIcon(int icon)
	{
		ivIconDialog.setImageResource(icon);
	}
	
	@Override
	public void show()
	{
		// Only mDialog carries the content built in init(), so showing, hiding and dismissing all
		// act on it.
		mDialog.show();
	}
	
	@Override
	public void hide()
	{
		mDialog.hide();
	}
	
	@Override
	public void dismiss()
	{
		mDialog.dismiss();
	}
}
