/*
 * A RelativeLayout that shows a two-phase countdown for the prebook held in MetaInfo: first the
 * seconds until it starts, then the seconds until it ends. Each remaining time is split into days,
 * hours, minutes and seconds and shown on four ProgressWheel views. init(boolean), usually reached
 * through setListener, starts the first CountDownTimer. Its onFinish may show a one-time notice,
 * reports START to the listener and then starts the second timer, whose onFinish reports END. On
 * each tick, update saves the previous split and computes the new one, and dataToView redraws a
 * wheel only when its value changed. forceStop cancels whichever timers exist, and setDisable
 * greys the view out.
 */
package vn.solvotia.mobivip.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.model.MetaInfo;
import vn.solvotia.mobivip.model.Prebook;
import vn.solvotia.mobivip.util.Const;

public class PrebookCountdown extends RelativeLayout implements View.OnClickListener {
	/**
	 * Per-unit tick counters. They are seeded from the first computed split in update, advanced in
	 * dataToView and wrapped back to 0 at 360.
	 */
	private int						mSecondTick						= 0;
	private int						mMinuteTick						= 0;
	private int						mHourTick						= 0;
	private int						mDayTick						= 0;
	private CountdownListener		mCountdownlistener;
	private Context					mContext;
	/**
	 * Makes update seed the tick counters only once per view instance, so the second phase and
	 * later restarts do not reseed them.
	 */
	private boolean					mIsFirst						= true;
	/**
	 * Current and previous split values. update fills both, and dataToView compares them to skip
	 * redraws of unchanged units.
	 */
	private int						mDay, mDayPrev;
	private long					mSecond, mSecondPrev;
	private long					mHour, mHourPrev;
	private long					mMinute, mMinutePrev;
	public ProgressWheel			mViewDay;
	public ProgressWheel			mViewHour;
	public ProgressWheel			mViewMinute;
	public ProgressWheel			mViewSecond;
	TextView						tvDayLeft, tvHourLeft, tvMinuteLeft, tvSecondLeft;
	View							viewLine;
	private Prebook					prebook;
	protected CountDownTimer		countdown, countdown2;

	@Override
	public void onClick(View v) {

	}

	public enum FinishType {
		START, END
	}

	public interface CountdownListener {
		void onFinish(FinishType type);
	}

	public PrebookCountdown(Context context) {
		super(context);
		init(context);
	}

