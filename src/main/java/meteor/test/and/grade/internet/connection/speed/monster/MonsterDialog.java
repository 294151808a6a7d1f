/*
 * A reusable dialog that is filled in anew for each showing. Callers set buttons with
 * setPositiveButton or setNegativeButton, then text and content with show(String, String, View).
 * The dismiss listener hides both buttons and empties the content area, so each showing starts
 * bare and a caller must set its buttons again before showing.
 */
package meteor.test.and.grade.internet.connection.speed.monster;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import meteor.test.and.grade.internet.connection.speed.R;

/**
 * The monster's dialog: a title, a message, an optional content view and up to two buttons. A
 * button without a listener closes the dialog; buttons are cleared when it closes.
 */
public class MonsterDialog extends Dialog {

    public final TextView title;
    public final TextView message;
    public final FrameLayout content;
    public final Button positiveButton;
    public final Button negativeButton;

    public MonsterDialog(Context context) {
        super(context);
        // Window features must be requested before content is set, so this call has to come before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.monster_dialog);
        title = findViewById(R.id.monsterDialogTitle);
        message = findViewById(R.id.monsterDialogMessage);
        content = findViewById(R.id.monsterDialogContent);
        positiveButton = findViewById(R.id.monsterDialogPositive);
        negativeButton = findViewById(R.id.monsterDialogNegative);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                positiveButton.setVisibility(View.GONE);
                negativeButton.setVisibility(View.GONE);
                content.removeAllViews();
            }
        });
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        setButton(positiveButton, text, listener);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        setButton(negativeButton, text, listener);
    }

    public void setButton(Button button, String text, View.OnClickListener listener) {
        button.setText(text);
        // Undoes any earlier disabling, so a reused button always starts out enabled.
        button.setEnabled(true);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(listener != null ? listener : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void show(String titleText, String messageText, View contentView) {
        title.setText(titleText);
        message.setText(messageText);
        // The message line collapses when the message is null or empty, so a title-only dialog has
        // no blank gap.
        message.setVisibility(messageText == null || messageText.isEmpty() ? View.GONE : View.VISIBLE);
        content.removeAllViews();
        if (contentView != null) {
            // An Android view can have only one parent, and addView would throw if the view, for
            // example one reused from an earlier showing, were still attached elsewhere.
            if (contentView.getParent() != null) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
            content.addView(contentView);
        }
        // The dialog's own show, called only after all its parts are filled in.
        show();
    }
}
