package prj.iyinghun.platform.sdk.realname.view;

import android.app.Dialog;
import android.content.Context;

/**
 * A plain hint dialog: a title, a text (plain or HTML) and up to two buttons; an empty label
 * hides its button.
 */
public class HintDialog extends Dialog {

    public interface OnClickListener {
        void clickLeft();

        void clickRight();
    }

    public HintDialog(Context context) {
        super(context);
    }

    public void setData(String title, CharSequence content) {
        // TODO(realname)
    }

    public void isHtmlText(boolean html) {
        // TODO(realname)
    }

    public void setOnClick(String left, String right) {
        // TODO(realname)
    }

    public void setOnClickListener(OnClickListener listener) {
        // TODO(realname)
    }

    public void showDialog() {
        // TODO(realname)
    }

    public void closeDialog() {
        // TODO(realname)
    }
}
