/*
 * Shows a full-width, untitled dialog where the user picks a minimum and a maximum price. The user
 * can type the values or use four step buttons that move a bound by STEPMAX. Every handler
 * re-reads both fields through convertStringtoInt, so the text of the two EditTexts is the only
 * price state, and the buttons' enabled flags are adjusted to reflect the room each bound has
 * left. OK either corrects one field and leaves the dialog open, or passes the values to the
 * subclass's onClick_Ok(String, String) and dismisses. Values from setHighestMax and setStepMax
 * apply to later clicks.
 */
package vn.solvotia.mobivip.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import vn.solvotia.mobivip.R;

public abstract class ChoosePriceDialog extends Dialog {
	String TAG = "ChoosePriceDialog";
	/**
	 * Upper limit for the maximum field. The max-increase button clamps to it, and OK sends any
	 * larger maximum to validateMaxValue. setHighestMax replaces it.
	 */
	private int MAXHIGHPRICE = 5000;
	private int MINLOWPRICE = 0;
	/**
	 * Amount each button click moves a bound. The increase and decrease buttons also keep at least
	 * this gap between minimum and maximum.
	 */
	private int STEPMAX = 10;

	private Button btnMinDecrease, btnMinIncrease;
	private Button btnMaxDecrease, btnMaxIncrease;
	private View contentView;
	private EditText editTextMinPrice;
	private EditText editTextMaxPrice;

	public ChoosePriceDialog(Context context) {
		super(context);
		// requestWindowFeature has to run before setContentView, so the title is removed first.
		// The transparent window background lets the layout's own shape show.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		contentView = getLayoutInflater().inflate(
				R.layout.dialog_chooser_price, null);
		this.getWindow().getAttributes().width = LayoutParams.MATCH_PARENT;
		setContentView(contentView);

		editTextMinPrice = (EditText) contentView
				.findViewById(R.id.edittextMinPrice);
		editTextMaxPrice = (EditText) contentView
				.findViewById(R.id.edittextMaxPrice);
		btnMinDecrease = (Button) contentView.findViewById(R.id.btnMinDecrease);
		btnMinIncrease = (Button) contentView.findViewById(R.id.btnMinIncrease);
		btnMaxDecrease = (Button) contentView.findViewById(R.id.btnMaxDecrease);
		btnMaxIncrease = (Button) contentView.findViewById(R.id.btnMaxIncrease);