	public PrebookCountdown(Context context, AttributeSet attr) {
		super(context, attr);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.include_progress_time_count_down, this, true);
		mContext = context;
		mViewDay = (ProgressWheel) findViewById(R.id.progressBarDay);
		mViewHour = (ProgressWheel) findViewById(R.id.progressBarHour);
		mViewMinute = (ProgressWheel) findViewById(R.id.progressBarMinute);
		mViewSecond = (ProgressWheel) findViewById(R.id.progressBarSecond);
		viewLine = findViewById(R.id.viewLineTimeCountDownPrebook);
		viewLine.setBackgroundColor(Color.parseColor("#ff5722"));
		tvDayLeft = (TextView) findViewById(R.id.tvPrebookDayLeft);
		tvHourLeft = (TextView) findViewById(R.id.tvPrebookHourLeft);
		tvMinuteLeft = (TextView) findViewById(R.id.tvPrebookMinuteLeft);
		tvSecondLeft = (TextView) findViewById(R.id.tvPrebookSecondLeft);
	}

	/**
	 * A null listener is ignored and the previous listener is kept.
	 */
	public void setCountdownListener(CountdownListener listener) {
		if (listener != null) {
			mCountdownlistener = listener;
		}
	}

	public void forceStop() {
		if (countdown != null) {
			countdown.cancel();
		}
		if (countdown2 != null) {
			countdown2.cancel();
		}
	}

	/**
	 * Requires MetaInfo to hold a prebook, since its counters are read with no null check. The
	 * counters are in seconds: each is multiplied by 1000 for the timer's length, and the timer
	 * ticks every 1000 ms.
	 */
	public void init(boolean isMain) {
		Log.v("MyLog", "boolean " + isMain);
		prebook = MetaInfo.getMetaInfo().getPrebook();
		// Count down to the start of the prebook, then to its end
		countdown = new CountDownTimer((prebook.getTimecounterStart() * 1000), 1000) {
			public void onTick(long millisUntilFinished) {
				// Integer division drops partial seconds, e.g. 3661999 ms gives 3661 s, which is 0
				// d 1 h 1 min 1 s.
				update(millisUntilFinished / 1000);
				// The last argument picks the unit: 0 seconds, 1 minutes, 2 hours, 3 days.
				dataToView(mSecond, mSecondPrev, mViewSecond, 0);
				dataToView(mMinute, mMinutePrev, mViewMinute, 1);
				dataToView(mHour, mHourPrev, mViewHour, 2);
				dataToView(mDay, mDayPrev, mViewDay, 3);
			}

			public void onFinish() {
				// The notice appears only when the prebook is marked to act now or its start
				// counter is not positive, and MetaInfo's toast flag is not yet set. The flag is
				// set before showing, and MetaInfo is shared, so the notice appears at most once
				// across all countdown views.
				if ((prebook.getActionNow() == 1 || prebook.getTimecounterStart() <= 0) && !MetaInfo.getMetaInfo().isToast()) {
					MetaInfo.getMetaInfo().setToast(true);
					new NotifyAlertDialog(mContext).setPositiveClickListener(new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setDialogTitle(mContext.getString(R.string.text_dialog_title_notify)).setDialogMessage(mContext.getString(R.string.text_prebook_begined_notify)).show();
				}
				Log.v("MyLog", "dau xanh");
				if (mCountdownlistener != null) {
					mCountdownlistener.onFinish(FinishType.START);
				}
				// The end timer is created only when the start timer finishes, so the two phases
				// never overlap. A CountDownTimer whose length is not positive calls onFinish
				// right away on start.
				countdown2 = new CountDownTimer((prebook.getTimecounterEnd() * 1000), 1000) {
					public void onTick(long millisUntilFinished) {
						update(millisUntilFinished / 1000);
						dataToView(mSecond, mSecondPrev, mViewSecond, 0);
						dataToView(mMinute, mMinutePrev, mViewMinute, 1);
						dataToView(mHour, mHourPrev, mViewHour, 2);
						dataToView(mDay, mDayPrev, mViewDay, 3);
					}

					public void onFinish() {
						if (mCountdownlistener != null) {
							mCountdownlistener.onFinish(FinishType.END);
							// The view is greyed out only when a listener is set and both counters
							// are negative.
							if (prebook.getTimecounterStart() < 0 && prebook.getTimecounterEnd() < 0) {
								setDisable();
							}
						}

					}

				}.start();
			}
		}.start();
	}

	/**
	 * Stores a non-null listener and then starts the countdown, so the listener is in place before
	 * the first timer runs.
	 */
	public void setListener(CountdownListener listener, boolean isMain) {
		if (listener != null) {
			mCountdownlistener = listener;

		}
		init(isMain);

	}

	public Prebook getPrebook() {
		return prebook;
	}

	/**
	 * Each dataToView(0, 1, ...) call forces a redraw, because 0 differs from 1, and sets the
	 * wheel's text to the formatted zero. Because type 0 is passed each time, the four calls also
	 * advance mSecondTick by 24 in total. Any exception while recolouring is caught and printed.
	 */
	public void setDisable() {
		try {
			mViewDay.setTextColor(Color.parseColor("#b6b6b6"));
			dataToView(0, 1, mViewDay, 0);
			mViewDay.setRimColor(Color.parseColor("#b6b6b6"));
			mViewHour.setTextColor(Color.parseColor("#b6b6b6"));
			dataToView(0, 1, mViewHour, 0);
			mViewHour.setRimColor(Color.parseColor("#b6b6b6"));
			mViewMinute.setTextColor(Color.parseColor("#b6b6b6"));
			dataToView(0, 1, mViewMinute, 0);
			mViewMinute.setRimColor(Color.parseColor("#b6b6b6"));
			mViewSecond.setTextColor(Color.parseColor("#b6b6b6"));
			dataToView(0, 1, mViewSecond, 0);
			mViewSecond.setRimColor(Color.parseColor("#b6b6b6"));
			viewLine.setBackgroundColor(Color.parseColor("#b6b6b6"));
			tvDayLeft.setTextColor(Color.parseColor("#b6b6b6"));
			tvHourLeft.setTextColor(Color.parseColor("#b6b6b6"));
			tvMinuteLeft.setTextColor(Color.parseColor("#b6b6b6"));
			tvSecondLeft.setTextColor(Color.parseColor("#b6b6b6"));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Splits a total of seconds into units, e.g. 93784 s gives 1 day, 26 - 24 = 2 hours, 1563 -
	 * 26*60 = 3 minutes and 93784 - 1563*60 = 4 seconds. The previous values are saved first, so
	 * dataToView can compare them with the new ones.
	 */
	public void update(long second) {
		mDayPrev = mDay;
		mHourPrev = mHour;
		mMinutePrev = mMinute;
		mSecondPrev = mSecond;
		mDay = (int) TimeUnit.SECONDS.toDays(second);
		mHour = TimeUnit.SECONDS.toHours(second) - (mDay * 24);
		mMinute = TimeUnit.SECONDS.toMinutes(second) - (TimeUnit.SECONDS.toHours(second) * 60);
		mSecond = TimeUnit.SECONDS.toSeconds(second) - (TimeUnit.SECONDS.toMinutes(second) * 60);
		if (mIsFirst) {
			mIsFirst = false;
			// Seeds the counters from the first split; for 1 d 2 h 3 min 4 s this gives 24 for
			// seconds, 18 for minutes, 30 for hours and 6 for days.
			mSecondTick = (int) (mSecond * 6);
			mMinuteTick = (int) (mMinute * 6);
			mHourTick = (int) (mHour * 15);
			mDayTick = (mDay * 6);
		}
	}

	/**
	 * Redraws only when the unit's value changed. The value is passed through Integer.parseInt, so
	 * it must fit in an int.
	 */
	public void dataToView(long data, long dataPrev, ProgressWheel view, int type) {

		if (data != dataPrev) {
			view.setText("" + Const.timeZeroFormat(Integer.parseInt("" + data)));
			if (type == 0) {
				mSecondTick = mSecondTick + 6;
				// Seconds wrap after adding 6, so that counter never stays at 360. The other units
				// check for 360 before adding, so they can sit at 360 until their next change.
				if (mSecondTick == 360) {
					mSecondTick = 0;
				}
				view.setProgress(0);
			} else if (type == 1) {
				if (mMinuteTick == 360) {
					mMinuteTick = 0;
				}
				mMinuteTick = mMinuteTick + 6;
				view.setProgress(0);
			} else if (type == 2) {
				if (mHourTick == 360) {
					mHourTick = 0;
				}
				// Hours and days advance by 1 per change, even though they were seeded at 15 and 6
				// per unit.
				mHourTick = mHourTick + 1;
				view.setProgress(0);

			} else if (type == 3) {
				if (mDayTick == 360) {
					mDayTick = 0;
				}
				mDayTick = mDayTick + 1;
				view.setProgress(0);
			}

		}

	}
}
