/*
 * Builds its whole layout in code, with no layout resources: a white vertical panel holding a
 * centered title, a text whose links can be clicked, and a row of two equal-width buttons. The
 * title, text and HTML flag are kept in fields and pushed to the views by applyText(), so setData
 * and isHtmlText may be called in either order. Button clicks go to one OnClickListener and do not
 * dismiss the dialog themselves, so the listener decides when it closes. showDialog and
 * closeDialog check isShowing first, which makes repeated calls harmless.
 */
package prj.iyinghun.platform.sdk.realname.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A plain hint dialog: a title, a text (plain or HTML) and up to two buttons; an empty label
 * hides its button. Texts and labels set while the dialog shows are applied at once. Only its
 * buttons close it.
 */
public class HintDialog extends Dialog {

    /**
     * clickLeft is the gray button, clickRight the blue one.
     */
    public interface OnClickListener {
        void clickLeft();

        void clickRight();
    }

    private final TextView titleView;
    private final TextView contentView;
    private final Button leftButton;
    private final Button rightButton;
    /**
     * The title, text and flag start empty so that applyText() never meets null before setData is
     * called.
     */
    private String title = "";
    private CharSequence content = "";
    private boolean html;
    /**
     * Null until set; clicks made before then do nothing.
     */
    private OnClickListener listener;

    public HintDialog(Context context) {
        super(context);
        // Must come before setContentView, since a window feature can't be requested once content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // 16 dp padding, e.g. 48 px on a screen of density 3.
        int pad = dp(context, 16);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(Color.WHITE);

        titleView = new TextView(context);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        titleView.setGravity(Gravity.CENTER);
        root.addView(titleView);

        contentView = new TextView(context);
        contentView.setTextColor(Color.DKGRAY);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        contentView.setPadding(0, pad, 0, pad);
        // Lets the user tap links in HTML text.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        root.addView(contentView);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        leftButton = new Button(context);
        rightButton = new Button(context);
        leftButton.setTextColor(Color.BLACK);
        leftButton.setBackgroundColor(Color.LTGRAY);
        rightButton.setTextColor(Color.WHITE);
        rightButton.setBackgroundColor(Color.rgb(0x2E, 0x7D, 0xF6));
        // Width 0 with weight 1 splits the row evenly; a hidden (GONE) button takes no space, so
        // the one left fills the row.
        LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(0, dp(context, 40), 1f);
        LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(0, dp(context, 40), 1f);
        // The 8 dp gap sits on the right button only, so it stays even when the left button is
        // hidden.
        rightParams.leftMargin = dp(context, 8);
        buttons.addView(leftButton, leftParams);
        buttons.addView(rightButton, rightParams);
        root.addView(buttons);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.clickLeft();
                }
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.clickRight();
                }
            }
        });
        setContentView(root);
        // Both buttons start hidden and the title starts hidden, until labels and a title are
        // given.
        setOnClick("", "");
        applyText();
    }

    public void setData(String title, CharSequence content) {
        // Null becomes empty, which hides the title view.
        this.title = title == null ? "" : title;
        this.content = content == null ? "" : content;
        applyText();
    }

    /** true: the text is HTML (links and markup are rendered). */
    public void isHtmlText(boolean html) {
        this.html = html;
        applyText();
    }

    /** Button labels; an empty label hides that button. */
    public void setOnClick(String left, String right) {
        label(leftButton, left);
        label(rightButton, right);
    }

    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    public void showDialog() {
        if (!isShowing()) {
            show();
        }
    }

    public void closeDialog() {
        if (isShowing()) {
            dismiss();
        }
    }

    private void applyText() {
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        // In HTML mode the text goes through toString(), so spans already on content are dropped;
        // plain mode keeps the CharSequence with its spans.
        contentView.setText(html ? Html.fromHtml(content.toString()) : content);
    }

    private static void label(Button button, String text) {
        button.setText(text == null ? "" : text);
        // A null label is treated like an empty one: the text is set to "" and the button is
        // hidden.
        button.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    private static int dp(Context context, float dp) {
        // The +0.5 rounds to the nearest pixel, e.g. 15 dp at density 1.5 is 22.5, then 23.0,
        // giving 23 rather than the 22 that truncation would give.
        return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5f);
    }
}