		contentView.findViewById(R.id.okButton).setOnClickListener(
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onClick_Ok(v);
					}
				});

		contentView.findViewById(R.id.cancelButton).setOnClickListener(
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onClick_Cancel(v);
					}
				});

		btnMinDecrease.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Lowers the minimum by one step, never below MINLOWPRICE. For example, 5 with
				// step 10 gives max(-5, 0) = 0, after which this button disables itself. Lowering
				// the minimum reopens room for max-decrease and min-increase.
				int currentMin = convertStringtoInt(editTextMinPrice.getText()
						.toString());
				if (currentMin > MINLOWPRICE) {
					btnMaxDecrease.setEnabled(true);
					currentMin = Math.max(currentMin - STEPMAX, MINLOWPRICE);
					editTextMinPrice.setText(currentMin + "");
					btnMinIncrease.setEnabled(true);

					if (currentMin == MINLOWPRICE) {
						v.setEnabled(false);

					}

				}
			}
		});
		btnMinIncrease.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int currentMin = convertStringtoInt(editTextMinPrice.getText()
						.toString());
				int currentMax = convertStringtoInt(editTextMaxPrice.getText()
						.toString());
				// A step is taken only while it leaves the minimum strictly below the maximum.
				// With min 80, max 100 and step 10, 90 < 100, so min becomes 90; because 90 + 10
				// equals 100, max-decrease is disabled. The next click fails the test and disables
				// this button.
				if (currentMin + STEPMAX < currentMax) {
					currentMin = currentMin + STEPMAX;
					editTextMinPrice.setText(currentMin + "");

					if ((currentMin + STEPMAX) == currentMax) {
						btnMaxDecrease.setEnabled(false);

					}

				} else {
					v.setEnabled(false);
				}

			}

		});
		btnMaxDecrease.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				int currentMin = convertStringtoInt(editTextMinPrice.getText()
						.toString());
				int currentMax = convertStringtoInt(editTextMaxPrice.getText()
						.toString());
				// Mirror of min-increase. With min 80, max 100 and step 10, max drops to 90;
				// because 90 - 10 equals 80, min-increase is disabled. A further click disables
				// this button instead.
				if (currentMax - STEPMAX > currentMin) {
					currentMax = currentMax - STEPMAX;
					editTextMaxPrice.setText(currentMax + "");
					if (currentMax - STEPMAX == currentMin) {
						btnMinIncrease.setEnabled(false);

					}
				} else {
					v.setEnabled(false);
				}
			}
		});
		btnMaxIncrease.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				int currentMax = convertStringtoInt(editTextMaxPrice.getText()
						.toString());
				// Raises the maximum by one step, clamped to MAXHIGHPRICE. For example, 4995 with
				// step 10 and limit 5000 becomes 5000, and this button disables itself.
				if (currentMax < MAXHIGHPRICE) {
					btnMinIncrease.setEnabled(true);
					currentMax = Math.min(currentMax + STEPMAX, MAXHIGHPRICE);
					editTextMaxPrice.setText(currentMax + "");
					btnMaxDecrease.setEnabled(true);

					if (currentMax == MAXHIGHPRICE) {
						v.setEnabled(false);

					}

				}

			}

		});
		// Preselects the minimum so typing replaces it, sets Done as the keyboard action on both
		// fields, then raises the keyboard.
		editTextMinPrice.selectAll();
		editTextMinPrice.setImeOptions(EditorInfo.IME_ACTION_DONE);
		editTextMaxPrice.setImeOptions(EditorInfo.IME_ACTION_DONE);
		showSoftKeyboard(editTextMinPrice);

	}

	/**
	 * Reached from OK only when min < max and max exceeds MAXHIGHPRICE. A maximum not divisible by
	 * STEPMAX first has its remainder added, so 125 becomes 130. The field then becomes priceMax,
	 * which is MAXHIGHPRICE unless the maximum is not above the minimum. For example, min 100, max
	 * 6000 and limit 5000 end with max 5000 and max-increase disabled. A maximum below priceMax is
	 * written back with its buttons enabled.
	 */
	private void validateMaxValue() {
		Log.d(TAG, "validateMaxValue");

		int priceMax = MAXHIGHPRICE;
		int currentMin = convertStringtoInt(editTextMinPrice.getText()
				.toString());
		int currentMax = convertStringtoInt(editTextMaxPrice.getText()
				.toString());
		if (currentMax % STEPMAX != 0) {
			currentMax = currentMax + (currentMax % STEPMAX);
		}
		if (currentMax <= currentMin) {
			priceMax = currentMin + STEPMAX;

			btnMaxDecrease.setEnabled(false);
			btnMinIncrease.setEnabled(false);

		}
		if (currentMax >= priceMax) {
			btnMaxIncrease.setEnabled(false);
		} else {
			btnMaxDecrease.setEnabled(true);
			btnMinIncrease.setEnabled(true);
			btnMaxIncrease.setEnabled(true);
			priceMax = currentMax;
		}

		editTextMaxPrice.setText(priceMax + "");

	}

	/**
	 * Reached from OK when min >= max. The minimum is pulled to one step below the maximum,
	 * floored at MINLOWPRICE. For example, min 300, max 200 and step 10 give 190, while max 5
	 * gives 0 and leaves min-decrease disabled. As in validateMaxValue, a value not divisible by
	 * STEPMAX first has its remainder added.
	 */
	private void validateMinValue() {
		Log.d(TAG, "validateMinValue");

		int currentMin = convertStringtoInt(editTextMinPrice.getText()
				.toString());
		int currentMax = convertStringtoInt(editTextMaxPrice.getText()
				.toString());
		if (currentMin % STEPMAX != 0) {
			currentMin = currentMin + (currentMin % STEPMAX);
		}
		if (currentMin >= currentMax) {
			currentMin = Math.max(currentMax - STEPMAX, MINLOWPRICE);
			btnMinIncrease.setEnabled(true);
			btnMinDecrease.setEnabled(false);
		}
		if (currentMin == MINLOWPRICE) {
			btnMinDecrease.setEnabled(false);
		} else {
			btnMinIncrease.setEnabled(true);
			btnMaxDecrease.setEnabled(true);
			btnMinDecrease.setEnabled(true);
		}
		editTextMinPrice.setText(currentMin + "");

	}

	/**
	 * Raises the soft keyboard by toggling input with SHOW_FORCED. This acts on the window's input
	 * method rather than on a particular field.
	 */
	protected void showSoftKeyboard(EditText editText) {

		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

	}

	/**
	 * Run on both fields before the dialog closes, both from cancel and from an accepted OK.
	 */
	protected void hideSoftKeyboard(EditText v) {
		v.setInputType(InputType.TYPE_NULL); // disable soft input
		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	protected void onClick_Cancel(View v) {
		hideSoftKeyboard(editTextMinPrice);
		hideSoftKeyboard(editTextMaxPrice);
		dismiss();
	}

	/**
	 * Handles one problem per press. The first failing check corrects its field and returns
	 * without dismissing, so the user sees the change and presses OK again. Only min < max <=
	 * MAXHIGHPRICE reaches the callback. Unparsable text counts as 0, so an empty maximum with a
	 * non-negative minimum goes to validateMinValue.
	 */
	protected void onClick_Ok(View v) {

		int inputMinValue = convertStringtoInt(editTextMinPrice.getText()
				.toString());
		int inputMaxValue = convertStringtoInt(editTextMaxPrice.getText()
				.toString());
		if (inputMinValue >= inputMaxValue) {
			validateMinValue();
		} else if (inputMaxValue > MAXHIGHPRICE) {
			validateMaxValue();
		} else {
			hideSoftKeyboard(editTextMinPrice);
			hideSoftKeyboard(editTextMaxPrice);
			// The values are re-parsed and turned back into strings, so the callback gets plain
			// integers; for example, "007" arrives as "7".
			String min = String.valueOf(convertStringtoInt(editTextMinPrice
					.getText().toString()));
			String max = String.valueOf(convertStringtoInt(editTextMaxPrice
					.getText().toString()));
			onClick_Ok(min, max);
			dismiss();
		}
	}

	/**
	 * Returns 0 for any text Integer.parseInt rejects, including empty text, non-digits and
	 * numbers outside the int range. Callers therefore cannot tell a typed 0 from bad input.
	 */
	protected int convertStringtoInt(String data) {
		int number = 0;
		try {
			number = Integer.parseInt(data);
		} catch (Exception e) {

		}
		return number;

	}

	/**
	 * Receives the accepted bounds as decimal strings, just before the dialog dismisses itself.
	 */
	public abstract void onClick_Ok(String min, String max);

	/**
	 * Sets the field and selects all of its text, so the next keystroke overwrites it.
	 */
	public void setMinPrice(String string) {
		editTextMinPrice.setText(string + "");
		editTextMinPrice.setSelection(0);
		editTextMinPrice.setSelection(0, string.length());
	}

	public void setMaxPrice(String string) {
		editTextMaxPrice.setText(string + "");
		editTextMaxPrice.setSelection(0);
		editTextMaxPrice.setSelection(0, string.length());

	}

	public void setHighestMax(int highestMax) {
		MAXHIGHPRICE = highestMax;
	}

	/**
	 * Also used as the divisor in the validate methods, so a step of 0 makes the modulo there
	 * throw ArithmeticException.
	 */
	public void setStepMax(int stepMax) {
		STEPMAX = stepMax;
	}

	public void setTitle(String title) {
		((TextView) contentView.findViewById(R.id.title)).setText(title);
	}
	public void setUnit(String unit){
		((TextView) contentView.findViewById(R.id.txtunit1)).setText(unit);
		((TextView) contentView.findViewById(R.id.txtunit2)).setText(unit);
	}
}
