// Stand-in for the Android support library (not served here): v7 AlertDialog and its Builder, built on
// the platform AlertDialog (title, message, view, buttons, single-choice items, cancelable).
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The support library's v7 AlertDialog extends AppCompatDialog, but this stub extends the platform
 * AlertDialog. Tools that track platform alert dialogs, such as Robolectric's ShadowAlertDialog,
 * therefore see it.
 */
public class AlertDialog extends android.app.AlertDialog {
    protected AlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        /**
         * Only positive and negative buttons exist here, while the library Builder also offers
         * setNeutralButton.
         */
        private static final int[] WHICH = {BUTTON_POSITIVE, BUTTON_NEGATIVE};
        private final Context mContext;
        private CharSequence mTitle;
        private CharSequence mMessage;
        private View mView;
        private final CharSequence[] mButtonTexts = new CharSequence[2];
        private final DialogInterface.OnClickListener[] mButtonListeners = new DialogInterface.OnClickListener[2];
        private CharSequence[] mItems;
        private int mCheckedItem;
        private DialogInterface.OnClickListener mItemListener;
        private boolean mCancelable = true;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setTitle(int titleId) {
            return setTitle(mContext.getText(titleId));
        }

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(mContext.getText(messageId));
        }

        public Builder setView(View view) {
            mView = view;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return button(0, text, listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return button(1, text, listener);
        }

        private Builder button(int i, CharSequence text, DialogInterface.OnClickListener listener) {
            mButtonTexts[i] = text;
            mButtonListeners[i] = listener;
            return this;
        }

        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
            mItems = items;
            mCheckedItem = checkedItem;
            mItemListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public AlertDialog create() {
            final AlertDialog dialog = new AlertDialog(mContext);
            if (mTitle != null) dialog.setTitle(mTitle);
            if (mMessage != null) dialog.setMessage(mMessage);
            if (mItems != null) {
                ListView lv_items = new ListView(mContext);
                lv_items.setAdapter(new ArrayAdapter<CharSequence>(mContext, android.R.layout.simple_list_item_single_choice, mItems));
                lv_items.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                if (mCheckedItem >= 0) lv_items.setItemChecked(mCheckedItem, true);
                lv_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (mItemListener != null) mItemListener.onClick(dialog, position);
                    }
                });
                dialog.setView(lv_items);
            } else if (mView != null) {
                dialog.setView(mView);
            }
            for (int i = 0; i < WHICH.length; i++) {
                if (mButtonTexts[i] != null) dialog.setButton(WHICH[i], mButtonTexts[i], mButtonListeners[i]);
            }
            dialog.setCancelable(mCancelable);
            if (mCancelable) dialog.setCanceledOnTouchOutside(true);
            return dialog;
        }

        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
