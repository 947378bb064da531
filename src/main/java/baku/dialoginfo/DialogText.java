/*
 * Shows one title and a scrollable message in a dialog built from static fields that setText fills
 * before the fragment is shown. Pressing OK marks it closed for isClosed and, unless setText was
 * given true, opens a new DialogList from that class's stored data.
 */
package baku.dialoginfo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class DialogText extends DialogFragment {
	private static String title_ = "";
	private static String message_ = "";
	private static boolean closed_f_ = false;
	private static boolean single_f_ = false;

	public static void setText(String title, String message,boolean single_f) {

		title_ = title;
		message_ = message;
		closed_f_ = false;
		single_f_ = single_f;
	}

	public static boolean isClosed() {
		return closed_f_;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// xmlをViewに変換する
		final View inputView = LayoutInflater.from(getActivity()).inflate(
				jp.mbga.a12018975.R.layout.text_item, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setCancelable(false);

		builder.setView(inputView);
		builder.setTitle(title_);

		TextView messageView = inputView.findViewById(jp.mbga.a12018975.R.id.message_text);

		// Turns each literal backslash followed by n into a real line break, so a message holding
		// those two characters breaks the line there.
		messageView.setText(message_.replace("\\n", "\n"));
		messageView.setMovementMethod(ScrollingMovementMethod.getInstance());

		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if(single_f_==false){
					DialogList dialoglist = new DialogList();
					dialoglist.show(getFragmentManager(), "dialog");
				}
				closed_f_ = true;
			}

		};

		// ボタンの設定
		builder.setNegativeButton("OK", clickListener);

		// 表示
		Dialog res = builder.create();

		res.setCancelable(false);
		// Reset on each creation, so isClosed stays false until this dialog's OK is pressed.
		closed_f_ = false;

		return res;
	}
}
