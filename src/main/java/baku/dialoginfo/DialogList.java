/*
 * Shows a list of titled notices in a dialog whose content lives in static fields, so setList must
 * run before the fragment is shown. Tapping a row opens a DialogText with that row's title and
 * message, and its OK reopens this list; the OK button here sets a flag that callers poll through
 * isClosed.
 */
package baku.dialoginfo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DialogList extends DialogFragment {
	private static String[] title_arr_;
	private static String[] message_arr_;
	private static String[] date_arr_;
	private static String toptitle_;
	private static boolean closed_f_ = false;
	private static boolean help_f_ = false;

	public static void setList(String[] title_arr, long[] date_arr,
			String[] message_arr, boolean help_f) {
		final String DATE_PATTERN = "yyyy/MM/dd HH:mm:ss";
		List<String> date_list = new ArrayList<String>();

		for (int i = 0; i < date_arr.length; i++) {
			// Dates arrive in seconds and Date wants milliseconds, so 60 becomes 60000; each is
			// formatted in the device's default time zone.
			Date date = new Date(date_arr[i] * 1000);
			String datestr = new SimpleDateFormat(DATE_PATTERN).format(date);
			date_list.add(datestr);
		}

		title_arr_ = title_arr;
		date_arr_ = date_list.toArray(new String[0]);
		message_arr_ = message_arr;
		help_f_ = help_f;
		// The help flag picks one of two fixed titles, and getView then leaves the date text
		// unset.
		if (help_f_ == true) {
			toptitle_ = "ヘルプ";
		} else {
			toptitle_ = "運営からのお知らせ";

		}

		// Cleared here and again in onCreateDialog, so isClosed reports only an OK press on the
		// dialog shown since then.
		closed_f_ = false;
	}

	public static boolean isClosed() {
		return closed_f_;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		int layoutId = help_f_?jp.mbga.a12018975.R.layout.list_item_help:jp.mbga.a12018975.R.layout.list_item;

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				getActivity(), layoutId) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = convertView;
				if (row == null) {
					row = getActivity().getLayoutInflater().inflate(jp.mbga.a12018975.R.layout.list_item, parent, false);
				}

				TextView titleview = row.findViewById(jp.mbga.a12018975.R.id.text_name);
				titleview.setText(title_arr_[position]);
				
				if (help_f_ != true) {
					TextView dateview = row.findViewById(jp.mbga.a12018975.R.id.text_detail);
					dateview.setText(date_arr_[position]);
				}
				return row;
			}

			@Override
			public int getCount() {
				// Row count follows the titles, so the message array, and the date array when not
				// in help mode, must be at least as long.
				return title_arr_.length;
			}

		};

		builder.setCancelable(false);
		builder.setTitle(toptitle_);

		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
				// Passing false makes the text dialog's OK open a fresh list, which reads the same
				// static arrays.
				DialogText.setText(title_arr_[which], message_arr_[which],false);
				DialogText dialogtext = new DialogText();
				dialogtext.setCancelable(false);
				dialogtext.show(getFragmentManager(), "message");
			}

		};

		builder.setAdapter(adapter, clickListener);
		// ボタンの設定
		builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				closed_f_ = true;
			}
		});

		// 表示
		Dialog res = builder.create();

		closed_f_ = false;

		return res;
	}

}
